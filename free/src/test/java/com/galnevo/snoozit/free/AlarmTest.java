/*
 * Robolectric tests that start a five-minute session in setUp, fire its scheduled alarm by hand
 * and drive the SnoozingActivity that alarm opens. ring() is the shared step: it sends the next
 * alarm, opens the screen the alarm started and keeps its controller in the screen field, so a
 * test can recreate or destroy it. The remaining snooze budget is read back through the text that
 * left builds and through GlobalVars.getSnoozedMinutes.
 */
package com.galnevo.snoozit.free;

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
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The session's end alarm and shutdown, after a 5-minute session started. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    GlobalVars app = (GlobalVars) RuntimeEnvironment.getApplication();
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    ActivityController<SnoozingActivity> screen;

    @Before
    public void setUp() {
        // Tones and an alarm volume are in place before anything rings.
        LaunchTest.installTones(app);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        FragmentContainer activity = LaunchTest.launchReturning();
        ((MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).myStateBar.performClick();
        // Drops the service start from the state bar click, so the next started service read in a
        // test is the one the snooze starts.
        shadowOf(app).clearStartedServices();
    }

    SnoozingActivity ring() throws PendingIntent.CanceledException {
        // Fires the alarm's PendingIntent directly, and idling the main looper then delivers it
        // and runs whatever its receiver does.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(SnoozingActivity.class.getName(), alarm.getComponent().getClassName());
        // setup drives create, start and resume with the alarm intent, as a real alarm would.
        screen = Robolectric.buildActivity(SnoozingActivity.class, alarm).setup();
        return screen.get();
    }

    /**
     * Builds the budget line the screen shows, for example left(50) is 50 followed by the three
     * strings, separated by spaces.
     */
    String left(int minutes) {
        return minutes + " " + app.getString(R.string.snoozing_snooze) + " " + app.getString(R.string.timeDialog_time_minutes)
                + " " + app.getString(R.string.snoozing_minutes_left);
    }

    @Test
    public void alarmScreenSnoozesFromTheBudget() throws Exception {
        SnoozingActivity screen = ring();
        TextView budget = (TextView) screen.findViewById(R.id.snoozingMinutes);
        // 50 minutes are left at the first ring. Picking 51 goes over that, so the screen swaps in
        // the buy text and disables Snooze, and picking 15 enables it again.
        assertEquals(left(50), budget.getText().toString());
        assertTrue(screen.ringtone.isPlaying());
        assertTrue(shadowOf(screen.vibrator).isVibrating());
        SessionTest.pick(screen.snoozeTimePicker, 51);
        assertEquals(app.getString(R.string.snoozing_buy_app), budget.getText().toString());
        assertFalse(screen.Snooze.isEnabled());
        SessionTest.pick(screen.snoozeTimePicker, 15);
        assertTrue(screen.Snooze.isEnabled());

        long now = System.currentTimeMillis();
        screen.Snooze.performClick();
        assertFalse(screen.ringtone.isPlaying());
        assertFalse(shadowOf(screen.vibrator).isVibrating());
        assertTrue(screen.isFinishing());
        // Snoozing 15 minutes takes the budget from 50 to 35 and passes 15 * 60 * 1000 = 900000 ms
        // to the service. It also schedules the next alarm 900000 ms from now, within a second.
        assertEquals(Integer.valueOf(35), app.getSnoozedMinutes());
        assertEquals(15 * 60 * 1000, shadowOf(app).getNextStartedService().getIntExtra("optionsTime", 0));
        assertEquals(now + 15 * 60 * 1000, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
        // ring() puts the next alarm's screen in the screen field, and that screen shows the
        // reduced budget.
        assertEquals(left(35), ((TextView) ring().findViewById(R.id.snoozingMinutes)).getText().toString());
    }

    @Test
    public void stopEndsTheSessionAndOpensTheCaughtList() throws Exception {
        SnoozingActivity screen = ring();
        LaunchTest.withText(screen, R.string.snoozing_stop_button).performClick();
        assertFalse(app.getCatcherStatus());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals("Result", shadowOf(screen).getNextStartedActivity().getStringExtra("Intent"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backTwiceSnoozes() throws Exception {
        SnoozingActivity screen = ring();
        // The first back press only warns with a toast. The second one snoozes, and the drop from
        // 50 to 45 shows that it took 5 minutes.
        screen.onBackPressed();
        assertEquals(app.getString(R.string.snoozing_back_return), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Integer.valueOf(45), app.getSnoozedMinutes());
    }

    @Test
    public void aRebuiltAlarmScreenSilencesTheOldOne() throws Exception {
        SnoozingActivity old = ring();
        // Recreating the controller's activity must stop the old instance's ringtone while the new
        // one rings. The vibration stops only when the new screen is destroyed.
        screen.recreate();
        assertFalse(old.ringtone.isPlaying());
        assertTrue(screen.get().ringtone.isPlaying());
        screen.destroy();
        assertFalse(shadowOf(old.vibrator).isVibrating());
    }

    @Test
    public void shutdownMarksTheSessionOffAndRestoresTheRinger() {
        // Idling lets the shutdown receiver run before the checks.
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getCatcherStatus());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }
}
