/*
 * Holds an Activity and a note item so that a subclass's run() can be posted to that Activity's UI
 * thread by execute(), after setNote supplies the item to work on.
 */
package com.garvadex.chemistconnect.helpers;

import android.app.Activity;

import com.garvadex.chemistconnect.adapters.NotifyMessageNoteItem;

public abstract class NotificationRunnable implements Runnable {

    Activity mCtx;
    NotifyMessageNoteItem mItem;

    public NotificationRunnable(Activity ctx) {
        mCtx = ctx;
    }

    public NotifyMessageNoteItem getNote() {
        return mItem;
    }

    public void setNote(NotifyMessageNoteItem ni) {
        this.mItem = ni;
    }

    public void execute() {
        mCtx.runOnUiThread(this);
    }

}
