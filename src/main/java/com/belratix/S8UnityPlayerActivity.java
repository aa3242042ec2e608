/*
 * Unity player activity that records its launch time for S8DeviceUtils.getAppLaunchTimestamp and
 * forces AsyncTask's class initialization on the UI thread during creation.
 */
package com.belratix;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class S8UnityPlayerActivity extends UnityPlayerActivity {
    private final static String LOG_TAG = S8UnityPlayerActivity.class.getSimpleName();
    public long appLaunchTimestamp = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the timestamp comes before Unity's startup work.
        appLaunchTimestamp = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        //make sure AsyncTask is initialized on the UI thread
        loadClassByName("android.os.AsyncTask");
    }

    private void loadClassByName(final String className) {
        try {
            // Class.forName initializes the class on the calling thread; any Throwable is only
            // logged.
            Class.forName(className);
        } catch (final Throwable error) {
            Log.w(LOG_TAG, "Failed to initialize " + className + " class with error " + error.getMessage());
        }
    }
}
