package com.garvadex.chemistconnect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garvadex.chemistconnection.R;

/**
 * Shows the disclaimer text from a string resource, in the page Contact Us uses for its text.
 */
public class AboutUsFragment extends ContactUsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contactus, container, false);
        wvNotice = (WebView) v.findViewById(R.id.wvContactUs);
        wvNotice.loadData(getString(R.string.str_disclaimer), "text/html", "utf-8");
        return v;
    }
}
