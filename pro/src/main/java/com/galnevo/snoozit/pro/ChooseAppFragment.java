/*
 * Lists every launcher activity on the device with a checkbox, so the user can exclude apps by
 * unchecking them. onCreateView takes the unchecked-package list from GlobalVars, fills the apps
 * field with loadApps and binds it in loadListView. Each row tap flips its checkbox and edits that
 * list. A row shows checked unless its package is in the list, and onPause hands the list back to
 * GlobalVars. loadApps must run before loadListView, because the adapter is built over the apps
 * field.
 */
package com.galnevo.snoozit.pro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChooseAppFragment extends Fragment {

    public ListView list;
    public GlobalVars GlobalVarsHandler;
    /**
     * Package names of unchecked apps, edited by row taps and written back on pause.
     */
    public ArrayList<CharSequence> uncheckedApps;
    public boolean appChecked;
    public CharSequence appPackageName;
    public ArrayAdapter adapter;
    private List<AppDetail> apps;
    public PackageManager manager;

    @Override public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_app, container, false);

        list = (ListView) rootView.findViewById(R.id.AppList);
        GlobalVarsHandler = (GlobalVars) getActivity().getApplicationContext();
        uncheckedApps = new ArrayList<>();
        // Taps edit the list returned here; onPause passes that same list object back to
        // GlobalVars.
        uncheckedApps = GlobalVarsHandler.getUncheckedApps();

        loadApps();
        loadListView();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                CheckBox appCheck = (CheckBox) view.findViewById(R.id.checkBox);
                TextView appPackage = (TextView) view.findViewById(R.id.item_app_package);

                // The state before the toggle decides the edit. A box that was checked becomes
                // unchecked, so its package joins the list; a box that was unchecked becomes
                // checked, so its package leaves it.
                appChecked = appCheck.isChecked();
                appCheck.setChecked(!appChecked);
                appPackageName = appPackage.getText();

                if (appChecked) {
                    uncheckedApps.add(appPackageName);
                } else {
                    // remove(Object) drops one entry that matches by equals, and does nothing if
                    // none matches.
                    uncheckedApps.remove(appPackageName);
                }
            }
        });

        return rootView;
    }


    public void loadApps() {
        manager = getActivity().getPackageManager();
        apps = new ArrayList<>();

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        // Each launcher activity yields one AppDetail. A package with two launcher activities
        // therefore shows two rows that share one package name and one checked state.
        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);
        for (ResolveInfo ri : availableActivities) {
            AppDetail app = new AppDetail();
            app.label = ri.loadLabel(manager);
            app.name = ri.activityInfo.packageName;
            app.icon = ri.activityInfo.loadIcon(manager);
            apps.add(app);
        }
    }

    private void loadListView() {
        ArrayAdapter<AppDetail> adapter = new ArrayAdapter<AppDetail>(getActivity(), R.layout.row, apps) {
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every view below, the checkbox included, is reset for the
                // current position and never keeps another app's state.
                if (convertView == null)
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.row, null);

                ImageView appIcon = (ImageView) convertView.findViewById(R.id.item_app_icon);
                appIcon.setImageDrawable(apps.get(position).icon);

                TextView appLabel = (TextView) convertView.findViewById(R.id.item_app_name);
                appLabel.setText(apps.get(position).label);

                TextView appPackage = (TextView) convertView.findViewById(R.id.item_app_package);
                appPackage.setText(apps.get(position).name);

                CheckBox appCheck = (CheckBox) convertView.findViewById(R.id.checkBox);
                if (uncheckedApps.contains(apps.get(position).name)) {
                    appCheck.setChecked(false);
                } else {
                    appCheck.setChecked(true);
                }

                convertView.setTag(appCheck);

                return convertView;
            }
        };

        list.setAdapter(adapter);
    }

    @Override public void onPause() {
        // Saving on pause keeps the selection when the drawer replaces this fragment or the app
        // leaves the foreground.
        writeUnchecked();
        super.onPause();
    }

    public void writeUnchecked() {
        GlobalVarsHandler.setUncheckedApps(uncheckedApps);
    }
}
