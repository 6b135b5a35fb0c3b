package com.garvadex.chemistconnection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ccws.ChemistWebService;

/**
 * Starts the web-service stand-in on a free port for each test and points the app at it through
 * the JVM's proxy settings, as a user's setting would. The stand-ins are left running: a task that
 * a test left behind may still be talking to its own one.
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

    /** A push service whose unregister waits until the test opens the gate. */
    protected static class SlowGcm extends GoogleCloudMessaging {
        final CountDownLatch gate = new CountDownLatch(1);
        volatile boolean done;

        @Override
        public synchronized void unregister() throws IOException {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            super.unregister();
            done = true;
        }
    }

    /** Puts the given push service (null: the usual one) in place for the app. */
    protected static <T extends GoogleCloudMessaging> T gcm(T g) throws Exception {
        Field f = GoogleCloudMessaging.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, g);
        return g;
    }

    @After
    public void usualGcm() throws Exception {
        gcm(null);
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A device provider that the tests only read from. */
    public abstract static class ReadOnlyProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Lets the main looper run what is due, as the device would between two taps. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The visible texts of each row the list's adapter makes, joined with " | ". */
    protected static List<String> rows(ListView lv) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            l.add(texts(lv.getAdapter().getView(i, null, lv)));
        return l;
    }

    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return "";
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        String s = "";
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                s += (s.isEmpty() || t.isEmpty() ? "" : " | ") + t;
            }
        return s;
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

    /** The running notification service that drawer() binds to. */
    protected static GCMNotificationService service;

    /** Stores chemist 1001 as the app does once the chemist has logged in. */
    protected static void loggedIn() {
        prefs().edit().putString("login-chemistid-key", "1001").putString("activation-code-key", "5521")
                .putString("confirm-name-key", "Asha Rao").putString("confirm-email-key", "asha@example.com")
                .putString("register-phonenumber-key", "9876500001").putString("confirm-password-key", "asha123")
                .putString("login-gcmregid-key", "reg-1").commit();
    }

    /** Logs chemist 1001 in and opens the drawer, bound to the real notification service. */
    protected static DrawerActivity drawer() {
        loggedIn();
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(GCMNotificationService.class);
        IBinder binder = service.onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GCMNotificationService.class), binder);
        DrawerActivity d = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /** The code in the newest SMS the service sent. */
    protected String lastCode() {
        return code(ws.outbox.get(ws.outbox.size() - 1));
    }

    /** The code in one SMS the service sent. */
    protected static String code(String sSms) {
        return sSms.substring(sSms.indexOf(" is ") + 4, sSms.indexOf(". Thank"));
    }
}
