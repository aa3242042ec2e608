/*
 * Keeps the notification backlog as one JSON array string and the notification count as a separate
 * int, both in a private preferences file. Reads parse the whole array into S8Notification
 * objects, and writes serialize the full list and replace the stored string. AddNotificationLog is
 * therefore a read, an append and a rewrite of every entry.
 */
package com.belratix;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The notification backlog and the total notification count, kept in the app's SharedPreferences.
 */
public class S8SharedPrefs
{
	private static final String PREFS_NAME = "S8SharedPrefs";
	private static final String BACKLOG_KEY = "notification_backlog";
	private static final String COUNT_KEY = "total_notification_count";

	private static SharedPreferences Prefs(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static ArrayList<S8Notification> GetNotificationBacklog(Context context)
	{
		ArrayList<S8Notification> log = new ArrayList<>();
		try {
			// A missing key reads as an empty array, which gives an empty list. If an entry fails
			// to parse, the entries already added are returned and the later ones are dropped.
			JSONArray entries = new JSONArray(Prefs(context).getString(BACKLOG_KEY, "[]"));
			for(int i=0; i<entries.length(); i++)
			{
				JSONObject entry = entries.getJSONObject(i);
				S8Notification notification = new S8Notification();
				// With the null fallback, a title or message absent from the entry comes back as
				// null. org.json drops a key whose put value is null, so a null field is stored as
				// a missing key and read back as null.
				notification.title = entry.optString(S8DeviceNotifications.NOTIFICATION_TITLE_FIELD, null);
				notification.message = entry.optString(S8DeviceNotifications.NOTIFICATION_MSG_FIELD, null);
				notification.category = entry.getInt(S8DeviceNotifications.NOTIFICATION_CATEGORY_FIELD);
				log.add(notification);
			}
		}
		catch (JSONException e) {
			Log.e(S8DeviceNotifications.TAG, "---------- Unreadable notification backlog: " + e.getMessage());
		}
		return log;
	}

	public static void UpdateNotificationBacklog(Context context, ArrayList<S8Notification> log)
	{
		JSONArray entries = new JSONArray();
		try {
			for(S8Notification notification : log)
			{
				entries.put(new JSONObject()
					.put(S8DeviceNotifications.NOTIFICATION_TITLE_FIELD, notification.title)
					.put(S8DeviceNotifications.NOTIFICATION_MSG_FIELD, notification.message)
					.put(S8DeviceNotifications.NOTIFICATION_CATEGORY_FIELD, notification.category));
			}
		}
		catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// commit writes synchronously, so a read made straight after sees the new backlog.
		Prefs(context).edit().putString(BACKLOG_KEY, entries.toString()).commit();
	}

	public static ArrayList<S8Notification> AddNotificationLog(Context context, S8Notification notification)
	{
		ArrayList<S8Notification> log = GetNotificationBacklog(context);
		log.add(notification);
		UpdateNotificationBacklog(context, log);
		return log;
	}

	public static int GetTotalNotificationCount(Context context)
	{
		return Prefs(context).getInt(COUNT_KEY, 0);
	}

	public static void UpdateTotalNotificationCount(Context context, int count)
	{
		Prefs(context).edit().putInt(COUNT_KEY, count).commit();
	}
}
