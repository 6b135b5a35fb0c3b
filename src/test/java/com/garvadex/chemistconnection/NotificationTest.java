/*
 * Checks push notes, the notification list and its badge, and the SMS code reader. push() sends
 * the GCM receive broadcast, confirms that it started the notification service, then calls that
 * service's handler directly on the instance bound by drawer(), so drawer() must run first.
 * notes() reads the posted notifications, and badge() reads which drawable backs the drawer's bell
 * item. receive() adds rows that SmsInbox serves, newest first, to the reader.
 */
package com.garvadex.chemistconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.view.menu.MenuItemImpl;
import android.widget.ListView;
import android.widget.TextView;

import com.garvadex.chemistconnect.adapters.NotifyMessageNoteItem;
import com.garvadex.chemistconnect.fragments.NotificationFragment;
import com.garvadex.chemistconnect.sms.SMSMsg;
import com.garvadex.chemistconnect.sms.SMSReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J23 push note, J24 notifications and J26 SMS code reader. */
public class NotificationTest extends AppTestBase {

    /** Delivers a push note as the device does: a GCM broadcast, then the service it starts. */
    static void push(String sMessage) {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first makes getNextStartedService return the service that this broadcast
        // started, not an earlier one.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", sMessage));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationService.class.getName(), started.getComponent().getClassName());
        // Calls the handler on the instance bound in drawer(); if drawer() has not run, service is
        // null.
        service.onHandleIntent(started);
        idle();
    }

    static List<Notification> notes() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    static int badge(DrawerActivity d) {
        // Reads the resource id the icon was created from, so tests can compare it with the
        // cc_notify drawables.
        return shadowOf(d.mNoti.getIcon()).getCreatedFromResId();
    }

    @Test
    public void pushNotesPostNewsAndMessagesAndDropOtherForms() {
        DrawerActivity d = drawer();
        // A note has two parts joined by CR LF: a news id or the word message, then the text.
        push("102\r\nCold chain checklist for insulin");
        assertEquals(1, notes().size());
        Intent open = shadowOf(notes().get(0).contentIntent).getSavedIntent();
        assertEquals(NewsItemViewActivity.class.getName(), open.getComponent().getClassName());
        // A news note opens NewsItemViewActivity for its id and leaves the unread count at 0.
        assertEquals(102, open.getIntExtra("newsitem-id", -1));
        assertEquals(0, ((NotificationFragment) d.mFragments[4]).getUnreadCount());

        push("message\r\nStock of Pan 40 has arrived");
        assertEquals(2, notes().size());
        open = shadowOf(notes().get(1).contentIntent).getSavedIntent();
        NotifyMessageNoteItemActivity msg = Robolectric.buildActivity(NotifyMessageNoteItemActivity.class, open).setup().get();
        assertEquals("Stock of Pan 40 has arrived", ((TextView) msg.findViewById(R.id.messageNoteDetail)).getText().toString());
        assertFalse(((TextView) msg.findViewById(R.id.messageNoteDated)).getText().toString().isEmpty());
        // One unread message gives the 1 badge.
        assertEquals(R.drawable.cc_notify_1, badge(d));

        push("hello\r\nnot a note");
        push("no delimiter");
        // Notes with an unknown first part, or with no CR LF at all, post nothing and leave the
        // badge unchanged.
        assertEquals(2, notes().size());
        assertEquals(R.drawable.cc_notify_1, badge(d));
    }

    @Test
    public void messagesFillTheListAndTheBellOpensItAndResetsTheBadge() throws Exception {
        DrawerActivity d = drawer();
        push("message\r\nFirst note");
        // The pause gives the two messages different times, so the newer one lands first in the
        // list.
        Thread.sleep(5);
        push("message\r\nSecond note");
        ListView lv = (ListView) d.mFragments[4].getView().findViewById(R.id.lvNotification);
        assertTrue(rows(lv).get(0).endsWith(" | Second note"));
        assertTrue(rows(lv).get(1).endsWith(" | First note"));
        assertEquals(R.drawable.cc_notify_2, badge(d));

        ((MenuItemImpl) d.mNoti).invoke();
        idle();
        assertFalse(d.mFragments[4].isHidden());
        assertTrue(d.mFragments[5].isHidden());
        assertEquals(R.drawable.cc_notify_0, badge(d));

        push("message\r\nThird note");
        assertEquals(R.drawable.cc_notify_1, badge(d));
        // Drawer row 5 also opens the notification screen, which again clears both the badge and
        // the unread count.
        d.mDrawer.performItemClick(null, 5, 5);
        idle();
        assertEquals(R.drawable.cc_notify_0, badge(d));
        assertEquals(0, ((NotificationFragment) d.mFragments[4]).getUnreadCount());
    }

    @Test
    public void badgeShowsTheUnreadCountUpTo99ThenOneIcon() {
        DrawerActivity d = drawer();
        // The badge follows the count through 99 and then uses one icon from 100 on; only counts
        // 1, 99 and 100 are checked.
        for (int i = 1; i <= 100; i++) {
            d.notifyNoteArrived(new NotifyMessageNoteItem(0, "note " + i, 1000L * i));
            if (i == 1 || i == 99 || i == 100)
                assertEquals(i == 1 ? R.drawable.cc_notify_1 : i == 99 ? R.drawable.cc_notify_99 : R.drawable.cc_notify_100,
                        badge(d));
        }
    }

    /** The device's SMS inbox, newest first, as the system's provider gives it. */
    public static class SmsInbox extends ReadOnlyProvider {
        static final List<Object[]> ROWS = new ArrayList<>();
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"date", "address", "body"});
            // Rows are added oldest first, so the loop walks them backwards to give the newest
            // first.
            for (int i = ROWS.size() - 1; i >= 0; i--)
                c.addRow(ROWS.get(i));
            return c;
        }
    }

    static void receive(long lDate, String sSms) {
        // Splits text of the form "SMS to X from SENDER: body". The sender lies between " from "
        // and the first ": ", and the body follows it; for example, "SMS to 9123456782 from
        // VM-MYBANK: Your..." gives sender VM-MYBANK.
        String sFrom = sSms.substring(sSms.indexOf(" from ") + 6, sSms.indexOf(": "));
        SmsInbox.ROWS.add(new Object[]{lDate, sFrom, sSms.substring(sSms.indexOf(": ") + 2)});
    }

    @Test
    public void smsReaderTakesCodesOfTheChemstSenderNewestFirst() {
        // ROWS is static, so it is emptied before the provider is registered under the authority
        // sms.
        SmsInbox.ROWS.clear();
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        // Registering two numbers makes the service send two code messages, outbox entries 0 and
        // 1.
        for (String sMobile : new String[]{"9123456782", "9123456783"}) {
            RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            type(reg, R.id.etMobileNumber, sMobile);
            click(reg, R.id.btnRegister);
            next(reg, ConfirmActivity.class);
        }
        // Inbox by date: the first code at 1000, a code from another sender at 2000, the second
        // code at 3000 and an order message at 4000.
        receive(1000, ws.outbox.get(0));
        receive(2000, "SMS to 9123456782 from VM-MYBANK: Your verification code is 9999. Thank you.");
        receive(3000, ws.outbox.get(1));
        receive(4000, "SMS to 9123456782 from AD-CHEMST: Your order 1234 is on its way.");

        SMSMsg[] codes = SMSReader.getChemistConfirmCode(RuntimeEnvironment.getApplication());
        // Only the two codes come back, newest first: the one dated 3000 before the one dated
        // 1000. The other sender's code and the order message are left out.
        assertEquals(Arrays.asList(code(ws.outbox.get(1)), code(ws.outbox.get(0))),
                Arrays.asList(codes[0].getData(), codes[1].getData()));
        assertEquals(2, codes.length);
        assertEquals(3000, codes[0].getDated());
    }
}
