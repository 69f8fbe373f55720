package com.brarovo.rappadfreestyle;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

/**
 * The Exit action of the persistent notification: removes the notification and ends the app.
 */
public class ButtonReceiver extends BroadcastReceiver {
    // The id FreestyleActivity posts the notification under
    public static final int NOTIFICATION_ID = 19951025;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        Process.killProcess(Process.myPid());
    }
}
