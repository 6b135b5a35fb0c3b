/*
 * Walks the app's activity chain under Robolectric. It builds SplashScreen, then repeatedly waits
 * for the current activity to start another, builds that one from the started intent and prints
 * its visible texts. The loop ends when an activity starts nothing within the wait, so the output
 * traces the screens the app reaches on its own without input.
 */
package com.garvadex.chemistconnection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part for run.sh: starts the launcher activity, SplashScreen, under Robolectric and
 * brings up each activity the app then starts, printing it with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Activity a = Robolectric.buildActivity(SplashScreen.class).setup().get();
        print(a);
        // The loop's update step prints each newly built activity, so every screen is printed
        // once, right after its setup.
        for (Intent i; (i = nextStarted(a)) != null; print(a))
            a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                    .setup().get();
    }

    static Intent nextStarted(Activity a) throws InterruptedException {
        // Polls up to 400 times at 20 ms each, about eight seconds, idling the main looper between
        // checks. It returns null if nothing was started.
        for (int i = 0; i < 400 && shadowOf(a).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(a).getNextStartedActivity();
    }

    static void print(Activity a) {
        StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + " opened\n");
        texts(a.getWindow().getDecorView(), sb);
        System.out.println(sb);
    }

    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // An empty field prints its hint in brackets instead, and a field with neither text
            // nor hint prints nothing.
            if (tv.getText().length() > 0)
                sb.append("   ").append(tv.getText()).append('\n');
            else if (tv.getHint() != null)
                sb.append("   [").append(tv.getHint()).append("]\n");
        } else if (v instanceof ImageView && v.getId() != View.NO_ID) {
            // Images without an id are skipped, since there is no entry name to look up.
            sb.append("   [image ").append(v.getResources().getResourceEntryName(v.getId())).append("]\n");
        }
        // Depth-first, so texts print in layout order. A hidden group has already returned above,
        // together with all its children.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
