/*
 * Screen that completes a password reset. It checks that a code was entered and that both password
 * fields match. It then posts the phone number from the launching intent's PHONE_NUMBER_KEY extra,
 * the code and both passwords to the reset service. A bracketed reply counts as success, and after
 * the user presses OK the screen closes with RESULT_OK. Any other reply, or a failed connection,
 * only shows a dialog. Each press cancels the previous request task and replaces it.
 */
package com.garvadex.chemistconnection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.garvadex.chemistconnect.constants.URLConstants;
import com.garvadex.chemistconnect.fragments.ProgressFragment;
import com.garvadex.utils.WebSvcTask;

public class ConfirmForgotPasswordActivity extends ActionBarActivity {
	/**
	 * Extra name under which the caller must put the phone number. It is read when the request is
	 * built.
	 */
	public static final String PHONE_NUMBER_KEY = "forgot-phone-number-key";
	EditText metCode,metPassword,metRetypePassword;
	ProgressFragment mpbForgotPassword;
	
	/**
	 * wst holds the current reset request so that a later press or onDestroy can cancel it.
	 */
	WebSvcTask
		wst,
		wstLogin;
	
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.activity_forgotpasswordset);
		getSupportActionBar().hide();
		metCode = (EditText)findViewById(R.id.etForgotPasswordSetCode);
		metPassword = (EditText)findViewById(R.id.etForgotPasswordSetNewPassword);
		metRetypePassword = (EditText)findViewById(R.id.etForgotPasswordSetRetypeNewPassword);
		mpbForgotPassword = (ProgressFragment)getSupportFragmentManager().findFragmentById(R.id.pbForgotPasswordSet);
		mpbForgotPassword.hide();
		
		findViewById(R.id.btnForgotPasswordSetPassword).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The code needs at least one non-whitespace character. Its length and format are
				// not checked here.
				if((metCode.getText()!=null)&&(metCode.getText().toString().trim().length()!=0)) {
    				// This is only an equality test, so two empty fields match and pass.
    				if((metPassword.getText()!=null) && (metPassword.getText().toString().equals(metRetypePassword.getText().toString()))) {
    					if(wst!=null)
    						wst.cancel(true);
    					wst = new WebSvcTask(null) {
							
							@Override
							protected void onPreExecute() {
								mpbForgotPassword.setStatus("Changing password for user");
								mpbForgotPassword.show();
							}
							
							@Override
							protected void onPostExecute(String sResult) {
								mpbForgotPassword.hide();
								Log.d("TESTING",sResult);
								if(hasSucceeded()) {
									AlertDialog ad;
									String sText = getText();
									Log.d("TESTING","ConfirmForgotPassword="+sText);
									// The body is not parsed further. Any bracketed text, even [],
									// is treated as a changed password. A null or unbracketed body
									// shows the invalid-number dialog.
									if((sText!=null) && sText.startsWith("[") & sText.endsWith("]")) {
										ad = new AlertDialog.Builder(ConfirmForgotPasswordActivity.this).setTitle("Set Password")
									        .setMessage("The password has been changed").setPositiveButton("OK", new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															// RESULT_OK is set and the screen finishes only
															// after the user presses OK.
															ConfirmForgotPasswordActivity.this.setResult(RESULT_OK);
															ConfirmForgotPasswordActivity.this.finish();
														}
													}).create();
										ad.show();
									} else {
										ad = new AlertDialog.Builder(ConfirmForgotPasswordActivity.this).setTitle("Number is invalid")
											.setMessage("Error while getting details of number").setPositiveButton("OK", new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
														}
													}).create();
										ad.show();
									}
								} else {
									AlertDialog ad = new AlertDialog.Builder(ConfirmForgotPasswordActivity.this).setTitle("Connect failed")
											.setMessage("Could not connect to server").setPositiveButton("OK", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
									ad.show();
								}
							}
						};
						
						Log.d("TESTING","mobile = "+getIntent().getStringExtra(PHONE_NUMBER_KEY));
    					// Both password fields are sent, even though they are already known to be
    					// equal. The code is sent untrimmed.
    					wst.setPost(URLConstants.RESET_PASSWORD).setReadOnEnd()
    						.addParam("Mobile", getIntent().getStringExtra(PHONE_NUMBER_KEY))
    						.addParam("Code",metCode.getText().toString())
    						.addParam("New_Password", metPassword.getText().toString())
    						.addParam("Conform_Password", metRetypePassword.getText().toString())
    						.execute();
    				} else {
    					final AlertDialog ad = new AlertDialog.Builder(ConfirmForgotPasswordActivity.this).setTitle("Password error")
    							.setMessage("Passwords do not match").setPositiveButton("OK", new DialogInterface.OnClickListener() {
    						
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							dialog.dismiss();
    						}
    					}).create();
    					ad.show();
    				}
				} else {
					final AlertDialog ad = new AlertDialog.Builder(ConfirmForgotPasswordActivity.this).setTitle("Invalid code")
							.setMessage("Enter a valid verification code").setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					ad.show();
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(wst!=null)
			wst.cancel(true);
		if(wstLogin!=null)
			wstLogin.cancel(true);
	}
	
}
