/*
 * Stand-in for Google Cloud Messaging (a push service, not served by any registry). It hands out
 * registration ids made on this device and reads the message type from a received intent; no
 * push server is reached. Only the members the app calls are here.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    static GoogleCloudMessaging sInstance;
    String mRegId;

    public static synchronized GoogleCloudMessaging getInstance(Context ctx) {
        if (sInstance == null)
            sInstance = new GoogleCloudMessaging();
        return sInstance;
    }

    /** Returns a new registration id for the given senders. */
    public synchronized String register(String... senderIds) throws IOException {
        mRegId = UUID.randomUUID().toString();
        return mRegId;
    }

    public synchronized void unregister() throws IOException {
        mRegId = null;
    }

    /** The intent's message_type extra; a plain message has none and counts as "gcm". */
    public String getMessageType(Intent intent) {
        String sType = intent.getStringExtra("message_type");
        return sType == null ? MESSAGE_TYPE_MESSAGE : sType;
    }
}
