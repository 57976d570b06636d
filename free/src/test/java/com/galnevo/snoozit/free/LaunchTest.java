/*
 * Robolectric tests of what FragmentContainer does on launch, plus static helpers the other test
 * classes share. launch starts the container from a launcher intent and idles the main looper.
 * launchReturning first marks the start screen as seen and enables the listener, so launch opens
 * no other screen. install and installTones fake the installed apps and the phone's media, and
 * withText finds a view by the string it shows.
 */
package com.galnevo.snoozit.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;

/** Launch, and notification access missing. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static FragmentContainer launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FragmentContainer activity = Robolectric.buildActivity(FragmentContainer.class, launcher).setup().get();
        // Idles so that work the container posted while starting has run before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Installs an app whose activity answers the action (a dialer answers tel: numbers). */
    static void install(String pkg, String label, String action, String category) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo activity = packages.addActivityIfNotPresent(component);
        // Labels go on both the activity and its application, so the name reads the same whichever
        // one a caller loads.
        activity.nonLocalizedLabel = label;
        activity.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // The tel scheme lets an intent carrying tel: data resolve to this activity.
        if (Intent.ACTION_DIAL.equals(action)) {
            filter.addDataScheme("tel");
        }
        packages.addIntentFilterForActivity(component, filter);
    }

    /** Gives the phone its default tones, each a second long, and an alarm volume. */
    static void installTones(Context context) {
        // Every media source reports 1000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
    }

    /** The view of the activity that shows the given string. */
    static View withText(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<View>();
        // Searches the whole decor view, and found.get(0) throws if no view shows the text.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** A returning user: start screen skipped, notification access on. */
    static FragmentContainer launchReturning() {
        GlobalVars app = (GlobalVars) RuntimeEnvironment.getApplication();
        app.makeCaches();
        app.setFirstTime(2);
        // Writes this app's listener component, in the flattened package/class form, into the
        // secure setting that lists enabled notification listeners.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotifyCatcherService.class.getName());
        return launch();
    }

    @Test
    public void freshInstallShowsDrawerHomeAndStartScreen() {
        FragmentContainer activity = launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        // A fresh install shows the home page, a six-item drawer and the start screen with its
        // buttons extra set.
        assertEquals(6, activity.result.getDrawerItems().size());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstTime.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("buttons", false));
        // the paid-edition offer ended on 06/22/2015
        assertEquals(View.GONE, activity.findViewById(R.id.advertisement_layout).getVisibility());
    }

    @Test
    public void drawerBuyItemOpensTheStorePage() {
        FragmentContainer activity = launchReturning();
        // Drawer identifier 7 starts a view intent for the store page.
        activity.result.setSelectionByIdentifier(7);
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://goo.gl/ySt1OW", store.getDataString());
    }

    @Test
    public void withoutNotificationAccessOpensServiceNotEnabledWhichOpensTheSettings() {
        GlobalVars app = (GlobalVars) RuntimeEnvironment.getApplication();
        // This matches launchReturning but leaves out the listener setting, so launch sends the
        // user to ServiceNotEnabled.
        app.makeCaches();
        app.setFirstTime(2);
        FragmentContainer activity = launch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceNotEnabled.class.getName(), next.getComponent().getClassName());

        ServiceNotEnabled screen = Robolectric.buildActivity(ServiceNotEnabled.class, next).setup().get();
        withText(screen, R.string.service_not_enabled_button).performClick();
        // This is the value of Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withNotificationAccessOpensNothingElse() {
        FragmentContainer activity = launchReturning();
        // With both checks passed, neither the start screen nor ServiceNotEnabled is opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
