/*
 * Collects the chemist's postal address and submits it with the stored registration phone number.
 * The fields are prefilled from the preferences file opened with a null name. When the pincode
 * field loses focus with exactly six characters, the server is asked for the matching district and
 * state. Next validates the fields and POSTs them. A "Record Added" reply saves the address to the
 * same preferences and launches ActivateActivity with request code 1; when that returns RESULT_OK,
 * this screen passes RESULT_OK up and closes. Back leaves for ChoiceActivity. onDestroy cancels
 * both server tasks.
 */
package com.garvadex.chemistconnection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.garvadex.chemistconnect.constants.ActivationConstants;
import com.garvadex.utils.WebSvcTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends ActionBarActivity {

    EditText metAddress1, metAddress2, metAddress3, metPincode, metCity, metDistrict, metState;
    ProgressBar mpbAddress;
    /**
     * The latest submission and pincode lookup tasks are kept here so that onDestroy can cancel
     * them.
     */
    WebSvcTask wstDetail, mShowPincodeArea;

    //for the database
    SQLiteDatabase mDatabase;
    Cursor mCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_address);
        metAddress1 = (EditText) findViewById(R.id.etAddress1);
        metAddress2 = (EditText) findViewById(R.id.etAddress2);
        metAddress3 = (EditText) findViewById(R.id.etAddress3);
        metPincode = (EditText) findViewById(R.id.etPincode);
        metCity = (EditText) findViewById(R.id.etCity);
        metDistrict = (EditText) findViewById(R.id.etDistrict);
        metState = (EditText) findViewById(R.id.etState);
        mpbAddress = (ProgressBar) findViewById(R.id.pbAddress);

        metAddress1.setText(this.getSharedPreferences((String) null, MODE_PRIVATE).getString(ActivationConstants.ADDRESS_LINE1_KEY, ""));
        if ("null".equals(metAddress1.getText().toString())) {
            metAddress1.setText("");
        }
        metAddress2.setText(this.getSharedPreferences((String) null, MODE_PRIVATE).getString(ActivationConstants.ADDRESS_LINE2_KEY, ""));
        if ("null".equals(metAddress2.getText().toString())) {
            metAddress2.setText("");
        }
        metAddress3.setText(this.getSharedPreferences((String) null, MODE_PRIVATE).getString(ActivationConstants.ADDRESS_LINE3_KEY, ""));
        if ("null".equals(metAddress3.getText().toString())) {
            metAddress3.setText("");
        }
        metPincode.setText(this.getSharedPreferences((String) null, MODE_PRIVATE).getString(ActivationConstants.ADDRESS_PINCODE_KEY, ""));
        if ("null".equals(metPincode.getText().toString())) {
            metPincode.setText("");
        }
        metCity.setText(this.getSharedPreferences((String) null, MODE_PRIVATE).getString(ActivationConstants.ADDRESS_CITY_KEY, ""));
        if ("null".equals(metCity.getText().toString())) {
            metCity.setText("");
        }
        // District and state default to null instead of an empty string, and this activity never
        // writes their keys; it fills them only from the pincode lookup.
        metDistrict.setText(this.getSharedPreferences((String) null, MODE_PRIVATE).getString(ActivationConstants.ADDRESS_DISTRICT_KEY, null));
        if ("null".equals(metDistrict.getText().toString())) {
            metDistrict.setText("");
        }
        metState.setText(this.getSharedPreferences((String) null, MODE_PRIVATE).getString(ActivationConstants.ADDRESS_STATE_KEY, null));
        if ("null".equals(metState.getText().toString())) {
            metState.setText("");
        }

        // The lookup runs only when focus leaves the pincode field, not on each keystroke.
        metPincode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (metPincode.getText() == null) {
                        metDistrict.setText("");
                        metState.setText("");
                    } else if (metPincode.getText().toString().trim().length() != 6) {
                        metDistrict.setText("");
                        metState.setText("");
                    } else {
                        mShowPincodeArea = new WebSvcTask(null) {

                            @Override
                            public void onPostExecute(String sResult) {
                                Log.d("TESTING", "address metPincode=" + sResult);
                                // The reply must be a JSON array whose first object has District
                                // and State. A failed request or a JSON error is only logged, and
                                // both fields keep their previous text.
                                if (hasSucceeded()) {
                                    try {
                                        JSONArray ja = new JSONArray(getText());
                                        JSONObject jo = ja.getJSONObject(0);
                                        metDistrict.setText(jo.getString("District"));
                                        metState.setText(jo.getString("State"));
                                    } catch (JSONException ex) {
                                        Log.d("TESTING", "address metPincode ex=" + ex.getMessage());
                                    }
                                } else {
                                    Log.d("TESTING", "address metPincode=State and district not got");
                                }
                            }
                        };
                        mShowPincodeArea.setPost("http://api.example/ccwebservice.asmx/GetPincodeData")
                                .setReadOnEnd()
                                .addParam("PinCode", metPincode.getText().toString())
                                .execute();
                    }
                }
            }
        });
        Button btnNext2 = (Button) findViewById(R.id.btnNext2);
        btnNext2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ((metAddress1.getText() == null) || (metAddress1.getText().length() == 0)) {
                    AlertDialog ad = new AlertDialog.Builder(AddressActivity.this).setTitle("Address not entered")
                            .setMessage("Address field 1 should be entered")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    ad.show();
                } else if ((metPincode.getText() == null) || (metPincode.getText().toString().trim().length() != 6)) {
                    AlertDialog ad = new AlertDialog.Builder(AddressActivity.this).setTitle("Invalid Pincode")
                            .setMessage("Pincode is invalid")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    ad.show();
                } else if ((metCity.getText() == null) || (metCity.getText().toString().trim().length() == 0)) {
                    AlertDialog ad = new AlertDialog.Builder(AddressActivity.this).setTitle("Invalid City")
                            .setMessage("City field cannot be zero length")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    ad.show();
                } else {
                    wstDetail = new WebSvcTask(null) {

                        @Override
                        protected void onPreExecute() {
                            // The progress bar is visible only while the submission runs and is
                            // hidden first thing in onPostExecute, whatever the outcome.
                            mpbAddress.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void onPostExecute(String sResult) {
                            mpbAddress.setVisibility(View.GONE);
                            if (hasSucceeded()) {
                                String sJSON = getText();
                                Log.d("TESTING", "Detail=" + sJSON);
                                // Only a reply framed as a JSON array is parsed; any other
                                // successful reply shows "Error adding details".
                                if (sJSON.startsWith("[") & sJSON.endsWith("]")) {
                                    try {
                                        JSONArray ja = new JSONArray(sJSON);
                                        JSONObject jo = ja.getJSONObject(0);
                                        // The first element's Result field picks the branch.
                                        // "Record Added" saves and moves on, "Record Not Added"
                                        // shows its own dialog, and any other value is reported as
                                        // an invalid reply.
                                        if ("Record Added".equals(jo.getString("Result"))) {
                                            SharedPreferences sp = AddressActivity.this.getSharedPreferences((String) null, MODE_PRIVATE);
                                            // Saves the three address lines, pincode and city plus
                                            // the notification flag as the text "true". commit()
                                            // writes these synchronously before ActivateActivity
                                            // is launched.
                                            sp.edit()
                                                    .putString(ActivationConstants.ADDRESS_LINE1_KEY, metAddress1.getText().toString())
                                                    .putString(ActivationConstants.ADDRESS_LINE2_KEY, metAddress2.getText().toString())
                                                    .putString(ActivationConstants.ADDRESS_LINE3_KEY, metAddress3.getText().toString())
                                                    .putString(ActivationConstants.ADDRESS_PINCODE_KEY, metPincode.getText().toString())
                                                    .putString(ActivationConstants.ADDRESS_CITY_KEY, metCity.getText().toString())
                                                    .putString(ActivationConstants.PROFILE_NOTIFICATION_KEY, Boolean.TRUE.toString())
                                                    .commit();
                                            Intent i = new Intent(AddressActivity.this, ActivateActivity.class);
                                            // Request code 1 is the only code onActivityResult
                                            // acts on.
                                            startActivityForResult(i, 1);
                                        } else if ("Record Not Added".equals(jo.getString("Result"))) {
                                            AlertDialog ad = new AlertDialog.Builder(AddressActivity.this)
                                                    .setTitle("Error")
                                                    .setMessage("Record not added")
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .create();
                                            ad.show();
                                        } else {
                                            AlertDialog ad = new AlertDialog.Builder(AddressActivity.this).setTitle("Error")
                                                    .setMessage("Invalid server reply")
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .create();
                                            ad.show();
                                        }
                                    } catch (JSONException ex) {
                                        AlertDialog ad = new AlertDialog.Builder(AddressActivity.this).setTitle("Error")
                                                .setMessage("Invalid server reply.")
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .create();
                                        ad.show();
                                    }
                                } else {
                                    AlertDialog ad = new AlertDialog.Builder(AddressActivity.this).setTitle("Error")
                                            .setMessage("Error adding details")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .create();
                                    ad.show();
                                }
                            } else {
                                AlertDialog ad = new AlertDialog.Builder(AddressActivity.this).setTitle("Error")
                                        .setMessage("Could not submit request to server")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create();
                                ad.show();
                            }
                        }

                    };
                    // Mobile comes from the stored registration number and is null when that key
                    // was never saved.
                    SharedPreferences sp = AddressActivity.this.getSharedPreferences((String) null, MODE_PRIVATE);
                    wstDetail.setPost("http://api.example/ccwebservice.asmx/AddChemist_Details")
                            .setReadOnEnd()
                            .addParam("Mobile", sp.getString(ActivationConstants.REGISTER_PHONENUMBER_KEY, null))
                            .addParam("Address1", metAddress1.getText().toString())
                            .addParam("Address2", metAddress2.getText().toString())
                            .addParam("Address3", metAddress3.getText().toString())
                            .addParam("Pincode", metPincode.getText().toString())
                            .addParam("City", metCity.getText().toString())
                            .execute();

                }
            }
        });
    }

    /**
     * super is not called, and no result is set, so the caller receives the default
     * RESULT_CANCELED while ChoiceActivity opens in this screen's place.
     */
    @Override
    public void onBackPressed() {
        finish();
        //in this the intent provided will go to the choice activity
        Intent i = new Intent(this, ChoiceActivity.class);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Any other request code or result leaves this screen open so the user can submit again.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Cancels any lookup or submission still in flight when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wstDetail != null) {
            wstDetail.cancel(true);
        }
        if (mShowPincodeArea != null) {
            mShowPincodeArea.cancel(true);
        }
    }
}
