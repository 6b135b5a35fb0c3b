/*
 * Entry screen offering sign-in or joining through two images. Each opens LoginActivity or
 * RegisterActivity with request code 1, and a touch swaps in a pressed image that onStop swaps
 * back. When either child returns RESULT_OK, this screen passes RESULT_OK to its own caller and
 * closes.
 */
package com.garvadex.chemistconnection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ChoiceActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_choose);
        getSupportActionBar().hide();
        findViewById(R.id.ivSignin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(ChoiceActivity.this, LoginActivity.class);
                startActivityForResult(i, 1);
            }
        });
        // Returning false lets the touch continue to the click listener. Any touch event sets the
        // pressed image, which stays until onStop.
        findViewById(R.id.ivSignin).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView imageviewSignin = (ImageView) findViewById(R.id.ivSignin);
                imageviewSignin.setImageResource(R.drawable.cc_signin1);

                return false;
            }
        });
        findViewById(R.id.ivJoin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(ChoiceActivity.this, RegisterActivity.class);
                startActivityForResult(i, 1);
            }
        });
        findViewById(R.id.ivJoin).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView imageviewJoin = (ImageView) findViewById(R.id.ivJoin);
                imageviewJoin.setImageResource(R.drawable.cc_joinnow1);

                return false;
            }
        });
    }

    /**
     * Restoring both normal images here means that coming back to this screen never shows a stale
     * pressed state.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ImageView imageviewSignin = (ImageView) findViewById(R.id.ivSignin);
        imageviewSignin.setImageResource(R.drawable.cc_signin);
        ImageView imageviewJoin = (ImageView) findViewById(R.id.ivJoin);
        imageviewJoin.setImageResource(R.drawable.cc_joinnow);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Both children share request code 1, so success from either one closes this screen; any
        // other result keeps it open.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
