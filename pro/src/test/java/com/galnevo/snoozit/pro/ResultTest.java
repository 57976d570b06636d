/*
 * Checks that notifications stored on the shared application object become rows in the result
 * page's list, and that clicking a row starts that app or shows a toast. Each test stores
 * NotificationDetail entries through store, selects drawer identifier 3 so the container holds a
 * ResultFragment, and idles the main looper so that fragment is committed. It then builds or reads
 * row views and inspects them through text. The setup installs two packages and rebuilds the app
 * caches so rows can be matched to installed apps.
 */
package com.galnevo.snoozit.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The caught list. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    /**
     * The same application object the launched activity uses, so entries added here are the ones
     * the page loads.
     */
    GlobalVars app = (GlobalVars) RuntimeEnvironment.getApplication();

    /**
     * Every entry gets time 1234 so one formatted value can check the time field. Passing a
     * bigText equal to text is what makes a row show a message line instead of a ticker, as the
     * Bob row below shows.
     */
    void store(String name, String ticker, String text, String bigText) {
        NotificationDetail notification = new NotificationDetail();
        notification.name = name;
        notification.ticker = ticker;
        notification.text = text;
        notification.BigText = bigText;
        notification.time = 1234L;
        app.addNotification(notification);
    }

    /**
     * Gives null for a GONE view, so an assertion can tell a hidden field from one holding empty
     * text.
     */
    static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.GONE ? null : view.getText().toString();
    }

    /**
     * The caches are rebuilt only after both installs.
     */
    @Before
    public void installTheAppsThatPosted() {
        LaunchTest.install("com.example.chat", "Chat", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        // This package is registered for ACTION_SEND in the default category, with no main
        // launcher entry, and clicking its row ends in the "not accessible" toast.
        LaunchTest.install("com.whatsapp", "WhatsApp", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT);
        app.makeCaches();
    }

    @Test
    public void showsTheCaughtNotificationsAndOpensTheirApps() {
        store("com.example.chat", "ticker", "hello", null);
        store("com.whatsapp", null, "hi", null);
        store("com.whatsapp", "Anna", "2 new messages", null);
        store("com.whatsapp", "Bob", "yo", "yo");
        FragmentContainer activity = LaunchTest.launchReturning();
        // The selection change only queues the fragment switch, and the looper idle runs it before
        // the fragment is looked up.
        activity.result.setSelectionByIdentifier(3);
        shadowOf(Looper.getMainLooper()).idle();
        ResultFragment page = (ResultFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);

        // Four entries give three rows. The entry with no ticker and text "hi" does not get its
        // own row. It appears as the message of the next entry from the same package, whose ticker
        // becomes the text with a colon added and whose text moves to the ticker line.
        assertEquals(3, page.list.getAdapter().getCount());
        View chat = page.list.getAdapter().getView(0, null, page.list);
        assertEquals("Chat", text(chat, R.id.notification_app_name));
        assertEquals("hello", text(chat, R.id.notification_app_text));
        assertEquals(null, text(chat, R.id.notification_app_message));
        assertEquals("ticker", text(chat, R.id.notification_app_ticker));
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(1234L)), text(chat, R.id.appTime));
        View anna = page.list.getAdapter().getView(1, null, page.list);
        assertEquals("Anna:", text(anna, R.id.notification_app_text));
        assertEquals("hi", text(anna, R.id.notification_app_message));
        assertEquals("2 new messages", text(anna, R.id.notification_app_ticker));
        View bob = page.list.getAdapter().getView(2, null, page.list);
        assertEquals("Bob:", text(bob, R.id.notification_app_text));
        assertEquals("yo", text(bob, R.id.notification_app_message));
        // Bob's entry has bigText equal to its text, so it shows a message and its ticker line is
        // hidden.
        assertEquals(null, text(bob, R.id.notification_app_ticker));

        page.list.performItemClick(chat, 0, 0);
        assertEquals("com.example.chat", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // The third row's package has no launcher entry, so no activity is checked here, only the
        // toast.
        page.list.performItemClick(bob, 2, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This app is not accessible this way: "));

        app.clearNotifications(true);
        // The selection moves away and back to force a new ResultFragment, so the page reference
        // has to be fetched again.
        activity.result.setSelectionByIdentifier(1);
        activity.result.setSelectionByIdentifier(3);
        shadowOf(Looper.getMainLooper()).idle();
        page = (ResultFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(View.VISIBLE, page.noNotificationsText.getVisibility());
    }

    @Test
    public void oddEntriesShowAndTheListFollowsWhatIsStored() {
        FragmentContainer activity = LaunchTest.launchReturning();
        activity.result.setSelectionByIdentifier(3);
        shadowOf(Looper.getMainLooper()).idle();
        ResultFragment page = (ResultFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        store("com.whatsapp", "Eve", "new", null);
        store("com.whatsapp", null, "later", null);
        store("com.whatsapp", null, "long", "long");
        // This package was never installed, and its row still appears with the package name as its
        // app name.
        store("com.example.gone", null, "hello", null);
        // The entries are stored after the page is shown, so only these reloads can pick them up.
        // Calling onResume twice runs a load over a list that is already filled.
        page.onResume();
        page.onResume();
        assertEquals(View.GONE, page.noNotificationsText.getVisibility());
        // a message that came later stays apart, also on the next load
        assertEquals(null, text(page.list.getAdapter().getView(0, null, page.list), R.id.notification_app_message));
        assertEquals("long", text(page.list.getAdapter().getView(1, null, page.list), R.id.notification_app_message));
        assertEquals("com.example.gone", text(page.list.getAdapter().getView(2, null, page.list), R.id.notification_app_name));

        app.clearNotifications(true);
        page.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        // After clearing, the reload must leave the list empty and show the no-notifications text.
        assertEquals(0, page.list.getCount());
        assertEquals(View.VISIBLE, page.noNotificationsText.getVisibility());
    }

    @Test
    public void rowsReusedWhileScrollingShowTheirOwnTickerOrMessage() {
        // Sixteen rows, eight of each kind, give more rows than fit on screen, so scrolling
        // recycles row views across the two kinds.
        for (int i = 0; i < 16; i++) {
            if (i < 8) store("com.example.chat", "ticker", "hello", null);
            else store("com.whatsapp", "Carol", "yo", "yo");
        }
        FragmentContainer activity = LaunchTest.launchReturning();
        activity.result.setSelectionByIdentifier(3);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((ResultFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).list;
        for (int i = 0; i < 10; i++) {
            // Ten scrolls of 100 pixels move the first visible position past 0.
            list.scrollListBy(100);
        }
        assertTrue(list.getFirstVisiblePosition() > 0 && list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Positions 0 to 7 hold the ticker kind. Each visible row must show only its own
            // field, with nothing left over from the row the view held before.
            boolean chat = list.getFirstVisiblePosition() + i < 8;
            assertEquals(chat ? "ticker" : null, text(list.getChildAt(i), R.id.notification_app_ticker));
            assertEquals(chat ? null : "yo", text(list.getChildAt(i), R.id.notification_app_message));
        }
    }
}
