/*
 * Lists knowledge posts fetched from a web service in a swipe-to-refresh ListView backed by a
 * database adapter, and opens a detail activity for a tapped item. onCreateView builds the adapter
 * and starts a fetch at once. When mClearDB is set, setupDB runs right after that fetch is
 * started. Each refresh sends a GET to GET_KNOWLEDGE and adds every parsed item to the adapter
 * without removing existing ones. Network failures and bodies that are not a JSON array raise an
 * alert, while JSON errors stop parsing without one. onDestroy cancels a pending fetch and closes
 * the adapter; freeup deletes its database.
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

import com.garvadex.chemistconnect.adapters.KnowledgeAdapterDB;
import com.garvadex.chemistconnect.adapters.NewsFeedItem;
import com.garvadex.chemistconnect.constants.URLConstants;
import com.garvadex.chemistconnection.KnowledgeItemViewActivity;
import com.garvadex.chemistconnection.R;
import com.garvadex.utils.WebSvcTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows Knowledge posts
 */

public class KnowledgeFragment extends Fragment implements SearchableFragment, SwipeRefreshLayout.OnRefreshListener, ActivatedFragment {
    /**
     * Holds the most recent fetch so onDestroy can cancel it; each refresh replaces it.
     */
    WebSvcTask mServerKnowledge;
    ListView mKnowledge;
    KnowledgeAdapterDB mAdapter;
    SwipeRefreshLayout mSwipeLayout;
    boolean mClearDB = false;

    public KnowledgeFragment() {}

    public KnowledgeFragment( boolean bClearDB ) {
        mClearDB = bClearDB;
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle savedInstanceState) {
        View v = li.inflate(R.layout.fragment_knowledge, vg, false);
        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.slKnowledge);
        mSwipeLayout.setOnRefreshListener(this);
        mKnowledge = (ListView) v.findViewById(R.id.lvKnowledge);
        mAdapter = new KnowledgeAdapterDB(getActivity());
        // The fetch starts before the ListView has an adapter, which is set in onActivityCreated;
        // fetched items land in the adapter and appear once it is attached.
        this.onRefresh();
        if ( mClearDB ) {
            mAdapter.setupDB();
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mKnowledge.setAdapter(mAdapter);
        mKnowledge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Taps on the first row (position 0) are ignored, and the upper bound keeps the
                // position within the adapter's count.
                if ((position > 0) && (position < parent.getAdapter().getCount())) {
                    Intent intent = new Intent(getActivity(), KnowledgeItemViewActivity.class);
                    Log.d("TESTING", "Knowledge item id=" + ((NewsFeedItem)mAdapter.getItem(position)).getId());
                    // The id is narrowed to int and sent as an int extra, so it must be read
                    // back as an int.
                    intent.putExtra(KnowledgeItemViewActivity.KNOWLEDGEITEM_ID, (int)((NewsFeedItem) mAdapter.getItem(position)).getId());
                    intent.putExtra(KnowledgeItemViewActivity.KNOWLEDGEITEM_TITLE, ((NewsFeedItem) mAdapter.getItem(position)).getTitle());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A fetch still in flight is cancelled before the adapter it writes into is closed.
        if ( mServerKnowledge != null )
            mServerKnowledge.cancel(true);

        mAdapter.notifyDataSetInvalidated();
        mKnowledge.setAdapter(null);
        mAdapter.close();
    }

    @Override
    public boolean isSearchable() {
        // Not searchable, so no search view is offered.
        return false;
    }

    @Override
    public boolean searchByText(String sText) {
        return false;
    }

    @Override
    public View getSearchView() {
        return null;
    }

    @Override
    public void onRefresh() {
        // Fetch knowledge items
        mServerKnowledge = new WebSvcTask(null) {
            @Override
            public void onPreExecute() {
                mSwipeLayout.setRefreshing(true);
            }

            @Override
            public void onPostExecute(String sResultXML) {
                // The spinner is stopped first, whatever the outcome.
                mSwipeLayout.setRefreshing(false);

                if (hasSucceeded() == false) {
                    AlertDialog ad = new AlertDialog.Builder(getActivity())
                            .setTitle("Network error")
                            .setMessage("Could not contact server")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    ad.show();
                }
                else {
                    String sJSON = getText();
                    // A null body, or one not wrapped in "[" and "]", shows the server-error alert
                    // and leaves the adapter untouched.
                    if ( (sJSON == null) || (sJSON.startsWith("[") == false) || (sJSON.endsWith("]") == false) ) {
                        AlertDialog ad = new AlertDialog.Builder(getActivity())
                                .setTitle("Server error")
                                .setMessage("Unable to refresh knowledgebase")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        ad.show();
                    }
                    else {
                        try {
                            JSONArray ja = new JSONArray(sJSON);
                            for ( int i = 0; i < ja.length(); i++ ) {
                                JSONObject jo = ja.getJSONObject(i);
                                String sDate = jo.getString("KnwCreatedDate");
                                // Takes the digits between the first "(" and the last ")". For
                                // example, "/Date(1500000000000)/" gives 1500000000000.
                                long lDate = Long.valueOf( sDate.substring( sDate.indexOf("(")+1,sDate.lastIndexOf(")") ) );
                                // KnwID is read as an int, which is why the click handler can
                                // narrow the id back to int without losing it.
                                NewsFeedItem item = new NewsFeedItem(
                                        jo.getInt("KnwID"),
                                        jo.getString("KnwTitle"),
                                        jo.getString("KnwDescription"),
                                        jo.getString("KnwPhoto"),
                                        lDate
                                );
                                // No deleteAll precedes this loop, unlike the bonus fetch, so each
                                // refresh adds to what the adapter already holds.
                                mAdapter.add(item);
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        };
        // The request is a GET to URLConstants.GET_KNOWLEDGE, started by the chained execute call.
        mServerKnowledge.setGet(URLConstants.GET_KNOWLEDGE).setReadOnEnd().execute();
    }

    public void freeup() {
        mAdapter.notifyDataSetInvalidated();
        mKnowledge.setAdapter(null);
        // Deletes the database rather than closing it, after detaching the adapter from the list.
        mAdapter.deleteDB();
    }

    @Override
    public void activatedFragment() {

    }
}
