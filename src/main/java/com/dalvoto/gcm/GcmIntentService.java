/*
 * Handles Google Cloud Messaging intents passed on by GcmBroadcastReceiver, on the IntentService
 * worker thread. onHandleIntent reads the message type. For a normal message carrying an "alert"
 * extra, it wraps the text in a MessageRespond and sendObjectNotification posts a system
 * notification. Send-error and deleted types are passed to sendIncorrectNotification. The
 * notification opens TimelineActivity when a stored user session exists and RegistrationActivity
 * otherwise, and it sets UserDataManager's persistent need-update-timeline flag. Every handled
 * intent ends with completeWakefulIntent, which releases the wake lock held by the receiver.
 */
package com.dalvoto.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.activities.RegistrationActivity;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.MessageRespond;
import com.dalvoto.model.UserSession;

public class GcmIntentService extends IntentService {

    /**
     * A fixed ID means each new notification replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final String GCM = "GCM";
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Intents with empty extras skip all handling but still reach the wake lock release below.
        if (!extras.isEmpty()) { 
            // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; message types that are
             * not recognized are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                sendIncorrectNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendIncorrectNotification("Deleted messages on server: "
                        + extras.toString());
                // If it's a regular formatted GCM notification, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                Log.i(GCM, "Completed work @ " + SystemClock.elapsedRealtime());
                extras.keySet();
                Object message = extras.get("alert");
                // Messages without an "alert" extra produce no notification.
                if ( message != null ) {
                	Log.e(GCM, "Message " + message);    
                	MessageRespond respond = new MessageRespond();
                	// toString turns any extra type into notification text.
                	respond.setMessage(message.toString());
               		sendObjectNotification(respond);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Builds the notification and shows it
    private void sendObjectNotification(MessageRespond respond) {
    	NotificationManager mNotificationManager = (NotificationManager)
        		DalvoToApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Class<?> clz = TimelineActivity.class;
        UserSession session = UserDataManager.getInstance().getUserSession();
        // Without a stored session, tapping the notification leads to registration instead of the
        // timeline.
        if ( session == null ) {
        	clz = RegistrationActivity.class;
        }
        // The flag is stored before the notification is shown, so it stays set even if the user
        // never taps it.
        UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
        
        Intent intent = new Intent(DalvoToApp.getContext(), clz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Boolean extra handed to whichever activity the notification opens.
        intent.putExtra("nubp", true);
        
    	PendingIntent contentIntent = PendingIntent
                .getActivity(DalvoToApp.getContext(), 0, intent, 0, intent.getExtras());
        // BigTextStyle shows the full message when expanded, setContentText gives the collapsed
        // line, and auto-cancel removes the notification once tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(DalvoToApp.getContext())
        				.setSmallIcon(getNotificationIcon())
        				.setContentTitle(DalvoToApp.getContext().getResources().getString(R.string.app_name))
        				.setStyle(new NotificationCompat.BigTextStyle()
        					.bigText(respond.getMessage()))
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentText(respond.getMessage()).setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        
        Notification notification = mBuilder.build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);
	}
    

    private void sendIncorrectNotification(String msg) {
    	
    }

	/**
	 * Picks ic_logo on API 19 (KitKat) and newer, and icon on older releases.
	 */
	private int getNotificationIcon() {
	    boolean whiteIcon = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	    return whiteIcon ? R.drawable.ic_logo : R.drawable.icon;
	}
}
