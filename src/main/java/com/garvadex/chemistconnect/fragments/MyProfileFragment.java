/*
 * Shows the user's profile: name, email and mobile number read from shared preferences on each
 * resume, and a photo kept in the app's private file PROFILE_PHOTO_NAME. Tapping the photo offers
 * Camera or Gallery; either starts another activity, and onActivityResult scales the returned
 * picture to cover the image view, crops its centre, shows it and writes it back as a PNG. The
 * camera's target path lives in mPhotoFile between the request and the result. Two buttons open
 * the profile editing and password change activities.
 */
package com.garvadex.chemistconnect.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvadex.chemistconnect.constants.ActivationConstants;
import com.garvadex.chemistconnection.MyProfileChangePassword;
import com.garvadex.chemistconnection.MyProfileEditActivity;
import com.garvadex.chemistconnection.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyProfileFragment extends Fragment implements SearchableFragment,ActivatedFragment {
	static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int REQUEST_TAKE_PHOTO = 1;
	static final int REQUEST_SELECT_PHOTO = 2;
	public static final String PROFILE_PHOTO_NAME="profile_photo.png";
	ImageView mImage;
	TextView mtvName;
    TextView mtvEmail;
    TextView mtvMobileNo;
    Button mbtnEditProfile;
    Button mbtnChangePassword;
    /**
     * Camera output path with a leading "file:" prefix; the prefix is stripped before the file is
     * decoded or deleted.
     */
    String mPhotoFile;
    int mPhotoCmd;	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_myprofile, container, false);
		mImage=(ImageView)v.findViewById(R.id.ivMyProfilePhoto);
		// A missing or unreadable saved photo falls back to the app icon; the stream is closed
		// afterwards in either case.
		InputStream is = null;
		try {
			is = getActivity().openFileInput(PROFILE_PHOTO_NAME);
			mImage.setImageBitmap(BitmapFactory.decodeStream(is));
		} catch(IOException e) {
			mImage.setImageResource(R.drawable.cc_icon);
		}
		if(is!=null) try { is.close();} catch (IOException ex) {}
		mtvName=(TextView) v.findViewById(R.id.tvMyProfileName);
		mtvEmail=(TextView) v.findViewById(R.id.tvMyProfileEmail);
		mtvMobileNo=(TextView) v.findViewById(R.id.tvMyProfileMobileNo);
		mbtnEditProfile=(Button) v.findViewById(R.id.btnMyProfileEdit);
		mbtnEditProfile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),MyProfileEditActivity.class);
				startActivity(i);
			}
		});
		mbtnChangePassword=(Button) v.findViewById(R.id.btnMyProfileChangePassword);
		mbtnChangePassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),MyProfileChangePassword.class);
				startActivity(i);
			}
		});
		return v;
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so values stored while another activity was in front appear
		// on return; a missing key sets null text.
		mtvName.setText(getActivity().getSharedPreferences((String) null, Context.MODE_PRIVATE).getString(ActivationConstants.CONFIRM_NAME_KEY,null));
		mtvEmail.setText(getActivity().getSharedPreferences((String) null, Context.MODE_PRIVATE).getString(ActivationConstants.CONFIRM_EMAIL_KEY,null));
		mtvMobileNo.setText(getActivity().getSharedPreferences((String) null, Context.MODE_PRIVATE).getString(ActivationConstants.REGISTER_PHONENUMBER_KEY,null));
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// the camera app may outlive this fragment; its photo path comes back with the state
		outState.putString("myprofile-photofile-key", mPhotoFile);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores the camera path saved in onSaveInstanceState, which the result handler needs if
		// the fragment was recreated in between.
		if(savedInstanceState!=null)
			mPhotoFile=savedInstanceState.getString("myprofile-photofile-key");
		mImage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				final AlertDialog ad =new AlertDialog.Builder(getActivity())
					.setTitle(R.string.myprofile_selectimagesource)
					.setItems(new String[] {"Camera","Gallery"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						switch(which) {
						case 0:
							// Makes a new file in the public Pictures folder named JPEG_ plus the
							// current date and time, a generated part and .jpg; if it cannot be
							// created the choice does nothing.
							String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
							String imageFileName = "JPEG_" + timeStamp + "_";
							File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
							File image=null;
							try {
								image = File.createTempFile(imageFileName,".jpg",storageDir);
							} catch (IOException e) {
								return;
							}
							String sPhotoFile = "file:" + image.getAbsolutePath();
							Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// mPhotoFile is set only when some app can take the picture; otherwise
							// the tap has no further effect.
							if(i.resolveActivity(getActivity().getPackageManager()) != null) {
								// EXTRA_OUTPUT makes the camera write the full picture into the
								// temp file, so the result intent carries no image of its own.
								i.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(image));
								mPhotoFile=sPhotoFile;
								startActivityForResult(i, REQUEST_IMAGE_CAPTURE);
							}
							break;
						case 1:
							// Lets the user pick an existing image; the result comes back as a
							// content URI in the intent's data.
							Intent galleryIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(galleryIntent, REQUEST_SELECT_PHOTO);
							break;
						}
						}
						
					})
					.create();
				ad.show();
			}
		});
		
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {

		Log.d("TESTING",requestCode+","+REQUEST_IMAGE_CAPTURE+","+resultCode+","+Activity.RESULT_OK);
		if(requestCode==REQUEST_IMAGE_CAPTURE&&resultCode==Activity.RESULT_OK) {
			BitmapFactory.Options options=new BitmapFactory.Options();
			// Decodes the photo the camera wrote; the options also receive its width and height.
			Bitmap bmp=BitmapFactory.decodeFile(mPhotoFile.substring(mPhotoFile.indexOf("file:")+"file:".length()), options);
			int orgHeight = options.outHeight;
			int orgWidth = options.outWidth;
			int calcHeight = mImage.getHeight();
			int calcWidth = mImage.getWidth();
			
			// scale so the photo covers the view, then crop the centre
			float multHeight = (float) (orgHeight) / calcHeight; 
			float multWidth = (float) (orgWidth) / calcWidth; 
			// Takes the smaller ratio so the scaled picture covers the view on both axes. Example:
			// an 800x600 photo and a 200x200 view give ratios 4 and 3, so selMult is 3 and the
			// scaled size is 266x200.
			float selMult=Math.min(multWidth, multHeight);
			
			// The source bitmap is recycled right after scaling, and the scaled one right after
			// cropping, to free their memory early.
			Bitmap bmpScaled =Bitmap.createScaledBitmap(bmp, (int)(orgWidth/selMult), (int)(orgHeight/selMult), false);
			bmp.recycle();
			Bitmap bmpFinal;
			// Crops the view's size from the middle of the longer side; in the example the width
			// is longer, so x is 266/2 - 200/2 = 33 and y is 0.
			if(orgHeight>orgWidth) {
				bmpFinal=Bitmap.createBitmap(bmpScaled,0,bmpScaled.getHeight()/2-calcHeight/2,calcWidth,calcHeight);
			} else {
				bmpFinal=Bitmap.createBitmap(bmpScaled,bmpScaled.getWidth()/2-calcWidth/2,0,calcWidth,calcHeight);
			}
			bmpScaled.recycle();
			mImage.setImageBitmap(bmpFinal);
			OutputStream os;
			try {
				os = getActivity().openFileOutput(PROFILE_PHOTO_NAME, Context.MODE_PRIVATE);
			} catch(IOException e) {
				return;
			}
			// Stored as PNG at full quality under the name onCreateView reads back; if the file
			// cannot be opened, the picture is shown but not saved.
			bmpFinal.compress(Bitmap.CompressFormat.PNG, 100, os);
			try {os.close();} catch(IOException e) {}
			// Removes the camera's temp file once its cropped copy has been written.
			new File(mPhotoFile.substring(mPhotoFile.indexOf("file:")+"file:".length())).delete();
		} else if(requestCode==REQUEST_SELECT_PHOTO&&resultCode==Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
 
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
 
            // Asks the media provider for the file path behind the picked URI through the DATA
            // column.
            Cursor cursor = getActivity().getContentResolver().query(selectedImageUri,filePathColumn, null, null, null);
            cursor.moveToFirst();
 
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imgDecodableString = cursor.getString(columnIndex);
            cursor.close();

            // A null path leaves the current photo unchanged.
            if(imgDecodableString!=null) {
	            Bitmap bmp=BitmapFactory.decodeFile(imgDecodableString);
	            if(bmp==null) return; // not a picture that can be read; the photo stays
				
				int orgHeight = bmp.getHeight();
				int orgWidth = bmp.getWidth();
				int calcHeight = mImage.getHeight();
				int calcWidth = mImage.getWidth();
				
				float multHeight = (float) (orgHeight) / calcHeight; 
				float multWidth = (float) (orgWidth) / calcWidth; 
				// Same cover-and-crop scaling as the camera branch, except the size comes from the
				// decoded bitmap and the picked file is kept.
				float selMult=Math.min(multWidth, multHeight);
				Log.d("TESTING", orgWidth+","+orgHeight+","+selMult);
				
				Bitmap bmpScaled =Bitmap.createScaledBitmap(bmp, (int)(orgWidth/selMult), (int)(orgHeight/selMult), false);
				bmp.recycle();
				Bitmap bmpFinal;
				if(orgHeight>orgWidth) {
					bmpFinal=Bitmap.createBitmap(bmpScaled,0,bmpScaled.getHeight()/2-calcHeight/2,calcWidth,calcHeight);
				} else {
					bmpFinal=Bitmap.createBitmap(bmpScaled,bmpScaled.getWidth()/2-calcWidth/2,0,calcWidth,calcHeight);
				}
				bmpScaled.recycle();
				mImage.setImageBitmap(bmpFinal);
				OutputStream os;
				try {
					os = getActivity().openFileOutput(PROFILE_PHOTO_NAME, Context.MODE_PRIVATE);
				} catch(IOException e) {
					return;
				}
				bmpFinal.compress(Bitmap.CompressFormat.PNG, 100, os);
				try {os.close();} catch(IOException e) {}
            }
		}
		
	}

	@Override
	public boolean isSearchable() {
		// The profile screen offers no search, so getSearchView returns null.
		return false;
	}

	@Override
	public boolean searchByText(String s) {
		return false;
	}

	@Override
	public View getSearchView() {
		return null;
	}


	@Override
	public void activatedFragment() {
	}
}
