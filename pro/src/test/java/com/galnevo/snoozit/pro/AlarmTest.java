/*
 * Tests of the alarm screen, SnoozingActivity, that ends a session, and of the shutdown broadcast.
 * setUp starts a 5-minute session from spinner position 1 and then empties the started-service
 * queue. ring() fires the scheduled alarm by hand, builds the activity that this starts, and keeps
 * its controller in screen so that a test can recreate or destroy it. Snooze and back restart the
 * session with a new length, while stop ends it and opens the caught list.
 */
package com.galnevo.snoozit.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The session's end alarm and shutdown, after a 5-minute session started. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    GlobalVars app = (GlobalVars) RuntimeEnvironment.getApplication();
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Set by ring(); null until a test calls it.
     */
    ActivityController<SnoozingActivity> screen;

    @Before
    public void setUp() {
        // Gives the ringtone media to play and the alarm stream a volume, so isPlaying can become
        // true.
        LaunchTest.installTones(app);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        FragmentContainer activity = LaunchTest.launchReturning();
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        main.spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        main.myStateBar.performClick();
        // Emptied so that the next started service seen is the one that a snooze sends.
        shadowOf(app).clearStartedServices();
    }

    SnoozingActivity ring() throws PendingIntent.CanceledException {
        // Sends the alarm's PendingIntent as AlarmManager would at the trigger time; idling lets
        // whatever it starts run.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(SnoozingActivity.class.getName(), alarm.getComponent().getClassName());
        screen = Robolectric.buildActivity(SnoozingActivity.class, alarm).setup();
        return screen.get();
    }

    @Test
    public void alarmScreenShowsTheTimeAndSnoozes() throws Exception {
        SnoozingActivity screen = ring();
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), screen.TimeText.getText().toString());
        assertTrue(screen.ringtone.isPlaying());
        assertTrue(shadowOf(screen.vibrator).isVibrating());
        // Goes through the picker's listener, so the screen learns the value 15.
        SessionTest.pick(screen.snoozeTimePicker, 15);

        long now = System.currentTimeMillis();
        LaunchTest.withText(screen, R.string.snoozing_snooze_button).performClick();
        assertFalse(screen.ringtone.isPlaying());
        assertFalse(shadowOf(screen.vibrator).isVibrating());
        assertTrue(screen.isFinishing());
        assertTrue(app.getCatcherStatus());
        // Snoozing restarts the session with 15 * 60 * 1000 = 900000 ms and sets a new alarm for
        // now + 900000.
        assertEquals(15 * 60 * 1000, shadowOf(app).getNextStartedService().getIntExtra("optionsTime", 0));
        assertEquals(now + 15 * 60 * 1000, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
    }

    @Test
    public void stopEndsTheSessionAndOpensTheCaughtList() throws Exception {
        SnoozingActivity screen = ring();
        LaunchTest.withText(screen, R.string.snoozing_stop_button).performClick();
        assertFalse(app.getCatcherStatus());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertNull(alarms.peekNextScheduledAlarm());
        // The extra "Result" makes the started container open the caught list.
        assertEquals("Result", shadowOf(screen).getNextStartedActivity().getStringExtra("Intent"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backTwiceSnoozes() throws Exception {
        SnoozingActivity screen = ring();
        screen.onBackPressed();
        // The first back only warns with a toast; the second snoozes with the session's own 5
        // minutes.
        assertEquals(app.getString(R.string.snoozing_back_return), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(5 * 60 * 1000, shadowOf(app).getNextStartedService().getIntExtra("optionsTime", 0));
    }

    @Test
    public void aRebuiltAlarmScreenSilencesTheOldOne() throws Exception {
        SnoozingActivity old = ring();
        // The rebuilt screen rings while the old one falls silent; destroying the new one must
        // also stop the vibration that the old one started.
        screen.recreate();
        assertFalse(old.ringtone.isPlaying());
        assertTrue(screen.get().ringtone.isPlaying());
        screen.destroy();
        assertFalse(shadowOf(old.vibrator).isVibrating());
    }

    @Test
    public void shutdownMarksTheSessionOffAndRestoresTheRinger() {
        // The broadcast goes through the main looper, so idling delivers it before the checks.
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getCatcherStatus());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }
}
