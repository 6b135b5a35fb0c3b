/*
 * Runs the form login. After checking that both fields are non-empty, it gets a GCM registration
 * id, cached in mRegId and in shared preferences. It then posts the email, password and that id to
 * the login web service. A JSON array reply has its first object copied into shared preferences
 * and decides the next screen: address entry, activation or the ad screen. Each failure dialog
 * unregisters from GCM when dismissed. Each next screen is started with request code 1, so a
 * RESULT_OK from it closes this screen too.
 */
package com.garvadex.chemistconnection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garvadex.chemistconnect.constants.ActivationConstants;
import com.garvadex.chemistconnect.constants.LoginConstants;
import com.garvadex.chemistconnect.fragments.ProgressFragment;
import com.garvadex.utils.WebSvcTask;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ActionBarActivity {

    /**
     * Chemist_ID_CC of the latest parsed login reply, set in the login task; null until a reply
     * has been parsed.
     */
    public static String cid;
    /**
     * Assigned at the end of onCreate; the login button checks it before registering.
     */
    GoogleCloudMessaging gcm;
    AsyncTask<Void, Integer, String> wstRegister;
    AsyncTask<Void, Integer, String> wstUnregister;
    WebSvcTask wstLogin;
    EditText metUsername;
    EditText metPassword;
    ProgressFragment mfrgProgress;
    /**
     * Registration id from the last successful register call, or null. It is reused across login
     * attempts and cleared only by a successful unregister.
     */
    String mRegId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_login);

        metUsername = (EditText) findViewById(R.id.etUsername);
        metPassword = (EditText) findViewById(R.id.etPassword);
        mfrgProgress = (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.pbLoginProgress);

        // The progress fragment stays hidden until one of the network tasks starts.
        mfrgProgress.hide();

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The null check on getText comes before toString; an empty field shows a dialog
                // and stops before any network call.
                if (metUsername.getText() == null || "".equals(metUsername.getText().toString())) {
                    AlertDialog ad = new AlertDialog.Builder(LoginActivity.this)
                            .setTitle("Username invalid")
                            .setMessage("A username is not specified")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();

                    ad.show();
                    return;
                }

                if (metPassword.getText() == null || "".equals(metPassword.getText().toString())) {
                    AlertDialog ad = new AlertDialog.Builder(LoginActivity.this)
                            .setTitle("Password empty")
                            .setMessage("A password is not specified")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();

                    ad.show();
                    return;
                }

                // do exception catching on the task level
                if (gcm != null) {
                    Log.d("TESTING", "gcm != null");

                    // Registers first if needed, then logs in. Both steps run as AsyncTasks, so
                    // the click handler returns at once.
                    registerNet();
                } else {
                    Log.d("TESTING", "gcm == null");
                }
            }
        });

        // open the forgot password screen
        findViewById(R.id.tvForgotPassword).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);

                startActivity(i);
            }
        });

        // Set after the listeners are attached; clicks are only delivered after onCreate returns,
        // so gcm is assigned by then.
        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void registerNet() {
        if (mRegId == null) {
            wstRegister = new AsyncTask<Void, Integer, String>() {
                String sRegId;

                protected void onPreExecute() {
                    mfrgProgress.show();
                    mfrgProgress.setStatus("Registering with network");
                }

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        // This blocking network call runs in doInBackground, off the main thread.
                        // An IOException leaves the id null, which onPostExecute reports as a
                        // registration error.
                        sRegId = gcm.register(DrawerActivity.SENDER_ID);
                    } catch (IOException e) {
                        sRegId = null;
                    }

                    return sRegId;
                }

                @Override
                protected void onCancelled() {
                    Log.d("TESTING", "onCancelled sRegId=" + sRegId);
                    mfrgProgress.hide();

                    // sRegId is non-null only if register returned before the task was cancelled.
                    if (sRegId != null) {
                        // registration was cancelled, so release the obtained id
                        unregisterNet();
                    }
                }

                @Override
                protected void onPostExecute(String sResult) {
                    Log.d("TESTING", "onPostExecute sRegId=" + sResult);
                    mfrgProgress.hide();

                    // The result is stored even when null; for SharedPreferences, putString with a
                    // null value acts like remove on that key.
                    mRegId = sResult;

                    // save the generated reg id
                    SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);

                    // commit writes the value synchronously, before the login request is built.
                    sp.edit()
                            .putString(LoginConstants.LOGIN_GCMREGID_KEY, mRegId)
                            .commit();

                    if (mRegId == null) {
                        AlertDialog ad = new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("Registration error")
                                .setMessage("Could not register with system")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();

                        ad.show();
                    } else {
                        // proceed with the login
                        submitLogin();
                    }
                }
            };

            // Each AsyncTask instance can run only once, so a new one is built for each
            // registration attempt.
            wstRegister.execute();
        } else {
            // still registered from an earlier try, so log in with the same id
            submitLogin();
        }
    }

    /** Logs in with the form's email and password and the network id mRegId. */
    void submitLogin() {
        // makeLogin must run first: it cancels any earlier login task and builds a fresh wstLogin,
        // since an AsyncTask cannot be executed twice.
        makeLogin();
        wstLogin.setPost("http://pharmacy-portal.example/ccwebservice.asmx/Chemist_Login")
                .setReadOnEnd()
                .addParam("Email_ID", metUsername.getText().toString())
                .addParam("Password", metPassword.getText().toString())
                .addParam("AppName", LoginConstants.LOGIN_APPNAME_KEY)
                .addParam("REGID", mRegId)
                .execute();
    }

    void unregisterNet() {
        // Without an id, nothing is sent, so a second dismissal after a successful unregister does
        // nothing.
        if (mRegId != null) {
            wstUnregister = new AsyncTask<Void, Integer, String>() {
                // Copies the id when the task is built. doInBackground sets it to null only when
                // unregister succeeds, so the task's result is null on success and the old id on
                // failure.
                String sRegId = mRegId;

                protected void onPreExecute() {
                    mfrgProgress.show();
                    mfrgProgress.setStatus("Deregistering from network");
                }

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        gcm.unregister();
                        sRegId = null;
                    } catch (IOException e) {
                    }

                    return sRegId;
                }

                @Override
                protected void onCancelled() {
                    Log.d("TESTING", "onCancelled sRegId=" + sRegId);
                    mfrgProgress.hide();
                }

                @Override
                protected void onPostExecute(String sResult) {
                    Log.d("TESTING", "onPostExecute sRegId=" + sRegId);
                    mfrgProgress.hide();

                    // the id is kept when the network could not unregister it
                    if (sResult != null)
                        return;

                    // erase the saved reg id
                    SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);

                    sp.edit()
                            .remove(LoginConstants.LOGIN_GCMREGID_KEY)
                            .commit();

                    // unset this object then
                    mRegId = null;
                }
            };

            wstUnregister.execute();
        }
    }

    void makeLogin() {
        // cancel(true) has no effect on a task that has already finished, so it only stops an
        // attempt that is still running.
        if (wstLogin != null) {
            // if the task is running, then we had executed it with some params and we need to cancel it
            wstLogin.cancel(true);
        }

        wstLogin = new WebSvcTask(null) {
            @Override
            protected void onPreExecute() {
                mfrgProgress.setStatus("Logging in...");
                mfrgProgress.show();
            }

            @Override
            protected void onPostExecute(String sResult) {
                mfrgProgress.hide();

                Log.d("TESTING", "LoginResult=" + sResult);

                // hasSucceeded and getText come from WebSvcTask; a failed request goes to the
                // connection-failed dialog below.
                if (hasSucceeded()) {
                    String sJSON = getText();

                    Log.d("TESTING", "LoginJSON received");

                    // Only a body wrapped in square brackets is parsed; any other reply, such as a
                    // plain-text error, counts as wrong credentials. The single & evaluates both
                    // checks, but the result is the same as with &&.
                    if (sJSON.startsWith("[") & sJSON.endsWith("]")) {
                        // call should have succeeded
                        try {
                            JSONArray jArr = new JSONArray(sJSON);
                            // Only the first element is read; an empty array "[]" throws
                            // JSONException and shows the invalid-login dialog.
                            JSONObject jo = jArr.getJSONObject(0);
                            // getString throws JSONException for a missing key, so if any field is
                            // absent, the whole edit is skipped. A Get_Notification value of "1"
                            // is stored as "true", and any other value as "false".
                            SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);

                            // store the user details
                            sp.edit()
                                    .putString(ActivationConstants.ACTIVATION_CODE_KEY, jo.getString("Activation_Code"))
                                    .putString(ActivationConstants.ADDRESS_CITY_KEY, jo.getString("City"))
                                    .putString(ActivationConstants.ADDRESS_LINE1_KEY, jo.getString("Address1"))
                                    .putString(ActivationConstants.ADDRESS_LINE2_KEY, jo.getString("Address2"))
                                    .putString(ActivationConstants.ADDRESS_LINE3_KEY, jo.getString("Address3"))
                                    .putString(ActivationConstants.ADDRESS_PINCODE_KEY, jo.getString("Pincode"))
                                    .putString(ActivationConstants.CONFIRM_EMAIL_KEY, jo.getString("Email_ID"))
                                    .putString(ActivationConstants.CONFIRM_NAME_KEY, jo.getString("Chemist_Name"))
                                    .putString(ActivationConstants.CONFIRM_PASSWORD_KEY, jo.getString("Password"))
                                    .putString(ActivationConstants.CONFIRM_STORE_KEY, jo.getString("Store_Name"))
                                    .putString(LoginConstants.LOGIN_CHEMISTID_KEY, jo.getString("Chemist_ID_CC"))
                                    .putString(ActivationConstants.PROFILE_NOTIFICATION_KEY, "1".equals(jo.getString("Get_Notification")) ? Boolean.TRUE.toString() : Boolean.FALSE.toString())
                                    .putString(ActivationConstants.REGISTER_PHONENUMBER_KEY, jo.getString("Mobile_CC"))
                                    .commit();

                            // The id is read again for the static field once the preferences are
                            // saved.
                            cid = jo.getString("Chemist_ID_CC");
                            // fetch the various details (again) from the JSON object
                            int iActiveDetail = jo.getInt("Active_Details");
                            System.out.println("LoginConstants.LOGIN_CHEMISTID_KEY1" + cid);
                            // Active_Details and Active are read after commit, so if either key is
                            // missing, the preferences are already written when the invalid-login
                            // dialog appears.
                            int iActive = jo.getInt("Active");

                            // Address details take priority: with Active_Details 0 and Active 0,
                            // the user goes to AddressActivity, not to activation.
                            if (iActiveDetail == 0) {
                                // take the user to the address activity
                                // for editing the address
                                Intent i = new Intent(LoginActivity.this, AddressActivity.class);

                                // Request code 1 matches the check in onActivityResult, so a
                                // RESULT_OK from any of the three screens also finishes the login
                                // screen.
                                startActivityForResult(i, 1);
                            } else if (iActive == 0) {
                                // take the user to the activation activity
                                Intent i = new Intent(LoginActivity.this, ActivateActivity.class);

                                startActivityForResult(i, 1);
                            } else {
                                // call the ad activity and move on
                                Intent i = new Intent(LoginActivity.this, AdActivity.class);

                                // we had just logged in through the form
                                i.putExtra(LoginConstants.FORM_LOGGEDIN_KEY, true);

                                startActivityForResult(i, 1);
                            }
                        } catch (JSONException je) {
                            AlertDialog ad = new AlertDialog.Builder(LoginActivity.this)
                                    .setTitle("Invalid login")
                                    .setMessage("Could not login into system")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Releasing the id here means the next attempt
                                            // registers again in registerNet, and a new id is sent
                                            // with the login.
                                            unregisterNet();

                                            dialog.dismiss();
                                        }
                                    })
                                    .create();

                            ad.show();
                        }

                    } else {
                        AlertDialog ad = new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("Invalid username/password")
                                .setMessage("Could not login into the system")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        unregisterNet();

                                        dialog.dismiss();
                                    }
                                })
                                .create();

                        ad.show();
                    }
                } else {
                    // so exit and show the user that the connection failed
                    AlertDialog ad = new AlertDialog.Builder(LoginActivity.this)
                            .setTitle("Connection failed")
                            .setMessage("Could not connect to system")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    unregisterNet();

                                    dialog.dismiss();
                                }
                            })
                            .create();

                    ad.show();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // a successful follow-up activity finishes the login screen too
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // RESULT_OK is handed on to whatever started the login screen; any other result leaves
            // the form open for another try.
            setResult(RESULT_OK);

            finish();
        }
    }
}
