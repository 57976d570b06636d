/*
 * Once built, the loader holds only the fragment and the package manager. The worker thread only
 * reads the package manager, and every view change waits for onPostExecute on the UI thread.
 */
package com.galnevo.snoozit.free;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the launchable apps off the main thread, then hides the fragment's loading spinner and
 * hands the list to ChooseAppFragment.loadListView.
 */
public class AppListLoader extends AsyncTask<Void, Void, List<AppDetail>> {
	ChooseAppFragment fragment;
	PackageManager manager;

	public AppListLoader(ChooseAppFragment fragment, Context context, PackageManager manager, LayoutInflater inflater) {
		this.fragment = fragment;
		this.manager = manager;
	}

	@Override
	protected List<AppDetail> doInBackground(Void... params) {
		List<AppDetail> apps = new ArrayList<AppDetail>();
		// Only activities with a launcher entry are listed
		Intent launcher = new Intent(Intent.ACTION_MAIN, null);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Flags 0 return one ResolveInfo per matching activity, so a package with two launcher
		// activities gives two entries.
		for (ResolveInfo ri : manager.queryIntentActivities(launcher, 0)) {
			AppDetail app = new AppDetail();
			app.label = ri.loadLabel(manager);
			app.name = ri.activityInfo.packageName;
			app.icon = ri.activityInfo.loadIcon(manager);
			apps.add(app);
		}
		return apps;
	}

	@Override
	protected void onPostExecute(List<AppDetail> apps) {
		// This runs on the UI thread after the query, and the spinner goes before the list is
		// filled.
		fragment.loadingSpinner.setVisibility(View.GONE);
		fragment.loadListView(apps);
	}
}
