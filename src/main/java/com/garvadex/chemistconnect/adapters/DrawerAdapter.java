/*
 * Builds each drawer row from the drawer_item layout: the base ArrayAdapter writes the item's text
 * into the title view, then getView sets or hides the icon from the item's resource id.
 */
package com.garvadex.chemistconnect.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.garvadex.chemistconnection.R;

/**
 * The drawer's rows: each item's icon, none when its resource id is 0, beside its title.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerMenuItem> {

	public DrawerAdapter(Context ctx) {
		super(ctx, R.layout.drawer_item, R.id.drawerItemTitle);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		ImageView iv = (ImageView) v.findViewById(R.id.drawerItemIcon);
		int iResId = getItem(position).getResId();
		// Visibility is set on every call because a recycled row may come from an item in the
		// other icon state; id 0 collapses the icon with GONE.
		iv.setVisibility(iResId == 0 ? View.GONE : View.VISIBLE);
		if (iResId != 0)
			iv.setImageResource(iResId);
		return v;
	}
}
