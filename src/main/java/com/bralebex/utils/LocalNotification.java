/*
 * Schedules local notifications as AlarmManager alarms that broadcast to
 * LocalNotificationReceiver, and cancels them all. Each alarm is keyed by its notificationType:
 * the PendingIntent request code is the type's hashCode, and the type is recorded in shared
 * preferences so cancelAll can rebuild matching intents. init must be called before schedule or
 * cancelAll.
 */
package com.bralebex.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

public class LocalNotification {
	private static final String TAG = LocalNotification.class.getName();
	private static Context sContext;

	public static void init(Context context) {
		sContext = context;
	}

	/**
	 * The delay is in seconds; for example, 60 fires the alarm at the current time plus 60000 ms.
	 * Scheduling the same type again replaces the earlier alarm, because the intent and request
	 * code match and FLAG_UPDATE_CURRENT refreshes the extras.
	 */
	public static void schedule(String message, String action, int delay,
			String sound, String notificationType,
			boolean playForegroundSounds) {
		Log.d(TAG, String.format("showLocalNotification %s, %d, %s",
				message, delay, notificationType));

		PendingIntent sender = getPendingIntent(message, action,
				notificationType);
		AlarmManager am = (AlarmManager) sContext
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ (long) delay * 1000, sender);
		// Kept so cancelAll can also cancel the alarms that have not fired yet.
		sContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
				.putBoolean(notificationType, true).commit();
	}

	public static void cancelAll() {
		Log.d(TAG, "cancelLocalNotification");
		SharedPreferences scheduled = sContext.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		AlarmManager am = (AlarmManager) sContext
				.getSystemService(Context.ALARM_SERVICE);
		// Rebuilds each intent with null extras. Extras are not used when PendingIntents are
		// matched, so each rebuilt intent still cancels its type's alarm. Notifications that were
		// already shown are removed afterwards.
		for (String notificationType : scheduled.getAll().keySet()) {
			am.cancel(getPendingIntent(null, null, notificationType));
		}
		scheduled.edit().clear().commit();
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat
				.from(sContext);
		notificationManagerCompat.cancelAll();
	}

	private static PendingIntent getPendingIntent(String message, String action,
			String notificationType) {
		Intent i = new Intent(sContext, LocalNotificationReceiver.class);
		i.putExtra("notification_id", notificationType);
		i.putExtra("message", message);
		i.putExtra("action", action);
		// The request code comes from hashCode, so two types with equal hashes share one
		// PendingIntent.
		PendingIntent sender = PendingIntent.getBroadcast(sContext,
				notificationType.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
		return sender;
	}
}
