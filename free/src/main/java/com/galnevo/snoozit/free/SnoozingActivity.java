/*
 * Shows the ringing-alarm screen, even over the lock screen. It plays the default alarm tone,
 * unless the stored ringer mode was vibrate, and vibrates until the user picks an action. The
 * snooze-minute allowance read from GlobalVars sets the label and decides whether Snooze is
 * enabled, both at start and on every picker change. Snooze charges the picked minutes to that
 * allowance and restarts the notify catcher for that long. Stop ends the catcher, resets the
 * allowance and reopens FragmentContainer in a fresh task. Snooze, Stop and onDestroy all silence
 * the tone and vibrator.
 */
package com.galnevo.snoozit.free;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

public class SnoozingActivity extends ActionBarActivity {

    GlobalVars GlobalVarsHandler;
    /**
     * Ringer mode read from GlobalVars at creation; here it only decides whether the tone plays.
     */
    Integer prvsRingerMode;
    Button Snooze;
    TextView TimeText;
    Uri Tone;
    Ringtone ringtone;
    Vibrator vibrator;
    NumberPicker snoozeTimePicker;
    /**
     * Snooze minutes still allowed, read once in onCreate and compared against every picker
     * change.
     */
    Integer snoozeCount;

    /**
     * Set by the first back press and cleared 2000 ms later; a second press inside that window
     * snoozes.
     */
    public Boolean doubleBackToExitPressedOnce = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the alarm screen appear over the keyguard, wake the display and keep it
        // lit while ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_snoozing);

        GlobalVarsHandler = (GlobalVars) getApplicationContext();

        // Set buttons
        Snooze = (Button) findViewById(R.id.snoozeAlarm);
        TextView snoozingMinutes = (TextView) findViewById(R.id.snoozingMinutes);
        snoozeCount = GlobalVarsHandler.getSnoozedMinutes();
        // A zero or negative allowance disables the Snooze button and shows the buy-app text
        // instead of a count.
        if (snoozeCount <= 0) {
            snoozingMinutes.setText(getString(R.string.snoozing_buy_app));
            Snooze.setEnabled(false);
        } else if (snoozeCount == 1) {
            snoozingMinutes.setText(snoozeCount.toString() + " "
                    + getString(R.string.snoozing_snooze) + " "
                    + getString(R.string.timeDialog_time_minute) + " "
                    + getString(R.string.snoozing_minutes_left));
        } else {
            snoozingMinutes.setText(snoozeCount.toString() + " "
                    + getString(R.string.snoozing_snooze) + " "
                    + getString(R.string.timeDialog_time_minutes) + " "
                    + getString(R.string.snoozing_minutes_left));
        }

        // Starts vibrating and playing the alarm tone
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // Routing the ringtone to the alarm stream makes its loudness follow the alarm volume
        // rather than the ringer volume.
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), Tone);
        ringtone.setStreamType(AudioManager.STREAM_ALARM);

        prvsRingerMode = GlobalVarsHandler.getPrvsRingerMode();
        // A stored vibrate mode skips the tone and leaves only vibration.
        if (prvsRingerMode != AudioManager.RINGER_MODE_VIBRATE) {
            ringtone.play();
        }
        // The pattern alternates off and on times in ms: wait 0, buzz 450, pause 100, buzz 450,
        // rest 7500. Repeat index 0 loops it until cancel().
        vibrator.vibrate(new long[] { 0, 450, 100, 450, 7500 }, 0);

        // Set NumberPicker
        snoozeTimePicker = (NumberPicker) findViewById(R.id.snoozeTimePicker);
        // The picker offers 1 to 60 minutes, starting at 5.
        snoozeTimePicker.setMinValue(1);
        snoozeTimePicker.setMaxValue(60);
        snoozeTimePicker.setValue(5);
        snoozeTimePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                TextView snoozingMinutes = (TextView) findViewById(R.id.snoozingMinutes);

                // The button is enabled only while the picked minutes fit the allowance. With 3
                // left, picking 4 gives 3 - 4 = -1 and disables it; picking 3 gives 0 and enables
                // it.
                if (snoozeCount - newVal < 0) {
                    snoozingMinutes.setText(getString(R.string.snoozing_buy_app));
                    Snooze.setEnabled(false);
                } else if (snoozeCount == 1) {
                    snoozingMinutes.setText(snoozeCount.toString() + " "
                            + getString(R.string.snoozing_snooze) + " "
                            + getString(R.string.timeDialog_time_minute) + " "
                            + getString(R.string.snoozing_minutes_left));
                    Snooze.setEnabled(true);
                } else {
                    snoozingMinutes.setText(snoozeCount.toString() + " "
                            + getString(R.string.snoozing_snooze) + " "
                            + getString(R.string.timeDialog_time_minutes) + " "
                            + getString(R.string.snoozing_minutes_left));
                    Snooze.setEnabled(true);
                }
            }
        });
    }

    @Override public void onBackPressed() {
        // A second press inside the window snoozes with the current picker value before the
        // default back handling runs.
        if (doubleBackToExitPressedOnce) {
            Snooze(null);
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(getApplicationContext(), getString(R.string.snoozing_back_return), Toast.LENGTH_SHORT).show();

            // A Handler made here posts to this thread's looper, so the reset runs on the same
            // thread that handles the back presses.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    public void Snooze(View v) {
        ringtone.stop();
        vibrator.cancel();
        // The allowance is charged first, then the catcher restarts for the same span in ms: 5
        // minutes gives 5 * 60 * 1000 = 300000.
        GlobalVarsHandler.removeSnoozedMinutes(snoozeTimePicker.getValue());
        GlobalVarsHandler.StartNotifyCatcher(snoozeTimePicker.getValue() * 60 * 1000, GlobalVarsHandler.getPrvsRingerMode(), false, false);

        this.finish();
    }

    public void Stop(View v) {
        ringtone.stop();
        vibrator.cancel();
        // Stop ends the session through GlobalVars: the catcher is stopped and the snooze
        // allowance is reset.
        GlobalVarsHandler.StopNotifyCatcher();
        GlobalVarsHandler.resetSnoozedMinutes();

        Intent Result = new Intent(this, FragmentContainer.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so back from the container
        // cannot return to this alarm screen.
        Result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Result.putExtra("Intent", "Result");
        startActivity(Result);
        this.finish();
    }

    @Override protected void onDestroy() {
        // A screen rebuilt or closed without Snooze or Stop leaves no alarm sounding
        ringtone.stop();
        vibrator.cancel();
        super.onDestroy();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_snoozing, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
