/*
 * Shows the contact-us text, a string resource holding HTML, in a WebView; this fragment offers no
 * search and does nothing when activated.
 */
package com.garvadex.chemistconnect.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garvadex.chemistconnection.R;

public class ContactUsFragment extends Fragment implements SearchableFragment, ActivatedFragment {
    WebView wvNotice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contactus, container, false);
        wvNotice = (WebView) v.findViewById(R.id.wvContactUs);
        // Passing "text/html" with "utf-8" makes the WebView render the string as HTML markup.
        wvNotice.loadData(getString(R.string.str_contactus_line1), "text/html", "utf-8");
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
