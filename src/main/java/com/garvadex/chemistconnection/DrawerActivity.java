/*
 * This is the main screen after login. A navigation drawer lists thirteen entries, and most of
 * them switch between fragments stacked in one container, with only one shown at a time. onCreate
 * compares the stored current and previous chemist ids to decide whether the data fragments start
 * cleared, fills the drawer, and binds to GCMNotificationService. The service callback passes each
 * new note to the notification fragment, and the action bar icon then shows the unread count.
 * Drawer position p shows mFragments[p-1] and takes its title from drawer item p. Logout removes
 * the stored login keys, frees fragment data, unregisters from GCM in the background and returns
 * to SplashScreen.
 */
package com.garvadex.chemistconnection;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garvadex.chemistconnect.adapters.DrawerAdapter;
import com.garvadex.chemistconnect.adapters.DrawerMenuItem;
import com.garvadex.chemistconnect.adapters.NotifyMessageNoteItem;
import com.garvadex.chemistconnect.constants.ActivationConstants;
import com.garvadex.chemistconnect.constants.LoginConstants;
import com.garvadex.chemistconnect.constants.ProfileConstants;
import com.garvadex.chemistconnect.fragments.AboutUsFragment;
import com.garvadex.chemistconnect.fragments.ActivatedFragment;
import com.garvadex.chemistconnect.fragments.BonusInfoNewFragment;
import com.garvadex.chemistconnect.fragments.BrandIndexFragment;
import com.garvadex.chemistconnect.fragments.ContactUsFragment;
import com.garvadex.chemistconnect.fragments.EPollFragment;
import com.garvadex.chemistconnect.fragments.KnowledgeFragment;
import com.garvadex.chemistconnect.fragments.LocateDealerFragment;
import com.garvadex.chemistconnect.fragments.MyProfileFragment;
import com.garvadex.chemistconnect.fragments.NewsFeedFragment;
import com.garvadex.chemistconnect.fragments.NotificationFragment;
import com.garvadex.chemistconnect.fragments.SearchableFragment;
import com.garvadex.chemistconnect.helpers.NotificationRunnable;

import java.io.IOException;

public class DrawerActivity extends ActionBarActivity implements ServiceConnection {
	ListView mDrawer;
	DrawerLayout mDrawerLayout;
	DrawerAdapter mData;
	ActionBarDrawerToggle mDrawerToggle;
	FrameLayout mContainer;
	/**
	 * Fragment slots indexed by drawer position minus one. Slot 6 is never filled, because drawer
	 * position 7 starts YTActivity instead of showing a fragment.
	 */
	Fragment mFragments[];
	int iSwipableView;
	/**
	 * Notification icon in the action bar, assigned in onCreateOptionsMenu. Code that calls
	 * setIcon on it depends on the menu having been inflated first.
	 */
	MenuItem mNoti;
	/**
	 * Badge icons by unread count, filled in onCreate: index n holds the icon for n unread notes,
	 * for n from 0 to 99.
	 */
	int []mNoteBMPs;

	/**
	 * Both ids are read from preferences in onCreate and default to "-1" when absent, which the
	 * login checks treat as no chemist.
	 */
	public static String sChemistID;
	public static String sPrevChemistID;
	/**
	 * Binder from the bound service, set in onServiceConnected and cleared in
	 * onServiceDisconnected.
	 */
	GCMNotificationService.GCMNotificationBinder mSvc;
	/**
	 * True only when bindService succeeded, so onDestroy unbinds only a connection that exists.
	 */
	boolean mBound;
	AsyncTask<Void, Integer, String> wstUnregister;

	/**
	 * Called through the service callback. It appends the note to the NotificationFragment in slot
	 * 4 and then chooses the badge from its unread count.
	 */
	public void notifyNoteArrived(NotifyMessageNoteItem nmi) {
		NotificationFragment nf = (NotificationFragment) mFragments[4];
		Log.d("TESTING", "Note arrived");
		nf.add(nmi);
		// A count below 100 picks its own icon, so 7 unread gives cc_notify_7. Any count of 100 or
		// more, such as 150, falls back to cc_notify_100, because mNoteBMPs has only 100 entries.
		mNoti.setIcon(nf.getUnreadCount() < 100 ? mNoteBMPs[nf.getUnreadCount()] : R.drawable.cc_notify_100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean bClear = false;

		setContentView(R.layout.activity_main);


		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.cc_ab_bg));

		// Every preference read and write in this class uses this same file, opened by a null
		// name, so the login keys set elsewhere are visible here.
		SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);
		sPrevChemistID = sp.getString(LoginConstants.LOGIN_PREVIOUSID_KEY, "-1");
		sChemistID = sp.getString(LoginConstants.LOGIN_CHEMISTID_KEY, "-1");
		Log.d("TESTING", "Chemist detail id " + sPrevChemistID + "," + sChemistID);

		mNoteBMPs = new int[100];
		mNoteBMPs[0] = R.drawable.cc_notify_0;
		mNoteBMPs[1] = R.drawable.cc_notify_1;
		mNoteBMPs[2] = R.drawable.cc_notify_2;
		mNoteBMPs[3] = R.drawable.cc_notify_3;
		mNoteBMPs[4] = R.drawable.cc_notify_4;
		mNoteBMPs[5] = R.drawable.cc_notify_5;
		mNoteBMPs[6] = R.drawable.cc_notify_6;
		mNoteBMPs[7] = R.drawable.cc_notify_7;
		mNoteBMPs[8] = R.drawable.cc_notify_8;
		mNoteBMPs[9] = R.drawable.cc_notify_9;
		mNoteBMPs[10] = R.drawable.cc_notify_10;
		mNoteBMPs[11] = R.drawable.cc_notify_11;
		mNoteBMPs[12] = R.drawable.cc_notify_12;
		mNoteBMPs[13] = R.drawable.cc_notify_13;
		mNoteBMPs[14] = R.drawable.cc_notify_14;
		mNoteBMPs[15] = R.drawable.cc_notify_15;
		mNoteBMPs[16] = R.drawable.cc_notify_16;
		mNoteBMPs[17] = R.drawable.cc_notify_17;
		mNoteBMPs[18] = R.drawable.cc_notify_18;
		mNoteBMPs[19] = R.drawable.cc_notify_19;
		mNoteBMPs[20] = R.drawable.cc_notify_20;
		mNoteBMPs[21] = R.drawable.cc_notify_21;
		mNoteBMPs[22] = R.drawable.cc_notify_22;
		mNoteBMPs[23] = R.drawable.cc_notify_23;
		mNoteBMPs[24] = R.drawable.cc_notify_24;
		mNoteBMPs[25] = R.drawable.cc_notify_25;
		mNoteBMPs[26] = R.drawable.cc_notify_26;
		mNoteBMPs[27] = R.drawable.cc_notify_27;
		mNoteBMPs[28] = R.drawable.cc_notify_28;
		mNoteBMPs[29] = R.drawable.cc_notify_29;
		mNoteBMPs[30] = R.drawable.cc_notify_30;
		mNoteBMPs[31] = R.drawable.cc_notify_31;
		mNoteBMPs[32] = R.drawable.cc_notify_32;
		mNoteBMPs[33] = R.drawable.cc_notify_33;
		mNoteBMPs[34] = R.drawable.cc_notify_34;
		mNoteBMPs[35] = R.drawable.cc_notify_35;
		mNoteBMPs[36] = R.drawable.cc_notify_36;
		mNoteBMPs[37] = R.drawable.cc_notify_37;
		mNoteBMPs[38] = R.drawable.cc_notify_38;
		mNoteBMPs[39] = R.drawable.cc_notify_39;
		mNoteBMPs[40] = R.drawable.cc_notify_40;
		mNoteBMPs[41] = R.drawable.cc_notify_41;
		mNoteBMPs[42] = R.drawable.cc_notify_42;
		mNoteBMPs[43] = R.drawable.cc_notify_43;
		mNoteBMPs[44] = R.drawable.cc_notify_44;
		mNoteBMPs[45] = R.drawable.cc_notify_45;
		mNoteBMPs[46] = R.drawable.cc_notify_46;
		mNoteBMPs[47] = R.drawable.cc_notify_47;
		mNoteBMPs[48] = R.drawable.cc_notify_48;
		mNoteBMPs[49] = R.drawable.cc_notify_49;
		mNoteBMPs[50] = R.drawable.cc_notify_50;
		mNoteBMPs[51] = R.drawable.cc_notify_51;
		mNoteBMPs[52] = R.drawable.cc_notify_52;
		mNoteBMPs[53] = R.drawable.cc_notify_53;
		mNoteBMPs[54] = R.drawable.cc_notify_54;
		mNoteBMPs[55] = R.drawable.cc_notify_55;
		mNoteBMPs[56] = R.drawable.cc_notify_56;
		mNoteBMPs[57] = R.drawable.cc_notify_57;
		mNoteBMPs[58] = R.drawable.cc_notify_58;
		mNoteBMPs[59] = R.drawable.cc_notify_59;
		mNoteBMPs[60] = R.drawable.cc_notify_60;
		mNoteBMPs[61] = R.drawable.cc_notify_61;
		mNoteBMPs[62] = R.drawable.cc_notify_62;
		mNoteBMPs[63] = R.drawable.cc_notify_63;
		mNoteBMPs[64] = R.drawable.cc_notify_64;
		mNoteBMPs[65] = R.drawable.cc_notify_65;
		mNoteBMPs[66] = R.drawable.cc_notify_66;
		mNoteBMPs[67] = R.drawable.cc_notify_67;
		mNoteBMPs[68] = R.drawable.cc_notify_68;
		mNoteBMPs[69] = R.drawable.cc_notify_69;
		mNoteBMPs[70] = R.drawable.cc_notify_70;
		mNoteBMPs[71] = R.drawable.cc_notify_71;
		mNoteBMPs[72] = R.drawable.cc_notify_72;
		mNoteBMPs[73] = R.drawable.cc_notify_73;
		mNoteBMPs[74] = R.drawable.cc_notify_74;
		mNoteBMPs[75] = R.drawable.cc_notify_75;
		mNoteBMPs[76] = R.drawable.cc_notify_76;
		mNoteBMPs[77] = R.drawable.cc_notify_77;
		mNoteBMPs[78] = R.drawable.cc_notify_78;
		mNoteBMPs[79] = R.drawable.cc_notify_79;
		mNoteBMPs[80] = R.drawable.cc_notify_80;
		mNoteBMPs[81] = R.drawable.cc_notify_81;
		mNoteBMPs[82] = R.drawable.cc_notify_82;
		mNoteBMPs[83] = R.drawable.cc_notify_83;
		mNoteBMPs[84] = R.drawable.cc_notify_84;
		mNoteBMPs[85] = R.drawable.cc_notify_85;
		mNoteBMPs[86] = R.drawable.cc_notify_86;
		mNoteBMPs[87] = R.drawable.cc_notify_87;
		mNoteBMPs[88] = R.drawable.cc_notify_88;
		mNoteBMPs[89] = R.drawable.cc_notify_89;
		mNoteBMPs[90] = R.drawable.cc_notify_90;
		mNoteBMPs[91] = R.drawable.cc_notify_91;
		mNoteBMPs[92] = R.drawable.cc_notify_92;
		mNoteBMPs[93] = R.drawable.cc_notify_93;
		mNoteBMPs[94] = R.drawable.cc_notify_94;
		mNoteBMPs[95] = R.drawable.cc_notify_95;
		mNoteBMPs[96] = R.drawable.cc_notify_96;
		mNoteBMPs[97] = R.drawable.cc_notify_97;
		mNoteBMPs[98] = R.drawable.cc_notify_98;
		mNoteBMPs[99] = R.drawable.cc_notify_99;

		// No previous id is stored, so this is the first login seen. With current "17", "17" is
		// saved as the previous id and bClear becomes true. If both ids are "-1", nothing changes.
		if ("-1".equals(sPrevChemistID)) {
			if (!"-1".equals(sChemistID)) {
				sp.edit().putString(LoginConstants.LOGIN_PREVIOUSID_KEY, sChemistID).commit();
				Log.d("TESTING", "Clearing database for start login");
				bClear = true;
			}
		}
		else if (!sPrevChemistID.equals(sChemistID)) {
			if (!"-1".equals(sChemistID)) {
				sp.edit().putString(LoginConstants.LOGIN_PREVIOUSID_KEY, sChemistID).commit();
				Log.d("TESTING", "Clearing database for new login");
				bClear = true;
			}
			else {
				/*
				 * Cannot login with invalid chemist id
				 */
				AlertDialog ad = new AlertDialog.Builder(DrawerActivity.this)
				.setTitle("Invalid Chemist login")
				.setMessage("Cannot login with this id")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								getSharedPreferences((String) null, MODE_PRIVATE).edit().
								remove(LoginConstants.LOGIN_PREVIOUSID_KEY).
								commit();
								finish();
							}
						}
						).create();
				ad.show();
				// Leaves onCreate before the drawer, fragments and service are set up, so mData,
				// mFragments and mDrawerToggle stay null in this case.
				return;
			}
		}

		mData = new DrawerAdapter(this);
		// Position 0 is a header that shows the stored name with no icon, and showFragment ignores
		// it. Each other label's position is the drawer position that showFragment maps to a
		// fragment slot.
		mData.add(new DrawerMenuItem(0, "Welcome\r\n" + getSharedPreferences((String) null, MODE_PRIVATE).getString(ActivationConstants.CONFIRM_NAME_KEY, "")));
		mData.add(new DrawerMenuItem(R.drawable.cc_drawer_pharmanews, "Pharma News"				));
		mData.add(new DrawerMenuItem(R.drawable.cc_drawer_bonusinfo, "Bonus Info"				));
		mData.add(new DrawerMenuItem(R.drawable.cc_drawer_brandindex, "Brand Index"				));
		mData.add(new DrawerMenuItem(R.drawable.cc_drawer_locatedealer, "Locate Dealer"				));
		mData.add(new DrawerMenuItem(R.drawable.cc_drawer_noti, "Notification"				));
		mData.add(new DrawerMenuItem(R.drawable.cc_drawer_knowledge, "Knowledge"			));
		mData.add(new DrawerMenuItem(R.drawable.cc_drawer_patienteducation, "Patient Education"				));
		mData.add(new DrawerMenuItem(R.drawable.cc_drawer_epoll, "ePoll"));
		mData.add(new DrawerMenuItem(R.drawable.cc_drawer_myprofile, "My Profile"			));
		mData.add(new DrawerMenuItem(R.drawable.cc_drawer_contactus, "Contact Us"		));
		mData.add(new DrawerMenuItem(R.drawable.cc_drawer_aboutapp, "Disclaimer"			));
		mData.add(new DrawerMenuItem(R.drawable.cc_drawer_logout, "Logout"	));

		mDrawer = (ListView)findViewById(R.id.drawerList);
		mDrawer.setAdapter(mData);
		mContainer = ((FrameLayout)findViewById(R.id.frameContainer));
		mFragments = new Fragment[11];
		iSwipableView = -1;

		// Each fragment is added in its own transaction into the same container, so they overlap
		// and visibility alone decides which one is seen. bClear goes to the fragments built with
		// a flag, and the log lines above call this clearing the database.
		getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, mFragments[0] = new NewsFeedFragment(bClear)).commit();
		getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, mFragments[1] = new BonusInfoNewFragment(bClear)).commit();

		getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, mFragments[2] = new BrandIndexFragment(bClear)).commit();
		getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, mFragments[3] = new LocateDealerFragment(bClear)).commit();
		getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, mFragments[4] = new NotificationFragment()).commit();
		getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, mFragments[5] = new KnowledgeFragment(bClear)).commit();

		getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, mFragments[7] = new EPollFragment()).commit();
		getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, mFragments[8] = new MyProfileFragment()).commit();
		getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, mFragments[9] = new ContactUsFragment()).commit();
		getSupportFragmentManager().beginTransaction().add(R.id.frameContainer, mFragments[10] = new AboutUsFragment()).commit();

		// Every fragment except mFragments[1] (BonusInfoNewFragment) is hidden, so that one is
		// visible at start.
		getSupportFragmentManager().beginTransaction().hide(mFragments[0]).commit();	

		getSupportFragmentManager().beginTransaction().hide(mFragments[2]).commit();
		getSupportFragmentManager().beginTransaction().hide(mFragments[3]).commit();
		getSupportFragmentManager().beginTransaction().hide(mFragments[4]).commit();
		getSupportFragmentManager().beginTransaction().hide(mFragments[5]).commit();

		getSupportFragmentManager().beginTransaction().hide(mFragments[7]).commit();
		getSupportFragmentManager().beginTransaction().hide(mFragments[8]).commit();
		getSupportFragmentManager().beginTransaction().hide(mFragments[9]).commit();
		getSupportFragmentManager().beginTransaction().hide(mFragments[10]).commit();

		// The listener below only changes the title when the drawer opens. Its other callbacks do
		// nothing.
		mDrawerLayout = ((DrawerLayout)findViewById(R.id.drawerlayout));

		mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {

			}
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}
			@Override
			public void onDrawerOpened(View drawerView) {
				// Set the title on the action when drawer open
				getSupportActionBar().setTitle(getString(R.string.drawer_name));

			}
			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});

		// The toggle draws cc_homemenu as the drawer indicator. The two zeros are the open and
		// close description resources.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.cc_homemenu, /*drawable toggle*/
				0,/*open drawer string desc*/
				0/*close drawwer string desc*/
				);

		// Passes drawer events to the toggle so its indicator follows the drawer state.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Shows the home button with up enabled, and taps on it reach onOptionsItemSelected, where
		// the toggle handles them.
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ListView lv = ((ListView)findViewById(R.id.drawerList));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick (AdapterView<?> parent, View v, int position, long id)
			{
				// Drawer items are told apart by their string form. Logout asks for confirmation
				// first and never reaches showFragment.
				if(mData.getItem(position).toString().equals("Logout")){					

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(DrawerActivity.this);
					alertDialog.setTitle("Confirm Logout...");
					alertDialog.setMessage("Are you sure you want to logout?");
					alertDialog.setIcon(R.drawable.cc_drawer_logout);
					alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// Removes the chemist id and every activation and address key. The
							// previous id is kept, so the next login by the same chemist does not
							// clear data.
							getSharedPreferences((String) null, MODE_PRIVATE).edit().
							remove(LoginConstants.LOGIN_CHEMISTID_KEY).
							remove(ActivationConstants.REGISTER_PHONENUMBER_KEY).
							remove(ActivationConstants.CONFIRM_CODE_KEY).
							remove(ActivationConstants.CONFIRM_EMAIL_KEY).
							remove(ActivationConstants.CONFIRM_NAME_KEY).
							remove(ActivationConstants.CONFIRM_PASSWORD_KEY).
							remove(ActivationConstants.CONFIRM_STORE_KEY).
							remove(ActivationConstants.ADDRESS_LINE1_KEY).
							remove(ActivationConstants.ADDRESS_LINE2_KEY).
							remove(ActivationConstants.ADDRESS_LINE3_KEY).
							remove(ActivationConstants.ADDRESS_CITY_KEY).
							remove(ActivationConstants.ADDRESS_PINCODE_KEY).
							remove(ActivationConstants.ACTIVATION_CODE_KEY).
							commit();
							
							// Removes the stored profile photo file along with the preference
							// data.
							deleteFile(ProfileConstants.PHOTO_NAME);

							((NewsFeedFragment)mFragments[0]).freeup();
							((BonusInfoNewFragment)mFragments[1]).freeup();

							((BrandIndexFragment)mFragments[2]).freeup();
							((LocateDealerFragment)mFragments[3]).freeup();
							((NotificationFragment)mFragments[4]).freeup();

							// Unregistration is tried only when a registration id is stored. It
							// runs in the background while SplashScreen starts.
							if (getSharedPreferences((String) null, MODE_PRIVATE).getString(LoginConstants.LOGIN_GCMREGID_KEY,null) != null) {
								unregisterNet();
							}

							// Starts SplashScreen and finishes this activity right away. Any
							// unregister task that was started keeps running in the background.
							Intent i = new Intent(DrawerActivity.this, SplashScreen.class);
							startActivity(i);
							finish();
						}
					});
					alertDialog.setNegativeButton("NO",  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					alertDialog.show();
				}
				else
				{
					// Resets the badge to zero at once. showFragment(5) also resets the fragment's
					// count.
					if(mData.getItem(position).toString().equals("Notification")){

						mNoti.setIcon(R.drawable.cc_notify_0);
					}
					showFragment(position);
				}
			}});

		final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);				
		GooglePlayServicesUtil.getErrorDialog(status, this, GOOGLEPLAY_REQUESTID);

		gcm = GoogleCloudMessaging.getInstance(getApplicationContext());

		// The result is stored in mBound so onDestroy knows whether to unbind. The binder arrives
		// later in onServiceConnected, and until then no notes reach this activity.
		if (!(mBound = bindService(new Intent(this, GCMNotificationService.class), this, BIND_AUTO_CREATE))) {
			Log.d("TESTING", "bindService()=failed");
		}
		else
			Log.d("TESTING", "regid set=" + !"".equals(getSharedPreferences((String) null, MODE_PRIVATE).getString(LoginConstants.LOGIN_GCMREGID_KEY,"")));
	}

	/**
	 * Takes a drawer position, not a slot index. Position 0 does nothing, position 7 opens
	 * YTActivity, and any other position hides every fragment, shows mFragments[position-1], sets
	 * the action bar and closes the drawer.
	 */
	void showFragment(int ifrgindex)
	{
		System.out.println("**44****fddsfdsf******"+ifrgindex);
		// The header item leaves the current fragment and the drawer as they are.
		if(ifrgindex == 0)
		{

		}else if(ifrgindex == 7)
		{
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			Intent i = new Intent(this, YTActivity.class);
			startActivity(i);
			return;
		}else
		{
			// Hides every filled slot, skipping slot 6, so exactly one fragment is visible after
			// the show below.
			for(Fragment frg:mFragments)
			{
				if(frg!=null)
				{
					getSupportFragmentManager().beginTransaction().hide(frg).commit();
				}
			}

			// The position is mapped to slot position-1. For example, position 3 shows
			// mFragments[2], the BrandIndexFragment.
			if(ifrgindex >0 && ifrgindex<=12 && mFragments[ifrgindex-1] != null)
			{
				//--------- for swipe view fragments----------
				if( (mFragments[ifrgindex-1] instanceof SearchableFragment))
				{
					//----we can set search view here---------
					SearchableFragment sf = (SearchableFragment)mFragments[ifrgindex-1];
					// A searchable fragment puts its own search view in place of the title. Any
					// other fragment gets a plain title and has the custom view removed.
					if(sf.isSearchable())
					{
						System.out.println("************ in if"+ifrgindex);
						
						getSupportActionBar().setTitle(null);
						getSupportActionBar().setCustomView(sf.getSearchView());
						getSupportActionBar().setDisplayShowCustomEnabled(true);
					}else
					{
						System.out.println("************ in else "+ifrgindex);
						
						// The title uses the drawer item at the same position, not position-1,
						// because drawer item 0 is the header. For example, position 3 gets the
						// title "Brand Index".
						getSupportActionBar().setTitle(mData.getItem(ifrgindex).toString());
						getSupportActionBar().setCustomView(null);
						getSupportActionBar().setDisplayShowCustomEnabled(false);
					}
				}else
				{
					System.out.println("************ in outer else "+ifrgindex);
					
					getSupportActionBar().setTitle(mData.getItem(ifrgindex).toString());
					getSupportActionBar().setCustomView(null);
					getSupportActionBar().setDisplayShowCustomEnabled(false);
				}

				getSupportFragmentManager().beginTransaction().show(mFragments[ifrgindex-1]).commit();

				// Positions 2 to 4 do nothing more here. The other fragment positions remove the
				// login keys, but only when they pass the check below.
				switch(ifrgindex)
				{
				case 2:// for  swipe view
				case 3: // for swipe view
				case 4: // for swipe view
					break;
				case 1:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
					// Checks the string form of drawer item 11. When it equals "Logout", the same
					// login and activation keys as in the logout dialog are removed.
					if(mData.getItem(11).toString().equals("Logout"))
					{																
						getSharedPreferences((String) null, MODE_PRIVATE).edit().
						remove(LoginConstants.LOGIN_CHEMISTID_KEY).
						remove(ActivationConstants.REGISTER_PHONENUMBER_KEY).
						remove(ActivationConstants.CONFIRM_CODE_KEY).
						remove(ActivationConstants.CONFIRM_EMAIL_KEY).
						remove(ActivationConstants.CONFIRM_NAME_KEY).
						remove(ActivationConstants.CONFIRM_PASSWORD_KEY).
						remove(ActivationConstants.CONFIRM_STORE_KEY).
						remove(ActivationConstants.ADDRESS_LINE1_KEY).
						remove(ActivationConstants.ADDRESS_LINE2_KEY).
						remove(ActivationConstants.ADDRESS_LINE3_KEY).
						remove(ActivationConstants.ADDRESS_CITY_KEY).
						remove(ActivationConstants.ADDRESS_PINCODE_KEY).
						remove(ActivationConstants.ACTIVATION_CODE_KEY).
						commit();
					}
					break;
				default:
					iSwipableView = -1;
					break;
				}
			}
			// Opening notifications marks them as read, and the badge goes back to zero. Opening
			// ePoll at position 8 reloads its page.
			if(ifrgindex == 5)
			{
				((NotificationFragment)mFragments[ifrgindex-1]).resetCount();	
				mNoti.setIcon(R.drawable.cc_notify_0);
			}
			else if (ifrgindex == 8) {
				((EPollFragment)mFragments[7]).refreshPage();
			}
			//---- for ActivatedFragment------
			ActivatedFragment af = (ActivatedFragment)mFragments[ifrgindex-1];

			// The shown fragment is reached through the ActivatedFragment type and told it became
			// active. An empty slot gets no call.
			if(af != null)
				af.activatedFragment();

			// Closes the drawer only after the new fragment is shown.
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}		
	}

	/**
	 * Stores the binder and gives the service a callback, which takes the note it carries and
	 * passes it to notifyNoteArrived.
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		Log.d("TESTING", "Got binder");
		mSvc = (GCMNotificationService.GCMNotificationBinder)service;
		mSvc.setCallback(new NotificationRunnable(this) {
			public void run() {
				notifyNoteArrived(getNote());
			}
		});
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		mSvc = null;
	}

	/**
	 * The toggle is told about the new configuration so its indicator can refresh.
	 */
	@Override
	public void onConfigurationChanged(Configuration cfg)
	{
		super.onConfigurationChanged(cfg);
		mDrawerToggle.onConfigurationChanged(cfg);
	}

	/**
	 * The & operator, not &&, makes both handlers always run, so the toggle sees every item. The
	 * result is true only when both return true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem)
	{
		return super.onOptionsItemSelected(menuitem) &
				mDrawerToggle.onOptionsItemSelected(menuitem);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator after any restored state has been applied, so the icon
		// matches whether the drawer is open. There is no toggle when onCreate stopped early.
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	/**
	 * Keeps the notification item so the badge can be updated. Tapping it opens drawer position 5,
	 * the notifications.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.drawer_search_menu, menu);
		mNoti = menu.findItem(R.id.drawer_notify);
		mNoti.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				showFragment(5);
				return true;
			}
		});

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The callback is cleared before unbinding so the service no longer calls into this
		// activity. A successful bind is undone even if the binder never arrived or was lost.
		if (mSvc != null) {
			mSvc.setCallback(null);
		}
		if (mBound) {
			unbindService(this);
		}
	}

	/**
	 * GOOGLEPLAY_REQUESTID is passed as the request code in onCreate's getErrorDialog call.
	 */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	static final int GOOGLEPLAY_REQUESTID = 1;
	/**
	 * GCM client, set in onCreate and used in unregisterNet's background task.
	 */
	GoogleCloudMessaging gcm;

	/**
	 * Starts an AsyncTask that unregisters from GCM off the main thread. The stored registration
	 * id is removed only if that call succeeds.
	 */
	void unregisterNet() {

		// The reference is kept in wstUnregister. sRegId is read from preferences when the task
		// object is built, on the calling thread.
		wstUnregister = new AsyncTask<Void, Integer, String>() {
			// stays set when the network could not unregister it
			String sRegId = getSharedPreferences((String) null, MODE_PRIVATE).getString(LoginConstants.LOGIN_GCMREGID_KEY, null);

			@Override
			protected String doInBackground(Void... params) {
				// A successful unregister clears sRegId, so a null result means success. An
				// IOException leaves sRegId set, and that non-null value is returned.
				try {
					gcm.unregister();
					sRegId = null;
				} catch (IOException ioe) {
				}
				return sRegId;
			}

			@Override
			protected void onCancelled() {
				Log.d("TESTING", "onCancelled sRegId=" + sRegId);
			}

			@Override
			protected void onPostExecute(String sResult) {
				Log.d("TESTING", "onPostExecute sRegId="+sRegId);
				// The stored registration id is removed only on success. After a failure the key
				// stays, and the next logout tries the unregister again.
				if (sResult == null) {
					getSharedPreferences((String) null, MODE_PRIVATE).edit().
					remove(LoginConstants.LOGIN_GCMREGID_KEY).
					commit();
				}
			}
		};
		wstUnregister.execute();
	}
}
