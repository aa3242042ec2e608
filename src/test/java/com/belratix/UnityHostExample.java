/*
 * Runs the device queries first and then the notification calls. The token request starts work on
 * a worker thread, and the alarm is scheduled next. The callback is set before presenting, so that
 * the present sends it.
 */
package com.belratix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

/**
 * Does Unity's part, which is not here: launches the game's activity under Robolectric and calls the plug-in as
 * the game's C# does, printing what comes back. Not a test: run it with
 * {@code mvn -B test -Dtest=UnityHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void runAsUnity() throws Exception {
        // Routing Robolectric's log to standard output makes each UnitySendMessage call, which is
        // only logged, appear beside the printed values.
        ShadowLog.stream = System.out;
        S8UnityPlayerActivity activity = Robolectric.buildActivity(S8UnityPlayerActivity.class).setup().get();

        S8DeviceUtils utils = new S8DeviceUtils(activity);
        System.out.println("getAppLaunchTimestamp: " + utils.getAppLaunchTimestamp());
        System.out.println("getASID: " + utils.getASID());
        System.out.println("getSerial: " + utils.getSerial());
        System.out.println("getOSVersion: " + utils.getOSVersion());
        System.out.println("getLocaleCode: " + utils.getLocaleCode() + ", getLanguageCode: " + utils.getLanguageCode());
        System.out.println("getFallbackDataPath: " + utils.getFallbackDataPath());
        // The advertising id is read on its own thread because on the main thread it comes back
        // empty.
        Thread unityThread = new Thread(() -> System.out.println("getAdvertisingId: " + utils.getAdvertisingId()
                + ", isLimitAdTrackingEnabled: " + utils.isLimitAdTrackingEnabled()));
        unityThread.start();
        unityThread.join();

        S8DeviceNotifications notifications = new S8DeviceNotifications(activity);
        System.out.println("IsGooglePlayInstalled: " + S8DeviceNotifications.IsGooglePlayInstalled());
        notifications.getNotificationTokenAsync("1234", "PushManager", "OnToken");
        System.out.println("ProjectId: " + S8DeviceNotifications.ProjectId());
        notifications.scheduleNotification(1, 3600, "Fish", "Come back".getBytes(StandardCharsets.UTF_16LE), 2,
                "New messages".getBytes(StandardCharsets.UTF_16LE));
        // The callback set here is sent when the next notification is presented.
        S8DeviceNotifications.SetUnityCallback("{\"event\":\"notification\"}");
        S8DeviceNotifications.PresentNotification("Fish", "A fish bit", 2, "New messages");
        // Reads the backlog and the count that PresentNotification has just updated.
        System.out.println("backlog: " + S8SharedPrefs.GetNotificationBacklog(activity).size()
                + ", count: " + S8SharedPrefs.GetTotalNotificationCount(activity));
        Thread.sleep(500); // the token arrives on a worker thread
    }
}
