/*
 * Shows the notifications held in GlobalVars as cards and lets the user reload them, clear them or
 * open the app that posted one. loadListView rebuilds everything on each call: it reads the shared
 * list, reshapes WhatsApp entries into name-and-message rows, and installs a new ArrayAdapter, or
 * shows the empty text when no row remains. It runs from onCreateView, onResume and both menu
 * actions, so the list loads twice when the fragment first appears. Clearing needs two taps within
 * two seconds, and a single-thread scheduler undoes the first tap.
 */
package com.galnevo.snoozit.free;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ResultFragment extends Fragment {

    ListView list;
    /**
     * Backed directly by FilteredNotifications, so adapter.clear empties that list and not the one
     * in GlobalVars.
     */
    ArrayAdapter<NotificationDetail> adapter;
    ArrayList<NotificationDetail> notifications;
    /**
     * Rows actually shown: non-WhatsApp entries are the same objects as in GlobalVars, and
     * WhatsApp rows are new copies.
     */
    ArrayList<NotificationDetail> FilteredNotifications;
    TextView noNotificationsText;
    /**
     * These three are scratch fields overwritten by every getView call.
     */
    Drawable AppIcon;
    CharSequence AppName;
    ApplicationInfo applicationInfo;
    Toast sureOrNot;
    /**
     * True from the first clear tap until the scheduled reset; it is written on the worker thread
     * and read on the main thread.
     */
    Boolean secondTime = false;
    /**
     * Used only to schedule the secondTime reset, and shut down in onDestroy.
     */
    ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Text of the latest WhatsApp entry that had neither BigText nor ticker, waiting to become the
     * message of the next ticker entry.
     */
    String MessageText;

    public ResultFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_show_notifications, container, false);

        list = (ListView) rootView.findViewById(R.id.resultList);
        noNotificationsText = (TextView) rootView.findViewById(R.id.noNotificationsText);

        loadListView();

        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onResume() {
        loadListView();

        // Click listener for listview items
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The package comes from the row's AppPackageText view, which getView fills, not
                // from the adapter data.
                final TextView appPackage = (TextView) view.findViewById(R.id.AppPackageText);
                System.out.println("OnClick Item");
                try {
                    // Click the card, then launch the app
                    CardView cardView = (CardView) view.findViewById(R.id.notification_card);
                    cardView.performClick();
                    // Any exception while clicking the card, looking up the launch intent or
                    // starting it ends in the toast below instead of a crash.
                    Intent LaunchIntent = getActivity().getPackageManager()
                            .getLaunchIntentForPackage(appPackage.getText().toString());
                    getActivity().startActivity(LaunchIntent);
                } catch (Exception e) {
                    Toast hintToast = Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.recent_notifications_not_accessible), Toast.LENGTH_SHORT);
                    hintToast.show();
                }
            }
        });
    super.onResume();
    }

    public void loadListView(){
        // Each load pairs WhatsApp messages afresh, with none left from an earlier load
        MessageText = null;
        notifications = new ArrayList<>();
        FilteredNotifications= new ArrayList<>();
        GlobalVars ListGetter = (GlobalVars) getActivity().getApplicationContext();
        // notifications now refers to the GlobalVars list itself, which this method only reads.
        notifications = ListGetter.getNotifications();
        if (notifications != null) {
            for (int notification = 0; notification < notifications.size(); notification++) {
                switch (notifications.get(notification).name) {
                    // If WhatsApp, change content to Name & Message
                    case "com.whatsapp":
                        // An entry with BigText becomes a row titled by its ticker, if any, with
                        // its text as the message.
                        if (notifications.get(notification).BigText != null) {
                            NotificationDetail alteredNotification = new NotificationDetail();
                            // ticker is already a String here, so toString gives the same text
                            // back.
                            alteredNotification.text = notifications.get(notification).ticker == null ? null : notifications.get(notification).ticker.toString();
                            alteredNotification.message = notifications.get(notification).text;
                            alteredNotification.ticker = null;
                            alteredNotification.name = notifications.get(notification).name;
                            alteredNotification.time = notifications.get(notification).time;
                            FilteredNotifications.add(alteredNotification);

                        } else if (notifications.get(notification).ticker == null) {
                            // An entry with neither BigText nor ticker produces no row; its text
                            // is held for the next ticker entry.
                            MessageText = notifications.get(notification).text;
                        } else {
                            // A ticker entry without BigText is shown with the held text as its
                            // message and its own text in the ticker slot. For example, an entry
                            // with text Hi and no ticker, followed by one with ticker Sam and text
                            // 1 new message, gives one row titled Sam: with message Hi and ticker
                            // 1 new message. With no earlier held text, the message stays null and
                            // is hidden.
                            NotificationDetail alteredNotification = new NotificationDetail();
                            alteredNotification.text = notifications.get(notification).ticker.toString();
                            alteredNotification.message = MessageText;
                            alteredNotification.ticker = notifications.get(notification).text;
                            alteredNotification.name = notifications.get(notification).name;
                            alteredNotification.time = notifications.get(notification).time;
                            FilteredNotifications.add(alteredNotification);
                        }
                        break;

                    // Otherwise add as is
                    default:
                        FilteredNotifications.add(notifications.get(notification));
                        break;
                }
            }
        }

        // If no notifications caught, display "none" message
        if (FilteredNotifications.size() == 0) {
            noNotificationsText.setVisibility(View.VISIBLE);
            // The previous adapter's rows are gone too
            list.setAdapter(null);

        // Add notifications to adapter, call this adapter from listview
        } else {
            noNotificationsText.setVisibility(View.GONE);
            // getView reads FilteredNotifications by position instead of getItem; both are the
            // same list while this adapter is current.
            adapter = new ArrayAdapter<NotificationDetail>(getActivity(), R.layout.result_row, FilteredNotifications) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                    // Each row is inflated afresh, since the checks below only ever hide parts.
                    // Inflating with a null parent drops the row root's layout parameters.
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.result_row, null);

                    String AppPackage = FilteredNotifications.get(position).name;

                    try {
                        applicationInfo = getActivity().getPackageManager().getApplicationInfo(AppPackage, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // An uninstalled app shows the default icon and its package name
                        applicationInfo = new ApplicationInfo();
                        applicationInfo.packageName = AppPackage;
                    }

                    AppIcon = getActivity().getPackageManager()
                            .getApplicationIcon(applicationInfo);
                    AppName = getActivity().getPackageManager()
                            .getApplicationLabel(applicationInfo);

                    ImageView appIcon = (ImageView) convertView.findViewById(R.id.notification_app_icon);
                    appIcon.setImageDrawable(AppIcon);
                    TextView appName = (TextView) convertView.findViewById(R.id.notification_app_name);
                    appName.setText(AppName);
                    TextView appPackage = (TextView) convertView.findViewById(R.id.AppPackageText);
                    appPackage.setText(AppPackage);
                    TextView appText = (TextView) convertView.findViewById(R.id.notification_app_text);
                    appText.setText(FilteredNotifications.get(position).text);
                    TextView appMessage = (TextView) convertView.findViewById(R.id.notification_app_message);
                    appMessage.setText(FilteredNotifications.get(position).message);
                    TextView appTicker = (TextView) convertView.findViewById(R.id.notification_app_ticker);
                    appTicker.setText(FilteredNotifications.get(position).ticker);
                    TextView appTime = (TextView) convertView.findViewById(R.id.appTime);
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    // time holds the post time in epoch milliseconds, shown as local 24-hour time,
                    // so a post at 09:05 local shows 09:05.
                    appTime.setText(sdf.format(new Date(FilteredNotifications.get(position).time)));

                    // If no ticker, skip
                    if (appTicker.getText().length() == 0) {
                        // A null or empty ticker reads back with length 0; non-WhatsApp entries
                        // keep their posted ticker, so theirs shows when present.
                        appTicker.setVisibility(View.GONE);
                        convertView.findViewById(R.id.NotificationDividerLine).setVisibility(View.GONE);
                    }

                    // If no message, skip and adjust margin due to whatsapp capture
                    if (appMessage.getText().length() == 0) {
                        appMessage.setVisibility(View.GONE);
                    } else {
                        // setMargins takes pixels, so this 30 gap varies with screen density; a
                        // shown message also gets a colon after its title, turning Sam into Sam:.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) appMessage.getLayoutParams();
                        params.setMargins(0,0,0,30);
                        appMessage.setLayoutParams(params);
                        appText.setText(appText.getText() + ":");
                    }

                    return convertView;
                }
            };
            list.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        // A pending reset of secondTime still runs; the thread ends after it
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items added earlier by the activity or other fragments, so only this menu's items
        // show.
        menu.clear();
        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.menu_result, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            // Reload the list & toast
            case R.id.result_reload:
                // Clears the rows shown before the list is loaded again.
                if (adapter != null){
                    // Empties FilteredNotifications through the adapter before loadListView swaps
                    // in a new list and adapter.
                    adapter.clear();
                }
                loadListView();
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.recent_notifications_reloaded),
                        Toast.LENGTH_SHORT).show();
                return true;

            // Double tap to delete all notifications from GlobalVars
            // "secondTime" is reset after 2 seconds, and Toasts are used as feedback
            case R.id.result_clear:
                if(!secondTime) {
                    secondTime = true;
                    sureOrNot = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.recent_notifications_sure_delete),
                            Toast.LENGTH_SHORT);
                    sureOrNot.show();

                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            secondTime = false;
                        }
                    };
                    // The reset runs on the worker thread two seconds later; a tap before then
                    // reaches the else branch.
                    worker.schedule(task, 2, TimeUnit.SECONDS);
                } else {
                    // secondTime is not reset here, so further taps before the scheduled reset
                    // clear again with no new warning.
                    GlobalVars GlobalVarsHandler  = (GlobalVars) getActivity().getApplicationContext();
                    GlobalVarsHandler.clearNotifications(true);
                    // sureOrNot is always set by now, since secondTime only becomes true in the
                    // branch that creates it.
                    sureOrNot.cancel();
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.recent_notifications_deleted),
                            Toast.LENGTH_SHORT).show();
                    if (adapter != null) {
                        adapter.clear();
                    }
                    loadListView();
                }
            // Both clear taps report the item as handled.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
