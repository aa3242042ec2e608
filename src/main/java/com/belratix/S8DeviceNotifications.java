/*
 * Schedules local notifications through AlarmManager, fetches and deletes a push token for Unity,
 * and posts incoming notifications to the status bar while keeping a stored backlog and an app
 * badge count in step. The constructor stores the context in a static field that the static
 * presenters, the token fetch and the Play check all read, so an instance must be built before
 * they run. Scheduled alarms broadcast an intent whose action is the package name plus ".notify"
 * and whose extras use the field constants as keys. Uncategorized notifications post singly, while
 * categorized ones fold into one inbox-style summary per category, and delete actions broadcast
 * the category to NotificationDeletedReceiver.
 */
package com.belratix;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class S8DeviceNotifications 
{
	//notification categories
	public static final int NOCATEGORY = -1;
	/**
	 * Sentinel for RemoveCategory and the deleted broadcast: it matches every backlog entry and
	 * also resets the stored count and badge to 0.
	 */
	public static final int ALLCATEGORIES = -2;

	
	public S8DeviceNotifications(Context context)
	{
		// mContext is static, so every instance shares it and each new instance replaces it.
		mContext = context;
		Log.d(TAG, "Device Launcher: " + S8BadgeWrapper.GetLauncherPackageName(mContext));
	}
	
	//---------------------SCHEDULED NOTIFICATIONS----------------------------
	
	private Intent CreateLocalNotificationIntent()
	{
		//create intent. Only filter by action, so updates (cancelling) will work
		return new Intent(mContext.getPackageName()+".notify");
	}
	
	/**
	 * Arms a one-shot wall-clock alarm that wakes the device. notifyId is the PendingIntent
	 * request code, so scheduling the same id again replaces the earlier alarm, and
	 * FLAG_UPDATE_CURRENT replaces its extras too.
	 */
	public void scheduleNotification(int notifyId, int seconds, String title, byte[] msgBytes, int category, byte[] summaryBytes) //notification id, time from now, alert title, alert body, category,  alt summary
	{
		String message = new String(msgBytes, Charset.forName("UTF-16LE")); //bytes are UTF-16 little endian
		String summary = new String(summaryBytes, Charset.forName("UTF-16LE")); //bytes are UTF-16 little endian
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		
		Calendar calendar = Calendar.getInstance();
		// Example: seconds = 3600 sets the alarm one hour after the current time.
		calendar.add(Calendar.SECOND, seconds); // (seconds from now)
		long alarmTime = calendar.getTimeInMillis();

		Intent notificationIntent = CreateLocalNotificationIntent();
		notificationIntent.putExtra(NOTIFICATION_TITLE_FIELD, title);
		notificationIntent.putExtra(NOTIFICATION_MSG_FIELD, message);
		notificationIntent.putExtra(NOTIFICATION_CATEGORY_FIELD, category);
		notificationIntent.putExtra(NOTIFICATION_SUMMARY_FIELD, summary);

		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, notifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
	}
	
	/**
	 * Rebuilds an equal PendingIntent so AlarmManager can match and drop the alarm scheduled under
	 * notifyId. Equality depends on the action and request code; extras don't count toward it.
	 */
	public void cancelNotification(int notifyId)
	{
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		
		Intent notificationIntent = CreateLocalNotificationIntent();
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, notifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingIntent);
	}
	
	//------------------------REMOTE PUSH NOTIFICATIONS----------------------------------
	private static final Executor executor = Executors.newCachedThreadPool();
	static Context mContext;
	static String mProjectId;

	public static String ProjectId() {
		return mProjectId;
	}
	
	/**
	 * Runs the blocking token request on the cached pool. It answers through UnitySendMessage to
	 * gameObjectName.functionName with the token, or with an empty string when the token is null
	 * or empty or the request throws IOException.
	 */
	public void getNotificationTokenAsync(String projectId, final String gameObjectName, final String functionName) //sender id, unity gameobject, function on gameobject
	{
		
		if(!IsGooglePlayInstalled())
		{
			Log.d(TAG, "---------------- Google Play not installed. Skipping token");
		}
		// Stored statically; the worker reads it when it runs, and ProjectId exposes it.
		mProjectId = projectId;
		
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "---------------- Fetching token with project id: " + mProjectId);
				InstanceID instanceID = InstanceID.getInstance(mContext);
				
				try {
					String token = instanceID.getToken(mProjectId, "GCM", null);
					Log.d(TAG, "---------------- Successful: " + token);
					
					if(token != null && !token.isEmpty())
						UnityPlayer.UnitySendMessage(gameObjectName, functionName, token);
					else
						UnityPlayer.UnitySendMessage(gameObjectName, functionName, "");
				}
				catch (IOException e) {
					Log.d(TAG, "---------------- IOException thrown while fetching token:" + e.getMessage());
					UnityPlayer.UnitySendMessage(gameObjectName, functionName, "");
				}
			}
		});
	}
	
	/**
	 * Runs on the caller's thread and blocks for the network round trip; failures are only logged.
	 */
	public void removeNotificationToken()
	{
		try {
			InstanceID instanceID = InstanceID.getInstance(mContext);
			instanceID.deleteInstanceID();
		}
		catch (IOException e) {
			Log.d(TAG, "---------------- IOException thrown while removing token:" + e.getMessage());
		}
	}
	
	
	/**
	 * Clears every notification this app has shown, then sends an explicit broadcast to
	 * NotificationDeletedReceiver with ALLCATEGORIES.
	 */
	public void cancelAllRemoteNotification()
	{
		NotificationManagerCompat mNM = NotificationManagerCompat.from(mContext);
		mNM.cancelAll();
		mContext.sendBroadcast(createDeletedIntent(mContext, ALLCATEGORIES));
	}
		
	
	
	/**
	 * Drops the backlog entries of one category, or all entries for ALLCATEGORIES, and writes the
	 * list back. Only the ALLCATEGORIES case zeroes the stored count and badge; a single category
	 * leaves them unchanged.
	 */
	public static void RemoveCategory(Context context, int category)
	{
		ArrayList<S8Notification> log = S8SharedPrefs.GetNotificationBacklog(context);
		//iterate backwards since we'll be removing elements as we go
		for(int i=log.size()-1; i>=0; i--)
		{
			S8Notification notification = log.get(i);
			if(category == ALLCATEGORIES || notification.category == category)
				log.remove(i);
		}
		//update log			
		S8SharedPrefs.UpdateNotificationBacklog(context, log);
		
		if(category == ALLCATEGORIES)
		{
			//reset badge
			S8SharedPrefs.UpdateTotalNotificationCount(context, 0);
			S8BadgeWrapper.SetBadgeCount(context, 0);
		}
	}
	

	/**
	 * Explicit intent aimed at NotificationDeletedReceiver, used both for delete intents and for
	 * the cancel-all broadcast.
	 */
	private static Intent createDeletedIntent(Context context, int category) 
	{
		Intent intent = new Intent(context, NotificationDeletedReceiver.class);
		//pass the category to the deleted receiver
		intent.putExtra(NOTIFICATION_CATEGORY_FIELD, category);
		return intent;
	} 

	
	public static void PresentNotification(String title, String message, int category, String summary) //category, message
	{
		// Uses the static context, so an instance must have been constructed first.
		PresentNotification(mContext, title, message, category, summary);
	}
	/**
	 * Posts one incoming message in this order: resolve an icon, append the message to the stored
	 * backlog, bump the count and badge, then post either a standalone notification or the
	 * category's summary. Last, it forwards the callback payload to Unity if one is set.
	 */
	public static void PresentNotification(Context context, String title, String message, int category, String summary) //category, message
	{
		NotificationManagerCompat mNM = NotificationManagerCompat.from(context);
		
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		
		//custom notification icon
		int notification_icon = context.getResources().getIdentifier("storm8_notification_icon", "drawable", context.getPackageName());
		// getIdentifier gives 0 when the named drawable is missing, so the code falls back to the
		// application's icon. If the package can't be found, the method returns before anything is
		// logged or posted.
		if(notification_icon == 0)
		{
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo=null;
			try
		    {
		        applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		    }
		    catch (final PackageManager.NameNotFoundException e) { e.printStackTrace(); return;}
		    
			notification_icon = applicationInfo.icon;
		}
		
		
		// The cast keeps the low 32 bits of the millisecond clock; the value serves as the
		// notification id and as the PendingIntent request codes.
		int notificationId  = (int)System.currentTimeMillis();
		
		S8Notification notificationInfo = new S8Notification();
		notificationInfo.title = title;
		notificationInfo.message = message;
		notificationInfo.category = category;
		
		//add notification to the backlog
		ArrayList<S8Notification> notifications = S8SharedPrefs.AddNotificationLog(context, notificationInfo);
		// Example: a stored count of 4 becomes 5, which is saved and shown on the badge.
		int s8notificationSequenceNumber = S8SharedPrefs.GetTotalNotificationCount(context);
		s8notificationSequenceNumber++;
		S8SharedPrefs.UpdateTotalNotificationCount(context, s8notificationSequenceNumber);
		S8BadgeWrapper.SetBadgeCount(context, s8notificationSequenceNumber);
		
		
		if(notificationInfo.category == NOCATEGORY)
		{
			// Standalone notification: tapping it launches the app's launch activity, and
			// dismissing it broadcasts NOCATEGORY to the deleted receiver.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			    .setContentTitle(notificationInfo.title)
			    .setSmallIcon(notification_icon)
			    .setContentText(notificationInfo.message)
			    .setContentIntent(PendingIntent.getActivity(context, notificationId, intent, 0))
                .setAutoCancel(true)
                .setDeleteIntent(PendingIntent.getBroadcast(context, notificationId, createDeletedIntent(context, notificationInfo.category), PendingIntent.FLAG_CANCEL_CURRENT))
                .setGroupSummary(false)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

			
			try {
                mNM.notify(notificationId, mBuilder.build());
            } catch (final Exception e) {
                e.printStackTrace();
            }
	
		}
		else
		{
			//collect the notifications of this category
			ArrayList<S8Notification> categoryNotes = new ArrayList<>();
			for(int i=0; i<notifications.size(); i++)
			{
				S8Notification noteInfo = notifications.get(i);
				if(noteInfo.category == notificationInfo.category)
					categoryNotes.add(noteInfo);
			}
			
			// Example: category 3 gives group key "category_3" and summary id 1003, so each new
			// message in that category replaces the one summary notification rather than adding
			// another.
			String category_key = "category_" + notificationInfo.category;
			
			int summary_id  = 1000+notificationInfo.category;
			
			   // The body text is the summary only when the backlog holds more than one message of
			   // this category and summary is non-empty; otherwise it is the new message.
			   NotificationCompat.Builder summaryNotification = new NotificationCompat.Builder(context)
		                .setContentTitle(notificationInfo.title)
		                .setContentText(categoryNotes.size()>1 && summary != null && !summary.isEmpty() ? summary : notificationInfo.message)
		                .setSmallIcon(notification_icon)
		                .setAutoCancel(true)
		                .setGroup(category_key)
		                .setDeleteIntent(PendingIntent.getBroadcast(context, summary_id, createDeletedIntent(context, notificationInfo.category), PendingIntent.FLAG_CANCEL_CURRENT))
		                .setGroupSummary(true)
		                .setDefaults(NotificationCompat.DEFAULT_ALL)
		                .setPriority(NotificationCompat.PRIORITY_HIGH);
			   
			   
			   NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			   
			   // Lines are added from the last backlog entry to the first.
			   for(int i=categoryNotes.size()-1; i>=0; i--)
			   {
				   inboxStyle.addLine(categoryNotes.get(i).message);
			   }
			   
			   
			summaryNotification.setStyle(inboxStyle);
			summaryNotification.setContentIntent(PendingIntent.getActivity(context, summary_id, intent, 0));

			try {
                mNM.notify(summary_id, summaryNotification.build());
            } catch (final Exception e) {
                e.printStackTrace();
            }
	
		}
		
		//notify Unity if a callback was registered
		if(unityCallback != null)
			CallbackToUnity(unityCallback);
	}

	/**
	 * Holds the payload that PresentNotification forwards to Unity after each post; null turns the
	 * callback off.
	 */
	private static String unityCallback = null;
    public static void SetUnityCallback(String callback)
	{
		unityCallback = callback;
	}
    /**
     * UnitySendMessage is a native call to a fixed receiver object and method. An
     * UnsatisfiedLinkError, raised when the Unity native library isn't loaded, is logged instead
     * of propagated.
     */
    public static void CallbackToUnity(String jSerializedJSObject) {
        try {
            UnityPlayer.UnitySendMessage("DeviceEventReceiver", "OnHandleAndroidEvent", jSerializedJSObject);
        } catch (final UnsatisfiedLinkError e) {
            Log.e(TAG, "---------- UnitySendMessage failed" + e.getMessage());
        }
    }

	/**
	 * Keys for intent and push extras: scheduleNotification writes title, message, category and
	 * summary, while the push listener reads alert, summary and category.
	 */
	public static final String NOTIFICATION_TITLE_FIELD = "title";
    public static final String NOTIFICATION_MSG_FIELD = "message";
    public static final String NOTIFICATION_ALERT_FIELD = "alert";
    public static final String NOTIFICATION_CATEGORY_FIELD = "category";
    public static final String NOTIFICATION_SUMMARY_FIELD = "summary";
			
	static final String TAG = "S8";
	
	
	
	
	/**
	 * Looks up the Play Store package; a missing package, or one whose label is "Market", counts
	 * as not installed. Reads the static context, so it needs a constructed instance.
	 */
	public static boolean IsGooglePlayInstalled() {
	    PackageManager pm = mContext.getPackageManager();
	    boolean app_installed = false;
	    try {
	        PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
	        String label = (String) info.applicationInfo.loadLabel(pm);
	        app_installed = (label != null && !label.equals("Market"));
	    } 
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed;
	}
}
