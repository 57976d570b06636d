/*
 * Opens SnoozingActivity whenever the broadcast arrives. FLAG_ACTIVITY_NEW_TASK is needed because
 * the receiver's Context is not an activity.
 */
package com.galnevo.snoozit.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    // Runs SnoozingActivity if alarm is called

    @Override public void onReceive(Context context, Intent intent) {
        Intent snoozingActivityIntent = new Intent(context, SnoozingActivity.class);
        snoozingActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(snoozingActivityIntent);
    }
}
