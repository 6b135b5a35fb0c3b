/*
 * Builds a notification row for a brand from a title and subtitle, then inflates and binds its
 * view, rendering the subtitle as HTML.
 */
package com.garvadex.chemistconnect.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvadex.chemistconnection.R;

/**
 * Notification row for a brand entry, of type TYPE_BRANDINDEXITEM.
 */
public class BrandIndexNoteItem extends NotificationItem{

	public BrandIndexNoteItem(int iId,String sTitle,String sSubtitle){
		super(iId,NotificationItem.TYPE_BRANDINDEXITEM,sTitle,sSubtitle,null,null,null,null,null);
	}
	
	public View getView(Context ctx, View convertView, ViewGroup container) {		
        View v;
        if(convertView==null) v = LayoutInflater.from(ctx).inflate(R.layout.brandindex_noteitem, container, false);
        else v = convertView;
        TextView tv1 = (TextView) v.findViewById(R.id.brandIndexNoteTitle);
        TextView tv2 = (TextView) v.findViewById(R.id.brandIndexNoteSubtitle);
        // The null check leaves the view unbound if the layout lacks either text view; a null
        // subtitle becomes empty, so a recycled row shows no old text.
        if(tv1!=null&&tv2!=null){
        	String sHTML = getSubtitle();
        	tv1.setText(getTitle());
        	if(sHTML==null) sHTML="";
        	tv2.setText(Html.fromHtml(sHTML));
        }
        return v;
    }
}
