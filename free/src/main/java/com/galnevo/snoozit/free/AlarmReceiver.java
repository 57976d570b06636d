package com.galnevo.snoozit.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the alarm broadcasts
public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Assigned only on the ad branch, from the application context, which must be a GlobalVars.
	 */
	GlobalVars GlobalVarsHandler;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Check if alarm is used for loading ads or starting new activity
    	if(intent.getBooleanExtra("setAds", false)){
    		// Load ad
    		GlobalVarsHandler = ((GlobalVars) context.getApplicationContext());
    		GlobalVarsHandler.showAd("load");
    		System.out.println("Loading Ad in AlarmReceiver");
    	} else{
			// Create a new Intent and open the snoozing activity in a new task
	        Intent snoozingActivityIntent = new Intent(context, SnoozingActivity.class);
	        // Required because this context is a receiver context, not an activity, so the started
	        // activity needs a task of its own.
	        snoozingActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // Start activity
	        context.startActivity(snoozingActivityIntent);
    	}
    }
}
