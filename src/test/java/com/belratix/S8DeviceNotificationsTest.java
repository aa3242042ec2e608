/*
 * Checks S8DeviceNotifications through Robolectric's shadows. It covers what PresentNotification
 * posts for plain and category notifications, the stored count, the badge broadcasts, the message
 * sent to Unity, the Play Store check and the token replies. Messages to the game are read from
 * the log under the Unity tag, where the UnityPlayer class used here writes each UnitySendMessage
 * call.
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class S8DeviceNotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private S8DeviceNotifications notifications;

    @Before
    public void setUp() {
        notifications = new S8DeviceNotifications(app);
    }

    @After
    public void tearDown() {
        // The Unity callback is static, so it is cleared after each test to keep one test's
        // callback from reaching the next.
        S8DeviceNotifications.SetUnityCallback(null);
    }

    private List<String> unityMessages(String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            if (item.msg.startsWith(prefix)) found.add(item.msg);
        return found;
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, for a reply from the worker thread, and
     * requires exactly one. It then strips the prefix and the closing parenthesis, so
     * "UnitySendMessage(Push, OnToken, abc)" gives "abc".
     */
    private String awaitUnityReply(String prefix) throws InterruptedException {
        for (int i = 0; i < 500 && unityMessages(prefix).isEmpty(); i++) Thread.sleep(10);
        List<String> replies = unityMessages(prefix);
        assertEquals(1, replies.size());
        return replies.get(0).substring(prefix.length(), replies.get(0).length() - 1);
    }

    @Test
    public void noCategoryPostsOneNotificationAndRaisesTheCount() {
        // This uses the overload without a context; a summary is passed, but only the title and
        // text of the single notification are checked.
        S8DeviceNotifications.PresentNotification("Title", "Hello", S8DeviceNotifications.NOCATEGORY, "unused");

        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, S8SharedPrefs.GetTotalNotificationCount(app));
    }

    @Test
    public void categoryPostsOneSummaryWithNewestLineFirst() {
        S8DeviceNotifications.PresentNotification("T", "first", 3, "2 messages");
        assertEquals("first", shadowOf(manager).getNotification(1003).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A second message in category 3 updates notification 1003 rather than adding one, and
        // category 4 adds its own, which leaves two notifications. The count still rises with
        // every call and reaches 3.
        S8DeviceNotifications.PresentNotification("T", "second", 3, "2 messages");
        S8DeviceNotifications.PresentNotification("T", "other", 4, "");

        Notification summary = shadowOf(manager).getNotification(1003);
        assertEquals(2, shadowOf(manager).size());
        assertEquals("category_3", summary.getGroup());
        assertEquals("2 messages", summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Arrays.asList("second", "first"), Arrays.asList(summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        assertEquals(3, S8SharedPrefs.GetTotalNotificationCount(app));
    }

    @Test
    public void eachPresentedNotificationSendsTheCallbackToUnity() {
        S8DeviceNotifications.PresentNotification("T", "no callback yet", S8DeviceNotifications.NOCATEGORY, "");
        // Only calls made after SetUnityCallback send the callback, so the first notification
        // sends nothing and exactly one message is expected.
        S8DeviceNotifications.SetUnityCallback("{\"event\":\"push\"}");
        S8DeviceNotifications.PresentNotification("T", "m", 5, "");

        assertEquals(Arrays.asList("UnitySendMessage(DeviceEventReceiver, OnHandleAndroidEvent, {\"event\":\"push\"})"),
                unityMessages("UnitySendMessage(DeviceEventReceiver"));
    }

    @Test
    public void badgeFollowsTheCountAndClearsToZero() {
        ComponentName launcherBadges = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        // Registers a receiver that handles the badge broadcast action, taking the launcher's
        // part, so the badge broadcasts that are sent can be read back in order.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcherBadges);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcherBadges, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        S8DeviceNotifications.PresentNotification("T", "one", S8DeviceNotifications.NOCATEGORY, "");
        S8DeviceNotifications.PresentNotification("T", "two", 7, "");
        notifications.cancelAllRemoteNotification();
        shadowOf(Looper.getMainLooper()).idle();

        List<Integer> counts = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction()))
                counts.add(sent.getIntExtra("badge_count", -1));
        // Each present raises the badge to the new count, 1 and then 2, and clearing everything
        // sets it to 0.
        assertEquals(Arrays.asList(1, 2, 0), counts);
    }

    @Test
    public void googlePlayCountsOnlyOnceInstalled() {
        assertFalse(S8DeviceNotifications.IsGooglePlayInstalled());

        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        // Installing the Play Store package into the shadow package manager turns the check from
        // false to true.
        shadowOf(app.getPackageManager()).installPackage(play);
        assertTrue(S8DeviceNotifications.IsGooglePlayInstalled());
    }

    @Test
    public void tokenRepliesOnceAndRemovalGivesANewOne() throws Exception {
        notifications.getNotificationTokenAsync("1234", "Push", "OnToken");
        String token = awaitUnityReply("UnitySendMessage(Push, OnToken, ");
        assertFalse(token.isEmpty());
        // ProjectId is expected to give back the sender id that was passed in.
        assertEquals("1234", S8DeviceNotifications.ProjectId());

        // After removeNotificationToken, a new request must produce a different token.
        notifications.removeNotificationToken();
        notifications.getNotificationTokenAsync("1234", "Push", "OnNewToken");
        String newToken = awaitUnityReply("UnitySendMessage(Push, OnNewToken, ");
        assertFalse(newToken.isEmpty());
        assertNotEquals(token, newToken);

        // An empty sender id still gets a reply, which is expected to be an empty string.
        notifications.getNotificationTokenAsync("", "Push", "OnNoToken");
        assertEquals("", awaitUnityReply("UnitySendMessage(Push, OnNoToken, "));
    }
}
