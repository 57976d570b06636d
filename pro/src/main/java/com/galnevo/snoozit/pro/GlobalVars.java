/*
 * Keeps the app's session state in fields and mirrors each value to its own serialized file in the
 * app's files directory, so the values outlive the process. makeCaches binds the File fields and
 * must run before any getter or setter; until then opening a stream fails, the exception is
 * caught, and values live only in the fields. Getters reread their file on every call and fall
 * back to a default or the held field when the read fails. StartNotifyCatcher silences the ringer,
 * saves the old mode and the status, starts NotifyCatcherService and may arm a stop alarm;
 * StopNotifyCatcher undoes those steps.
 */
package com.galnevo.snoozit.pro;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class GlobalVars extends Application {	
 
	// Caches
	public File STATUS;
	/**
	 * Holds the ringer mode saved before a session, not a volume; a stored null means no session
	 * is recorded.
	 */
	public File RINGERVOLUME;
	public File NOTIFICATIONS;
	public File STARTUP;
	public File UNCHECKEDAPPS;
	public File DIALAPPS;
	
	// Variables
	public Integer firstTime;
	public Integer prvsRingerMode;
	public ArrayList<NotificationDetail> notificationList;
	public ArrayList<CharSequence> CacheUncheckedApps;
	public ArrayList<CharSequence> UncheckedApps;
	public ArrayList<CharSequence> dialAppList;
	/**
	 * Last status read or written; getCatcherStatus returns it when the file read fails.
	 */
	private Boolean catcherStatus;
	/**
	 * Set only by StartNotifyCatcher when a time limit is given and held only in memory, so only
	 * an alarm armed by this process can be cancelled through it.
	 */
	private PendingIntent pendingIntent;
	
	// Global Context
	private static Context mContext;
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    // We initialize the context
	    mContext = getApplicationContext();
	}
	
	/**
	 * Returns the context saved in onCreate, which is null if asked for before the application
	 * object is created.
	 */
	public static Context getContext() {
	    return mContext;
	}
	
	public void makeCaches() 
	{	
		// Each File only names a path; nothing is created until a setter writes it, so reads
		// before the first write fail on a missing file and return defaults.
		STATUS = new File(this.getFilesDir(), "CATCHER_STATUS"); // Status cache file
		RINGERVOLUME = new File(this.getFilesDir(), "RINGERVOLUME_CACHE"); // Ringer mode cache
		NOTIFICATIONS = new File(this.getFilesDir(), "NOTIFICATION_CACHE"); // Notification cache
		STARTUP = new File(this.getFilesDir(), "STARTUP"); // startup time cache
		UNCHECKEDAPPS = new File(this.getFilesDir(), "UNCHECKEDAPPS"); //	Unchecked apps on the listview cache
		DIALAPPS = new File(this.getFilesDir(), "DIALAPPS"); //	Application listed as (a) dialer app
		
	}
	
	public Boolean getCatcherStatus()
	{
		try
		{  
           // A missing or unreadable file is caught below; the method then returns the last held
           // value, or false if none was ever set.
           FileInputStream fis = new FileInputStream(this.STATUS);
           ObjectInputStream ois = new ObjectInputStream(fis);
           catcherStatus = (Boolean) ois.readObject();
           ois.close();
     	} 
        catch(Exception e) {
           e.printStackTrace();
        }
		return (catcherStatus == null? false : catcherStatus);
	}
	
	public void setCatcherStatus(Boolean Status)
	{	
		catcherStatus = Status;
		try
		{	
			// Each write replaces the whole file with one serialized object; if the write fails
			// the field already holds the new value while the file keeps the old one.
			FileOutputStream fos = new FileOutputStream(this.STATUS);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(catcherStatus);
			oos.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
	}
	
	public Integer getFirstTime()
	{
		try
		{  
           // Any read failure keeps the held firstTime; 0 is returned only when nothing was ever
           // read or set.
           FileInputStream fis = new FileInputStream(this.STARTUP);
           ObjectInputStream ois = new ObjectInputStream(fis);
           firstTime = (Integer) ois.readObject();
           ois.close();
	     } 
	    catch(Exception e) {
	       e.printStackTrace();
	    }
		return (firstTime == null? 0 : firstTime);
	}
	
	public void setFirstTime(Integer firsttime)
	{
		firstTime = firsttime;
		try
		{	
			FileOutputStream fos = new FileOutputStream(this.STARTUP);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(firsttime);
			oos.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
	}
	
	public Integer getPrvsRingerMode()
	{
	    try 
	    {  
           // Unlike the other getters there is no default: null comes back when nothing is stored,
           // and StopNotifyCatcher uses that null to mean no session.
           FileInputStream fis = new FileInputStream(this.RINGERVOLUME);
           ObjectInputStream ois = new ObjectInputStream(fis);
           prvsRingerMode = (Integer) ois.readObject();
           ois.close();
        } catch(Exception e) {
           e.printStackTrace();
        }
        return prvsRingerMode;
	}
	
	public void setPrvsRingerMode(Integer previousMode)
	{
		prvsRingerMode = previousMode;
		try
		{	
			FileOutputStream fos = new FileOutputStream(this.RINGERVOLUME);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// Writing null is accepted by the stream and is how StopNotifyCatcher marks the
			// session as ended.
			oos.writeObject(previousMode);
			oos.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }	
	}
	
	public ArrayList<NotificationDetail> getNotifications() 
	{
		
		try 
		{  
           // Each call reloads from disk and replaces notificationList; on a failed read the list
           // already held is kept.
           FileInputStream fis = new FileInputStream(this.NOTIFICATIONS);
           ObjectInputStream ois = new ObjectInputStream(fis);
           notificationList = (ArrayList<NotificationDetail>) ois.readObject();
           ois.close();
        } catch(Exception e) {
           e.printStackTrace();
        }
		
		// If there are no notifications, create a new ArrayList
		if (notificationList == null) {
			notificationList = new ArrayList<NotificationDetail>();
		}
		
		return notificationList;
	}
	
	public void addNotification(NotificationDetail notification) 
	{
		// Check if notificationList isn't null. If it is, we get all earlier notifications.
		if (notificationList == null) {
			// Loading first means the first add in a new process appends to the saved list instead
			// of replacing it with a one-item list.
			notificationList = getNotifications();			
		}

		notificationList.add(notification); // add the new notification to the list
			
		try
		{	// Store the list
			// The whole list is rewritten on every add, so the cost of each write grows with the
			// number of stored notifications.
			FileOutputStream fos = new FileOutputStream(this.NOTIFICATIONS);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(notificationList);
			oos.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	public void clearNotifications(boolean clearNotifications) 
	{
		if (clearNotifications) { // If we should clear...
			// Clear the list
			if (notificationList != null && !notificationList.isEmpty()) {
				notificationList.clear();
			}
			// When the list was never loaded the field is null and null is written;
			// getNotifications turns a stored null into an empty list.
			try	{	// Write the empty list (overwrite old)
				FileOutputStream fos = new FileOutputStream(this.NOTIFICATIONS);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(notificationList);
				oos.close();
			} catch(Exception ex) {
				ex.printStackTrace();
			}		
		}
	}
	
	
	public ArrayList<CharSequence> getUncheckedApps() 
	{
		// Starting from an empty list makes a failed read return an empty list; null comes back
		// only when null itself was stored.
		CacheUncheckedApps = new ArrayList<CharSequence>();
		try 
		{  
           FileInputStream fis = new FileInputStream(this.UNCHECKEDAPPS);
           ObjectInputStream ois = new ObjectInputStream(fis);
           CacheUncheckedApps = (ArrayList<CharSequence>) ois.readObject();
           ois.close();
        } catch(Exception e) {
           e.printStackTrace();
        }
		return CacheUncheckedApps;
	}
	
	public void setUncheckedApps(ArrayList<CharSequence> uncheckedApps) 
	{
		// Stored in UncheckedApps, a separate field from CacheUncheckedApps, which only
		// getUncheckedApps fills.
		UncheckedApps = uncheckedApps;
		try
		{	
			FileOutputStream fos = new FileOutputStream(this.UNCHECKEDAPPS);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(UncheckedApps);
			oos.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
	}
	
	public ArrayList<CharSequence> getDialApps() 
	{
		// Same pattern as getUncheckedApps: a failed read yields an empty list, which makes the
		// ringing check in MyPhoneStateListener find no matches.
		dialAppList = new ArrayList<CharSequence>();
		try 
		{  
           FileInputStream fis = new FileInputStream(this.DIALAPPS);
           ObjectInputStream ois = new ObjectInputStream(fis);
           dialAppList = (ArrayList<CharSequence>) ois.readObject();
           ois.close();
        } catch(Exception e) {
           e.printStackTrace();
        }
		return dialAppList;
	}
	
	public void setDialApps(ArrayList<CharSequence> passedDialApps) 
	{
		dialAppList = passedDialApps;
		try
		{	
			FileOutputStream fos = new FileOutputStream(this.DIALAPPS);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(dialAppList);
			oos.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
	}
	
	
	public void StartNotifyCatcher(Integer optionsTime, Integer prvsRingerMode, Boolean clearNotifications, Boolean switchedOn) {
		
		System.out.println("SnoozIT!: Starting NotifyCatcherService");
		
		// Set the phone to silent (otherwise, notifications will ring)
		AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
		// After this line getRingerMode reports silent, so the previous mode has to be read by the
		// caller beforehand and passed in.
		aManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		
		
		if (switchedOn) {
			Toast.makeText(getApplicationContext(), getString(R.string.toast_session_started), Toast.LENGTH_LONG).show();
		}
		// Cache these values
		setPrvsRingerMode(prvsRingerMode);
		// The persisted true status is what MainFragment.onResume reads to show the session as on.
		setCatcherStatus(true);
		
		// Start the NotifyCatcherService
		Intent NotifyCatcher = new Intent(this,NotifyCatcherService.class); 
		// StopNotifyCatcher sends the same service an intent with this flag set to false.
		NotifyCatcher.putExtra("Service Running", true);
		NotifyCatcher.putExtra("Clear Notifications", clearNotifications);
		NotifyCatcher.putExtra("optionsTime", optionsTime);
		this.startService(NotifyCatcher);
		
		// Start an alarm to stop the service if a certain amount of time has passed
		if (optionsTime != 0) {

			// optionsTime is in milliseconds, because MainFragment multiplies the chosen minutes
			// by 60000, so 15 minutes arrives as 900000; 0 means no time limit and arms no alarm.
			Intent alarmIntent = new Intent(this, AlarmReceiver.class);
			pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
			AlarmManager manager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			
			if (android.os.Build.VERSION.SDK_INT >= 19) {
				// From API 19 AlarmManager.set may defer and batch alarms, so setExact is used to
				// fire at the chosen moment; on older versions set already fires at the given
				// time.
				manager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + optionsTime, pendingIntent);
				System.out.println("SnoozIT!: Alarm set (API >= 19) (API: " + Build.VERSION.SDK_INT + ")");
			}
			else	{
				manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + optionsTime, pendingIntent);
				System.out.println("SnoozIT!: Alarm set (API < 19) (API: " + Build.VERSION.SDK_INT + ")");
			}
		}	
	}
	
	public void StopNotifyCatcher() {
		
		System.out.println("SnoozIT!: Stopping NotifyCatcherService");
		
		// Get the previous ringer mode
		Integer prvsRingerMode = getPrvsRingerMode();
		
		// Change session status
		setCatcherStatus(false);
		
		// If prvsRingerMode is not null, continue. If it is, it means The Catcher was not on.
		if (prvsRingerMode != null) {
				// Change the ringer mode back to the stored one
				AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
				// The stored value is the ringer mode read by MainFragment.StartSession, so it
				// can be passed straight to setRingerMode.
				aManager.setRingerMode(prvsRingerMode);
				// Restored once: a later stop finds no session to end
				setPrvsRingerMode(null);
				
				// Stop the NotifyCatcherService
				Intent NotifyCatcher = new Intent(this,NotifyCatcherService.class); 
				// This stop intent is only sent when a ringer mode was recorded, so a repeated
				// stop just writes the false status again.
				NotifyCatcher.putExtra("Service Running", false);
				this.startService(NotifyCatcher);
				
		}
		// Cancel the alarm, if it is still running
		if (pendingIntent != null) {
			
			// The cancel runs only when this process armed an alarm, because pendingIntent is not
			// stored on disk.
			AlarmManager manager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			
			try {
				manager.cancel(pendingIntent);
				System.out.println("SnoozIT!: Cancelled Alarm");
			}
			catch (Exception e) {
				System.out.println("SnoozIT!: " + e);
			}
			
				
		}	
	}
}
