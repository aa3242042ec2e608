/*
 * Drives the broadcast receivers through Robolectric. Alarms set by scheduleNotification are fired
 * to present a notification, and a notification's delete intent is sent to take its category out
 * of the backlog. Clearing everything is then checked against the notification manager and the
 * stored prefs. Messages and summaries are passed to scheduleNotification as UTF-16LE bytes.
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final S8DeviceNotifications notifications = new S8DeviceNotifications(app);

    private static byte[] utf16le(String text) {
        return text.getBytes(StandardCharsets.UTF_16LE);
    }

    /**
     * Runs the queued main-looper work, so broadcasts sent by alarms and pending intents reach
     * their receivers before the assertions run.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledAlarmPresentsTheNotificationAndCancelRemovesOnlyItsOwn() {
        long before = System.currentTimeMillis();
        notifications.scheduleNotification(7, 60, "Wake up", utf16le("Fish are hungry"), S8DeviceNotifications.NOCATEGORY, utf16le(""));
        // Scheduling id 7 again replaces its alarm, so three calls leave two alarms. The test
        // expects the remaining id 7 alarm to be listed first and to trigger about 90 seconds
        // after the start, within a 5-second margin.
        notifications.scheduleNotification(7, 90, "Wake up", utf16le("Fish are starving"), S8DeviceNotifications.NOCATEGORY, utf16le(""));
        notifications.scheduleNotification(8, 120, "Other", utf16le("Later"), 2, utf16le("More"));

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 90_000) < 5_000);

        alarms.fireAlarm(alarm);
        idle();
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Wake up", shown.extras.getString(Notification.EXTRA_TITLE));
        // The fired notification shows the second message, which confirms that the later schedule
        // replaced the earlier one.
        assertEquals("Fish are starving", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notifications.cancelNotification(7);
        scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Only id 8's alarm is left, recognised by its category extra of 2.
        assertEquals(2, shadowOf(scheduled.get(0).operation).getSavedIntent().getIntExtra(S8DeviceNotifications.NOTIFICATION_CATEGORY_FIELD, 0));
    }

    @Test
    public void dismissingANotificationRemovesItsCategoryFromTheBacklog() throws Exception {
        S8DeviceNotifications.PresentNotification(app, "T", "kept", 1, "");
        S8DeviceNotifications.PresentNotification(app, "T", "dismissed", 2, "");

        // In these tests a category's notification id is 1000 plus the category, so 1002 is the
        // notification posted for category 2, and sending its delete intent removes that category
        // from the backlog.
        shadowOf(manager).getNotification(1002).deleteIntent.send();
        idle();
        List<S8Notification> backlog = S8SharedPrefs.GetNotificationBacklog(app);
        assertEquals(1, backlog.size());
        assertEquals("kept", backlog.get(0).message);
        // Dismissal leaves the total count at 2: it removes backlog entries without lowering the
        // count.
        assertEquals(2, S8SharedPrefs.GetTotalNotificationCount(app));
    }

    @Test
    public void clearAllRemovesEveryNotificationAndEmptiesTheBacklog() {
        S8DeviceNotifications.PresentNotification(app, "T", "a", S8DeviceNotifications.NOCATEGORY, "");
        S8DeviceNotifications.PresentNotification(app, "T", "b", 4, "");

        notifications.cancelAllRemoteNotification();
        idle();
        assertEquals(0, shadowOf(manager).size());
        assertTrue(S8SharedPrefs.GetNotificationBacklog(app).isEmpty());
        assertEquals(0, S8SharedPrefs.GetTotalNotificationCount(app));
    }
}
