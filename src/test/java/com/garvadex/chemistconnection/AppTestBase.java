package com.garvadex.chemistconnection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import ccws.ChemistWebService;

/**
 * Starts the web-service stand-in on a free port for each test and points the app at it through
 * the JVM's proxy settings, as a user's setting would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ChemistWebService ws;

    @Before
    public void startService() throws Exception {
        ws = ChemistWebService.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ws.port()));
    }

    @After
    public void stopService() {
        ws.stop();
    }

    /** Runs the main looper until the condition holds, as the device would while tasks finish. */
    protected static void waitUntil(BooleanSupplier condition) {
        long lEnd = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > lEnd)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences((String) null, 0);
    }

    /** Waits for the activity to start another one, checks its class and brings it up. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Waits for a dialog to show and returns its message; lastDialog keeps the dialog. */
    protected static String dialog() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        lastDialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return shadowOf(lastDialog).getMessage().toString();
    }

    protected static AlertDialog lastDialog;

    protected static void type(Activity a, int iId, String sText) {
        ((TextView) a.findViewById(iId)).setText(sText);
    }

    protected static void click(Activity a, int iId) {
        a.findViewById(iId).performClick();
    }

    /** The code in the newest SMS the service sent. */
    protected String lastCode() {
        String s = ws.outbox.get(ws.outbox.size() - 1);
        return s.substring(s.indexOf(" is ") + 4, s.indexOf(". Thank"));
    }
}
