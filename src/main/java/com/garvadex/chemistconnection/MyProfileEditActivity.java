/*
 * Lets the chemist view and edit the stored profile. onCreate closes at once when no activation
 * code is stored; otherwise loadDetails fetches the profile by chemist ID, copies each field into
 * shared preferences and then into the form, and ends with a pincode lookup that fills district
 * and state. Leaving the pincode field with six characters triggers the same lookup. The save menu
 * item calls saveDetails, which posts the form; on a bracketed reply it writes the form back to
 * preferences, registers or unregisters push notifications according to the toggle, and closes.
 * onDestroy cancels the three web tasks held in fields.
 */
package com.garvadex.chemistconnection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garvadex.chemistconnect.constants.ActivationConstants;
import com.garvadex.chemistconnect.constants.LoginConstants;
import com.garvadex.utils.WebSvcTask;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileEditActivity extends ActionBarActivity {
	EditText metName, metMobileNo, metStore, metAddress1, metAddress2, metAddress3, metPincode, metEmail, metCity,
			metDistrict, metState;
	ToggleButton mcbNotification;
	ImageView mImage;
	/**
	 * Progress dialog shown while a save runs; both the load and save reply handlers dismiss it.
	 */
	ProgressDialog save;
	ProgressBar mpbSave;
	/**
	 * Handles to the web tasks, kept so onDestroy can cancel them; each is replaced by a new task
	 * whenever its method runs again.
	 */
	WebSvcTask mSavePref, mLoadPref, mShowPincodeArea;
	/**
	 * Push registration tasks; registerNet cancels an earlier mReg before starting a new one,
	 * while unregisterNet overwrites mUnreg without checking it.
	 */
	AsyncTask<Void, Integer, String> mReg, mUnreg;
	static final int REQUEST_TAKE_PHOTO = 1;

	String mPhotoFile;

	/**
	 * Posts the current pincode text and, on success, fills district and state from the first
	 * object of the JSON array reply. A reply that is not an array, or that lacks those keys, is
	 * only logged. Callers are the pincode focus listener and the end of loadDetails, so
	 * metPincode must already hold the pincode when this runs.
	 */
	void makeAndExecWstPincode() {
		mShowPincodeArea = new WebSvcTask(null) {
			@Override
			public void onPostExecute(String sResult) {
				Log.d("TESTING", "metPincode=" + sResult);
				if (hasSucceeded()) {
					try {
						// Only element 0 is read: a reply [{"District":"X","State":"Y"}] sets
						// district X and state Y.
						JSONObject jo = new JSONArray(getText()).getJSONObject(0);
						metDistrict.setText(jo.getString("District"));
						metState.setText(jo.getString("State"));
					} catch (JSONException e) {
						Log.d("TESTING", "metPincode=State and district not got");
					}
				} else {
					Log.d("TESTING", "metPincode=could not connect to webservice");
				}
			}
		};
		mShowPincodeArea.setPost("http://pharmacy-portal.example/ccwebservice.asmx/GetPincodeData").setReadOnEnd()
				.addParam("PinCode", metPincode.getText().toString()).execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.cc_ab_bg));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(getString(R.string.myprofile_editprofile));

		setContentView(R.layout.activity_myprofile_editprofile);
		metName = (EditText) findViewById(R.id.etMyProfileName);
		metMobileNo = (EditText) findViewById(R.id.etMyProfileMobileNo);
		metStore = (EditText) findViewById(R.id.etMyProfileStoreName);
		metAddress1 = (EditText) findViewById(R.id.etMyProfileAddress1);
		metAddress2 = (EditText) findViewById(R.id.etMyProfileAddress2);
		metAddress3 = (EditText) findViewById(R.id.etMyProfileAddress3);
		metPincode = (EditText) findViewById(R.id.etMyProfilePincode);
		metEmail = (EditText) findViewById(R.id.etMyProfileEmail);
		metCity = (EditText) findViewById(R.id.etMyProfileCity);
		metDistrict = (EditText) findViewById(R.id.etMyProfileDistrict);
		metState = (EditText) findViewById(R.id.etMyProfileState);
		mcbNotification = (ToggleButton) findViewById(R.id.cbMyProfileNoti);
		save = new ProgressDialog(this);
		mpbSave = (ProgressBar) findViewById(R.id.pbMyProfileEditProgress);
		// Without an activation code the activity closes before loading anything or wiring the
		// pincode listener.
		if (sp.getString(ActivationConstants.ACTIVATION_CODE_KEY, null) == null) {
			finish();
		} else {
			loadDetails();
			// Look up district and state once a six-digit pincode has been entered
			metPincode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Only the moment the field loses focus triggers a lookup; gaining focus does
					// nothing.
					if (!hasFocus) {
						if (metPincode.getText() == null) {
							metDistrict.setText("");
							metState.setText("");
						} else {
							// Length is counted after trimming, so " 123456 " is looked up, while
							// "12345" or "1234567" clears district and state without querying.
							if (metPincode.getText().toString().trim().length() != 6) {
								metDistrict.setText("");
								metState.setText("");
							} else {
								makeAndExecWstPincode();
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each task is cancelled only if it was ever created; mReg and mUnreg are not cancelled
		// here.
		if (mSavePref != null) {
			mSavePref.cancel(true);
		}
		if (mLoadPref != null) {
			mLoadPref.cancel(true);
		}
		if (mShowPincodeArea != null) {
			mShowPincodeArea.cancel(true);
		}
	}

	/**
	 * Re-registers for Google Cloud Messaging in the background: it unregisters first, then
	 * registers with DrawerActivity.SENDER_ID. It stores the returned ID under LOGIN_GCMREGID_KEY,
	 * or removes that key and shows a toast when registration yields nothing. Cancelling an
	 * earlier mReg first keeps an older run's onPostExecute from writing after a newer one starts.
	 */
	public void registerNet() {
		if (mReg != null)
			mReg.cancel(true);

		mReg = new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) // called when execute is
													// called. This occurs in a
													// background thread
			{
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(MyProfileEditActivity.this);
				try {
					// An unregister failure is ignored so that registration is still attempted.
					gcm.unregister();
				} catch (IOException e) {
				}
				String sRegId = null;
				try {
					// A failed register leaves sRegId null, which onPostExecute treats as failure.
					sRegId = gcm.register(DrawerActivity.SENDER_ID);
				} catch (IOException e) {
				}
				return sRegId;
			}

			@Override
			protected void onPostExecute(String sRegId) {
				Log.d("TESTING", "EditProfile Regid=" + sRegId);
				if (sRegId == null) {
					MyProfileEditActivity.this.getSharedPreferences((String) null, MODE_PRIVATE).edit().remove(LoginConstants.LOGIN_GCMREGID_KEY)
							.commit();
					Toast.makeText(getApplicationContext(), "Notifications could not be turned on", Toast.LENGTH_LONG).show();
				} else
					MyProfileEditActivity.this.getSharedPreferences((String) null, MODE_PRIVATE).edit().putString(LoginConstants.LOGIN_GCMREGID_KEY, sRegId)
							.commit();
			}
		};
		mReg.execute();
	}

	/**
	 * Unregisters from Google Cloud Messaging in the background and then removes the stored
	 * registration ID. Because an IOException from unregister is swallowed, the key is removed
	 * whether or not the call succeeded.
	 */
	public void unregisterNet() {
		mUnreg = new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) // called when execute is
													// called. This occurs in a
													// background thread
			{
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(MyProfileEditActivity.this);
				try {
					gcm.unregister();
				} catch (IOException e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(String sRegId) {
				// sRegId is always null here because doInBackground returns null.
				Log.d("TESTING", "EditProfile Regid=" + sRegId);
				MyProfileEditActivity.this.getSharedPreferences((String) null, MODE_PRIVATE).edit().remove(LoginConstants.LOGIN_GCMREGID_KEY).commit();
			}
		};
		mUnreg.execute();
	}

	/**
	 * Fetches the profile for the stored chemist ID and shows the progress bar while the request
	 * runs. On success every returned field is mirrored into preferences before the form is filled
	 * from them. A JSON error, including a missing key, or a failed call shows an alert whose OK
	 * button closes the screen.
	 */
	void loadDetails() {
		final SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);

		mLoadPref = new WebSvcTask(null) {
			public void onPreExecute() {
				mpbSave.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPostExecute(String sResult) {
				mpbSave.setVisibility(View.GONE);
				save.dismiss();
				Log.d("TESTING", "MyProfileEditActivity sResult=" + sResult);
				if (hasSucceeded()) {
					try {
						JSONObject jo;
						String sText = getText();
						Log.d("TESTING", "MyProfileEditActivity=" + sText);

						// Only the first object of the returned array is used.
						jo = new JSONArray(sText).getJSONObject(0);

						SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);
						// Preferences are written first and the form is then filled from them, so
						// the form shows exactly what was stored; commit() writes synchronously,
						// so the reads below see the new values. This write also overwrites the
						// stored activation code and chemist ID with the server's values.
						sp.edit().putString(ActivationConstants.REGISTER_PHONENUMBER_KEY, jo.getString("Mobile_CC"))
								.putString(ActivationConstants.CONFIRM_NAME_KEY, jo.getString("Chemist_Name"))
								.putString(ActivationConstants.CONFIRM_STORE_KEY, jo.getString("Store_Name"))
								.putString(ActivationConstants.ADDRESS_LINE1_KEY, jo.getString("Address1"))	
								.putString(ActivationConstants.ADDRESS_LINE2_KEY, jo.getString("Address2"))							
								.putString(ActivationConstants.ADDRESS_LINE3_KEY, jo.getString("Address3"))
								.putString(ActivationConstants.ADDRESS_PINCODE_KEY, jo.getString("Pincode"))
								.putString(ActivationConstants.CONFIRM_EMAIL_KEY, jo.getString("Email_ID"))
								.putString(ActivationConstants.ADDRESS_CITY_KEY, jo.getString("city"))
								 .putString(ActivationConstants.ACTIVATION_CODE_KEY, jo.getString("Activation_Code"))
								.putString(LoginConstants.LOGIN_CHEMISTID_KEY, jo.getString("Chemist_ID_CC"))
								.putInt(ActivationConstants.PROFILE_NOTIFICATION_KEY, jo.getInt("Get_Notification")).commit();
						metName.setText(sp.getString(ActivationConstants.CONFIRM_NAME_KEY, ""));
						metMobileNo.setText(sp.getString(ActivationConstants.REGISTER_PHONENUMBER_KEY, ""));
						metStore.setText(sp.getString(ActivationConstants.CONFIRM_STORE_KEY, ""));
						metAddress1.setText(sp.getString(ActivationConstants.ADDRESS_LINE1_KEY, ""));
						metAddress2.setText(sp.getString(ActivationConstants.ADDRESS_LINE2_KEY, ""));
						metAddress3.setText(sp.getString(ActivationConstants.ADDRESS_LINE3_KEY, ""));
						metPincode.setText(sp.getString(ActivationConstants.ADDRESS_PINCODE_KEY, ""));
						metEmail.setText(sp.getString(ActivationConstants.CONFIRM_EMAIL_KEY, ""));				
						metCity.setText(sp.getString(ActivationConstants.ADDRESS_CITY_KEY, ""));
						// The toggle is on only when the stored value is 1; any other number
						// leaves it off.
						mcbNotification.setChecked(1 == sp.getInt(ActivationConstants.PROFILE_NOTIFICATION_KEY, 0));
						
						// Address lines, pincode and city are set a second time so that a field
						// whose stored text is the literal "null" ends up empty.
						metAddress1.setText(MyProfileEditActivity.this.getSharedPreferences((String) null, MODE_PRIVATE).getString(
								ActivationConstants.ADDRESS_LINE1_KEY, ""));
						if ("null".equals(metAddress1.getText().toString()))
							metAddress1.setText("");

						metAddress2.setText(MyProfileEditActivity.this.getSharedPreferences((String) null, MODE_PRIVATE).getString(
								ActivationConstants.ADDRESS_LINE2_KEY, ""));
						if ("null".equals(metAddress2.getText().toString()))
							metAddress2.setText("");

						metAddress3.setText(MyProfileEditActivity.this.getSharedPreferences((String) null, MODE_PRIVATE).getString(
								ActivationConstants.ADDRESS_LINE3_KEY, ""));
						if ("null".equals(metAddress3.getText().toString()))
							metAddress3.setText("");

						metPincode.setText(MyProfileEditActivity.this.getSharedPreferences((String) null, MODE_PRIVATE).getString(
								ActivationConstants.ADDRESS_PINCODE_KEY, ""));
						if ("null".equals(metPincode.getText().toString()))
							metPincode.setText("");		
						
							metCity.setText(MyProfileEditActivity.this.getSharedPreferences((String) null, MODE_PRIVATE).getString(
								ActivationConstants.ADDRESS_CITY_KEY, ""));
						if ("null".equals(metCity.getText().toString()))
							metCity.setText("");

						// The lookup runs only after metPincode holds the loaded value, because
						// the lookup reads that field.
						makeAndExecWstPincode();
					} catch (JSONException ex) {
						AlertDialog ad = new AlertDialog.Builder(MyProfileEditActivity.this)
								.setTitle("Error reading profile")
								.setMessage("Chemist details could not be loaded " + ex.getMessage())
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										MyProfileEditActivity.this.finish();
									}
								}).create();
						ad.show();
					}
				} else {
					AlertDialog ad = new AlertDialog.Builder(MyProfileEditActivity.this)
							.setTitle("Error reading profile").setMessage("Invalid server response")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									MyProfileEditActivity.this.finish();
								}
							}).create();
					ad.show();
				}
			}
		};

		mLoadPref.setPost("http://pharmacy-portal.example/ccwebservice.asmx/GetChemistDetails").setReadOnEnd()
				.addParam("ChemistID", sp.getString(LoginConstants.LOGIN_CHEMISTID_KEY, "")).execute();
	}

	/**
	 * Posts the form fields together with the stored chemist ID while the progress dialog is
	 * shown. A bracketed reply commits the form to preferences, updates push registration and
	 * closes the screen. The exact text "Email-Id Already Exist." shows an email error and keeps
	 * the screen open, and other non-bracketed text changes nothing visible. A null reply or a
	 * failed call shows an alert whose OK button closes the screen.
	 */
	void saveDetails() {
		final SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);

		mSavePref = new WebSvcTask(null) {
			@Override
			public void onPreExecute() {
				save.setMessage("Record Updated Successfully");
				save.show();
			}

			@Override
			public void onPostExecute(String sResult) {
				save.dismiss();
				Log.d("TESTING", "mSavePref sResult=" + sResult);
				if (hasSucceeded()) {
					String sJSON = getText();
					Log.d("TESTING", "mSavePref sJSON=" + sJSON);
					// Null is checked first so the bracket test is never called on a null reply.
					if ((sJSON != null) && (sJSON.startsWith("[") & sJSON.endsWith("]"))) {
						SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);
						sp.edit().putString(ActivationConstants.CONFIRM_NAME_KEY, metName.getText().toString())
								.putString(ActivationConstants.REGISTER_PHONENUMBER_KEY, metMobileNo.getText().toString())
								.putString(ActivationConstants.CONFIRM_STORE_KEY, metStore.getText().toString())
								.putString(ActivationConstants.ADDRESS_LINE1_KEY, metAddress1.getText().toString())
								.putString(ActivationConstants.ADDRESS_LINE2_KEY, metAddress2.getText().toString())
								.putString(ActivationConstants.ADDRESS_LINE3_KEY, metAddress3.getText().toString())
								.putString(ActivationConstants.ADDRESS_PINCODE_KEY, metPincode.getText().toString())
								.putString(ActivationConstants.CONFIRM_EMAIL_KEY, metEmail.getText().toString())
								.putString(ActivationConstants.ADDRESS_CITY_KEY, metCity.getText().toString())
								.putInt(ActivationConstants.PROFILE_NOTIFICATION_KEY, mcbNotification.isChecked() ? 1 : 0).commit();
						// the push service is updated in the background after the screen closes
						if (mcbNotification.isChecked()) {
							registerNet();
						} else {
							unregisterNet();
						}
						finish();
					} else if (sJSON != null) {
						// Only this exact text gets a message; any other non-bracketed reply
						// leaves the form as it is, with no alert.
						if ("Email-Id Already Exist.".equals(sJSON)) {
							AlertDialog ad = new AlertDialog.Builder(MyProfileEditActivity.this)
									.setTitle("Error updating email id").setMessage("Email id cannot be changed")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
							ad.show();
						}
					} else {
						AlertDialog ad = new AlertDialog.Builder(MyProfileEditActivity.this)
								.setTitle("Server response invalid").setMessage("Server error response")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										MyProfileEditActivity.this.finish();
									}
								}).create();
						ad.show();
					}
				} else {
					AlertDialog ad = new AlertDialog.Builder(MyProfileEditActivity.this).setTitle("Error")
							.setMessage("Could not connect to server")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									MyProfileEditActivity.this.finish();
								}
							}).create();
					ad.show();
				}
			}
		};
		// Get_Notification is sent as "1" or "0", the same 1/0 encoding stored locally under
		// PROFILE_NOTIFICATION_KEY.
		mSavePref.setPost("http://pharmacy-portal.example/ccwebservice.asmx/UpdateChemist_Details").setReadOnEnd()
				.addParam("Chemist_ID", sp.getString(LoginConstants.LOGIN_CHEMISTID_KEY, null))
				.addParam("Store_Name", metStore.getText().toString())
				.addParam("Chemist_Name", metName.getText().toString())
				.addParam("Email_ID", metEmail.getText().toString())
				.addParam("Get_Notification", mcbNotification.isChecked() ? "1" : "0")
				.addParam("Address1", metAddress1.getText().toString())
				.addParam("Address2", metAddress2.getText().toString())
				.addParam("Address3", metAddress3.getText().toString())
				.addParam("City", metCity.getText().toString())
				.addParam("Pincode", metPincode.getText().toString()).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_editprofile, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean bRet;
		// Only the save item is handled here; every other item is passed to the superclass.
		switch (item.getItemId()) {
		case R.id.menuitem_editprofile_save:
			saveDetails();
			bRet = true;
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}

}
