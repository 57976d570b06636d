/*
 * Listens for phone call states and controls RingtonePlayingService. When a call rings, it starts
 * the service if any stored dialer package is also in the unchecked-apps list. When a call goes
 * idle or off hook, it stops the service. passContext must be called before any callback, because
 * onCallStateChanged uses mContext right away.
 */
package com.galnevo.snoozit.free;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class MyPhoneStateListener extends PhoneStateListener {
	public Context mContext;
	public GlobalVars GlobalVarsHandler;
	public Intent ringtonePlayer;
	public Ringtone ringtone;
@Override
public void onCallStateChanged(int state, String incomingNumber) {
    	GlobalVarsHandler = (GlobalVars) mContext.getApplicationContext();
		ringtonePlayer = new Intent (mContext, RingtonePlayingService.class);
	    switch(state){
	        case TelephonyManager.CALL_STATE_IDLE:
	            System.out.println("Call idle");
	            mContext.stopService(ringtonePlayer);
	  
	        break;
	        case TelephonyManager.CALL_STATE_OFFHOOK:
	            // Regardless of anything, stop the ringtone. :)
	            System.out.println("Call off hook");
	            mContext.stopService(ringtonePlayer);
	        break;
	        case TelephonyManager.CALL_STATE_RINGING:
	        	System.out.println("Call ringing");
	    		ArrayList<CharSequence> dialApps = GlobalVarsHandler.getDialApps();
	    		// Play the ringtone if any dialer app is among the unchecked apps
	    		for (CharSequence DialApp : dialApps) {
	    			// The unchecked list is reread from its file on each pass; the first match
	    			// starts the service once and ends the loop.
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
public void passContext(Context context) {
	this.mContext = context;
}
	 
}
