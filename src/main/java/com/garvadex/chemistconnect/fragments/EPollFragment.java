/*
 * The WebView is found in onCreateView, configured and first loaded in onActivityCreated, and
 * reloaded by refreshPage. DrawerActivity.sChemistID is read again at each load, so a changed id
 * takes effect on the next refresh.
 */
package com.garvadex.chemistconnect.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvadex.chemistconnect.constants.URLConstants;
import com.garvadex.chemistconnection.DrawerActivity;
import com.garvadex.chemistconnection.R;

/**
 * Shows the e-poll page at URLConstants.CC_EPOLL, with the logged-in chemist's id, in a WebView.
 * It is not searchable.
 */
public class EPollFragment extends Fragment implements SearchableFragment, ActivatedFragment {

    WebView wvEPoll;

    public EPollFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_epoll, container, false);
        wvEPoll = (WebView) v.findViewById(R.id.wvEPoll);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // JavaScript is allowed on the page, but scripts may not open new windows on their own.
        wvEPoll.getSettings().setJavaScriptEnabled(true);
        wvEPoll.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        // Keep navigation inside the WebView
        wvEPoll.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded back into this same WebView; returning true tells the
                // WebView the load has already been handled.
                view.loadUrl(url);
                return true;
            }
        });

        wvEPoll.loadUrl(URLConstants.CC_EPOLL + DrawerActivity.sChemistID);
    }

    public void refreshPage() {
        // Does nothing while detached or before the view exists, so it can be called at any time
        // without effect in those states.
        if ((getActivity() != null) && (wvEPoll != null))
            wvEPoll.loadUrl(URLConstants.CC_EPOLL + DrawerActivity.sChemistID);
    }

    @Override
    public boolean isSearchable() {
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
    public void activatedFragment() {

    }

}
