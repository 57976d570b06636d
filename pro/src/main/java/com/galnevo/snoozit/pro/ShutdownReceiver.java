/*
 * When its broadcast arrives, writes a serialized false to the CATCHER_STATUS file in app storage.
 * It then restores the ringer mode that was saved as a serialized Integer in RINGERVOLUME_CACHE.
 * Each step has its own try block, so a failed status write does not stop the ringer restore.
 */
package com.galnevo.snoozit.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ShutdownReceiver extends BroadcastReceiver {

    public File STATUS;
    public File RINGERVOLUME;
    public Integer RingerMode;

    @Override
    public void onReceive(Context context, Intent intent) {

        STATUS      = new File(context.getFilesDir(), "CATCHER_STATUS");
        RINGERVOLUME= new File(context.getFilesDir(), "RINGERVOLUME_CACHE");

        try {
            // The stream overwrites any earlier status. The boolean is autoboxed and stored as a
            // serialized Boolean.
            FileOutputStream fos = new FileOutputStream(STATUS);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(false);
            oos.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A missing or unreadable cache leaves RingerMode null. The cached value is passed to
        // AudioManager.setRingerMode.
        try {
            FileInputStream fis = new FileInputStream(RINGERVOLUME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The cache must hold a serialized Integer. Anything else throws ClassCastException,
            // which the catch below prints, and the ringer mode is left unchanged.
            RingerMode = (Integer) ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AudioManager aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Nothing to restore if no ringer mode was cached
        if (RingerMode != null) {
            aManager.setRingerMode(RingerMode);
        }
    }
}
