/*
 * Shows a brand index loaded from a CSV raw resource into a database adapter, with a search box
 * titled "Brand Index". A swipe refresh clears the stored items and reloads them from the resource
 * synchronously. The header line, blank lines and rows with fewer than two fields are skipped. The
 * adapter is created in onActivityCreated, and search, refresh, onResume and teardown all depend
 * on it. onDestroy closes the adapter, while freeup deletes its database.
 */
package com.garvadex.chemistconnect.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvadex.chemistconnect.adapters.BrandIndexAdapterDB;
import com.garvadex.chemistconnect.adapters.BrandIndexItem;
import com.garvadex.chemistconnection.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BrandIndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SearchableFragment, ActivatedFragment {
    ListView lvBrandIndex;
    View mFragView;
    View mSearchView;
    SwipeRefreshLayout mSwipeLayout;
    BrandIndexAdapterDB mAdapter;
    boolean mClearDB = false;

    public BrandIndexFragment() {}

    public BrandIndexFragment( boolean bClearDB ) {
        mClearDB = bClearDB;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if ( container == null ) {
            return null;
        }

        mFragView = inflater.inflate(R.layout.fragment_brandindex, container, false);
        lvBrandIndex = (ListView) mFragView.findViewById(R.id.lvBrandIndex);
        mSwipeLayout = (SwipeRefreshLayout) mFragView.findViewById(R.id.slBrandIndex);
        mSwipeLayout.setOnRefreshListener(this);

        // Search view with its title and search button
        mSearchView = inflater.inflate(R.layout.customview_search, container, false);
        // Unlike the bonus fragment's search view, this one is inflated against the container,
        // which supplies layout parameters without attaching it.
        TextView tvTitle = (TextView) mSearchView.findViewById(R.id.title);

        tvTitle.setText("Brand Index");

        Button btnSearch = (Button) mSearchView.findViewById(R.id.btnCustomSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView etSearch = (TextView) mSearchView.findViewById(R.id.etCustomSearch);
                String sText = null;
                if ( etSearch.getText() != null )
                    sText = etSearch.getText().toString();

                // Searches the adapter with the current text; the log line only records the term.
                mAdapter.search(sText);
                Log.d("TESTING", "test search ok " + sText);
            }
        });

        return mFragView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // new adapter
        mAdapter = new BrandIndexAdapterDB( getActivity(), lvBrandIndex );
        if ( mClearDB ) {
            mAdapter.setupDB();
        }
        lvBrandIndex.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifies on every resume so the list redraws from whatever the adapter holds at that
        // point.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is detached from the list before it is closed, so the ListView never reads
        // from a closed adapter.
        mAdapter.notifyDataSetInvalidated();
        lvBrandIndex.setAdapter(null);
        mAdapter.close();
    }

    public void freeup() {
        mAdapter.notifyDataSetInvalidated();
        lvBrandIndex.setAdapter(null);
        // Deletes the database rather than closing it, after detaching the adapter.
        mAdapter.deleteDB();
    }

    void clearAndLoadCSV() {
        InputStream fis = getActivity().getResources().openRawResource(R.raw.brandindex);
        if ( fis == null )
            return;

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String sLine;
            // i counts non-blank lines. The first one, the header, brings it to 0 and is skipped,
            // so data rows get ids from 1. Rows skipped for too few fields still use up an id. For
            // example, with a header, "A,B", "C" and "D,E", the added items get ids 1 and 3.
            int i = -1;

            // All items are removed before reading starts, so an IOException part-way leaves only
            // the rows read before it.
            mAdapter.deleteAll();

            while ( (sLine=br.readLine()) != null ) {
                if ( sLine.trim().length() == 0 )
                    continue;

                // Splits on every comma with no quote handling. Only the first two fields are
                // used, so a value that contains a comma is cut short.
                String[] sFields = sLine.split(",");

                // Skip header
                if ( ++i == 0 )
                    continue;

                if ( sFields.length < 2 ) {
                    Log.d("TESTING", "Item no " + i + "/" + sFields.length);
                    continue;
                }

                mAdapter.add( new BrandIndexItem( i, sFields[0], sFields[1] ) );
            }
        } catch ( IOException ioe ) {
        }
        // The stream is closed after a normal end or a caught IOException; close errors are
        // ignored.
        try {
            fis.close();
        } catch ( IOException ioe ) {
        }
    }

    @Override
    public void onRefresh() {
        // The load runs synchronously between the two calls, so the spinner is stopped as soon as
        // clearAndLoadCSV returns.
        mSwipeLayout.setRefreshing(true);
        clearAndLoadCSV();
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public boolean searchByText(String sText) {
        // Searching goes through the search view's button instead, so this reports false and does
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
