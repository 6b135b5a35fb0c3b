/*
 * Lists patient-education videos: onCreate fills an empty list adapter, starts one POST to the
 * videos URL at once, and appends a row for each object of the returned JSON array. A tap hands
 * the item's URL to whichever app handles ACTION_VIEW for it. The request is cancelled in
 * onDestroy so its reply never reaches a finished screen.
 */
package com.garvadex.chemistconnection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garvadex.chemistconnect.adapters.YoutubeVideo;
import com.garvadex.chemistconnect.constants.ActivationConstants;
import com.garvadex.chemistconnect.constants.URLConstants;
import com.garvadex.utils.Utility;
import com.garvadex.utils.WebSvcTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Patient education: lists the videos the service names; a tap opens the video's URL.
 */
public class YTActivity extends ActionBarActivity {
    WebSvcTask wstVideos;
    ArrayAdapter<YoutubeVideo> mAdapter;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_yt);
        getSupportActionBar().setTitle("Patient Education");
        // simple_list_item_1 shows each item's toString(), so that is what a row displays.
        mAdapter = new ArrayAdapter<YoutubeVideo>(this, android.R.layout.simple_list_item_1);
        ListView lvVideos = (ListView) findViewById(R.id.lvVideos);
        lvVideos.setAdapter(mAdapter);
        lvVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mAdapter.getItem(position).getURL())));
            }
        });

        wstVideos = new WebSvcTask(null) {
            @Override
            protected void onPostExecute(String sResult) {
                if (!hasSucceeded()) {
                    Utility.showMessage(YTActivity.this, "Network error", "Could not contact server");
                    return;
                }
                try {
                    // Rows are added as they parse, so an error part-way keeps the earlier videos
                    // in the list and also shows the error dialog.
                    JSONArray ja = new JSONArray(getText());
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        // Each object needs both the key named by ActivationConstants.Video_url
                        // and Title; a missing one throws JSONException.
                        mAdapter.add(new YoutubeVideo(jo.getString(ActivationConstants.Video_url), jo.getString("Title")));
                    }
                } catch (JSONException e) {
                    Utility.showMessage(YTActivity.this, "Server error", "Unable to load the videos");
                }
            }
        };
        wstVideos.setPost(URLConstants.GET_VIDEOS).setReadOnEnd().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wstVideos != null)
            wstVideos.cancel(true);
    }
}
