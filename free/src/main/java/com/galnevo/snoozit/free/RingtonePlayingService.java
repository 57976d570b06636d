/*
 * Plays the default ringtone on the alarm stream and vibrates in a loop from a start command until
 * the service is destroyed. Playback is skipped when GlobalVars records vibrate as the previous
 * ringer mode.
 */
package com.galnevo.snoozit.free;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;

public class RingtonePlayingService extends Service {

    public Ringtone ringtone;
    public Vibrator vibrator;
    public long[] pattern;

    @Override
    public void onCreate() {
        Uri Tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), Tone);

        ringtone.setStreamType(AudioManager.STREAM_ALARM);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // With repeat index 0 below, this loops as one second on, one second off, for as long as
        // the service runs.
        pattern = new long[] {0,1000,1000,1000,1000};
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        GlobalVars GlobalVarsHandler = (GlobalVars) getApplicationContext();

        if (GlobalVarsHandler.getPrvsRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
            ringtone.play();
        }

        vibrator.vibrate(pattern,0);
        // The system does not restart the service if it is killed; onDestroy stops both the sound
        // and the vibration.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ringtone.stop();
        vibrator.cancel();
    }
}
