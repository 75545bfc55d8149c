/*
 * Shows notifications that open the pet_android activity, and schedules delayed ones as
 * AlarmManager broadcasts to DelayNotificationReceiver. A lazily created singleton keeps the
 * counter of broadcast request codes. Each NotifDelay takes the next code, and cancelNotifDelay
 * cancels codes from 0 upward and then resets the counter. Notif reads the same counter to decide
 * whether to post. The static localNotification and cancelLocalNotification pass the context
 * stored by init, so init must run before either of them.
 */
package com.dravitia.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dravitia.pet.pet_android;
import com.dravitia.pokemon2En.R;

public class NotificationHelp {
    private static NotificationHelp mInstance=null;
    /**
     * Static and set only by init; it stays null until init runs.
     */
    public static Context mContext = null;
    /**
     * Holds the PendingIntent most recently made by NotifDelay or looked up by cancelNotifDelay.
     */
    private PendingIntent pendingIntent = null;
    /**
     * This is the next request code to hand out, and also the number of codes issued since the
     * last cancel.
     */
    private int pendingRequestCode = 0;
    
    public static void init( pet_android pa )
    {
        mContext = pa;
    }
    
    public static NotificationHelp getInstance()
    {
        if(mInstance==null)
            mInstance=new NotificationHelp();
        return mInstance;
    }
    public static void Notif(Context context,String msg,String soundname)  
    {
    	// Posts unless the delayed notifications were cancelled: pendingRequestCode is 0 before
    	// NotifDelay first runs and again after cancelNotifDelay. With no singleton yet, it posts.
    	if(mInstance==null||!NotificationHelp.getInstance().isPushRequestCanceled()){
    		
    		int icon = R.drawable.icon;
        	long when = System.currentTimeMillis();
        	NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        	
        	
        	// The default notification sound is used unless a sound name is given. A given name is
        	// read as a file under the app's assets Sound folder.
        	Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
        	if(soundname !=null && soundname.length()>0)
        	{
        		soundUri  = Uri.parse("file:///android_asset/Sound/"+soundname);
        		if (soundUri.getScheme() == null) {
        			soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
        		}
            }
        	
        	
        	CharSequence contentTitle = context.getString(R.string.app_name);
        	
            
        	// CLEAR_TOP together with SINGLE_TOP brings an existing pet_android instance to the
        	// front instead of stacking a new one.
        	Intent notificationIntent = new Intent(context,
        			pet_android.class);
        // 设置Intent启动标志
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(context)
        .setAutoCancel(true)
        // set the notification title.
        .setContentTitle(contentTitle)
        // set the notification content.
        .setContentText(msg)
    	// set the notification PendingIntent.
        .setContentIntent(contentIntent)
        // set the notification icon.
        .setSmallIcon(icon)
        // set the large icon bitmap.
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon))
        // 设置提示音
        .setSound(soundUri)
        // set time to display.
        .setWhen(when)
        // set notification is ongoing.
        .setOngoing(false)
        .build();

			// The id is fixed at 0, so each new notification replaces any earlier one from this
			// method that is still shown.
			notificationManager.notify(0, notification);
    	}
    }

    private int getPendingRequestCode() {
        // Post-increment returns the current value before adding one. After three NotifDelay calls
        // the codes used are 0, 1 and 2, and the counter is 3.
        return pendingRequestCode++;
    }

    public boolean isPushRequestCanceled()
    {
        // This is true both before any NotifDelay call and right after cancelNotifDelay.
        return pendingRequestCode== 0;
    }

    public void NotifDelay(Context context,String msg,long delaySeconds) {
            Intent myIntent = new Intent(context, DelayNotificationReceiver.class);
            myIntent.putExtra("message", msg);
            int requestCode = getPendingRequestCode();
            // requestCode 唯一，PendingIntent源为同一个Intent时的区分标志
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // For example, delaySeconds of 60 sets the trigger 60000 ms after the current time
            // since boot. ELAPSED_REALTIME does not wake the device, so a sleeping device gets the
            // alarm when it next wakes.
            long triggerAtTime = SystemClock.elapsedRealtime() + 1000 * delaySeconds;
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime, pendingIntent);
            Log.d("Test", "NotifyRequestCode:" + requestCode + " Msg:" + msg);

    }

    public void cancelNotifDelay(Context context) {
        Log.d("Test", "pendingRequestCode:" + pendingRequestCode);

        // Probes codes from 0 upward with FLAG_NO_CREATE and stops at the first code with no
        // existing PendingIntent, so a gap ends cancelling early. The codes then start from 0 again.
        int i = 0;
        // This must target the same component as in NotifDelay, because Intent matching ignores
        // extras, so the lookup finds every scheduled message.
        Intent myIntent = new Intent(context, DelayNotificationReceiver.class);
        while (true) {
            pendingIntent = PendingIntent.getBroadcast(context, i, myIntent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent == null)
                break;

            Log.d("Test", "cancel:" + i);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself means later FLAG_NO_CREATE lookups for this code
            // return null.
            pendingIntent.cancel();
            i++;
        }
        pendingRequestCode = 0;
    }

    public static void localNotification(String msg,double delaySeconds) {
        // The cast drops the fraction, so 2.9 seconds becomes 2.
        NotificationHelp.getInstance().NotifDelay(mContext,msg,(long)delaySeconds);
    }

    public static void cancelLocalNotification() {
        NotificationHelp.getInstance().cancelNotifDelay(mContext);
    }
}
