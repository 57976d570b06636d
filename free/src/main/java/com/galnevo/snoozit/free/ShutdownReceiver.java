package com.galnevo.snoozit.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * On receipt, marks the catcher as stopped and restores the ringer mode cached earlier.
 */
public class ShutdownReceiver extends BroadcastReceiver {

    public File STATUS;
    public File RINGERVOLUME;
    public Integer RingerMode;

    @Override
    public void onReceive(Context context, Intent intent) {

        STATUS = new File(context.getFilesDir(), "CATCHER_STATUS");
        RINGERVOLUME = new File(context.getFilesDir(), "RINGERVOLUME_CACHE");

        try {
            FileOutputStream fos = new FileOutputStream(STATUS);

            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // Java serialization of a Boolean; whatever reads CATCHER_STATUS must read a Boolean
            // back.
            oos.writeObject(false);
            oos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            FileInputStream fis = new FileInputStream(RINGERVOLUME);

            ObjectInputStream ois = new ObjectInputStream(fis);
            // The file must hold a serialized Integer. A missing file or another type ends in the
            // catch and leaves RingerMode null.
            RingerMode = (Integer) ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only restore the ringer mode when a cached value was read
        if (RingerMode != null) {
            AudioManager aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The value must be one of the AudioManager RINGER_MODE_* constants.
            aManager.setRingerMode(RingerMode);
        }
    }
}
