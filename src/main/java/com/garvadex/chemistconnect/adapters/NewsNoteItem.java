/*
 * Notification entry of the news type that renders into the news feed row layout and fills in only
 * the title. The constructor forwards the title, photo and detail to NotificationItem and passes
 * null for its four middle fields. getView reuses convertView when one is given and skips the
 * title when the layout lacks that view.
 */
package com.garvadex.chemistconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvadex.chemistconnection.R;

public class NewsNoteItem extends NotificationItem
{
	public NewsNoteItem(int iId, String sTitle, String sPhoto, String sDetail)
	{
		super(iId, NotificationItem.TYPE_NEWSITEM, sTitle, null, null, null, null, sPhoto, sDetail);
	}

	@Override
	public View getView(Context ctx, View convertView, ViewGroup parent)
	{
        
		View v;
		
    	if(convertView == null)
    		v = LayoutInflater.from(ctx).inflate(R.layout.newsfeed_item, parent, false);
    	else
    		v = convertView;
    	
    	TextView tv = (TextView) v.findViewById(R.id.newsFeedTitle);
    	if(tv != null)
    		tv.setText(getTitle());
    	
		return(v);
	}


}
