/*
 * Catches other apps' notifications while a quiet mode is on, acting as a notification listener
 * that runs as a foreground service. onStartCommand reads intent extras and either starts (ongoing
 * notification, call-state listening, a clear request to GlobalVars) or stops. While running, each
 * posted notification is sorted by its package against GlobalVars' unchecked and dial lists.
 * Unchecked apps ring and vibrate, gated by firstRing for one second, and dial-list apps are
 * ignored. Apps in neither list have their text copied into GlobalVars and are then removed from
 * the status bar.
 */
package com.galnevo.snoozit.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotifyCatcherService extends NotificationListenerService {

    public Integer NotificationID;
    public String NotificationPackage;
    public String NotificationTag;
    public String NotificationKey;
    /**
     * Null until the first start command arrives; onNotificationPosted uses Boolean.TRUE.equals,
     * so null counts as not running.
     */
    public Boolean serviceRunning;
    public Integer optionsTime;
    /**
     * Gate for ringing: ringAndVibrate sets it false and a delayed handler task sets it back to
     * true 1000 ms later.
     */
    public Boolean firstRing = true;
    public Ringtone ringtone;
    public Notification notification;
    public Vibrator vibrator;
    public ArrayList<NotificationDetail> notificationList;
    public Handler handler;
    public MyPhoneStateListener phoneListener;
    public TelephonyManager telephonyManager;

    public GlobalVars GlobalVarsHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, so the Handler binds to the main thread's looper and the firstRing
        // reset runs there.
        handler = new Handler();

        notificationList = new ArrayList<NotificationDetail>();

        // The cast only works if the manifest declares GlobalVars as the application class;
        // otherwise it throws ClassCastException.
        GlobalVarsHandler = (GlobalVars) getApplicationContext();
        // One listener per service, so stopRunning unregisters the one startRunning registered.
        phoneListener = new MyPhoneStateListener();
        phoneListener.passContext(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent comes when the system restarts the sticky service; then nothing is started
        // or stopped and the fields keep their values.
        if (intent != null) {
            // Defaults to true, so a start intent without this extra starts running.
            serviceRunning      = intent.getBooleanExtra("Service Running", true);
            Boolean clearNotifications  = intent.getBooleanExtra("Clear Notifications", false);
            // Milliseconds, as it is added to currentTimeMillis; 0 means no end time is shown in
            // the notification text.
            optionsTime          = intent.getIntExtra("optionsTime", 0);

            if (serviceRunning) {
                startRunning(clearNotifications, optionsTime);
            }
            if (!serviceRunning) {
                stopRunning();
            }
        }
        return START_STICKY;
    }

    public void startRunning(Boolean clearNotifications, Integer optionsTime) {

        String notificationText;
        // Built in the default time zone; for example, at 14:00 with optionsTime 1800000 (30
        // minutes) this gives "14:30". It is computed even when optionsTime is 0 and unused.
        String endTimeString = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + optionsTime));

        if (optionsTime != 0) {
            notificationText = getString(R.string.notification_text)+"\n"+
                    getString(R.string.notification_text_extended)+" "+
                    endTimeString;
        } else {
            notificationText = getString(R.string.notification_text);
        }

        // The color argument is applied only in the API 21 and later branch of createNotification.
        startForeground(1, createNotification(
                getString(R.string.notification_title),
                notificationText, 48340));

        GlobalVarsHandler.clearNotifications(clearNotifications);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopRunning() {
        // Passing true removes the ongoing notification. stopSelf only requests the stop, so the
        // lines after it still run and unregister the call listener.
        stopForeground(true);
        notificationList.clear();
        stopSelf();

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onNotificationPosted (StatusBarNotification sbn) {

        System.out.println((sbn.getNotification().extras));

        // Skips this app's own notifications, such as the foreground one, so the service never
        // catches or removes its own status.
        if (!(sbn.getPackageName().equals(getApplication().getPackageName())) && Boolean.TRUE.equals(serviceRunning)) {

            // The non-short-circuit & evaluates every contains() call. While firstRing is false
            // (within a second of the last ring), an unchecked app does not ring again. Packages
            // in the dial list are never handled here.
            if (GlobalVarsHandler.getUncheckedApps().contains(sbn.getPackageName())
                    & firstRing
                    & !(GlobalVarsHandler.getDialApps().contains(sbn.getPackageName()))) {

                System.out.println(sbn.getPackageName()+" is posted in UNCHECKED, ringing and vibrating...");

                ringAndVibrate();

            } else if (!(GlobalVarsHandler.getUncheckedApps().contains(sbn.getPackageName()))
                    & !(GlobalVarsHandler.getDialApps().contains(sbn.getPackageName()))) {

                System.out.println(sbn.getPackageName()+" is posted in CHECKED, catching notification...");

                Bundle extras = sbn.getNotification().extras;

                NotificationDetail notification = new NotificationDetail();
                notification.name = sbn.getPackageName();
                // If the notification has no main text, text keeps whatever default
                // NotificationDetail gives it.
                CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
                if (text != null) {
                    notification.text = text.toString();
                }
                // Post time in epoch milliseconds, as reported by the system.
                notification.time = sbn.getPostTime();
                // Stored as a String, since a styled ticker cannot be serialized
                notification.ticker = sbn.getNotification().tickerText == null ? null : sbn.getNotification().tickerText.toString();

                if (extras.getCharSequence(Notification.EXTRA_BIG_TEXT) != null) {
                    notification.BigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
                }

                // The content is stored before the cancel below, so the removed notification's
                // text is not lost.
                GlobalVarsHandler.addNotification(notification);

                // The int id is widened to long here and narrowed back with intValue in
                // RemoveNotification.
                RemoveNotification(sbn.getKey(), sbn.getPackageName(), sbn.getTag(), (long) sbn.getId());
            }
        }
    }

    public void ringAndVibrate() {
        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        Uri Tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A new Ringtone is fetched on every call and replaces the previous one in the field.
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), Tone);

        firstRing = false;
        // One run lasts about 1050 ms (0 + 450 + 150 + 450), close to the 1000 ms firstRing gate.
        long[] pattern = {0, 450, 150, 450}; // START, ON, OFF, ON
        vibrator.vibrate(pattern, -1); // DON'T REPEAT

        // A cached vibrate mode skips the sound but still vibrates. The tone is played on the
        // alarm stream rather than the notification stream.
        if (GlobalVarsHandler.getPrvsRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {

            try {
                // Any exception from setting the stream or playing is printed and swallowed, so
                // the vibration and the firstRing reset still go ahead.
                ringtone.setStreamType(AudioManager.STREAM_ALARM);
                ringtone.play();
            }
            catch (Exception e) { e.printStackTrace(); }
        }

        handler.postDelayed(new Runnable() {
            public void run() {
                firstRing = true;
            }
        }, 1000);
    }

    public void RemoveNotification(String Key, String Package, String Tag, Long ID) {
        // Key-based cancel exists from API 21; older versions cancel by package, tag and id.
        if (Build.VERSION.SDK_INT >= 21) {
            cancelNotification(Key);
        }
        else {
            cancelNotification(Package, Tag, ID.intValue());
        }
    }
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public Notification createNotification(String Title, String Text, Integer Color) {

        // All three PendingIntents use request code 0 but different actions, so the system keeps
        // them apart instead of merging them. FLAG_UPDATE_CURRENT replaces the extras of a
        // matching existing one.
        Intent Main = new Intent(this, FragmentContainer.class);
        Main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Main.setAction("com.galnevo.snoozit.pro.MainFragment");
        Main.putExtra("Intent", "Main");
        PendingIntent MainPendingIntent = PendingIntent.getActivity(this, 0, Main,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent Result = new Intent(this, FragmentContainer.class);
        Result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Result.setAction("com.galnevo.snoozit.pro.ResultFragment");
        Result.putExtra("Intent", "Result");
        PendingIntent ResultPendingIntent = PendingIntent.getActivity(this, 0, Result,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent ChooseApps = new Intent(this, FragmentContainer.class);
        ChooseApps.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ChooseApps.setAction("com.galnevo.snoozit.pro.ChooseAppFragment");
        ChooseApps.putExtra("Intent", "CheckApp");
        PendingIntent ChooseAppPendingIntent = PendingIntent.getActivity(this, 0, ChooseApps,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The two branches differ only in setColor, which this code applies only on API 21 and
        // later.
        if (Build.VERSION.SDK_INT >= 21) {

            notification = new NotificationCompat.Builder(this)
                    .setContentTitle(Title)
                    .setContentText(Text)
                    .setSmallIcon(R.drawable.ic_snoozit_bell_white)
                    .setColor(Color)
                    .setContentIntent(MainPendingIntent)
                    .addAction(R.drawable.ic_list_white, getString(R.string.notification_check_apps_button),
                               ChooseAppPendingIntent)
                    .addAction(R.drawable.abc_ic_clear_mtrl_alpha, getString(R.string.notification_stop_button),
                               ResultPendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Text))
                    .build();
            // Assigning flags replaces any flags the builder set, leaving the notification ongoing
            // and not clearable by the user.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        } else {

            notification = new NotificationCompat.Builder(this)
                    .setContentTitle(Title)
                    .setContentText(Text)
                    .setSmallIcon(R.drawable.ic_snoozit_bell_white)
                    .setContentIntent(MainPendingIntent)
                    .addAction(R.drawable.ic_list_white, getString(R.string.notification_check_apps_button),
                               ChooseAppPendingIntent)
                    .addAction(R.drawable.abc_ic_clear_mtrl_alpha, getString(R.string.notification_stop_button),
                               ResultPendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Text))
                    .build();
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }

        // Also stored in the notification field, so the last built notification stays reachable
        // from the service.
        return notification;
    }

    /**
     * Cancels only this app's own notifications by id through NotificationManager, unlike
     * RemoveNotification, which cancels other apps' notifications through the listener. A null id
     * fails on unboxing.
     */
    public void removeNotification(Integer NotificationID) {

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager myNotifyMgr = (NotificationManager) getSystemService(ns);
        myNotifyMgr.cancel(NotificationID);
    }
}
