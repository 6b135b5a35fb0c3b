/*
 * Shows a message's date and detail text, both taken from intent extras under the two keys
 * declared here. If either extra is missing, only an error dialog appears, and its button finishes
 * the activity.
 */
package com.garvadex.chemistconnection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

public class NotifyMessageNoteItemActivity extends ActionBarActivity {
    TextView mDated, mDetail;
    public final static String FIELD_DATED = "message-dated-key";
    public final static String FIELD_DETAIL = "message-detail-key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        mDated = (TextView) findViewById(R.id.messageNoteDated);
        mDetail = (TextView) findViewById(R.id.messageNoteDetail);
        String sDated = getIntent().getStringExtra(FIELD_DATED);
        String sDetail = getIntent().getStringExtra(FIELD_DETAIL);
        // Both extras are required; an empty string passes, but a null in either field takes this
        // branch.
        if (sDated == null || sDetail == null) {
            AlertDialog ad = new AlertDialog.Builder(this)
                    .setTitle("Error").setMessage("Record does not exist")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create();
            ad.show();
        } else {
            mDated.setText(sDated);
            mDetail.setText(sDetail);
        }
    }
}
