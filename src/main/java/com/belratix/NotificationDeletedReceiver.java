package com.belratix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes a dismissed notification's category, or ALLCATEGORIES, out of the backlog.
 */
public class NotificationDeletedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		S8DeviceNotifications.RemoveCategory(context,
				intent.getIntExtra(S8DeviceNotifications.NOTIFICATION_CATEGORY_FIELD, S8DeviceNotifications.NOCATEGORY));
	}
}
