package com.garvadex.chemistconnect.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garvadex.chemistconnection.R;

/**
 * Shows the disclaimer text from a string resource in a WebView, as ContactUsFragment does.
 */
public class AboutUsFragment extends Fragment implements SearchableFragment, ActivatedFragment {
    WebView wvDisclaimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aboutus, container, false);
        wvDisclaimer = (WebView) v.findViewById(R.id.wvAboutUs);
        wvDisclaimer.loadData(getString(R.string.str_disclaimer), "text/html", "utf-8");
        return v;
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
