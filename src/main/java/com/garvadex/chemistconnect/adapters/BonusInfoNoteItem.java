/*
 * Builds a notification row for a bonus offer from a drug, a ratio, and open and close times, then
 * inflates and binds its view.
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

/**
 * Notification row for a bonus offer, of type TYPE_BONUSINFOITEM.
 */
public class BonusInfoNoteItem extends NotificationItem{

	/**
	 * The title is the drug plus " Tab (ratio)", e.g. "X" and "10+1" give "X Tab (10+1)". The
	 * subtitle shows both epoch-millisecond times as dd/MM/yyyy in the default time zone.
	 */
	public BonusInfoNoteItem(int iId,String sDrug,String sBonusRatio,long lOpenDate,long lCloseDate){
		super(iId,NotificationItem.TYPE_BONUSINFOITEM,
			sDrug+" Tab ("+sBonusRatio+")",
			"Open " + (new SimpleDateFormat("dd/MM/yyyy")).format(new Date(lOpenDate))+
			" Close " + (new SimpleDateFormat("dd/MM/yyyy")).format(new Date(lCloseDate)),
			null,
			null,
			null,
			null,
			null);
	}
	
	public View getView(Context ctx, View convertView, ViewGroup container) {
        View v;
        if(convertView==null) v = LayoutInflater.from(ctx).inflate(R.layout.bonusinfo_noteitem, container, false);
        else v = convertView;
        TextView tv1 = (TextView) v.findViewById(R.id.bonusInfoNoteTitle);
        TextView tv2 = (TextView) v.findViewById(R.id.bonusInfoNoteSubtitle);
        // A null subtitle renders as empty HTML, so a recycled row is cleared; if either text view
        // is missing, the view is returned unbound.
        if(tv1!=null&&tv2!=null){
        	String sHTML = getSubtitle();
        	tv1.setText(getTitle());
        	if(sHTML==null) sHTML="";
        	tv2.setText(Html.fromHtml(sHTML));
        }
        return v;
    }

}
