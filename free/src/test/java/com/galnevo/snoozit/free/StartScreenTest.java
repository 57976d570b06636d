/*
 * Tests of the FirstTime activity as the start screen on launch and as the help screen from the
 * drawer and the menu. As the start screen it keeps its buttons and ignores back. Its start button
 * stores the skip choice: 2 when skipped, 1 when not. As the help screen its buttons are hidden
 * and back closes it.
 */
package com.galnevo.snoozit.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start screen, and the help screen it becomes from the drawer and the menu. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * JUnit makes a new instance for each test, so this is read once per test.
     */
    GlobalVars app = (GlobalVars) RuntimeEnvironment.getApplication();

    /**
     * Sends only the key-down event; it is enough to show whether the screen closes on back.
     */
    static void pressBack(FirstTime screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void takeMeStoresTheChoiceAndCloses() {
        for (boolean skip : new boolean[] {false, true}) {
            // Built from the intent that the launch really started, so it carries that launch's
            // extras.
            FirstTime screen = Robolectric.buildActivity(FirstTime.class,
                    shadowOf(LaunchTest.launch()).getNextStartedActivity()).setup().get();
            pressBack(screen);
            // The start screen must not be left by back, only by its button.
            assertFalse(screen.isFinishing());
            ((CheckBox) screen.findViewById(R.id.skipper)).setChecked(skip);
            LaunchTest.withText(screen, R.string.first_time_start).performClick();
            assertEquals(Integer.valueOf(skip ? 2 : 1), app.getFirstTime());
            assertTrue(screen.isFinishing());
            if (!skip) {
                assertEquals("Het startscherm wordt bij de volgende keer nog een keer weergegeven.", ShadowToast.getTextOfLatestToast());
                // the next launch shows it again, on top of the access check (last started first)
                FragmentContainer again = LaunchTest.launch();
                assertEquals(FirstTime.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
                assertEquals(ServiceNotEnabled.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void helpFromDrawerAndMenuHidesTheButtonsAndBackCloses() {
        FragmentContainer activity = LaunchTest.launchReturning();
        // Drawer item 5 and the start_screen menu item each start the help screen; the loop takes
        // both intents from the queue in turn.
        activity.result.setSelectionByIdentifier(5);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.start_screen);
        for (int opened = 0; opened < 2; opened++) {
            Intent help = shadowOf(activity).getNextStartedActivity();
            FirstTime screen = Robolectric.buildActivity(FirstTime.class, help).setup().get();
            assertEquals(View.GONE, screen.findViewById(R.id.button_layout).getVisibility());
            pressBack(screen);
            assertTrue(screen.isFinishing());
        }
    }
}
