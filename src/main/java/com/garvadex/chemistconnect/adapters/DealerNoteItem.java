/*
 * Builds a notification row for a dealer. Name and address are stored as title and subtitle, and
 * the pincode, mobiles and email go in the other NotificationItem slots. These are then bound into
 * a six-field layout.
 */
package com.garvadex.chemistconnect.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvadex.chemistconnection.R;

public class DealerNoteItem extends NotificationItem{

	public DealerNoteItem(int iId,String sName,String sAddress,String sMobile1,String sMobile2,String sEmail,String sPincode){
		// Of type TYPE_DEALERITEM. getView reads the pincode back through getDetail and the
		// mobiles and email through getNote1..3, so this argument order must match those getters.
		super(iId,NotificationItem.TYPE_DEALERITEM,sName,sAddress,sMobile1,sMobile2,sEmail,null,sPincode);
	}
	
	public View getView(Context ctx, View convertView, ViewGroup container) {
        View v;
        if(convertView==null) v = LayoutInflater.from(ctx).inflate(R.layout.locatedealer_item, container, false);
        else v = convertView;
        
        TextView tvName = (TextView) v.findViewById(R.id.locateDealerName);
        TextView tvAddr = (TextView) v.findViewById(R.id.locateDealerAddress);
        TextView tvPin = (TextView) v.findViewById(R.id.locateDealerPincode);
        TextView tvM1 = (TextView) v.findViewById(R.id.locateDealerMobileNo1);
        TextView tvM2 = (TextView) v.findViewById(R.id.locateDealerMobileNo2);
        TextView tvEmail = (TextView) v.findViewById(R.id.locateDealerEmail);
        // Only the name and address views are checked; the layout must also hold the pincode,
        // mobile and email views, since they are used without a check.
        if(tvName!=null&&tvAddr!=null){
        	tvName.setText(getTitle());
        	tvAddr.setText(getSubtitle());
        	// A null field empties its view, so a recycled row keeps no text from before.
        	if(getDetail()!=null)
        		tvPin.setText(Html.fromHtml("<b>PIN-"+getDetail()+"</b>"));
        	else tvPin.setText("");
        	// Each contact line gets a bold, underlined label, e.g. a mobile "98" shows as "Mobile
        	// 1: 98"; the pincode above shows in bold as "PIN-" plus its value.
        	if(getNote1()!=null)
        		tvM1.setText(Html.fromHtml("<b><u>Mobile 1: "+getNote1()+"</u></b>"));
        	else tvM1.setText("");
        	if(getNote2()!=null)
        		tvM2.setText(Html.fromHtml("<b><u>Mobile 2: "+getNote2()+"</u></b>"));
        	else tvM2.setText("");
        	if(getNote3()!=null)
        		tvEmail.setText(Html.fromHtml("<b><u>Email: "+getNote3()+"</u></b>"));
        	else tvEmail.setText("");
        }
        return v;
    }

}
