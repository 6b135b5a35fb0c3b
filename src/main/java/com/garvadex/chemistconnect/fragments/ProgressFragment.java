/*
 * Inflates the progress layout and keeps its root and status text so the owning screen can show,
 * hide or relabel it later; show, hide and setStatus use those fields, so they only work after
 * onCreateView has run.
 */
package com.garvadex.chemistconnect.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvadex.chemistconnection.R;

/**
 * A spinner with a line of status text, placed in a layout by a fragment tag.
 */
public class ProgressFragment extends Fragment {
    View mView;
    TextView mStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_progress, container, false);
        mStatus = (TextView) mView.findViewById(R.id.tvProgressStatus);
        return mView;
    }

    public void show() {
        mView.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the surrounding layout gets the space back.
     */
    public void hide() {
        mView.setVisibility(View.GONE);
    }

    public void setStatus(String sStatus) {
        mStatus.setText(sStatus);
    }
}
