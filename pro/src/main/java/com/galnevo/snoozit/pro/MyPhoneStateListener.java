/*
 * Starts RingtonePlayingService while a call rings if any stored dialer package is on the
 * unchecked apps list, and stops it when the call is answered or ends. passContext must be called
 * before the first callback, because the GlobalVars handle and the service intent are built from
 * mContext on every state change.
 */
package com.galnevo.snoozit.pro;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class MyPhoneStateListener extends PhoneStateListener {
	 
    public Ringtone ringtone;
    public Context mContext;
    public GlobalVars GlobalVarsHandler;
    public Intent ringtonePlayer;
    
    public void passContext(Context context) {
    	mContext = context;
    }
    
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
    	
		GlobalVarsHandler = ((GlobalVars) mContext.getApplicationContext());
		
    	ringtonePlayer = new Intent(mContext, RingtonePlayingService.class);

        switch (state) {
        	// Handle intent according to the phone's state.
            case TelephonyManager.CALL_STATE_IDLE:
                // Call is stopped
                System.out.println("Call idle");

                // Idle and off-hook both stop the service unconditionally; stopService on a
                // service that is not running just returns false.
                mContext.stopService(ringtonePlayer);
                
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Call has started
            	System.out.println("Call off hook");

            	mContext.stopService(ringtonePlayer);
            	
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // Call ringing
            	System.out.println("Call ringing");
                
            	// Check if the dialing app is listed as "unchecked"
                for (CharSequence DialApp : GlobalVarsHandler.getDialApps()) {
					// Both lists are reread from disk on each check, and the break ends the scan
					// so the service is started at most once per ringing event.
					if (GlobalVarsHandler.getUncheckedApps().contains(DialApp)) {
						mContext.startService(ringtonePlayer);
						break;
					}

                }
                	
                break;
        }
    }
	public void stop() {
		
	}
 
}
