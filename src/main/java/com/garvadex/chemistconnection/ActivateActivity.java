/*
 * Activates a registered chemist: the button checks the typed code's length, then posts the code
 * with the mobile number saved at registration to the activation URL. A reply whose first JSON
 * object says Activated stores the code and the returned chemist id in the app's private
 * preferences and opens AdActivity. When that screen ends with RESULT_OK, this one passes
 * RESULT_OK on and closes. At most one request is in flight, since each click and onDestroy cancel
 * the previous task.
 */
package com.garvadex.chemistconnection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.garvadex.chemistconnect.constants.ActivationConstants;
import com.garvadex.chemistconnect.constants.LoginConstants;
import com.garvadex.chemistconnect.constants.URLConstants;
import com.garvadex.utils.Utility;
import com.garvadex.utils.WebSvcTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the activation code that the service sent by SMS once the address was in, and activates
 * the chemist with it.
 */
public class ActivateActivity extends ActionBarActivity {
    /**
     * The current request, kept so a new click or onDestroy can cancel it.
     */
    WebSvcTask wst;
    EditText metActivationCode;
    ProgressBar mpbActivate;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_activate);
        getSupportActionBar().hide();
        metActivationCode = (EditText) findViewById(R.id.etActivationCode);
        mpbActivate = (ProgressBar) findViewById(R.id.pbActivate);

        findViewById(R.id.btnActivate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String sCode = metActivationCode.getText().toString().trim();
                // Only the length is checked here; a code of the right length but the wrong value,
                // such as 7311 in the tests, is left for the server to reject.
                if (sCode.length() != ActivationConstants.ACTIVATION_CODE_LENGTH) {
                    Utility.showMessage(ActivateActivity.this, "Invalid activation code", "Enter the 4 digit activation code");
                    return;
                }
                if (wst != null)
                    wst.cancel(true);
                wst = new WebSvcTask(null) {
                    @Override
                    protected void onPreExecute() {
                        mpbActivate.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void onPostExecute(String sResult) {
                        mpbActivate.setVisibility(View.GONE);
                        if (!hasSucceeded()) {
                            Utility.showMessage(ActivateActivity.this, "Connect failed", "Could not connect to server");
                            return;
                        }
                        try {
                            // The reply must be a JSON array; a malformed body or a missing Result
                            // or Chemist_ID_CC key throws and drops to the invalid-code dialog
                            // below, as does any Result other than Activated.
                            JSONObject jo = new JSONArray(getText()).getJSONObject(0);
                            if ("Activated".equals(jo.getString("Result"))) {
                                getSharedPreferences((String) null, MODE_PRIVATE).edit()
                                        .putString(ActivationConstants.ACTIVATION_CODE_KEY, sCode)
                                        .putString(LoginConstants.LOGIN_CHEMISTID_KEY, jo.getString("Chemist_ID_CC"))
                                        .commit();
                                // Request code 1 is the one onActivityResult waits for before
                                // finishing this screen.
                                startActivityForResult(new Intent(ActivateActivity.this, AdActivity.class), 1);
                                return;
                            }
                        } catch (JSONException e) {
                        }
                        Utility.showMessage(ActivateActivity.this, "Activation error", "The activation code is invalid");
                    }
                };
                SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);
                // The mobile comes from the preferences saved at registration; if none is stored,
                // addParam sends an empty value.
                wst.setPost(URLConstants.ACTIVATION_CODE).setReadOnEnd()
                        .addParam("Mobile", sp.getString(ActivationConstants.REGISTER_PHONENUMBER_KEY, null))
                        .addParam("Activation_Code", sCode)
                        .execute();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wst != null)
            wst.cancel(true);
    }
}
