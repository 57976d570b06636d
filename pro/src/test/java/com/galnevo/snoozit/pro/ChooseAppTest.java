/*
 * Tests the check-apps page. Two launcher apps are installed, with Loud stored as unticked, and
 * drawer item 2 opens the page. Rows are matched by the package each one shows, and their
 * checkboxes must show the stored choice. Clicking a row toggles it, and leaving the page stores
 * the apps now unticked.
 */
package com.galnevo.snoozit.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The "Check apps" page. */
@RunWith(RobolectricTestRunner.class)
public class ChooseAppTest {

    @Test
    public void listsLauncherAppsAndStoresTheUnticked() {
        LaunchTest.install("com.example.chat", "Chat", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        LaunchTest.install("com.example.loud", "Loud", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        GlobalVars app = (GlobalVars) RuntimeEnvironment.getApplication();
        app.makeCaches();
        app.setUncheckedApps(new ArrayList<CharSequence>(Arrays.asList("com.example.loud")));
        FragmentContainer activity = LaunchTest.launchReturning();
        // Drawer item 2 opens the check-apps page.
        activity.result.setSelectionByIdentifier(2);
        shadowOf(Looper.getMainLooper()).idle();
        ChooseAppFragment page = (ChooseAppFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);

        ListAdapter apps = page.list.getAdapter();
        View chat = null, loud = null;
        int chatPosition = -1, loudPosition = -1;
        // Rows are matched by the package they show, so the test does not depend on the list's
        // order.
        for (int position = 0; position < apps.getCount(); position++) {
            // Each row is built once and passed to the click below, so the checkbox that toggles
            // is the one that is checked.
            View row = apps.getView(position, null, page.list);
            String pkg = ((TextView) row.findViewById(R.id.item_app_package)).getText().toString();
            if (pkg.equals("com.example.chat")) {
                chat = row;
                chatPosition = position;
            } else if (pkg.equals("com.example.loud")) {
                loud = row;
                loudPosition = position;
            }
        }
        assertEquals("Chat", ((TextView) chat.findViewById(R.id.item_app_name)).getText().toString());
        assertTrue(((CheckBox) chat.findViewById(R.id.checkBox)).isChecked());
        assertFalse(((CheckBox) loud.findViewById(R.id.checkBox)).isChecked());

        // Clicking a row toggles its checkbox: Chat becomes unticked and Loud ticked.
        page.list.performItemClick(chat, chatPosition, 0);
        page.list.performItemClick(loud, loudPosition, 0);
        assertFalse(((CheckBox) chat.findViewById(R.id.checkBox)).isChecked());
        assertTrue(((CheckBox) loud.findViewById(R.id.checkBox)).isChecked());
        // Going back to the home page stores the choice, so only Chat is unticked.
        activity.result.setSelectionByIdentifier(1);
        shadowOf(Looper.getMainLooper()).idle();
        // getUncheckedApps must hold exactly Chat, in a list.
        assertEquals(Arrays.asList("com.example.chat"), app.getUncheckedApps());
    }
}
