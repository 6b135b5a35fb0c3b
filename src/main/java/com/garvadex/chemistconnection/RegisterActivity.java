/*
 * Registers a mobile number with a web service and starts the confirmation step. A click validates
 * the number's length, cancels any pending request, clears all stored preferences and POSTs the
 * number. A JSON array reply with an active status of 0 stores the number and verify code, then
 * opens ConfirmActivity. A known "already registered" text opens LoginActivity. Every other reply
 * or failure shows a dialog and leaves this screen open. When either child activity returns
 * RESULT_OK, onActivityResult finishes this activity with the same result.
 */
package com.garvadex.chemistconnection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.garvadex.chemistconnect.constants.ActivationConstants;
import com.garvadex.utils.WebSvcTask;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends ActionBarActivity {
    WebSvcTask wst;
    /**
     * Epoch milliseconds at which the latest request started, set in onPreExecute; 0 until a
     * request is sent.
     */
    long mSentRegister;
    ProgressBar mpbRegister;
    EditText metMobileNumber;
    public static final String PHONE_NUMBER_KEY = "phone-number-key";

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_register);
        getSupportActionBar().hide();

        mSentRegister = 0;
        metMobileNumber = (EditText) findViewById(R.id.etMobileNumber);
        mpbRegister = (ProgressBar) findViewById(R.id.pbRegister);

        // warm start -- restore info
        SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);
        // Restores the last saved number, or an empty field if none is saved. Because preferences
        // are cleared before each request and the number is rewritten only on success, a failed
        // attempt leaves nothing to restore next time.
        metMobileNumber.setText(sp.getString(ActivationConstants.REGISTER_PHONENUMBER_KEY, ""));

        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the character count is checked: exactly 10 characters pass, while 9 or 11
                // show this dialog.
                if (metMobileNumber.getText().length() != 10) {
                    AlertDialog ad = new AlertDialog.Builder(RegisterActivity.this)
                            .setTitle("Invalid mobile number")
                            .setMessage("Enter a 10 digit mobile number")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    ad.show();
                } else {
                    // already an existing task -- cancel this first
                    if (wst != null)
                        wst.cancel(true);

                    // Each click builds a fresh task: the progress bar shows before the request
                    // and hides in the callback before the reply is interpreted.
                    wst = new WebSvcTask(null) {
                        @Override
                        protected void onPreExecute() {
                            mpbRegister.setVisibility(View.VISIBLE);
                            mSentRegister = new Date().getTime();
                        }

                        @Override
                        protected void onPostExecute(String sResult) {
                            mpbRegister.setVisibility(View.GONE);
                            Log.d("TESTING", "RegisterResult=" + sResult);
                            // A request that did not succeed shows "Connect failed" and keeps the
                            // form for another try.
                            if (!hasSucceeded()) {
                                AlertDialog ad = new AlertDialog.Builder(RegisterActivity.this)
                                        .setTitle("Connect failed")
                                        .setMessage("Could not connect")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                                ad.show();
                            } else {
                                String sJSON = getText();
                                Log.d("TESTING", "Register reply length=" + sJSON.length());
                                // Replies are sorted by shape: text wrapped in brackets goes to
                                // JSON parsing, but "[]" (length 2) is treated as an unknown
                                // reply. An exact match of the registered-number message goes to
                                // login, and any other text is an unknown reply.
                                if (sJSON.startsWith("[") & sJSON.endsWith("]")) {
                                    if (sJSON.length() > 2) {
                                        try {
                                            // Only element 0 is read; it must hold VerifyCode_CC
                                            // and Active_Status_CC, or JSONException leads to
                                            // "Server reply invalid".
                                            JSONObject jo = new JSONArray(sJSON).getJSONObject(0);
                                            String sVerifyCode = jo.getString("VerifyCode_CC");
                                            int activeStatus = jo.getInt("Active_Status_CC");

                                            // Only a status of exactly 0 continues to
                                            // confirmation; any other value, such as 1, is
                                            // reported as an invalid response.
                                            if (activeStatus != 0) {
                                                AlertDialog ad = new AlertDialog.Builder(RegisterActivity.this)
                                                        .setTitle("Invalid server response")
                                                        .setMessage("Server response invalid")
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        }).create();
                                                ad.show();
                                            } else {
                                                // commit writes synchronously, so the number and the
                                                // verify code are stored before ConfirmActivity
                                                // starts.
                                                getSharedPreferences((String) null, MODE_PRIVATE).edit()
                                                        .putString(ActivationConstants.REGISTER_PHONENUMBER_KEY, metMobileNumber.getText().toString())
                                                        .putString(ActivationConstants.CONFIRM_CODE_KEY, sVerifyCode).commit();

                                                // start confirmation
                                                Intent confirmIntent = new Intent(RegisterActivity.this, ConfirmActivity.class);
                                                // Request code 1 is the one onActivityResult checks,
                                                // so a RESULT_OK from confirmation ends
                                                // registration.
                                                startActivityForResult(confirmIntent, 1);
                                            }
                                        } catch (JSONException e) {
                                            AlertDialog ad = new AlertDialog.Builder(RegisterActivity.this)
                                                    .setTitle("Error").setMessage("Server reply invalid")
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create();
                                            ad.show();
                                        }
                                    } else {
                                        AlertDialog ad = new AlertDialog.Builder(RegisterActivity.this)
                                                .setTitle("Server error").setMessage("Server reply unknown")
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).create();
                                        ad.show();
                                    }
                                } else if ("Mobile no. already registered try with new no.".equals(sJSON)) {
                                    // show error message and redirect to login activity
                                    AlertDialog ad = new AlertDialog.Builder(RegisterActivity.this)
                                            .setTitle("Number is already registered").setMessage("Cannot register with same number")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    // go back to login screen
                                                    Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
                                                    // Login also uses request code 1, so a RESULT_OK
                                                    // from login finishes this activity too.
                                                    startActivityForResult(i, 1);
                                                }
                                            }).create();
                                    ad.show();
                                } else {
                                    new AlertDialog.Builder(RegisterActivity.this).setTitle("Server error")
                                            .setMessage("Server reply unknown").setPositiveButton("OK", null).show();
                                }
                            }
                        }
                    };

                    // clear stored preferences before registering
                    getSharedPreferences((String) null, MODE_PRIVATE).edit().clear().commit();
                    // The clear above wipes every key in the shared preferences file, including
                    // the password and activation code read by SplashScreen and
                    // NewsItemViewActivity. The number is sent as the Mobile parameter, and the
                    // callback reads the reply with getText.
                    wst.setPost("http://portal.example/ccwebservice.asmx/Mobile_Registration")
                            .setReadOnEnd().addParam("Mobile", metMobileNumber.getText().toString()).execute();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result, such as the user backing out of confirmation, leaves
        // the registration form open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // wst is null if the button was never pressed with a valid number.
        if (wst != null)
            wst.cancel(true);
    }
}
