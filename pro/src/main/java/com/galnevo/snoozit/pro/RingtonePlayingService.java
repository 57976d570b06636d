/*
 * Sounds the default ringtone on the alarm stream and vibrates in a repeating pattern from each
 * start command until the service is destroyed. It cannot be bound, since onBind returns null.
 */
package com.galnevo.snoozit.pro;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;

public class RingtonePlayingService extends Service{

    public Vibrator vibrator;
    public long[] pattern;
    public Ringtone ringtone;

    @Override
    public void onCreate() {

        Uri Tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), Tone);

        // The tone plays through the alarm stream and follows its volume.
        ringtone.setStreamType(AudioManager.STREAM_ALARM);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Wait 0 ms, then on 1000, off 1000, on 1000, off 1000.
        pattern = new long[]{0, 1000, 1000, 1000, 1000};
    }

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

        GlobalVars GlobalVarsHandler = (GlobalVars) getApplicationContext();

        // A cached vibrate mode means vibration only. START_NOT_STICKY keeps the system from
        // restarting the service after it is killed.
        if (GlobalVarsHandler.getPrvsRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
            ringtone.play();
        }
        // Repeat index 0 loops the whole pattern until onDestroy cancels it.
        vibrator.vibrate(pattern, 0);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ringtone.stop();
        vibrator.cancel();
    }
}
