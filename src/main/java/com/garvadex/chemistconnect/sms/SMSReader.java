/*
 * Scans the device SMS inbox for messages from a sender whose address ends in a fixed suffix and
 * pulls a confirmation code out of each body. The one static method wraps each accepted code in an
 * SMSMsg with a null phone, the code as data and the message date.
 */
package com.garvadex.chemistconnect.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garvadex.chemistconnect.constants.ActivationConstants;
import com.garvadex.chemistconnect.constants.SMSConstants;
import com.garvadex.utils.Utility;

import java.util.ArrayList;

public class SMSReader {

    public static final SMSMsg[] getChemistConfirmCode(Context ctx) {
        // Only the date, address and body columns are read, sorted by date descending, so the
        // returned array lists the newest code first.
        Cursor c = ctx.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[] {
                    "date", "address", "body"
                }, null, null, "date DESC");
        ArrayList<SMSMsg> alsms = new ArrayList<SMSMsg>();
        if (c.moveToFirst()) {
            do {
                long lDate = c.getLong(c.getColumnIndex("date"));
                String sAddress = c.getString(c.getColumnIndex("address"));
                String sBody = c.getString(c.getColumnIndex("body"));
                if (sAddress != null && sAddress.endsWith(SMSConstants.SENDER_ADDRESS_PART) && sBody != null) {
                    // extract the part of the body that differs from the template placeholder
                    String sConfirmCode = Utility.diffString(SMSConstants.CONFIRM_SMSMSG_KEY, sBody, false);
                    // A candidate is kept only when it has exactly the expected length and
                    // Integer.valueOf accepts it; anything else is dropped silently by the empty
                    // catch.
                    if (sConfirmCode.length() == ActivationConstants.CONFIRM_CODE_LENGTH) {
                        try {
                            Integer.valueOf(sConfirmCode);
                            alsms.add(new SMSMsg(null, sConfirmCode, lDate));
                        } catch (NumberFormatException ex) {
                        }
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        // When nothing matches, this returns an empty array rather than null.
        return alsms.toArray(new SMSMsg[0]);
    }

}
