/*
 * Drives the home page's MainFragment inside a launched FragmentContainer. Clicks on the state bar
 * start and stop a session, and the spinner picks its length. The tests then check the ringer
 * mode, the status stored on GlobalVars, the intent started for NotifyCatcherService and the alarm
 * set for the session's end. setUp puts the ringer on normal, so the mode saved at start is known.
 * select and pick idle the looper so listeners have run before anything is asserted. State bar
 * clicks come in pairs, so each test stops the sessions it starts.
 */
package com.galnevo.snoozit.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home page: session on/off, its length, clearing. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    FragmentContainer activity;
    MainFragment main;
    GlobalVars app;
    AudioManager audio;
    /**
     * A shadow is used so the tests can read what alarms the code has scheduled.
     */
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        activity = LaunchTest.launchReturning();
        main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        app = (GlobalVars) activity.getApplicationContext();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    @Test
    public void stateBarStartsAndStopsASession() {
        // The time is read before the start, so the expected trigger for position 1 is now + 5 ×
        // 60 × 1000 = now + 300000 ms, within a 1000 ms tolerance.
        long now = System.currentTimeMillis();
        main.myStateBar.performClick();
        // With no preset chosen the length is 0. The service is told optionsTime 0 and no alarm is
        // set.
        assertEquals(Integer.valueOf(0), main.optionsTime);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(app.getString(R.string.toast_session_started), ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(AudioManager.RINGER_MODE_NORMAL), app.getPrvsRingerMode());
        assertTrue(app.getCatcherStatus());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NotifyCatcherService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("Service Running", false));
        assertFalse(service.getBooleanExtra("Clear Notifications", true));
        assertEquals(0, service.getIntExtra("optionsTime", -1));
        assertNull(alarms.peekNextScheduledAlarm());
        main.myStateBar.performClick();

        // Position 1 is the 5-minute preset, as presetsGiveTheirMinutes shows.
        select(1);
        main.myStateBar.performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(now + 5 * 60 * 1000, alarm.triggerAtTime, 1000);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        assertOn(true);

        // The rebuilt page follows the stored status
        activity.result.setSelectionByIdentifier(3);
        // Switching to identifier 3 and back to 1 rebuilds MainFragment, which has to take its on
        // state from the stored status rather than from the old views.
        activity.result.setSelectionByIdentifier(1);
        shadowOf(Looper.getMainLooper()).idle();
        main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertOn(true);

        // Started services are cleared so that the next started intent read is the stop intent.
        shadowOf(app).clearStartedServices();
        main.myStateBar.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertFalse(app.getCatcherStatus());
        assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("Service Running", true));
        assertNull(alarms.peekNextScheduledAlarm());
        assertOn(false);

        // a second stop, with no session, leaves the ringer and the service alone
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // No session is running here, so StopNotifyCatcher must neither restore the saved ringer
        // mode nor start the service.
        app.StopNotifyCatcher();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * While a session is on, the length spinner and the clear checkbox are disabled and the
     * session text is shown. When it is off, all of this is reversed.
     */
    void assertOn(boolean on) {
        assertEquals(on, main.mySwitch.isChecked());
        assertEquals(app.getString(on ? R.string.session_on : R.string.session_off), main.stateShower.getText().toString());
        assertEquals(on ? View.VISIBLE : View.GONE, main.sessionTextView.getVisibility());
        assertEquals(!on, main.spinner.isEnabled());
        assertEquals(!on, main.clearNotificationCheck.isEnabled());
    }

    void select(int position) {
        main.spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void presetsGiveTheirMinutes() {
        // Index is the spinner position. The loop runs from 6 down to 0, so every call changes the
        // selection and the last call returns to position 0.
        int[] minutes = {0, 5, 10, 15, 30, 50, 60};
        for (int position = 6; position >= 0; position--) {
            select(position);
            assertEquals(Integer.valueOf(minutes[position]), main.optionsTime);
        }
    }

    /**
     * Position 7 opens the dialog tagged customTime. Minutes are first moved to 1 so that the last
     * minutes pick is a change even when the wanted value equals the picker's starting value.
     */
    CustomTimeDialog custom(int hours, int minutes) {
        select(7);
        CustomTimeDialog dialog = (CustomTimeDialog) activity.getFragmentManager().findFragmentByTag("customTime");
        pick(dialog.minutesPicker, 1);
        pick(dialog.hourPicker, hours);
        pick(dialog.minutesPicker, minutes);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Turns a picker as the user does: its listener hears of the new value. */
    static void pick(NumberPicker picker, int value) {
        // setValueInternal with true as its second argument is called so that the picker's
        // value-change listener runs, as it does when a user turns the picker.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, value),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    @Test
    public void customTimeIsAddedOrSelectsItsPreset() {
        // 2 hours 30 minutes gives 150 minutes. No preset has that value, so it is added at
        // position 8, and the service gets 150 × 60 × 1000 = 9000000 ms.
        CustomTimeDialog dialog = custom(2, 30);
        assertEquals("150 " + app.getString(R.string.timeDialog_time_minutes), dialog.customMinuteText.getText().toString());
        assertEquals(8, main.spinner.getSelectedItemPosition());
        assertEquals("150 minutes", main.spinner.getSelectedItem());
        assertEquals(Integer.valueOf(150), main.optionsTime);
        main.myStateBar.performClick();
        assertEquals(150 * 60 * 1000, shadowOf(app).getNextStartedService().getIntExtra("optionsTime", 0));
        main.myStateBar.performClick();
        // Leaving the added entry and coming back to it still gives the same length.
        select(3);
        select(8);
        shadowOf(app).clearStartedServices();
        main.myStateBar.performClick();
        assertEquals(150 * 60 * 1000, shadowOf(app).getNextStartedService().getIntExtra("optionsTime", 0));
        main.myStateBar.performClick();

        // 50 minutes equals the preset at position 5, so that preset is selected and no entry is
        // added.
        custom(0, 50);
        assertEquals(5, main.spinner.getSelectedItemPosition());
        assertEquals(Integer.valueOf(50), main.optionsTime);
    }

    @Test
    public void customTimeOfZeroOrCancelReturnsToNoEnd() {
        // A length of zero shows the indefinite text and returns the spinner to position 0.
        CustomTimeDialog dialog = custom(0, 0);
        assertEquals(app.getString(R.string.timeDialog_indefinitely), dialog.customMinuteText.getText().toString());
        assertEquals(0, main.spinner.getSelectedItemPosition());
        assertEquals(Integer.valueOf(0), main.optionsTime);

        select(7);
        ((CustomTimeDialog) activity.getFragmentManager().findFragmentByTag("customTime")).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.spinner.getSelectedItemPosition());
        assertEquals(Integer.valueOf(0), main.optionsTime);
    }

    @Test
    public void startingClearsTheCaughtListOnlyWhenTicked() {
        // Each round adds one entry. The first round leaves it in place, so the ticked round
        // starts with two entries and must end with none.
        for (boolean tick : new boolean[] {false, true}) {
            app.addNotification(new NotificationDetail());
            shadowOf(app).clearStartedServices();
            if (tick) {
                main.clearNotificationsLayout.performClick();
            }
            assertEquals(tick, main.clearNotificationCheck.isChecked());
            main.myStateBar.performClick();
            // The service is built from the intent the page started and its start command is run,
            // since any clearing only happens there.
            Robolectric.buildService(NotifyCatcherService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            assertEquals(tick ? 0 : 1, app.getNotifications().size());
            main.myStateBar.performClick();
        }
    }
}
