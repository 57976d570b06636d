package com.galnevo.snoozit.pro;

import android.support.v7.app.ActionBarActivity;

/**
 * Settings screen opened from the main menu. No code of the app reads a setting yet, so it holds
 * none; the title comes from the manifest.
 */
public class SettingsActivity extends ActionBarActivity {
}
