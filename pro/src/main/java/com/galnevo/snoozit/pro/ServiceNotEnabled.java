/*
 * Shows a notice that notification listener access is off; its button opens the system's listener
 * settings and closes the notice.
 */
package com.galnevo.snoozit.pro;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * Says that notification access is off and takes the user to the system's settings for it.
 * FragmentContainer checks the access again when the user comes back.
 */
public class ServiceNotEnabled extends ActionBarActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_not_enabled);
    }

    public void OpenSettings(View v) {
        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        // Finishing means that returning from the settings lands on the screen below, not on this
        // notice.
        finish();
    }
}
