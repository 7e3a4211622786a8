/*
 * Receives the alarm broadcast and posts a notification. The title is the app name, the text is
 * the broadcast message, and tapping the notification brings AppActivity to the front. It
 * auto-cancels when tapped and uses the default sound, vibration and lights.
 */
package com.bralebex.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bralebex.app.AppActivity;
import com.r.jollyjam.R;

public class LocalNotificationReceiver extends BroadcastReceiver {
  private static final String Tag = LocalNotificationReceiver.class.getName();

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(Tag, "LocalNotificationReceicer onReceive");

    String notificationId = intent.getStringExtra("notification_id");
    String message = intent.getStringExtra("message");
    String action = intent.getStringExtra("action");

    Log.d(Tag,
        String.format("Notification Id: %s, message: %s, action: %s", notificationId, message, action));

    Intent targetIntent = new Intent(context , AppActivity.class);
    targetIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    // Every notification uses request code 0 and an identical intent, so they all share one
    // PendingIntent.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon); // Large Icon on left of notification
    
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
    mBuilder.setContentTitle(context.getString(R.string.app_name));
    mBuilder.setContentText(message);
    mBuilder.setSmallIcon(R.drawable.notification);
    mBuilder.setLargeIcon(notificationLargeIconBitmap);
    mBuilder.setTicker(message);
    mBuilder.setAutoCancel(true);
    mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
    mBuilder.setContentIntent(pendingIntent);

    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The tag is the message and the id is its hashCode, so a second alarm with the same message
    // replaces the shown notification instead of adding another. A null message throws here.
    mNotifyMgr.notify(message, message.hashCode(), mBuilder.build());
  }

}
