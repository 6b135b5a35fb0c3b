/*
 * Lists bonus offers in a swipe-to-refresh ListView backed by a database adapter, and places a
 * search box in the host activity's ActionBar. A pull-down refresh posts to the bonus offers
 * endpoint. On success, the returned JSON array replaces all stored items; on a network or parse
 * failure, an alert is shown. The adapter is created in onActivityCreated, so search, refresh and
 * teardown all need that step to have run first. The host must be a DrawerActivity, because the
 * ActionBar is reached through that cast.
 */
package com.garvadex.chemistconnect.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvadex.chemistconnect.adapters.BonusInfoNewAdapterDB;
import com.garvadex.chemistconnect.adapters.BonusInfoNewItem;
import com.garvadex.chemistconnect.constants.URLConstants;
import com.garvadex.chemistconnection.DrawerActivity;
import com.garvadex.chemistconnection.R;
import com.garvadex.utils.WebSvcTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusInfoNewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SearchableFragment, ActivatedFragment {
    ListView lvBonusItems;
    SwipeRefreshLayout mSwipeLayout;
    BonusInfoNewAdapterDB mAdapter;
    WebSvcTask wstFetchEnd;
    /**
     * Set only by the one-argument constructor; when true, onActivityCreated calls setupDB on the
     * new adapter before attaching it to the list.
     */
    boolean mClearDB = false;

    View mFragView;
    View mSearchView;

    public BonusInfoNewFragment() {}

    public BonusInfoNewFragment( boolean bClearDB ) {
        mClearDB = bClearDB;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is built, so lvBonusItems, mSwipeLayout and mSearchView
        // all stay null.
        if ( container == null ) {
            return null;
        }

        mFragView = inflater.inflate(R.layout.fragment_bonusinfo, container, false);
        lvBonusItems = (ListView) mFragView.findViewById(R.id.lvBonusInfo);
        mSwipeLayout = (SwipeRefreshLayout) mFragView.findViewById(R.id.slBonusInfo);
        mSwipeLayout.setOnRefreshListener(this);

        // Search view shown in the ActionBar
        mSearchView = inflater.inflate(R.layout.customview_search, null, false);
        // The search view is inflated without a parent because it is shown in the ActionBar rather
        // than inside this fragment's layout.
        Button btnSearch = (Button) mSearchView.findViewById(R.id.btnCustomSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so whatever is typed at that moment is searched;
                // sText stays null only when getText returns null.
                TextView etSearch = (TextView) mSearchView.findViewById(R.id.etCustomSearch);
                String sText = null;
                if ( etSearch.getText() != null )
                    sText = etSearch.getText().toString();

                // This relies on onActivityCreated having already assigned mAdapter.
                mAdapter.search(sText);
            }
        });

        return mFragView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create adapter for the custom list displaying items
        mAdapter = new BonusInfoNewAdapterDB(getActivity(), lvBonusItems);
        if ( mClearDB ) {
            mAdapter.setupDB();
        }
        // The ListView is given the adapter's section adapter, not the adapter itself, so rows are
        // displayed through that wrapper.
        lvBonusItems.setAdapter(mAdapter.getSectionAdapter());

        // Remove title from the ActionBar
        ((DrawerActivity) getActivity()).getSupportActionBar().setTitle(null);

        // Show the fragment view
        ((DrawerActivity)getActivity()).getSupportFragmentManager().beginTransaction().show(this).commit();

        // Make the ActionBar display the search view
        ((DrawerActivity)getActivity()).getSupportActionBar().setCustomView(mSearchView);
        ((DrawerActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is invalidated and detached before it is closed, so the ListView stops
        // reading from it before its storage goes away.
        mAdapter.notifyDataSetInvalidated();
        lvBonusItems.setAdapter(null);
        mAdapter.close();
    }

    void makeFetch() {
        // Each fetch builds a new task and overwrites wstFetchEnd; the task's pre- and
        // post-execute callbacks start and stop the swipe spinner.
        wstFetchEnd = new WebSvcTask(null) {
            @Override
            public void onPreExecute() {
                mSwipeLayout.setRefreshing(true);
            }

            @Override
            public void onPostExecute(String sResult) {
                mSwipeLayout.setRefreshing(false);

                // Declare failure
                if ( hasSucceeded() == false ) {
                    AlertDialog ad = new AlertDialog.Builder(getActivity())
                            .setTitle("Connect failed")
                            .setMessage("The network is unavailable")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    ad.show();

                    return;
                }

                String sJSON = getText();
                // Only a body that starts with "[" and ends with "]" is parsed; any other body is
                // ignored without an alert, leaving the list as it was.
                if ( sJSON.startsWith("[") & sJSON.endsWith("]") ) {
                    try {
                        JSONArray ja = new JSONArray(sJSON);
                        // Notifications are switched off during the bulk delete and adds, so the
                        // list is refreshed once by notifyDataSetChanged after the loop.
                        mAdapter.setNotifyOnChange(false);
                        // Every stored item is deleted before any new one is parsed, so an error
                        // part-way leaves only the items added before it.
                        mAdapter.deleteAll();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            String sCreatedDate = jo.getString("BO_CreatedDate");
                            // Keeps the digits between "Date(" and the last ")". For example,
                            // "/Date(1500000000000)/" gives "1500000000000", which Long.valueOf
                            // then parses. A value with no ")" makes substring throw, and that is
                            // caught below.
                            sCreatedDate = sCreatedDate.substring(sCreatedDate.indexOf("Date(") + 5, sCreatedDate.lastIndexOf(")"));

                            // Items are numbered from 1 in array order, not by any id sent by the
                            // server.
                            mAdapter.add(new BonusInfoNewItem(i + 1,
                                    jo.getString("BonusTitle"),
                                    jo.getString("BO_ProductName"),
                                    jo.getString("BO_Ratio"),
                                    Long.valueOf(sCreatedDate)
                            ));
                        }
                        mAdapter.notifyDataSetChanged();
                    } catch ( JSONException | IndexOutOfBoundsException | NumberFormatException jsone ) {
                        AlertDialog ad = new AlertDialog.Builder(getActivity())
                                .setTitle("Data invalid")
                                .setMessage("Error retrieving bonus info items")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        ad.show();
                        mSwipeLayout.setRefreshing(false);
                    }
                }
            }
        };
        // The request is sent as a POST to URLConstants.BONUS_OFFERALLNEW, started by the chained
        // execute call.
        wstFetchEnd.setPost(URLConstants.BONUS_OFFERALLNEW).setReadOnEnd().execute();
    }

    /**
     * Unlike onDestroy, this deletes the adapter's database instead of closing it, after first
     * detaching the adapter from the list.
     */
    public void freeup() {
        mAdapter.notifyDataSetInvalidated();
        lvBonusItems.setAdapter(null);
        mAdapter.deleteDB();
    }

    @Override
    public void onRefresh() {
        // The swipe gesture is the only caller of makeFetch in this class.
        makeFetch();
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public boolean searchByText(String sText) {
        // Searching here goes through the ActionBar button instead, so this reports false and does
        // nothing.
        return false;
    }

    @Override
    public View getSearchView() {
        return mSearchView;
    }

    @Override
    public void activatedFragment() {

    }
}
