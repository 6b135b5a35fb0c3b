/*
 * Shows a splash layout and starts GCMNotificationService. A background AsyncTask then sleeps
 * SCREEN_SHOW_TIME milliseconds, and its completion routes by the stored password: ChoiceActivity
 * when it is absent or the text "null", otherwise AdActivity. The splash activity then finishes
 * itself. onDestroy cancels the task so that leaving early opens neither screen.
 */
package com.garvadex.chemistconnection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import com.garvadex.chemistconnect.constants.ActivationConstants;

public class SplashScreen extends ActionBarActivity {
    /**
     * Milliseconds, passed as the task's single argument to Thread.sleep.
     */
    public static final int SCREEN_SHOW_TIME = 1000;
    AsyncTask<Integer, Void, Void> splashTask;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();
        // start notification service
        startService(new Intent(this, GCMNotificationService.class));

        splashTask = new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... args) {
                try {
                    // cancel(true) interrupts this sleep; the exception is swallowed, and because
                    // the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute.
                    Thread.sleep(args[0]);
                } catch (InterruptedException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);
                String sPassword = sp.getString(ActivationConstants.CONFIRM_PASSWORD_KEY, null);
                // Logs only whether a password is stored, never its value.
                Log.e("Value of Password=====", sPassword == null ? "null" : "set");
                if (sPassword == null || "null".equals(sPassword)) {
                    Intent i = new Intent(SplashScreen.this, ChoiceActivity.class);
                    startActivity(i);
                } else {

                    Intent i = new Intent(SplashScreen.this, AdActivity.class);
                    startActivity(i);
                }
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        };
        splashTask.execute(SCREEN_SHOW_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // leaving during the delay opens no next screen
        splashTask.cancel(true);
    }
}
