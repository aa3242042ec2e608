/*
 * Receives push messages and turns each one into a notification through
 * S8DeviceNotifications.PresentNotification, using the app label as the title.
 */
package com.belratix;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class S8GcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // presents a received push message as a notification

        String title = "";
        String message;
        // NOCATEGORY when the payload has no category or it isn't numeric.
        int category = S8DeviceNotifications.NOCATEGORY;
        String summaryAll;

        try
        {
            // The title stays empty if loading the label fails.
            title = (String)getApplicationInfo().loadLabel(getPackageManager());
        }
        catch(Exception e)
        {

        }
        message = data.getString(S8DeviceNotifications.NOTIFICATION_ALERT_FIELD);
        summaryAll = data.getString(S8DeviceNotifications.NOTIFICATION_SUMMARY_FIELD);
        String cstr = data.getString(S8DeviceNotifications.NOTIFICATION_CATEGORY_FIELD);
        if(cstr != null && !cstr.isEmpty())
        {
            try
            {
                // Example: "3" gives category 3, while "abc" keeps NOCATEGORY.
                category = Integer.parseInt(cstr);
            }
            catch(NumberFormatException e){}
        }

        // Passes the service itself as context, so no S8DeviceNotifications instance is needed
        // here.
        S8DeviceNotifications.PresentNotification(this, title, message, category, summaryAll);

    }
}
