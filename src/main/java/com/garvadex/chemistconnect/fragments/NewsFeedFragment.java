/*
 * Shows news items fetched from a web service in a swipe-to-refresh list, and opens a detail
 * activity for a tapped item. onCreateView builds the adapter and at once calls onRefresh, whose
 * task shows the spinner, downloads the news as a JSON array and adds one NewsFeedItem per
 * element. The list view gets its adapter and click listener in onActivityCreated. onDestroy
 * cancels the pending request and closes the adapter; freeup detaches the adapter and deletes its
 * database.
 */
package com.garvadex.chemistconnect.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvadex.chemistconnect.adapters.NewsFeedAdapterDB;
import com.garvadex.chemistconnect.adapters.NewsFeedItem;
import com.garvadex.chemistconnection.NewsItemViewActivity;
import com.garvadex.chemistconnection.R;
import com.garvadex.utils.WebSvcTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedFragment extends Fragment implements SearchableFragment,SwipeRefreshLayout.OnRefreshListener,ActivatedFragment {
	ListView mNewsfeed;
	SwipeRefreshLayout mSwipeLayout;
	WebSvcTask mServerNews;
	NewsFeedAdapterDB mAdapter;
	/**
	 * When true, onCreateView calls setupDB on the adapter after it has started the first refresh.
	 */
	boolean mClearDB;

	public NewsFeedFragment() {
		mClearDB=false;
	}
	public NewsFeedFragment(boolean bClearDB) {
		mClearDB=bClearDB;
	}
	
	@Override
	public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle savedInstanceState) {
		View v=li.inflate(R.layout.fragment_newsfeed, vg, false);
		mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.slNewsFeed) ;
        mSwipeLayout.setOnRefreshListener(this) ;
        mNewsfeed=(ListView) v.findViewById(R.id.lvNewsFeed);
        mAdapter = new NewsFeedAdapterDB(getActivity()) ;
        // Starts the first download as soon as the view is built, so the user need not swipe.
        onRefresh();
        if(mClearDB) {
        	mAdapter.setupDB();
        }
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState) ;
        mNewsfeed.setAdapter(mAdapter);
        mNewsfeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only positions 1 to getCount()-1 open the detail view; the item's id is passed
                // as an int extra.
                if(position > 0 && position < parent.getAdapter().getCount()){
                    Intent intent = new Intent(getActivity(), NewsItemViewActivity.class);
                    Log.d("TESTING","Newsitem id="+((NewsFeedItem) mAdapter.getItem(position)).getId());
                    intent.putExtra(NewsItemViewActivity.NEWSITEM_ID,(int)((NewsFeedItem) mAdapter.getItem(position)).getId());
                    startActivity(intent);
                }
            }
        });
        
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A request still running is cancelled before the adapter is detached and closed.
		if(mServerNews!=null) {
			mServerNews.cancel(true);
		}
		mAdapter.notifyDataSetInvalidated();
		mNewsfeed.setAdapter(null);
		mAdapter.close();
	}
	@Override
	public boolean isSearchable() {
		return false;
	}

	@Override
	public boolean searchByText(String s) {
		return false;
	}
	
	public View getSearchView() { 
		return null; 
	}

	@Override
	public void onRefresh() {
		mServerNews = new WebSvcTask(null) {
			@Override
			public void onPreExecute() {
				mSwipeLayout.setRefreshing(true);
			}
			
			@Override
		    public void onPostExecute(String sResult) {
				// The spinner is cleared first, so it stops on every outcome below.
				mSwipeLayout.setRefreshing(false);
				if(!hasSucceeded()) {
					final AlertDialog ad= new AlertDialog.Builder(getActivity())
					.setTitle("Network error")
					.setMessage("Could not contact server")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						})
					.create();
					ad.show();
				} else {
					String sJSON=getText();
					// Anything other than non-null text starting with "[" and ending with "]" is
					// reported as a server error without parsing.
					if(sJSON!=null&&sJSON.startsWith("[")&&sJSON.endsWith("]")) {
						try {
							JSONArray ja=new JSONArray(sJSON);
							for(int i=0;i<ja.length();++i) {
								JSONObject jo= ja.getJSONObject(i);
								// date comes as "/Date(millis)/"
								String sDate = jo.getString("Created_Date");
								// Takes the digits between the first "(" and the last ")":
								// "/Date(1234)/" gives 1234.
								long lDate = Long.valueOf(sDate.substring(sDate.indexOf("(")+1, sDate.lastIndexOf(")")));
								NewsFeedItem item=new NewsFeedItem(jo.getInt("NewsID"),jo.getString("Title"),jo.getString("Description"),jo.getString("Photo"),lDate);
								// Items are added to whatever the adapter already holds; a
								// JSONException shows the error dialog and keeps the items added
								// before it.
								mAdapter.add(item);
							}
						} catch(JSONException e) {
							new AlertDialog.Builder(getActivity()).setTitle("Server error")
							.setMessage("Unable to refresh news").setPositiveButton("OK", null).show();
						}
					} else {
						final AlertDialog ad= new AlertDialog.Builder(getActivity())
						.setTitle("Server error")
						.setMessage("Unable to refresh news")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
						})
						.create();
						ad.show();
					}
				}
			}
		};
		mServerNews.setGet("http://ws.example/ccwebservice.asmx/GetNews")
		.setReadOnEnd()
		.execute();
	}
	public void freeup() {
		mAdapter.notifyDataSetInvalidated();
		mNewsfeed.setAdapter(null);
		mAdapter.deleteDB();
	}
	@Override
	public void activatedFragment() {
	}
}
