/*
 * Tracks when an activity pauses. If the activity is resumed more than 15 minutes later, a dialog
 * is shown that cannot be dismissed and ends the activity. pause must come before resume for the
 * check to run. resume clears the stored time, so a second resume without a pause does nothing.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dravitia.pokemon2En.R;

public class ActivityPauseMonitor implements IActivityPauseMonitor {

   /**
    * When false, both pause and resume do nothing.
    */
   private boolean mMonitorEnabled = true;
   /**
    * 15 * 60000 gives 900000 ms.
    */
   private long mMaxMonitorTimeMs = 15 * 60000; // Minutes to milliseconds
   /**
    * A value of -1 means no pause is recorded, and resume only checks positive values.
    */
   private long mLastPausedTime = -1;

   @Override
   public void pause(Activity activity) {
       if (mMonitorEnabled) {
           mLastPausedTime = System.currentTimeMillis();
       }
   }

   @Override
   public void resume(final Activity activity) {
       if (mMonitorEnabled) {
           if (mLastPausedTime > 0) {
        	   long now = System.currentTimeMillis();
        	   // The comparison is strict. For a pause at time t, a resume at t+900001 ms calls
        	   // exit, but a resume at exactly t+900000 does not.
        	   if (now > mLastPausedTime + mMaxMonitorTimeMs) 
 		      {
 		    	  exit(activity);
 		      }
           }
           // This reset runs whether or not exit was called.
           mLastPausedTime = -1;
       }
   }

   protected final void exit(final Activity activity) 
   {
       // The dialog is shown and stays until its OK button finishes the activity on the UI thread.
       AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
       dialog.setTitle(R.string.app_name);
       dialog.setIcon(R.drawable.icon);
       dialog.setMessage("主人, 游戏沉睡太久了, 让我们重新打开她把!");
       dialog.setCancelable(false);
       dialog.setPositiveButton("确定",
               new DialogInterface.OnClickListener() 
               {
                   public void onClick(DialogInterface dialog, int which) 
                   {
	       activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run(){
					try{
						activity.finish();
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			});
                   }
               });
       dialog.show();
   
   	
   }
}
