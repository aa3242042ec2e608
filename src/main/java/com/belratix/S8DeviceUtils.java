/*
 * Answers device and app queries from a context passed at construction: device identifiers,
 * locale, OS version, advertising ID, a files-directory path and the launch time. It can also open
 * this app's settings page. Failures in the advertising and path lookups are swallowed and return
 * defaults. getAppLaunchTimestamp and OpenDeviceSettings cast the context, so it must be the
 * S8UnityPlayerActivity.
 */
package com.belratix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

public class S8DeviceUtils {

	Context mContext;
	public S8DeviceUtils(Context context)
	{
		mContext = context;
	}

    public String getASID()
    {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    public String getADID()
    {
        return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    public String getSerial()
    {
        return Build.SERIAL;
    }

    /**
     * Example outputs: "en_US" for the locale code and "en" for the language code.
     */
    public String getLocaleCode() { return Locale.getDefault().toString(); }
    public String getLanguageCode() { return Locale.getDefault().getLanguage(); }

    /**
     * Any exception leaves the empty string. The Play services call blocks, and it throws when run
     * on the main thread; that exception is caught the same way.
     */
    public String getAdvertisingId()
    {
        String advertisingId = "";
        try
        {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext.getApplicationContext());
            advertisingId = adInfo.getId();
        }
        catch(Exception ex)
        {

        }

        return advertisingId;
    }

    public boolean isLimitAdTrackingEnabled()
    {
        // Stays false on any failure.
        boolean isLimitAdTrackingEnabled = false;
        try
        {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext.getApplicationContext());
            isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
        }
        catch(Exception ex)
        {

        }
        return isLimitAdTrackingEnabled;
    }

    public String getFallbackDataPath()
    {
        String path = "";
        try
        {
             path = mContext.getFilesDir().getPath();
        }
        catch(Exception ex) {

        }

        return path;
    }

    /**
     * Throws ClassCastException if the context isn't an S8UnityPlayerActivity.
     */
    public long getAppLaunchTimestamp() {
        return ((S8UnityPlayerActivity) mContext).appLaunchTimestamp;
    }


	
	public void OpenDeviceSettings()
	{
		Activity activity = (Activity) mContext;
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Opens the system details page for this package, with request code 0.
		intent.setData(Uri.parse("package:" + mContext.getPackageName()));
		
		activity.startActivityForResult(intent,0);
	}
	
	public String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public void crashGame() {
		Object[] test = null;
		// Each pass wraps the previous array in a new one, so the chain grows until the VM runs
		// out of memory.
		while (true) {
			test = new Object[] { test };
		}
	}
}
