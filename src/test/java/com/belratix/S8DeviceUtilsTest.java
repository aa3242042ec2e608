/*
 * Exercises S8DeviceUtils against an S8UnityPlayerActivity built by Robolectric. It covers the
 * launch time, the device and locale ids, the advertising id's thread rule and the app-details
 * settings screen. Each test gets fresh fields, so the activity is created again after
 * beforeLaunch is taken.
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class S8DeviceUtilsTest {
    private final Locale defaultLocale = Locale.getDefault();
    /**
     * Taken before the activity is built, so the stamped launch time must fall between this value
     * and the time of the check.
     */
    private final long beforeLaunch = System.currentTimeMillis();
    private final S8UnityPlayerActivity activity = Robolectric.buildActivity(S8UnityPlayerActivity.class).setup().get();
    private final S8DeviceUtils utils = new S8DeviceUtils(activity);

    @After
    public void restoreLocale() {
        // One test changes the default locale, and restoring it keeps that change out of the other
        // tests.
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void launchStampsTheTimeThatGetAppLaunchTimestampReads() {
        long launched = utils.getAppLaunchTimestamp();
        assertTrue(launched >= beforeLaunch && launched <= System.currentTimeMillis());
    }

    @Test
    public void answersTheDeviceIdsAndLocale() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Grants READ_PHONE_STATE so that the device id call is permitted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("3579");
        Locale.setDefault(Locale.CANADA_FRENCH);

        assertEquals("a1b2", utils.getASID());
        assertEquals("3579", utils.getADID());
        assertEquals(Build.SERIAL, utils.getSerial());
        assertEquals(Build.VERSION.RELEASE, utils.getOSVersion());
        // With the default set to Canadian French, the locale code joins the language and the
        // country with an underscore, and the language code is the first part on its own.
        assertEquals("fr_CA", utils.getLocaleCode());
        assertEquals("fr", utils.getLanguageCode());
        assertEquals(activity.getFilesDir().getPath(), utils.getFallbackDataPath());
    }

    @Test
    public void advertisingIdIsKeptOffTheMainThreadAndEmptyOnIt() throws Exception {
        // The test thread is Robolectric's main thread, where the id is expected to be empty and
        // ad tracking not limited.
        assertEquals("", utils.getAdvertisingId());
        assertFalse(utils.isLimitAdTrackingEnabled());

        AtomicReference<String> first = new AtomicReference<>();
        AtomicReference<String> second = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            first.set(utils.getAdvertisingId());
            // On a worker thread the id is real, and two calls agree because AdvertisingIdClient
            // keeps the id in preferences after the first call.
            second.set(utils.getAdvertisingId());
        });
        worker.start();
        worker.join();
        assertNotEquals("", first.get());
        assertEquals(first.get(), second.get());
    }

    @Test
    public void openDeviceSettingsShowsThisAppsDetails() {
        utils.OpenDeviceSettings();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        assertEquals("package:in.loop.fish", started.intent.getDataString());
        assertEquals(0, started.requestCode);
    }
}
