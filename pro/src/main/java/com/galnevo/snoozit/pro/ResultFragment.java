/*
 * Shows the notifications held by the GlobalVars application object as a list, one row per entry,
 * and launches an entry's app when its row is tapped. loadListView runs from both onCreateView and
 * onResume. It rewrites WhatsApp entries into new row objects, keeps other entries as they are,
 * and puts the result in FilteredNotifications. That list then feeds a new ArrayAdapter, whose
 * getView reads FilteredNotifications by position. Each row shows the app's icon, label and
 * package name, with text, message, ticker and time. A click reads the package name back from the
 * tapped row.
 */
package com.galnevo.snoozit.pro;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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

public class ResultFragment extends Fragment {

    public ArrayList<NotificationDetail> notifications;
    /**
     * Holds the rows actually shown. getView reads this field, so loadListView replaces it and
     * builds the adapter on the same new list.
     */
    public ArrayList<NotificationDetail> FilteredNotifications;
    public ListView list;
    /**
     * Carries the text of the last ticker-less WhatsApp entry to the ticker entries after it. It
     * is not cleared after use, so two ticker entries in a row both get the same message.
     */
    public String MessageText;
    public String Person;

    public ArrayList<Integer> NeedsToBeDeleted;
    public TextView noNotificationsText;
    /**
     * AppIcon, AppName and applicationInfo are overwritten by every getView call, so they only
     * hold the values of the last row drawn.
     */
    public Drawable AppIcon;
    public CharSequence AppName;
    public ApplicationInfo applicationInfo;

    public ArrayAdapter<NotificationDetail> adapter;
    public Integer prvsRingerMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_show_notifications, container, false);
        list = (ListView) rootView.findViewById(R.id.resultList);
        noNotificationsText = (TextView) rootView.findViewById(R.id.noNotificationsText);

        // Runs here and again in onResume, so the rows reflect the application's current list each
        // time the screen comes back.
        loadListView();
        return rootView;
    }

    @Override
    public void onResume() {

        loadListView();

        // The package name is taken from the AppPackageText view that getView fills for each row,
        // not from FilteredNotifications.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView appPackage = (TextView) view.findViewById(R.id.AppPackageText);

                System.out.println("OnClick Item");

                try {
                    // A package with no launch intent gives null here. Any exception while
                    // resolving or starting the app is caught below and its text shown in a long
                    // toast.
                    Intent LaunchIntent =
                            getActivity().getPackageManager().getLaunchIntentForPackage(appPackage.getText().toString());
                    getActivity().startActivity(LaunchIntent);
                } catch (Exception e) {
                    Toast.makeText(getActivity().getApplicationContext(), "This app is not accessible this way: "+e, Toast.LENGTH_LONG).show();
                }
            }
        });
        super.onResume();
    }

    public void loadListView() {

        // Each load pairs WhatsApp messages afresh, with none left from an earlier load
        MessageText = null;
        notifications = new ArrayList<NotificationDetail>();
        FilteredNotifications = new ArrayList<NotificationDetail>();

        GlobalVars ListGetter = ((GlobalVars) getActivity().getApplicationContext());
        notifications = ListGetter.getNotifications();

        // A null list is treated like an empty one and ends in the placeholder branch below.
        if (notifications != null) {

            for (int notification = 0; notification < notifications.size(); notification++) {

                // For WhatsApp, an entry with bigText uses its ticker, if any, as the heading and
                // its text as the message. An entry with no ticker only stores its text in
                // MessageText and adds no row. Any other entry uses its ticker as the heading, the
                // stored MessageText as the message and its text as the ticker. This depends on
                // order: a ticker-less entry must come before the entry it belongs to.
                switch(notifications.get(notification).name) {
                    // For example, a ticker-less entry with text "hi" followed by an entry with
                    // ticker "Alice" and text "1 new message" gives one row. That row has heading
                    // "Alice", message "hi" and ticker "1 new message".
                    case "com.whatsapp": {

                        if (notifications.get(notification).BigText != null) {

                            NotificationDetail alteredNotification = new NotificationDetail();
                            // A null ticker leaves the heading null rather than failing on
                            // toString.
                            alteredNotification.text = notifications.get(notification).ticker == null ? null : notifications.get(notification).ticker.toString();
                            alteredNotification.message = notifications.get(notification).text;
                            alteredNotification.ticker = null;
                            alteredNotification.name = notifications.get(notification).name;
                            alteredNotification.time = notifications.get(notification).time;

                            FilteredNotifications.add(alteredNotification);
                        }
                        else if (notifications.get(notification).ticker == null) {

                            // A later ticker-less entry overwrites this, so only the last one
                            // before a ticker entry is used.
                            MessageText = notifications.get(notification).text;
                        }
                        else {

                            NotificationDetail alteredNotification = new NotificationDetail();
                            alteredNotification.text = notifications.get(notification).ticker.toString();
                            alteredNotification.message = MessageText;
                            alteredNotification.ticker = notifications.get(notification).text;
                            alteredNotification.name = notifications.get(notification).name;
                            alteredNotification.time = notifications.get(notification).time;

                            FilteredNotifications.add(alteredNotification);
                        }
                        break;
                    }
                    default: {

                        // Entries from other apps are added as the same objects, with no
                        // rewriting.
                        FilteredNotifications.add(notifications.get(notification));
                        break;
                    }
                }
            }
        }
        // When there are no rows, the placeholder text is shown and the previous adapter dropped.
        if (FilteredNotifications.size() == 0) {


            noNotificationsText.setVisibility(View.VISIBLE);
            list.setAdapter(null);
        }

        else {

            noNotificationsText.setVisibility(View.GONE);

            // The adapter is rebuilt on every load instead of being updated in place.
            adapter = new ArrayAdapter<NotificationDetail>(getActivity(), R.layout.result_row, FilteredNotifications) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // Each row is inflated afresh, since the checks below only ever hide parts.
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.result_row, null);

                    String AppPackage = FilteredNotifications.get(position).name;

                    try {
                        applicationInfo =
                                getActivity().getPackageManager().getApplicationInfo(AppPackage, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // An uninstalled app shows the default icon and its package name
                        applicationInfo = new ApplicationInfo();
                        applicationInfo.packageName = AppPackage;
                    }

                    // With the default ApplicationInfo from the catch block, the label is the
                    // package name.
                    AppIcon = getActivity().getPackageManager().getApplicationIcon(applicationInfo);
                    AppName = getActivity().getPackageManager().getApplicationLabel(applicationInfo);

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
                    // Time is taken as milliseconds since the epoch and shown in 24-hour form in
                    // the device's time zone, e.g. 14:05.
                    appTime.setText(new SimpleDateFormat("HH:mm").format(new Date(FilteredNotifications.get(position).time)));

                    // When there is no ticker, the divider and ticker are hidden. The last visible
                    // text view also gets its bottom margin adjusted.
                    if (appTicker.getText().length() == 0) {

                        if (appMessage.getText().length() == 0) {

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) appText.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            appText.setLayoutParams(params);

                        } else {

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) appMessage.getLayoutParams();
                            // setMargins takes pixels, so this is a 30-pixel bottom gap under the
                            // message.
                            params.setMargins(0, 0, 0, 30);
                            appMessage.setLayoutParams(params);
                        }
                        convertView.findViewById(R.id.NotificationDividerLine).setVisibility(View.GONE);
                        appTicker.setVisibility(View.GONE);
                    }
                    if (appMessage.getText().length() == 0) {
                        appMessage.setVisibility(View.GONE);
                    } else {
                        // A non-empty message turns the heading into a label, e.g. "Alice" becomes
                        // "Alice:".
                        appText.setText(appText.getText() + ":");
                    }

                    return convertView;
                }
            };
            list.setAdapter(adapter);
        }
    }
}
