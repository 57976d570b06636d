/*
 * Alarm screen that wakes the device, sounds the default alarm tone and vibrates as soon as it is
 * created. It offers a snooze length of 1 to 60 minutes. Snooze and Stop both silence the alarm
 * first. Snooze then asks GlobalVars to start the catcher again after the chosen delay with the
 * cached ringer mode. Stop halts the catcher and opens FragmentContainer as a fresh task. Pressing
 * Back twice within two seconds counts as Snooze. onDestroy stops the sound as well, so the alarm
 * is silenced however the screen closes.
 */
package com.galnevo.snoozit.pro;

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
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SnoozingActivity extends ActionBarActivity {

    public Uri Tone;
    public Ringtone ringtone;
    public NumberPicker snoozeTimePicker;
    public Vibrator vibrator;
    public Boolean doubleBackToExitPressedOnce = false;

    public Integer prvsRingerMode;
    public TextView TimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the screen appear over the lock screen, turn the display on and keep it
        // on while the alarm runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.activity_snoozing);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        Tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), Tone);
        ringtone.setStreamType(AudioManager.STREAM_ALARM);

        GlobalVars GlobalVarsHandler = (GlobalVars) getApplicationContext();
        prvsRingerMode = GlobalVarsHandler.getPrvsRingerMode();

        TimeText = (TextView) findViewById(R.id.TimeText);
        TimeText.setText(new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis())));

        // A cached vibrate mode means no sound and vibration only, the same rule the services
        // use.
        if (prvsRingerMode != AudioManager.RINGER_MODE_VIBRATE) {
            ringtone.play();
        }

        // One cycle lasts 450 + 100 + 450 + 7500 = 8500 ms, so a double buzz repeats about every
        // 8.5 seconds.
        long[] pattern = {0, 450, 100, 450, 7500}; // START, ON, OFF, ON, OFF...
        vibrator.vibrate(pattern, 0); // REPEATS

        snoozeTimePicker = (NumberPicker) findViewById(R.id.snoozeTimePicker);

        // The picker counts minutes. It allows 1 to 60 and starts at 5.
        snoozeTimePicker.setMinValue(1);
        snoozeTimePicker.setMaxValue(60);
        snoozeTimePicker.setValue(5);
    }

    @Override
    public void onBackPressed() {
        // The first press only arms the flag and shows a hint. The Handler clears it after 2000
        // ms, so only a second press inside that window snoozes.
        if (doubleBackToExitPressedOnce) {
            // Snooze ignores its View argument, so null is allowed here.
            Snooze(null);
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(getApplicationContext(), getString(R.string.snoozing_back_return), Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() { public void run() { doubleBackToExitPressedOnce=false; }}, 2000);
        }
    }

    public void Snooze (View v) {

        ringtone.stop();
        vibrator.cancel();

        GlobalVars GlobalVarsHandler = (GlobalVars) getApplicationContext();
        // The delay is in milliseconds, e.g. a picker value of 5 gives 5 * 60 * 1000 = 300000.
        GlobalVarsHandler.StartNotifyCatcher(
                snoozeTimePicker.getValue() * 60 * 1000,
                GlobalVarsHandler.getPrvsRingerMode(),
                false,
                false);
        finish();
    }

    public void Stop (View v) {

        ringtone.stop();
        vibrator.cancel();

        GlobalVars GlobalVarsHandler = (GlobalVars) getApplicationContext();
        GlobalVarsHandler.StopNotifyCatcher();

        Intent Result = new Intent (this, FragmentContainer.class);
        // Clearing the task makes the result screen the only activity in it.
        Result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Result.putExtra("Intent", "Result");
        startActivity(Result);

        finish();
    }

    /**
     * A screen rebuilt or closed without Snooze or Stop leaves no alarm sounding.
     */
    @Override
    protected void onDestroy() {
        ringtone.stop();
        vibrator.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_snoozing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // The settings item is consumed but does nothing.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
