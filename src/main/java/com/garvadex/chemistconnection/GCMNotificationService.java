/*
 * Receives message bundles on the IntentService worker thread, turns the "message" extra into a
 * note item, and posts a system notification that opens the matching activity. When the payload's
 * first line is a number, it becomes the id of a NewsNoteItem, and the second line becomes its
 * title. When the first line is the literal word message, the rest becomes a NotifyMessageNoteItem
 * stamped with the current time. A bound client can register a NotificationRunnable through
 * GCMNotificationBinder, and message items are also handed to it. oLock keeps that hand-off from
 * overlapping with a change of callback.
 */
package com.garvadex.chemistconnection;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.garvadex.chemistconnect.adapters.NewsNoteItem;
import com.garvadex.chemistconnect.adapters.NotificationItem;
import com.garvadex.chemistconnect.adapters.NotifyMessageNoteItem;
import com.garvadex.chemistconnect.helpers.NotificationRunnable;

import java.util.Date;

public class GCMNotificationService extends IntentService {
    /**
     * Bundle key of the text payload; the same string also marks the first line of a plain
     * message.
     */
    public static final String HEADER_MESSAGE = "message";

    /**
     * Guards mRunnable between the worker thread running onHandleIntent and binder calls to
     * setCallback.
     */
    Object oLock = new Object();

    GCMNotificationBinder mBinder;
    /**
     * Callback set by a bound client, or null; it is volatile as well as locked, so the worker
     * thread sees the latest value.
     */
    volatile NotificationRunnable mRunnable;

    public GCMNotificationService() {
        super("GCMNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bd = intent.getExtras();

        if (bd == null) {
            return;
        }

        // debug inspect bundle
        for (String sKey : bd.keySet()) {
            Log.d("TESTING", "key=" + sKey + ",value=" + bd.getString(sKey));
        }
        Log.d("TESTING", "------------");

        String sMessage = bd.getString(GCMNotificationService.HEADER_MESSAGE);

        if (sMessage == null) {
            Log.d("TESTING", "null message received");
            return;
        }

        String sId = null;
        int iId;
        String sTitle = null;
        NotificationItem ni = null;

        // A payload without any CRLF is dropped, so a bare id or a one-line message never produces
        // a notification.
        int iDelimiter = sMessage.indexOf("\r\n");
        if (iDelimiter < 0) {
            return;
        }

        try {
            sId = sMessage.substring(0, iDelimiter);
            // For "42\r\nNew stock\r\nbody", sId is "42" and iId is 42; a first line of "message"
            // throws here and goes to the catch block.
            iId = Integer.parseInt(sId);

            sTitle = sMessage.substring(iDelimiter + 2);

            // check if a new line exists beyond this one
            iDelimiter = sTitle.indexOf("\r\n");
            // Only the second line is kept as the title: "42\r\nNew stock\r\nbody" gives the title
            // "New stock", and later lines are dropped.
            if (sTitle.indexOf("\r\n") >= 0) {
                sTitle = sTitle.substring(0, iDelimiter);
            }

            ni = new NewsNoteItem(iId, sTitle, null, null);
        } catch (NumberFormatException nfe) {
            // only a message will pass this if statement
            if (!GCMNotificationService.HEADER_MESSAGE.equals(sId)) {
                Log.d("TESTING", "Invalid noteitem format");
                return;
            }

            Log.d("TESTING", "Message has arrived");
            // Only parseInt can throw in the try block, so iDelimiter still holds the first CRLF.
            // For "message\r\nHello\r\nthere", the detail is "Hello\r\nthere", the id is 0 and the
            // time is now in epoch milliseconds.
            ni = new NotifyMessageNoteItem(0, sMessage.substring(iDelimiter + 2), new Date().getTime());
        }

        // serialize access to the callback object
        synchronized (oLock) {
            // Read once into a local, so the null check and the calls act on the same object.
            NotificationRunnable nr = mRunnable;

            if (nr != null) {
                Log.d("TESTING", "mRunnable != null itemtype=" + ni.getItemType());

                // only message items are passed on to the callback
                if (ni instanceof NotifyMessageNoteItem) {
                    // setNote and execute run while oLock is held, so a concurrent setCallback
                    // waits until this hand-off returns.
                    nr.setNote((NotifyMessageNoteItem) ni);
                    nr.execute();
                }
            }
        }

        Log.d("TESTING", "itemtype=" + ni.getItemType());

        // the user learns about this notification in the systray
        if (ni instanceof NewsNoteItem) {
            // launch the activity once the notification is hit
            Intent i = new Intent(this, NewsItemViewActivity.class);

            i.putExtra(NewsItemViewActivity.NEWSITEM_ID, ni.getId());
            i.putExtra(NewsItemViewActivity.NEWSITEM_TITLE, ni.getTitle());


            // get a pending intent
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
                    i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent still waiting for this
            // activity gets its extras replaced by the newest item, and FLAG_ONE_SHOT lets it fire
            // only once.
            Notification n = new NotificationCompat.Builder(this)
                    .setContentTitle(ni.getTitle())
                    .setContentIntent(pi)
                    .setSmallIcon(R.drawable.cc_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.cc_icon))
                    .setAutoCancel(true)
                    .build();

            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Fixed id 1 makes each news notification replace the previous one; message
            // notifications use id 2, so one of each kind shows at a time.
            nm.notify(1, n);
        } else if (ni instanceof NotifyMessageNoteItem) {
            // launch the activity once the notification is hit
            Intent i = new Intent(this, NotifyMessageNoteItemActivity.class);

            i.putExtra(NotifyMessageNoteItemActivity.FIELD_DATED, ni.getSubtitle());
            i.putExtra(NotifyMessageNoteItemActivity.FIELD_DETAIL, ni.getDetail());


            // get a pending intent
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
                    i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // For a message item, the message text itself serves as the notification heading.
            Notification n = new NotificationCompat.Builder(this)
                    .setContentTitle(ni.getDetail())
                    .setContentIntent(pi)
                    .setSmallIcon(R.drawable.cc_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.cc_icon))
                    .setAutoCancel(true)
                    .build();

            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            nm.notify(2, n);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder is created on the first bind, and that same instance is returned for later
        // binds.
        return mBinder != null ? mBinder : (mBinder = new GCMNotificationBinder());
    }

    public class GCMNotificationBinder extends Binder {
        public void setCallback(NotificationRunnable nr) {
            Log.d("TESTING", "have set note callback");

            synchronized (oLock) {
                // Passing null clears the callback; after that, message items only reach the
                // notification tray.
                mRunnable = nr;
            }
        }
    }
}
