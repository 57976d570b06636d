/*
 * Robolectric tests of NotifyCatcherService and of call handling during a session. setUp installs
 * three fake apps, stores which ones are unticked, launches as a returning user and starts a
 * session with the state bar. It then builds the catcher service from the very intent that click
 * started, so the service has had its start command. post hands the service one notification as
 * the system would, and the tests read the outcome from GlobalVars, the shadow's active
 * notifications, the vibrator and the service's ringtone.
 */
package com.galnevo.snoozit.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.SpannableString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** While a session runs: catching, the ongoing notification, calls. */
@RunWith(RobolectricTestRunner.class)
public class CatcherTest {
    /**
     * These are fake package names: CHAT stays ticked, while LOUD and DIALER are unticked in
     * setUp.
     */
    static final String CHAT = "com.example.chat", LOUD = "com.example.loud", DIALER = "com.example.dialer";
    GlobalVars app;
    FragmentContainer activity;
    MainFragment main;
    NotifyCatcherService service;
    Vibrator vibrator;

    /** Installs a ticked chat app, an unticked app and an unticked dialer, then starts a session. */
    @Before
    public void setUp() {
        app = (GlobalVars) RuntimeEnvironment.getApplication();
        LaunchTest.installTones(app);
        LaunchTest.install(CHAT, "Chat", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        LaunchTest.install(LOUD, "Loud", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        LaunchTest.install(DIALER, "Dialer", Intent.ACTION_DIAL, Intent.CATEGORY_DEFAULT);
        app.makeCaches();
        // CHAT is absent from this list, so it counts as ticked.
        app.setUncheckedApps(new ArrayList<CharSequence>(Arrays.asList(LOUD, DIALER)));
        activity = LaunchTest.launchReturning();
        main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        main.myStateBar.performClick();
        // The state bar click only queues a service start. Building the service with that intent
        // and calling startCommand is what runs it here.
        service = Robolectric.buildService(NotifyCatcherService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * The notification is added to the shadow's active list before onNotificationPosted, so a
     * cancel from the service has something to remove and getActiveNotifications counts what is
     * left. The post time 1234 is what the caught entry's time must carry.
     */
    StatusBarNotification post(NotifyCatcherService listener, String pkg) {
        Notification notification = new Notification();
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, "text");
        notification.extras.putCharSequence(Notification.EXTRA_BIG_TEXT, "big text");
        notification.tickerText = new SpannableString("ticker"); // a styled ticker, as it arrives
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, 7, "tag", 0, 0, notification,
                Process.myUserHandle(), null, 1234L);
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        return sbn;
    }

    @Test
    public void tickedAppsAreCaughtUntickedRingOthersAreLeftAlone() {
        // A ticked app's notification is copied with its text, big text, ticker and post time,
        // then cancelled, so none stays active.
        post(service, CHAT);
        NotificationDetail caught = app.getNotifications().get(0);
        assertEquals(CHAT, caught.name);
        assertEquals("text", caught.text);
        assertEquals("big text", caught.BigText);
        assertEquals("ticker", caught.ticker.toString());
        assertEquals(Long.valueOf(1234L), caught.time);
        assertEquals(0, service.getActiveNotifications().length);

        // The app's own notifications and an unticked dialer's are neither caught nor rung, so
        // both stay active and nothing vibrates.
        post(service, app.getPackageName());
        post(service, DIALER);
        assertEquals(2, service.getActiveNotifications().length);
        assertFalse(shadowOf(vibrator).isVibrating());

        // An unticked app that is not a dialer rings with the asserted vibration pattern and the
        // ringtone, and its notification stays active.
        post(service, LOUD);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertArrayEquals(new long[] {0, 450, 150, 450}, shadowOf(vibrator).getPattern());
        assertTrue(service.ringtone.isPlaying());
        vibrator.cancel();
        // A second ring within the same second is skipped while catching goes on. After the looper
        // clock moves a second, LOUD rings again.
        post(service, LOUD);
        post(service, CHAT); // caught within the second after a ring too
        assertFalse(shadowOf(vibrator).isVibrating());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        post(service, LOUD);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Clearing the in-memory list forces getNotifications to read the stored file, where both
        // CHAT posts were saved. The five active notifications are the app's own, DIALER's and
        // three from LOUD.
        app.notificationList = null; // read back from the file, as a restarted app does
        assertEquals(2, app.getNotifications().size());
        assertEquals(5, service.getActiveNotifications().length);
    }

    @Test
    public void outsideASessionNothingIsTouched() {
        // A service instance that never got a start command catches nothing, even while the
        // session from setUp is running.
        NotifyCatcherService fresh = Robolectric.buildService(NotifyCatcherService.class).create().get();
        post(fresh, CHAT);
        assertEquals(0, app.getNotifications().size());
        assertEquals(1, fresh.getActiveNotifications().length);
    }

    @Test
    public void ongoingNotificationShowsTheEndAndOpensThePages() {
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_title), ongoing.extras.getString(Notification.EXTRA_TITLE));
        // The ongoing text must end with the session's end time, five minutes from now, in HH:mm.
        String end = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 5 * 60 * 1000));
        assertTrue(ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .endsWith(app.getString(R.string.notification_text_extended) + " " + end));
        // Masking with both flags checks that each one is set, whatever other flags the
        // notification has.
        int flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        assertEquals(flags, ongoing.flags & flags);
        assertEquals("Main", shadowOf(ongoing.contentIntent).getSavedIntent().getStringExtra("Intent"));
        assertEquals(app.getString(R.string.notification_check_apps_button), ongoing.actions[0].title);
        assertEquals(app.getString(R.string.notification_stop_button), ongoing.actions[1].title);

        // Opening the first action's intent shows the check-apps page and leaves the session on.
        FragmentContainer checkApps = Robolectric.buildActivity(FragmentContainer.class,
                shadowOf(ongoing.actions[0].actionIntent).getSavedIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checkApps.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChooseAppFragment);
        assertTrue(app.getCatcherStatus());

        // The second action's intent shows the caught list, ends the session and restores the
        // normal ringer.
        ActivityController<FragmentContainer> stop = Robolectric.buildActivity(FragmentContainer.class,
                shadowOf(ongoing.actions[1].actionIntent).getSavedIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stop.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof ResultFragment);
        assertFalse(app.getCatcherStatus());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        // a new session outlives the stopping screen's rotation
        app.StartNotifyCatcher(0, AudioManager.RINGER_MODE_NORMAL, false, true);
        // recreate rebuilds the screen with the same stop intent, and the session staying on shows
        // that the stop is not acted on again.
        stop.recreate();
        assertTrue(app.getCatcherStatus());
    }

    @Test
    public void ringingCallRingsWhenADialerIsUnticked() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Cleared so that the only started service is the one the ringing call causes.
        shadowOf(app).clearStartedServices();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        Intent ringing = shadowOf(app).getNextStartedService();
        assertEquals(RingtonePlayingService.class.getName(), ringing.getComponent().getClassName());
        // Answering and then hanging up each stop the ringing service.
        for (int state : new int[] {TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE}) {
            shadowOf(telephony).setCallState(state, "123");
            assertEquals(RingtonePlayingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }

        // Running the service from the queued intent shows what a call ring does: a 1000 ms on and
        // off vibration plus the ringtone, both of which onDestroy stops.
        RingtonePlayingService ringtone = Robolectric.buildService(RingtonePlayingService.class, ringing).create().startCommand(0, 1).get();
        assertArrayEquals(new long[] {0, 1000, 1000, 1000, 1000}, shadowOf(vibrator).getPattern());
        assertTrue(ringtone.ringtone.isPlaying());
        ringtone.onDestroy();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(ringtone.ringtone.isPlaying());

        // With DIALER ticked, a ringing call starts nothing.
        app.setUncheckedApps(new ArrayList<CharSequence>(Arrays.asList(LOUD)));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertNull(shadowOf(app).getNextStartedService());

        // after the session, calls are left alone
        app.setUncheckedApps(new ArrayList<CharSequence>(Arrays.asList(DIALER)));
        // This toggles the session off, and the stop intent is handed straight to the existing
        // service with start id 2.
        main.myStateBar.performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertNull(shadowOf(app).getNextStartedService());
    }
}
