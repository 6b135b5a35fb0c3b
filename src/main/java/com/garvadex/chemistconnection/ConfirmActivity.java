/*
 * Screen that checks a typed confirmation code against the one saved in shared preferences, saves
 * the name, email, store and password fields, then posts them to the confirm-code service. When
 * the reply reports success it gets a Google Cloud Messaging registration id, stores it under the
 * login key and opens AddressActivity for a result. If that screen returns OK, this one also
 * finishes with OK. A separate login task copies a server record into preferences and then either
 * opens the address screen or shows an already-confirmed dialog whose OK button releases the
 * registration. Each task is kept in a field so onDestroy can cancel it, and all of them share the
 * one progress fragment.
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
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garvadex.chemistconnect.constants.ActivationConstants;
import com.garvadex.chemistconnect.constants.LoginConstants;
import com.garvadex.chemistconnect.constants.URLConstants;
import com.garvadex.chemistconnect.fragments.ProgressFragment;
import com.garvadex.utils.WebSvcTask;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmActivity extends ActionBarActivity {
	public static final String START_SMSSCANTIME_KEY="smsscan-key";
	public static final String VERIFYCODE_KEY="verificationcode-key";

	EditText metConfirmCode,metEmail,metName,metStoreName,metPassword;
	ProgressFragment mfrgProgress;
	/**
	 * GCM registration id, null until registration succeeds. registerNet runs only while it is
	 * null and unregisterNet only while it is set, so the two act as a guard pair around this
	 * field.
	 */
	String mRegId;
	GoogleCloudMessaging gcm;
	
	WebSvcTask
		wstConfirm,
		wstLogin;
	AsyncTask<Void, Integer, String> 
		wstRegister,
		wstUnregister;
	
	/**
	 * Builds a new confirm task on every press of Next, because an AsyncTask can be executed only
	 * once. The click handler then sets the POST URL and parameters and starts it.
	 */
	void makeWstConfirm() {
		wstConfirm = new WebSvcTask(null) {
			@Override
			protected void onPreExecute() {
				mfrgProgress.show();
				mfrgProgress.setStatus("Validating confirmation code");
			}
			
			@Override
			protected void onPostExecute(String sResult) {
				mfrgProgress.hide();
				String sJSON;
				// A failed request goes straight to the network error dialog. On success the body,
				// read at the end of the request, is checked as text.
				if(hasSucceeded()) {
					sJSON = getText();
					Log.d("TESTING","Confirm="+sJSON);
					// A body wrapped in square brackets is parsed as a JSON array. Any other body
					// is compared against known plain-text replies, each of which gets its own
					// dialog.
					if(sJSON.startsWith("[") && sJSON.endsWith("]")) {
						try {
    						// For example, the reply [{"Result":"Registration Successful"}] leads
    						// to registerNet. Any other Result text shows the invalid result
    						// dialog.
    						if("Registration Successful".equals(new JSONArray(sJSON).getJSONObject(0).getString("Result")))
								registerNet();
							else {
								final AlertDialog ad = new AlertDialog.Builder(ConfirmActivity.this).setTitle("Server error")
									.setMessage("Invalid result string").setPositiveButton("OK", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
								ad.show();
							}
    					} catch (JSONException e) {
    						final AlertDialog ad = new AlertDialog.Builder(ConfirmActivity.this).setTitle("Server error")
    							.setMessage("Server response invalid").setPositiveButton("OK", new DialogInterface.OnClickListener() {
    								
    								@Override
    								public void onClick(DialogInterface dialog, int which) {
    									dialog.dismiss();
    								}
    							}).create();
    						ad.show();
    					}
					} else if("Email-Id Already Exist.".equals(sJSON)) {
						final AlertDialog ad = new AlertDialog.Builder(ConfirmActivity.this).setTitle("Confirmation error")
							.setMessage("Email-Id Already Exists").setPositiveButton("OK", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
						ad.show();
					} else if("Invalid Code".equals(sJSON)) {
						final AlertDialog ad = new AlertDialog.Builder(ConfirmActivity.this).setTitle("Confirmation error")
							.setMessage("The code is invalid").setPositiveButton("OK", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
						ad.show();
					} else {
						final AlertDialog ad = new AlertDialog.Builder(ConfirmActivity.this).setTitle("Invalid server response")
							.setMessage("Invalid server response").setPositiveButton("OK", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
						ad.show();
					}
				} else {
					final AlertDialog ad = new AlertDialog.Builder(ConfirmActivity.this).setTitle("Network error")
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
	}
	
	/**
	 * Gets a GCM id in the background, but only when none is held, so a call while mRegId is set
	 * does nothing. On IOException the id is null and an error dialog is shown. With an id, the
	 * address screen opens as request 1.
	 */
	void registerNet() {
		if(mRegId==null) {
			wstRegister = new AsyncTask<Void, Integer, String>() {
				// Kept as a field because onCancelled receives no result, and it still needs an id
				// that was obtained before cancellation.
				String sRegId;
				@Override
				protected void onPreExecute() {
					mfrgProgress.show();
					mfrgProgress.setStatus("Registering with network");
				}
				
				@Override
				protected String doInBackground(Void... params) {
					try {
						sRegId = gcm.register(DrawerActivity.SENDER_ID);
					} catch (IOException e) {
						sRegId=null;
					}
					return sRegId;
				}
				
				@Override
				protected void onCancelled() {
					// If the task is cancelled after register returned an id, that id is placed in
					// mRegId and handed to unregisterNet instead of being saved to preferences.
					Log.d("TESTING","onCancelled sRegId="+sRegId);
					mfrgProgress.hide();
					mRegId=sRegId;
					if(sRegId!=null)
						unregisterNet();
				}
				
				@Override
				protected void onPostExecute(String sResult) {
					Log.d("TESTING","registerNet onPostExecute sRegId="+sResult);
					mfrgProgress.hide();
					mRegId=sResult;
					// Written synchronously even when registration failed. Under the
					// SharedPreferences editor contract, putting a null string removes the key.
					getSharedPreferences((String) null,MODE_PRIVATE).edit().putString(LoginConstants.LOGIN_GCMREGID_KEY,mRegId).commit();
					if(mRegId==null) {
						AlertDialog ad = new AlertDialog.Builder(ConfirmActivity.this).setTitle("Registration error")
								.setMessage("Could not register with system").setPositiveButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
						ad.show();
					} else {
						Intent i = new Intent(ConfirmActivity.this,AddressActivity.class);
						// Request code 1 is the value onActivityResult checks for.
						startActivityForResult(i,1);
					}
				}
			};
			wstRegister.execute();
		}
	}
	
	/**
	 * Asks GCM to drop the current id in the background, and only while one is held. sRegId starts
	 * as mRegId and is cleared only when unregister returns without throwing. So the result is
	 * null on success and the old id on IOException.
	 */
	void unregisterNet() {
		if(mRegId!=null) {
			wstUnregister = new AsyncTask<Void, Integer, String>() {
				String sRegId = mRegId;
				@Override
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
					// A cancelled deregistration only hides progress. mRegId and the stored key
					// stay as they were.
					Log.d("TESTING","onCancelled sRegId="+sRegId);
					mfrgProgress.hide();
				}
				
				@Override
				protected void onPostExecute(String sResult) {
					Log.d("TESTING","onPostExecute sRegId="+sRegId);
					mfrgProgress.hide();
					// the id is kept when the network could not unregister it
					if(sResult!=null)
						return;
					// After a successful deregistration, the saved key is removed and mRegId is
					// reset, so registerNet can run again.
					getSharedPreferences((String) null,MODE_PRIVATE).edit().remove(LoginConstants.LOGIN_GCMREGID_KEY).commit();
					mRegId=null;
				}
			};
			wstUnregister.execute();
		}
	}
	
	/**
	 * Cancels any login task still held, then builds a replacement. It does not set a request or
	 * execute it, so the caller has to do both.
	 */
	void makeLogin() {
		if(wstLogin!=null)
			wstLogin.cancel(true);
		wstLogin = new WebSvcTask(null) {
			@Override
			protected void onPreExecute() {
				mfrgProgress.setStatus("Logging in...");
				mfrgProgress.show();
			}
			
			@Override
			protected void onPostExecute(String sResult) {
				mfrgProgress.hide();
				Log.d("TESTING","LoginResult="+sResult);
				if(hasSucceeded()) {
					String sJSON=getText();
					Log.d("TESTING","LoginJSON received");
					// A successful reply that is not bracketed hides progress and shows no dialog.
					if(sJSON.startsWith("[") & sJSON.endsWith("]")) {
						try {
							// Every getString runs before commit. If any listed key is missing, a
							// JSONException is thrown and nothing is written.
							JSONObject jo = new JSONArray(sJSON).getJSONObject(0);
							SharedPreferences sp = getSharedPreferences((String) null,MODE_PRIVATE);
							// Get_Notification equal to "1" is stored as "true", and any other
							// value as "false".
							sp
								.edit()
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
								.putString(ActivationConstants.PROFILE_NOTIFICATION_KEY, "1".equals(jo.getString("Get_Notification"))?Boolean.TRUE.toString():Boolean.FALSE.toString())
								.putString(ActivationConstants.REGISTER_PHONENUMBER_KEY, jo.getString("Mobile_CC"))
								.commit();
							// An Active_Details value of 0 opens the address screen. Any other
							// value shows "Already confirmed", and pressing its OK button
							// deregisters.
							int iActiveDetail = jo.getInt("Active_Details");
							// Active is read but its value is not used. A missing or non-integer
							// Active field still throws and leads to the invalid-login dialog.
							jo.getInt("Active");
							if(iActiveDetail==0) {
								Intent i = new Intent(ConfirmActivity.this,AddressActivity.class);
								startActivityForResult(i,1);
							} else {
								AlertDialog ad = new AlertDialog.Builder(ConfirmActivity.this).setTitle("Error")
									.setMessage("Already confirmed").setPositiveButton("OK", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											unregisterNet();
											dialog.dismiss();
										}
									}).create();
								ad.show();
							}
						} catch (JSONException e) {
							final AlertDialog ad = new AlertDialog.Builder(ConfirmActivity.this).setTitle("Invalid login")
								.setMessage("Could not login into system").setPositiveButton("OK", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										unregisterNet();
										dialog.dismiss();
									}
								}).create();
							ad.show();
						}
					}
				} else {
					// On connection failure, pressing OK also releases any held GCM id.
					final AlertDialog ad = new AlertDialog.Builder(ConfirmActivity.this).setTitle("Connection failed")
							.setMessage("Could not connect to system").setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							unregisterNet();
							dialog.dismiss();
						}
					}).create();
					ad.show();
				}
			}
		};
		
	}
	
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.activity_confirmation);
		getSupportActionBar().hide();
		metConfirmCode = (EditText)findViewById(R.id.etConfirmCode);
		metStoreName = (EditText)findViewById(R.id.etConfirmStore);
		metName = (EditText)findViewById(R.id.etConfirmName);
		metEmail = (EditText)findViewById(R.id.etConfirmEmail);
		metPassword=(EditText)findViewById(R.id.etConfirmPassword);
		mfrgProgress = (ProgressFragment)getSupportFragmentManager().findFragmentById(R.id.frgConfirmProgress);
		mfrgProgress.hide();
		metConfirmCode.setText(null);
		metStoreName.setText(getSharedPreferences((String) null,MODE_PRIVATE).getString(ActivationConstants.CONFIRM_STORE_KEY, ""));
		metName.setText(getSharedPreferences((String) null,MODE_PRIVATE).getString(ActivationConstants.CONFIRM_NAME_KEY, ""));
		metEmail.setText(getSharedPreferences((String) null,MODE_PRIVATE).getString(ActivationConstants.CONFIRM_EMAIL_KEY, ""));
		metPassword.setText(getSharedPreferences((String) null,MODE_PRIVATE).getString(ActivationConstants.CONFIRM_PASSWORD_KEY, ""));
		gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
		
		findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final	SharedPreferences sp = getSharedPreferences((String) null,MODE_PRIVATE);
				AlertDialog ad;
				Log.d("TESTING","Confirm code equals()="+metConfirmCode.getText().toString().equals(sp.getString(ActivationConstants.CONFIRM_CODE_KEY, null)));
				// The store name is saved before any validation, so it persists even when the
				// checks below reject the input.
				sp.edit().putString(ActivationConstants.CONFIRM_STORE_KEY, metStoreName.getText().toString()).commit();
				// The code must have exactly CONFIRM_CODE_LENGTH characters and equal the saved
				// CONFIRM_CODE_KEY value. When no code is saved, equals(null) is false and any
				// input is rejected.
				if((metConfirmCode.getText()!=null) && metConfirmCode.getText().length()==ActivationConstants.CONFIRM_CODE_LENGTH &&
						metConfirmCode.getText().toString().equals(sp.getString(ActivationConstants.CONFIRM_CODE_KEY, null))) {
					// The name needs at least one non-whitespace character. The email is saved
					// without any check.
					if((metName.getText()!=null) && (metName.getText().toString().trim().length()!=0)) {
						sp.edit().putString(ActivationConstants.CONFIRM_NAME_KEY, metName.getText().toString()).commit();
						sp.edit().putString(ActivationConstants.CONFIRM_EMAIL_KEY, metEmail.getText().toString()).commit();
						// The password only has to be non-empty, so spaces alone pass.
						if((metPassword.getText()!=null) && (metPassword.getText().length()!=0)) {
							sp.edit().putString(ActivationConstants.CONFIRM_PASSWORD_KEY, metPassword.getText().toString()).commit();
							makeWstConfirm();
							// Mobile is the number saved earlier under REGISTER_PHONENUMBER_KEY
							// and is null if that key is absent. Email_ID is taken from the field
							// rather than from preferences.
							wstConfirm.setPost(URLConstants.CONFIRM_CODE).setReadOnEnd()
								.addParam("Mobile", sp.getString(ActivationConstants.REGISTER_PHONENUMBER_KEY, null)) //Phone number
								.addParam("VerifyCode", metConfirmCode.getText().toString()) //Verify code
								.addParam("Store_Name", sp.getString(ActivationConstants.CONFIRM_STORE_KEY, null))//Store name
								.addParam("Chemist_Name", sp.getString(ActivationConstants.CONFIRM_NAME_KEY, null))//Chemist name
								.addParam("Email_ID", metEmail.getText().toString())//Email-Id
								.addParam("Password", sp.getString(ActivationConstants.CONFIRM_PASSWORD_KEY, null))//Password
								.execute();
						} else {
							ad = new AlertDialog.Builder(ConfirmActivity.this).setTitle("Invalid Password").setMessage("Password should be entered")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
							ad.show();
						}
					} else {
						ad = new AlertDialog.Builder(ConfirmActivity.this).setTitle("Invalid Name").setMessage("Name field cannot be zero length")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
						ad.show();
					}
				} else {
					ad = new AlertDialog.Builder(ConfirmActivity.this).setTitle("Confirm code error")
						.setMessage("Confirmation code is invalid").setPositiveButton("OK", new DialogInterface.OnClickListener() {
							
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the address screen (request 1) closes this screen. Any other
		// result leaves it open.
		if(requestCode==1&&resultCode==RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(wstConfirm!=null)
			wstConfirm.cancel(true);
		if(wstRegister!=null)
			wstRegister.cancel(true);
		if(wstUnregister!=null)
			wstUnregister.cancel(true);
		if(wstLogin!=null)
			wstLogin.cancel(true);
	}
	
}
