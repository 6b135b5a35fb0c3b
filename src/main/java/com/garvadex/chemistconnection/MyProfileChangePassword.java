/*
 * Lets a logged-in chemist change the account password on the web service. onCreate first checks
 * shared preferences for an activation code, and without one it only shows a message. With one,
 * the button handler checks that a chemist ID is stored and that the two new-password fields
 * match, then posts the chemist ID, old password and new password through a WebSvcTask. A reply
 * wrapped in square brackets counts as success: the new password is saved under
 * CONFIRM_PASSWORD_KEY and the screen closes. Any other reply, or a failed call, shows an alert
 * and leaves the form open for another try.
 */
package com.garvadex.chemistconnection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garvadex.chemistconnect.constants.ActivationConstants;
import com.garvadex.chemistconnect.constants.LoginConstants;
import com.garvadex.utils.WebSvcTask;

public class MyProfileChangePassword extends ActionBarActivity {
	ImageView mImage;
	EditText metOldPassword, metNewPassword, metRetypeNewPassword;
	Button mbtnChangePassword;
	String mPhotoFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every read and write in this screen uses the same private preferences, opened with a
		// null name cast to String, so they all see the same stored values.
		final SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.cc_ab_bg));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle("Change Password");

		setContentView(R.layout.activity_myprofile_changepassword);

		metOldPassword = (EditText) findViewById(R.id.etChangePasswordOldPswd);
		metNewPassword = (EditText) findViewById(R.id.etChangePasswordNewPswd);
		metRetypeNewPassword = (EditText) findViewById(R.id.etChangePasswordRetypeNewPswd);
		mbtnChangePassword = (Button) findViewById(R.id.btnChangePasswordSet);

		// Without an activation code the button never gets a listener, so nothing can be submitted
		// from this screen.
		if (sp.getString(ActivationConstants.ACTIVATION_CODE_KEY, null) == null) {
			AlertDialog ad = new AlertDialog.Builder(this).setTitle("No activation code found")
					.setMessage("An activated account not found on this device").create();
			// the screen closes once the message is dismissed
			ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			ad.show();
		} else {
			mbtnChangePassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chemist ID is read at click time rather than once in onCreate, so a
					// value stored after the screen opened is still seen.
					SharedPreferences sp = MyProfileChangePassword.this.getSharedPreferences((String) null, MODE_PRIVATE);
					String sChemistID = sp.getString(LoginConstants.LOGIN_CHEMISTID_KEY, null);
					if (sChemistID == null) {
						AlertDialog ad = new AlertDialog.Builder(MyProfileChangePassword.this)
								.setTitle("No chemist logged in").setMessage("Quit the application and login")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
						ad.show();
						// The activity is finished straight after show(), without waiting for the
						// OK button.
						MyProfileChangePassword.this.finish();
					} else if (!metNewPassword.getText().toString()
							.equals(metRetypeNewPassword.getText().toString())) {
						// Only the two new-password fields are compared, so both left blank (""
						// equals "") passes this check.
						AlertDialog ad = new AlertDialog.Builder(MyProfileChangePassword.this)
								.setTitle("New password error")
								.setMessage("The retyped password does not match the new password")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
						ad.show();
					} else {
						// onPostExecute handles the reply, while the setPost and addParam calls
						// chained after the anonymous class build the request and execute() starts
						// it.
						new WebSvcTask(null) {
							@Override
							public void onPostExecute(String sResult) {
								if (hasSucceeded()) {
									String sServerOutput = readString();
									// Success is judged only by the reply text starting with "["
									// and ending with "]"; any other text is reported as a wrong
									// old password.
									if (	sServerOutput.startsWith("[") & 
										sServerOutput.endsWith("]"))
									{
										// The new password is kept locally only after the server
										// has accepted it.
										MyProfileChangePassword.this.getSharedPreferences((String) null, MODE_PRIVATE).edit()
												.putString(ActivationConstants.CONFIRM_PASSWORD_KEY, metNewPassword.getText().toString())
												.commit();
										finish();
									} else {
										AlertDialog ad = new AlertDialog.Builder(MyProfileChangePassword.this)
												.setTitle("Password Error")
												.setMessage("Password not change, type in valid old password")
												.setPositiveButton("OK", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												}).create();
										ad.show();
									}
								} else {
									// When hasSucceeded() is false the result is reported as a
									// connection failure, and the screen stays open.
									AlertDialog ad = new AlertDialog.Builder(MyProfileChangePassword.this)
											.setTitle("Network Error").setMessage("Could not connect to server")
											.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).create();
									ad.show();
								}
							}
						}.setPost("http://pharmacy-portal.example/ccwebservice.asmx/ChangeChemist_Password")
								.addParam("Chemist_ID", sp.getString(LoginConstants.LOGIN_CHEMISTID_KEY, null))
								.addParam("Old_Password", metOldPassword.getText().toString())
								.addParam("New_password", metNewPassword.getText().toString()).execute();
					}
				}
			});
		}
	}
}
