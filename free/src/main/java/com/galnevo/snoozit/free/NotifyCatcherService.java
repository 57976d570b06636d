/*
 * Intercepts status-bar notifications while a session is active. onStartCommand reads the intent
 * extras and calls startRunning or stopRunning, which bracket the foreground notification and the
 * call-state listener. In between, onNotificationPosted sorts each post by package: unchecked apps
 * get a short ring and vibration, apps in neither the unchecked nor the dial set are copied into
 * GlobalVars and cancelled, and dial apps are left alone. serviceRunning gates all of it, and
 * firstRing with the handler limits the ring to once a second.
 */
package com.galnevo.snoozit.free;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class NotifyCatcherService extends NotificationListenerService {

    /**
     * Key of the notification being cancelled; left empty below API 21, where cancelling goes by
     * package, tag and id instead.
     */
    String NotificationKey;
    Notification notification;
    MyPhoneStateListener phoneListener;
    Ringtone ringtone;
    Vibrator vibrator;
    /**
     * Cleared by ringAndVibrate and set again one second later on the handler, so a burst of posts
     * rings only once.
     */
    Boolean firstRing = true;
    GlobalVars GlobalVarsHandler;
    ArrayList<NotificationDetail> notificationList;
    /**
     * Stays null until an intent arrives, and onNotificationPosted treats null like false, so
     * nothing is caught or rung before a start intent sets it true.
     */
    Boolean serviceRunning;
    android.os.Handler handler;
    Integer optionsTime;
    TelephonyManager telephonyManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate on the main thread, so the delayed firstRing reset in ringAndVibrate
        // also runs there.
        handler = new android.os.Handler();
        notificationList = new ArrayList<NotificationDetail>();
        GlobalVarsHandler  = (GlobalVars) getApplicationContext();
        // One listener per service, so stopRunning unregisters the one startRunning registered.
        phoneListener = new MyPhoneStateListener();
        phoneListener.passContext(getApplicationContext());
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Missing extras mean running, no clearing and no end time; startRunning reads
            // optionsTime as milliseconds.
            serviceRunning = intent.getBooleanExtra("Service Running", true);
            Boolean clearNotifications = intent.getBooleanExtra("Clear Notifications", false);
            optionsTime = intent.getIntExtra("optionsTime", 0);
            if (serviceRunning) {
                startRunning(clearNotifications, optionsTime);
            }
            if (!serviceRunning) {
                stopRunning();
            }
        }
        // START_STICKY lets the system recreate the service with a null intent.
        return START_STICKY;
    }

    /**
     * Puts the service in the foreground as notification id 1, passes the clear flag to
     * GlobalVars, then listens for call-state changes. optionsTime is a millisecond offset from
     * now: at 14:20, 3600000 makes the text end with 15:20, while 0 leaves out the end-time line.
     */
    public void startRunning(Boolean clearNotifications, Integer optionsTime) {
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String endTimeString = sdf.format(new java.util.Date(System.currentTimeMillis() + optionsTime));

        if (optionsTime != 0) {
            startForeground(1, createNotification(getString(R.string.notification_title), getString(R.string.notification_text) + "\n" + getString(R.string.notification_text_extended) + " " + endTimeString, 0xbcd4));
        } else {
            startForeground(1, createNotification(getString(R.string.notification_title), getString(R.string.notification_text), 0xbcd4));
        }
        GlobalVarsHandler.clearNotifications(clearNotifications);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Undoes startRunning by removing the foreground notification, emptying the service's own
     * list, asking the system to stop the service and unregistering the call-state listener.
     * serviceRunning is already false here, so posts arriving before the service is destroyed are
     * ignored.
     */
    public void stopRunning() {
        stopForeground(true);
        // Clear the caught notifications
        notificationList.clear();
        stopSelf();

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    @SuppressLint("NewApi")
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        //Only proceed if the notification is not from Snoozit and service is running
        if (!sbn.getPackageName().equals(getApplication().getPackageName()) && Boolean.TRUE.equals(serviceRunning)) {

            //If package is of unchecked type and not a dial app, ring and vibrate
            if(GlobalVarsHandler.getUncheckedApps().contains(sbn.getPackageName()) & firstRing & !GlobalVarsHandler.getDialApps().contains(sbn.getPackageName())) {
                // Reached only for unchecked, non-dial packages while firstRing is true. An
                // unchecked package posting during the one-second wait fails this test and the
                // next one, so it is neither rung nor caught.
                System.out.println(sbn.getPackageName() + " is posted in UNCHECKED, ringing and vibrating...");
                ringAndVibrate();
            }
            //Catch notification if package is of checked type and not a dial app
            else if(!GlobalVarsHandler.getUncheckedApps().contains(sbn.getPackageName()) & !GlobalVarsHandler.getDialApps().contains(sbn.getPackageName())) {
                // Dial apps match neither branch and stay in the status bar untouched.
                System.out.println(sbn.getPackageName() + " is posted in CHECKED, catching notification...");

                // This local shadows the notification field, which keeps the foreground
                // notification built by createNotification.
                NotificationDetail notification = new NotificationDetail();
                Bundle extras = sbn.getNotification().extras;
                CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
                if (text != null) {
                    notification.text = text.toString();
                }
                // BigText is set only when the poster supplied expanded text, and ResultFragment
                // uses its presence to choose how a WhatsApp entry is shown.
                if (extras.getCharSequence(Notification.EXTRA_BIG_TEXT) != null) {
                    notification.BigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
                }
                notification.name = sbn.getPackageName();
                notification.time = sbn.getPostTime();
                // tickerText may be null; ResultFragment checks for that when reshaping WhatsApp
                // entries. Stored as a String, since a styled ticker cannot be serialized.
                notification.ticker = sbn.getNotification().tickerText == null ? null : sbn.getNotification().tickerText.toString();

                // The copy is stored first; RemoveNotification then takes the original off the
                // status bar.
                GlobalVarsHandler.addNotification(notification);
                if (Build.VERSION.SDK_INT >= 21) {
                    NotificationKey = sbn.getKey();
                } else {
                    NotificationKey = "";
                }

                RemoveNotification(NotificationKey, sbn.getPackageName(), sbn.getTag(), sbn.getId()); //call Remove method
            }
        }
    }

    // Ring and vibrate with correct settings
    public void ringAndVibrate() {
        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        Uri Tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), Tone);
        firstRing = false; // Prevent double ring
        //Set vibrator pattern
        long[] pattern = {0, 450, 150, 450};
        // The pattern alternates waits and pulses in milliseconds: no delay, 450 on, 150 off, 450
        // on. A repeat index of -1 plays it once.
        vibrator.vibrate(pattern, -1);
        // Ring unless the previous ringer mode was vibrate
        if (GlobalVarsHandler.getPrvsRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
            try {
                // On the alarm stream, the sound follows the alarm volume rather than the ringer
                // or notification volume; a playback exception is only printed, and the vibration
                // has already started.
                ringtone.setStreamType(AudioManager.STREAM_ALARM);
                ringtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Schedule (delayed) runnable to allow new ring and vibrate in 1 second
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread one second after the ring; until then, further unchecked
                // posts are skipped.
                firstRing = true;
            }
        }, 1000);
    }

    /**
     * Chooses the cancel call by API level, the key form from 21 on and otherwise package, tag and
     * id, matching how NotificationKey was filled.
     */
    @TargetApi(21)
    public void RemoveNotification(String Key, String Package, String Tag, Integer ID) {
        if (Build.VERSION.SDK_INT >=  21) {
            cancelNotification(Key);
        } else {
            cancelNotification(Package, Tag, ID);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the ongoing foreground notification and also keeps it in the notification field. The
     * three PendingIntents open FragmentContainer with different actions and an "Intent" extra
     * naming the screen: the body opens the main screen, one button app selection and the other
     * the results screen. They share request code 0, but their actions differ, so they stay
     * separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
     */
    public Notification createNotification(String Title, String Text, Integer Color) {
        Intent Main = new Intent(this, FragmentContainer.class);
        Main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Main.setAction("com.galnevo.snoozit.free.MainFragment");
        Main.putExtra("Intent", "Main");
        PendingIntent MainPendingIntent = PendingIntent.getActivity(this, 0, Main, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent Result = new Intent(this, FragmentContainer.class);
        Result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Result.setAction("com.galnevo.snoozit.free.ResultFragment");
        Result.putExtra("Intent", "Result");

        PendingIntent ResultPendingIntent = PendingIntent.getActivity(this, 0, Result, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent ChooseApps = new Intent(this, FragmentContainer.class);
        ChooseApps.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ChooseApps.setAction("com.galnevo.snoozit.free.ChooseAppFragment");
        ChooseApps.putExtra("Intent", "CheckApp");

        PendingIntent ChooseAppPendingIntent = PendingIntent.getActivity(this, 0, ChooseApps, PendingIntent.FLAG_UPDATE_CURRENT);

        // The two builds differ only in setColor, which is applied from API 21 on.
        if (Build.VERSION.SDK_INT >= 21) {
            notification =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(Title)
                            .setContentText(Text)
                            .setSmallIcon(R.drawable.ic_snoozit_bell_white)
                            .setColor(Color)
                            .setContentIntent(MainPendingIntent)
                            .addAction(R.drawable.ic_list_white, getString(R.string.notification_check_apps_button), ChooseAppPendingIntent)
                            .addAction(R.drawable.abc_ic_clear_mtrl_alpha, getString(R.string.notification_stop_button), ResultPendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(Text))
                            .build();
        } else {
            notification =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(Title)
                            .setContentText(Text)
                            .setSmallIcon(R.drawable.ic_snoozit_bell_white)
                            .setContentIntent(MainPendingIntent)
                            .addAction(R.drawable.ic_list_white, getString(R.string.notification_check_apps_button), ChooseAppPendingIntent)
                            .addAction(R.drawable.abc_ic_clear_mtrl_alpha, getString(R.string.notification_stop_button), ResultPendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(Text))
                            .build();
        }
        // Assigning flags replaces any flags set by the builder; NO_CLEAR and ONGOING keep the
        // user from swiping or clearing it away.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        return notification;
    }
}
