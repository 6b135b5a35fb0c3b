package com.garvadex.chemistconnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

        Log.d("TESTING", "Before check");
        // only regular GCM messages are processed
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(gcm.getMessageType(intent))) {
            Log.d("TESTING", "After check");

            // Delegate to an IntentService so processing happens off the main thread
            Intent i = new Intent(context, GCMNotificationService.class);

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // extra bundle has to be copied for the intent service to receive message
            i.putExtras(intent.getExtras());

            context.startService(i);
        }
    }
}
