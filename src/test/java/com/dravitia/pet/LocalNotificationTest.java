/*
 * Schedules local notifications through NotificationHelp and checks the alarms that AlarmManager
 * holds. Each message gets its own alarm, with its delay given in seconds from elapsed realtime.
 * Firing an alarm posts the message, titled with the app name and opening pet_android on tap. A
 * cancel removes every alarm, and later messages can still be scheduled after it.
 */
package com.dravitia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import com.dravitia.push.NotificationHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    @Test
    public void eachMessageGetsAnAlarmThatPostsItAndACancelDropsThemAll() {
        // The launch sets NotificationHelp.mContext to the activity, as LaunchTest checks. The
        // static calls below take no context.
        pet_android game = Game.launch(null).get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        // Trigger times are compared with this reading, so the delays must count from elapsed
        // realtime.
        long now = SystemClock.elapsedRealtime();

        // The fraction is dropped: 30.9 s becomes 30 s, so the alarm triggers at now + 30000.
        NotificationHelp.localNotification("Your pet is hungry", 30.9);
        NotificationHelp.localNotification("Your pet misses you", 60);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(now + 30000, first.getTriggerAtMs());
        assertTrue(scheduled.get(0).getTriggerAtMs() == now + 60000 || scheduled.get(1).getTriggerAtMs() == now + 60000);

        alarms.fireAlarm(first);
        // Idling delivers the fired alarm so that the notification is posted before it is read.
        Game.idle();
        Notification posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Pet", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your pet is hungry", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(pet_android.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        NotificationHelp.cancelLocalNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // A cancel does not stop later scheduling, and a second cancel clears the new alarm as
        // well.
        NotificationHelp.localNotification("Come back to play", 10);
        assertEquals(1, alarms.getScheduledAlarms().size());
        NotificationHelp.cancelLocalNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
