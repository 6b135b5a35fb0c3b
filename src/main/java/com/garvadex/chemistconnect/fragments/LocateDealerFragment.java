/*
 * Shows a list of dealers that is refreshed from a web service when the user swipes down, and can
 * be filtered by typed text. onRefresh starts fetchDealers, whose task posts the chemist ID kept
 * in shared preferences and, on a good reply, rebuilds the adapter's rows with one DealerItem per
 * JSON object. The adapter, list view and swipe layout are all made in onCreateView and used by
 * every later method, so none of those may run before it.
 */
package com.garvadex.chemistconnect.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvadex.chemistconnect.adapters.DealerItem;
import com.garvadex.chemistconnect.adapters.LocateDealerAdapterDB;
import com.garvadex.chemistconnect.constants.LoginConstants;
import com.garvadex.chemistconnection.R;
import com.garvadex.utils.WebSvcTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocateDealerFragment extends Fragment implements SearchableFragment,SwipeRefreshLayout.OnRefreshListener,ActivatedFragment {
	ListView mDealerList;
	LocateDealerAdapterDB mAdapter;
	SwipeRefreshLayout mSwipeLayout;
	View mSearchView;
	WebSvcTask wstDealers;
	/**
	 * When true, onCreateView calls setupDB on the new adapter; the no-argument constructor leaves
	 * it false.
	 */
	boolean mClearDB;
	SQLiteDatabase mDatabase;


	public LocateDealerFragment() {
		mClearDB=false;
	}
	public LocateDealerFragment(boolean bClearDB) {
		mClearDB=bClearDB;
	}
	
	/**
	 * Cancels any request still running before starting a new one, so a slower earlier reply
	 * cannot arrive later and overwrite a newer list.
	 */
	public void fetchDealers()  {
		if(wstDealers!=null) {
			wstDealers.cancel(true);
		}
		wstDealers = new WebSvcTask(null) {

        	@Override
        	protected void onCancelled() {
        		// Stops the spinner when the request is cancelled, as by a later fetchDealers call
        		// or by onDestroy.
        		mSwipeLayout.setRefreshing(false);
        	}
			@Override
			protected void onPostExecute(String sResult) {
				if(hasSucceeded()) {
					String sJSON = getText();
					try {
						JSONArray ja = new JSONArray(sJSON);
						// Runs only once the whole reply has parsed as a JSON array; a reply that
						// fails to parse leaves the existing rows untouched.
						mAdapter.delete(null);
						for(int i=0;i<ja.length();++i) {
							JSONObject jo= ja.getJSONObject(i);
							// Each object must carry all seven keys; a missing key throws
							// JSONException and ends the loop, keeping the rows added so far.
							mAdapter.add(new DealerItem(jo.getInt("Stockist_id"),jo.getString("Name"),jo.getString("Address"),jo.getString("Pincode"),jo.getString("mobileNo"),jo.getString("contactNo"),jo.getString("Stockiest_EmailID")));
						}
						mSwipeLayout.setRefreshing(false);
					} catch(JSONException e) {
						final AlertDialog ad= new AlertDialog.Builder(getActivity())
								.setTitle("List Error")
								.setMessage("List of stockist invalid")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								})
								.create();
						ad.show();
						mSwipeLayout.setRefreshing(false);
						return;
					}
					mSwipeLayout.setRefreshing(false);
				} else {
					final AlertDialog ad= new AlertDialog.Builder(getActivity())
							.setTitle("Connection Error")
							.setMessage("Could not connect to server")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								})
							.create();
					ad.show();
					mSwipeLayout.setRefreshing(false);
				}
			}

        };
        // The chemist ID saved under LOGIN_CHEMISTID_KEY is sent as the ChemistID parameter; an
        // empty string is sent if none is stored.
        wstDealers.setPost("http://ws.example/ccwebservice.asmx/GetStockiestList")
        	.setReadOnEnd()
        	.addParam("ChemistID",getActivity().getSharedPreferences((String) null, Context.MODE_PRIVATE).getString(LoginConstants.LOGIN_CHEMISTID_KEY,""))
        	.execute();
	}
	
	public void freeup() {
		mAdapter.notifyDataSetInvalidated();
		mDealerList.setAdapter(null);
		mAdapter.deleteDB();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_locatedealer,container,false);
		mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.slLocateDealer);
		mSwipeLayout.setOnRefreshListener(this);
		mDealerList = (ListView) v.findViewById(R.id.lvLocateDealer);
		mAdapter = new LocateDealerAdapterDB(getActivity());
		if(mClearDB) {
			mAdapter.setupDB();
		}
		mDealerList.setAdapter(mAdapter);
		// The search bar is not part of the returned layout; it is reachable only through
		// getSearchView.
		mSearchView = inflater.inflate(R.layout.customview_search, container, false);
		((TextView)mSearchView.findViewById(R.id.title)).setText("Location Dealer");
		mSearchView.findViewById(R.id.btnCustomSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View btn) {
				searchByText(((TextView)mSearchView.findViewById(R.id.etCustomSearch)).getText().toString());
			}
		});
		return v;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState) ;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a pending request so its callbacks do not run against a destroyed fragment, then
		// detaches and closes the adapter.
		if(wstDealers!=null) {
			wstDealers.cancel(true);
		}
		mAdapter.notifyDataSetInvalidated();
		mDealerList.setAdapter(null);
		mAdapter.close();
	}
	@Override
	public boolean isSearchable() {
		return true;
	}

	@Override
	public boolean searchByText(String s) {
		mAdapter.search(s);
		return true;
	}
	
	public View getSearchView() { 
		return mSearchView; 
	}
	@Override
	public void onRefresh() {
		mSwipeLayout.setRefreshing(true);
		fetchDealers();
	}
	@Override
	public void activatedFragment() {
	}
}
