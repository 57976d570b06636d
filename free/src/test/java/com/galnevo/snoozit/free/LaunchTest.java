package com.galnevo.snoozit.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Job 1 (launch) and job 3 (notification access missing). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static FragmentContainer launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FragmentContainer activity = Robolectric.buildActivity(FragmentContainer.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The view of the activity that shows the given string. */
    static View withText(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** A returning user: start screen skipped, notification access on. */
    static FragmentContainer launchReturning() {
        GlobalVars app = (GlobalVars) RuntimeEnvironment.getApplication();
        app.makeCaches();
        app.setFirstTime(2);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotifyCatcherService.class.getName());
        return launch();
    }

    @Test
    public void freshInstallShowsDrawerHomeAndStartScreen() {
        FragmentContainer activity = launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        assertEquals(6, activity.result.getDrawerItems().size());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstTime.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("buttons", false));
    }

    @Test
    public void withoutNotificationAccessOpensServiceNotEnabledWhichOpensTheSettings() {
        GlobalVars app = (GlobalVars) RuntimeEnvironment.getApplication();
        app.makeCaches();
        app.setFirstTime(2);
        FragmentContainer activity = launch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceNotEnabled.class.getName(), next.getComponent().getClassName());

        ServiceNotEnabled screen = Robolectric.buildActivity(ServiceNotEnabled.class, next).setup().get();
        withText(screen, R.string.service_not_enabled_button).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withNotificationAccessOpensNothingElse() {
        FragmentContainer activity = launchReturning();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
