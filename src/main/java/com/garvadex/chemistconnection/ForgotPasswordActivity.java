/*
 * Starts a password reset: the button posts the typed mobile number to the forgot-password URL,
 * and a reply that looks like a JSON array opens ConfirmForgotPasswordActivity with that number.
 * Any other reply text is shown as the error, and a failed request shows a connection message.
 * When the confirm screen ends with RESULT_OK this screen closes too, so back leads past it.
 */
package com.garvadex.chemistconnection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.garvadex.chemistconnect.constants.URLConstants;
import com.garvadex.utils.Utility;
import com.garvadex.utils.WebSvcTask;

/**
 * Asks the service to send a reset code to the chemist's mobile, then lets
 * ConfirmForgotPasswordActivity set the new password with it.
 */
public class ForgotPasswordActivity extends ActionBarActivity {
    WebSvcTask wst;
    EditText metMobile;
    ProgressBar mpbForgotPassword;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_forgotpassword);
        getSupportActionBar().hide();
        metMobile = (EditText) findViewById(R.id.etForgotPasswordMobile);
        mpbForgotPassword = (ProgressBar) findViewById(R.id.pbForgotPassword);

        findViewById(R.id.btnForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is sent as typed, only trimmed; checking it is left to the server,
                // whose text is shown when it refuses.
                final String sMobile = metMobile.getText().toString().trim();
                // Cancelling the earlier task means only the latest click's reply can open the
                // next screen.
                if (wst != null)
                    wst.cancel(true);
                wst = new WebSvcTask(null) {
                    @Override
                    protected void onPreExecute() {
                        mpbForgotPassword.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void onPostExecute(String sResult) {
                        mpbForgotPassword.setVisibility(View.GONE);
                        if (!hasSucceeded()) {
                            Utility.showMessage(ForgotPasswordActivity.this, "Connect failed", "Could not connect to server");
                        } else if (getText().startsWith("[") && getText().endsWith("]")) {
                            Intent i = new Intent(ForgotPasswordActivity.this, ConfirmForgotPasswordActivity.class);
                            i.putExtra(ConfirmForgotPasswordActivity.PHONE_NUMBER_KEY, sMobile);
                            startActivityForResult(i, 1);
                        } else {
                            Utility.showMessage(ForgotPasswordActivity.this, "Number is invalid", getText());
                        }
                    }
                };
                wst.setPost(URLConstants.FORGOT_PASSWORD).setReadOnEnd().addParam("Mobile", sMobile).execute();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK)
            finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask skips onPostExecute, so no dialog or screen is started from a
        // destroyed activity.
        if (wst != null)
            wst.cancel(true);
    }
}
