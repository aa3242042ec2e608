/*
 * Feeds a push message to S8GcmListenerService and checks the notification it posts and the
 * backlog entry it stores.
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class S8GcmListenerServiceTest {
    private final NotificationManager manager =
            (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Builds the receive intent with the sender, alert, category and summary extras that the
     * service reads.
     */
    private void receivePush(String category) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234")
                .putExtra("alert", "A fish bit")
                .putExtra("category", category)
                .putExtra("summary", "Fish are biting");
        // Starting the service delivers the intent to onStartCommand, which hands its "from" value
        // and extras to onMessageReceived.
        Robolectric.buildService(S8GcmListenerService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void pushIsPostedInItsCategoryTitledWithTheAppLabel() {
        receivePush("5");

        // Category 5 gives notification 1005, titled with the app's label and showing the alert
        // text.
        Notification summary = shadowOf(manager).getNotification(1005);
        assertEquals("Fish", summary.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A fish bit", summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(5, S8SharedPrefs.GetNotificationBacklog(RuntimeEnvironment.getApplication()).get(0).category);
    }

    @Test
    public void nonNumericCategoryIsPostedAsNoCategory() {
        // A category that is not a number is expected to post one ungrouped notification and to
        // store NOCATEGORY in the backlog.
        receivePush("fish");

        assertEquals(1, shadowOf(manager).size());
        assertEquals(null, shadowOf(manager).getAllNotifications().get(0).getGroup());
        assertEquals(S8DeviceNotifications.NOCATEGORY,
                S8SharedPrefs.GetNotificationBacklog(RuntimeEnvironment.getApplication()).get(0).category);
    }
}
