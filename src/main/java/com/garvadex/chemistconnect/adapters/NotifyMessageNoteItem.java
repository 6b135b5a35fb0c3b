/*
 * Row model for one stored notification message, built from a database row. It shows the message
 * as HTML with its formatted date.
 */
package com.garvadex.chemistconnect.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvadex.chemistconnection.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotifyMessageNoteItem extends NotificationItem {

	public static int MAX_NOTELENGTH = 1024;
	boolean mRead;

	public NotifyMessageNoteItem(int iId, String sMessage, long lDated) {
		// The date is a 12-hour day/month/year string in the default time zone and locale; for
		// example, 0 in UTC gives 01/01/1970 12:00 AM. The raw millis go into note1 as text.
		super(iId, NotificationItem.TYPE_NOTIFYITEM, null,
				new SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(new Date(
						lDated)), "" + lDated, null, null, null, sMessage);
	}

	public boolean isRead() {
		return mRead;
	}

	public void setRead(boolean bRead) {
		this.mRead = bRead;
	}

	@Override
	public View getView(Context ctx, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) { /* View is not inflated */
			LayoutInflater li = LayoutInflater.from(ctx);
			v = li.inflate(R.layout.notifymessage_noteitem, parent, false);
		}

		TextView tv = (TextView) v.findViewById(R.id.notifyMessageNoteDetail);
		TextView tvDated = (TextView) v
				.findViewById(R.id.notifyMessageNoteDated);
		if (tv != null) {
			String sHTML = getDetail();
			// The 1024 limit counts raw characters, markup included, and matches the detail
			// column's declared size.
			if (sHTML != null && sHTML.length() > MAX_NOTELENGTH)
				sHTML = sHTML.substring(0, MAX_NOTELENGTH);
			if (sHTML == null) {
				sHTML = "";
			}
			tv.setText(Html.fromHtml(sHTML));
			tvDated.setText(getSubtitle());
		}
		return v;
	}
}
