/*
 * Turns a fired alarm back into a notification: the alarm's intent carries title, message,
 * category and summary extras, which onReceive hands to S8DeviceNotifications.PresentNotification.
 */
package com.belratix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Presents the local notification whose alarm scheduleNotification set.
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// An intent that has no category extra is presented as NOCATEGORY.
		S8DeviceNotifications.PresentNotification(context,
				intent.getStringExtra(S8DeviceNotifications.NOTIFICATION_TITLE_FIELD),
				intent.getStringExtra(S8DeviceNotifications.NOTIFICATION_MSG_FIELD),
				intent.getIntExtra(S8DeviceNotifications.NOTIFICATION_CATEGORY_FIELD, S8DeviceNotifications.NOCATEGORY),
				intent.getStringExtra(S8DeviceNotifications.NOTIFICATION_SUMMARY_FIELD));
	}
}
