// Stand-in for Google Play services' AdvertisingIdClient (an ad service): a random id kept in the app's
// preferences. Like the real one, it refuses the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient
{
	public static final class Info
	{
		private final String id;
		private final boolean limitAdTracking;

		Info(String id, boolean limitAdTracking)
		{
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId()
		{
			return id;
		}

		public boolean isLimitAdTrackingEnabled()
		{
			return limitAdTracking;
		}
	}

	public static synchronized Info getAdvertisingIdInfo(Context context)
	{
		if(Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
		SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.ads", Context.MODE_PRIVATE);
		String id = prefs.getString("adid", null);
		if(id == null)
		{
			id = UUID.randomUUID().toString();
			prefs.edit().putString("adid", id).commit();
		}
		return new Info(id, prefs.getBoolean("limit_ad_tracking", false));
	}
}
