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
	String mRegId;
	GoogleCloudMessaging gcm;
	
	WebSvcTask
		wstConfirm,
		wstLogin;
	AsyncTask<Void, Integer, String> 
		wstRegister,
		wstUnregister;
	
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
				if(hasSucceeded()) {
					sJSON = getText();
					Log.d("TESTING","Confirm="+sJSON);
					if(sJSON.startsWith("[") && sJSON.endsWith("]")) {
						try {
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
	
	void registerNet() {
		if(mRegId==null) {
			wstRegister = new AsyncTask<Void, Integer, String>() {
				String sRegId;
				@Override
				protected void onPreExecute() {
					mfrgProgress.show();
					mfrgProgress.setStatus("Registering with network");
				}
				
				@Override
				protected String doInBackground(Void... params) {
					try {
						sRegId = gcm.register("YOUR_GCM_SENDER_ID");
					} catch (IOException e) {
						sRegId=null;
					}
					return sRegId;
				}
				
				@Override
				protected void onCancelled() {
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
					getSharedPreferences((String) null,MODE_PRIVATE).edit().putString("login-gcmregid-key",mRegId).commit();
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
						startActivityForResult(i,1);
					}
				}
			};
			wstRegister.execute();
		}
	}
	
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
					getSharedPreferences((String) null,MODE_PRIVATE).edit().remove("login-gcmregid-key").commit();
					mRegId=null;
				}
			};
			wstUnregister.execute();
		}
	}
	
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
					if(sJSON.startsWith("[") & sJSON.endsWith("]")) {
						try {
							JSONObject jo = new JSONArray(sJSON).getJSONObject(0);
							SharedPreferences sp = getSharedPreferences((String) null,MODE_PRIVATE);
							sp
								.edit()
								.putString("activation-code-key", jo.getString("Activation_Code"))
								.putString("address-city-key", jo.getString("City"))
								.putString("address-line1-key", jo.getString("Address1"))
								.putString("address-line2-key", jo.getString("Address2"))
								.putString("address-line3-key", jo.getString("Address3"))
								.putString("address-pincode-key", jo.getString("Pincode"))
								.putString("confirm-email-key", jo.getString("Email_ID"))
								.putString("confirm-name-key", jo.getString("Chemist_Name"))
								.putString("confirm-password-key", jo.getString("Password"))
								.putString("confirm-store-key", jo.getString("Store_Name"))
								.putString("login-chemistid-key", jo.getString("Chemist_ID_CC"))
								.putString("profile-notification-key", "1".equals(jo.getString("Get_Notification"))?Boolean.TRUE.toString():Boolean.FALSE.toString())
								.putString("register-phonenumber-key", jo.getString("Mobile_CC"))
								.commit();
							int iActiveDetail = jo.getInt("Active_Details");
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
		metStoreName.setText(getSharedPreferences((String) null,MODE_PRIVATE).getString("confirm-store-key", ""));
		metName.setText(getSharedPreferences((String) null,MODE_PRIVATE).getString("confirm-name-key", ""));
		metEmail.setText(getSharedPreferences((String) null,MODE_PRIVATE).getString("confirm-email-key", ""));
		metPassword.setText(getSharedPreferences((String) null,MODE_PRIVATE).getString("confirm-password-key", ""));
		gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
		
		findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final	SharedPreferences sp = getSharedPreferences((String) null,MODE_PRIVATE);
				AlertDialog ad;
				Log.d("TESTING","Confirm code equals()="+metConfirmCode.getText().toString().equals(sp.getString("confirm-code-key", null)));
				sp.edit().putString("confirm-store-key", metStoreName.getText().toString()).commit();
				if((metConfirmCode.getText()!=null) && metConfirmCode.getText().length()==4 &&
						metConfirmCode.getText().toString().equals(sp.getString("confirm-code-key", null))) {
					if((metName.getText()!=null) && (metName.getText().toString().trim().length()!=0)) {
						sp.edit().putString("confirm-name-key", metName.getText().toString()).commit();
						sp.edit().putString("confirm-email-key", metEmail.getText().toString()).commit();
						if((metPassword.getText()!=null) && (metPassword.getText().length()!=0)) {
							sp.edit().putString("confirm-password-key", metPassword.getText().toString()).commit();
							makeWstConfirm();
							wstConfirm.setPost("http://service.example/ccwebservice.asmx/Conform_Chemist").setReadOnEnd()
								.addParam("Mobile", sp.getString("register-phonenumber-key", null)) //Phone number
								.addParam("VerifyCode", metConfirmCode.getText().toString()) //Verify code
								.addParam("Store_Name", sp.getString("confirm-store-key", null))//Store name
								.addParam("Chemist_Name", sp.getString("confirm-name-key", null))//Chemist name
								.addParam("Email_ID", metEmail.getText().toString())//Email-Id
								.addParam("Password", sp.getString("confirm-password-key", null))//Password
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
