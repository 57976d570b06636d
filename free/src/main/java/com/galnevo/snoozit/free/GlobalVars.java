/*
 * Holds app-wide state for the activity, fragment, phone listener and services, and persists most
 * of it by Java serialization, one object per file in the app's private files directory. Each
 * persisted value has a getter that rereads its file, caches the result in a field and falls back
 * to that field or a default when reading fails. Each setter updates the field and then rewrites
 * the file. makeCaches must run before any of these so the File fields are set. StartNotifyCatcher
 * and StopNotifyCatcher use this stored state to begin and end a session: the ringer mode, the
 * running flag, the service and the wake-up alarm.
 */
package com.galnevo.snoozit.free;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GlobalVars extends Application {
	/**
	 * Kept in memory so StopNotifyCatcher can cancel the same alarms that StartNotifyCatcher
	 * scheduled.
	 */
	PendingIntent SnoozeIntent, AdIntent;
	 /**
	  * Static so getContext can hand out the application context to code that has none of its own;
	  * it is null until onCreate runs.
	  */
	 private static Context mContext;
	 InterstitialAd mInterstatialAd;
	 Integer prvsRingerMode, firstTime, snoozedMinutes;
	 ArrayList<NotificationDetail> notificationList;
	 ArrayList<CharSequence> UncheckedApps, dialAppList, CacheUncheckedApps;
	 Boolean catcherStatus, destroyActivity;
	 Toast startToast;
	 File STATUS, RINGERVOLUME, NOTIFICATIONS, STARTUP, UNCHECKEDAPPS, DIALAPPS;
	 /**
	  * One background thread, used here only to run the delayed reset in onConfigurationChanged.
	  */
	 ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

	  @Override
	  public void onCreate() {
	    super.onCreate();
	    mContext = getApplicationContext();
	    // destroyActivity() therefore reports true from app start until a session starts or a
	    // configuration change occurs.
	    setDestroyActivity(true);
	  }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// For 200 ms after a configuration change destroyActivity() reports false; the scheduled
		// task then sets it back to true on the worker thread.
		setDestroyActivity(false);
		
		// Allow the activity to be destroyed again shortly after the configuration change
		Runnable task = new Runnable() {
			public void run() {
				setDestroyActivity(true);
			}
		};
		worker.schedule(task, 200, TimeUnit.MILLISECONDS);


	}

	  public static Context getContext() {
	    return mContext;
	  }

	/**
	 * The names are fixed, so the same files are found again after a process restart.
	 */
	public void makeCaches() {
		STATUS = new File(getFilesDir(), "CATCHER_STATUS");
		RINGERVOLUME = new File(getFilesDir(), "RINGERVOLUME_CACHE");
		NOTIFICATIONS = new File(getFilesDir(), "NOTIFICATION_CACHE");
		STARTUP = new File(getFilesDir(), "STARTUP");
		UNCHECKEDAPPS = new File(getFilesDir(), "UNCHECKEDAPPS");
		DIALAPPS = new File(getFilesDir(), "DIALAPPS");
	}

	
	
	
	/**
	 * If STATUS is missing or unreadable, the error is printed and the last cached value is
	 * returned; with no cached value the result is false.
	 */
	public Boolean getCatcherStatus() {
		try {
			FileInputStream fis = new FileInputStream(STATUS);
			ObjectInputStream ois = new ObjectInputStream(fis);
			catcherStatus = (Boolean) ois.readObject();
			// Closing the object stream also closes the FileInputStream under it.
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return catcherStatus == null ? false : catcherStatus;
	    
	}

	/**
	 * The field is set before the write, so the in-memory value holds even if the write fails;
	 * each write truncates the file, so it always holds a single object.
	 */
	public void setCatcherStatus(Boolean Status) {
	    this.catcherStatus = Status;
	    try {
			FileOutputStream fos = new FileOutputStream(STATUS);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(catcherStatus);
			oos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public Integer getFirstTime() {
		try {
			FileInputStream fis = new FileInputStream(STARTUP);
			ObjectInputStream ois = new ObjectInputStream(fis);
		
			firstTime = (Integer) ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Defaults to 0 when nothing has been stored or read.
		return firstTime == null ? 0 : firstTime;
	    
	}

	public void setFirstTime(Integer Firsttime) {
	    this.firstTime = Firsttime;
	    try {
			FileOutputStream fos = new FileOutputStream(STARTUP);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(firstTime);
			oos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

	/**
	 * Unlike the other getters, this one has no default: it returns null when nothing is stored,
	 * and StopNotifyCatcher reads null as meaning there is no session to end.
	 */
	public Integer getPrvsRingerMode() {
		try {
			FileInputStream fis = new FileInputStream(RINGERVOLUME);
			ObjectInputStream ois = new ObjectInputStream(fis);
		
			prvsRingerMode = (Integer) ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prvsRingerMode;
	    
	}

	public void setPrvsRingerMode(Integer previousMode) {
	    this.prvsRingerMode = previousMode;
	    try {
			FileOutputStream fos = new FileOutputStream(RINGERVOLUME);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// Writing null serializes a null reference, so the next read returns null rather than
			// failing.
			oos.writeObject(previousMode);
			oos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	
	/**
	 * Never returns null: a failed read keeps the cached list, and a missing list becomes a new
	 * empty one. The list returned is the cached object itself.
	 */
	public ArrayList<NotificationDetail> getNotifications(){
		try {
			FileInputStream fis = new FileInputStream(NOTIFICATIONS);
			ObjectInputStream ois = new ObjectInputStream(fis);
			notificationList = (ArrayList) ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (notificationList == null) {
			notificationList = new ArrayList<NotificationDetail>();
		
		}
		
		return notificationList;
	}
	
	/**
	 * Loads from the file only when nothing is cached, then appends and rewrites the whole list.
	 * For example, with two stored entries, adding one leaves three in the file.
	 */
	public void addNotification(NotificationDetail notification){
		if (notificationList == null) {
			notificationList = getNotifications();
		
		}
		notificationList.add(notification);
		
		try {
			FileOutputStream fos = new FileOutputStream(NOTIFICATIONS);
	        ObjectOutputStream oos = new ObjectOutputStream(fos);
	        oos.writeObject(notificationList);
	        oos.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Does nothing when the flag is false. When nothing is cached, a serialized null is written,
	 * which getNotifications later turns into an empty list.
	 */
	public void clearNotifications(boolean clearNotifications){
		if (clearNotifications){
			if (notificationList != null && !notificationList.isEmpty()) {
				notificationList.clear();
			}
			
			try {
				FileOutputStream fos = new FileOutputStream(NOTIFICATIONS);
		        ObjectOutputStream oos = new ObjectOutputStream(fos);
		        oos.writeObject(notificationList);
		        oos.close();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts from a new empty list, so a missing file yields an empty list. A file that holds a
	 * serialized null yields null.
	 */
	public ArrayList<CharSequence> getUncheckedApps(){
		 CacheUncheckedApps = new ArrayList<CharSequence>();
		try {
			FileInputStream fis = new FileInputStream(UNCHECKEDAPPS);
			ObjectInputStream ois = new ObjectInputStream(fis);
			
			CacheUncheckedApps  = (ArrayList) ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CacheUncheckedApps;
	}
	
	/**
	 * Stores into UncheckedApps, while the getter fills CacheUncheckedApps; callers see the stored
	 * data only through the getter's file read.
	 */
	public void setUncheckedApps(ArrayList<CharSequence> uncheckedApps){
		this.UncheckedApps = uncheckedApps;
		try {
			FileOutputStream fos = new FileOutputStream(UNCHECKEDAPPS);
	        ObjectOutputStream oos = new ObjectOutputStream(fos);
	        oos.writeObject(UncheckedApps);
	        oos.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Overwrites dialAppList with whatever is read: an empty list when the file is missing, or the
	 * stored list otherwise.
	 */
	public ArrayList<CharSequence> getDialApps(){
		dialAppList = new ArrayList<>();
		
		try {
			FileInputStream fis = new FileInputStream(DIALAPPS);
			ObjectInputStream ois = new ObjectInputStream(fis);
			dialAppList = (ArrayList<CharSequence>) ois.readObject();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return dialAppList;
	}
	
	public void setDialApps(ArrayList<CharSequence> passedDialApps){
		this.dialAppList = passedDialApps;
		try {
			FileOutputStream fos = new FileOutputStream(DIALAPPS);
	        ObjectOutputStream oos = new ObjectOutputStream(fos);
	        oos.writeObject(dialAppList);
	        oos.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * optionsTime is in milliseconds; the fragment passes minutes*60*1000, so 5 becomes 300000.
	 * prvsRingerMode holds the ringer mode read before this method silences the ringer.
	 */
	public void StartNotifyCatcher(Integer optionsTime, Integer prvsRingerMode, Boolean clearNotifications, Boolean switchedOn){
		System.out.println("SnoozIT!: Starting NotifyCatcherService");
	
		AudioManager aManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The ringer is silenced before the previous mode is saved; the caller must have read that
		// mode before this call.
		aManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		if (switchedOn) {
			startToast = Toast.makeText(getApplicationContext(),
					getString(R.string.toast_session_started), Toast.LENGTH_LONG);
			startToast.show();
		}
		// Keeps destroyActivity() false while a session is starting.
		setDestroyActivity(false);
		 setPrvsRingerMode(prvsRingerMode);
		 setCatcherStatus(true);
		Intent NotifyCatcher = new Intent(this, NotifyCatcherService.class);
		// The service receives the running flag, the clear choice and the duration in
		// milliseconds.
		NotifyCatcher.putExtra("Service Running", true);
		NotifyCatcher.putExtra("Clear Notifications", clearNotifications);
		NotifyCatcher.putExtra("optionsTime", optionsTime);
		startService(NotifyCatcher);

		// A zero duration starts the session with no alarm, so it runs until it is stopped.
		if (optionsTime != 0) {
			
			Intent alarmIntent = new Intent(this, AlarmReceiver.class);
			alarmIntent.setAction("alarmIntent");
			alarmIntent.putExtra("setAds", false);
			Intent adIntent = new Intent(this, AlarmReceiver.class);
			adIntent.setAction("adIntent");
			adIntent.putExtra("setAds", true);
			
			// Both intents target AlarmReceiver with request code 0; their different actions keep
			// them apart as two PendingIntents.
			SnoozeIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
			AdIntent = PendingIntent.getBroadcast(this, 0, adIntent, 0);
			AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			
			// From API 19 the plain set() may be delayed to batch alarms, so setExact is used
			// there to fire on time.
			if (Build.VERSION.SDK_INT >= 19) {
				// RTC_WAKEUP counts wall-clock time and wakes the device. With optionsTime 300000
				// the alarm fires five minutes from now.
				manager.setExact(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + optionsTime), SnoozeIntent);
				System.out.println("SnoozIT!: Alarm set (API >= 19) (API: "+android.os.Build.VERSION.SDK_INT + ")");
			} else {
				manager.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + optionsTime), SnoozeIntent);
				System.out.println("SnoozIT!: Alarm set (API < 19) (API: "+android.os.Build.VERSION.SDK_INT + ")");
			}
		}
	}
	
	public void showAd(String loadAndCreate) {
	}

	
	/**
	 * The ringer is restored and the service told to stop only when a previous mode was stored,
	 * which is then cleared.
	 * SnoozeIntent lives only in memory, so the cancel runs only in the process that scheduled the
	 * alarm.
	 */
	public void StopNotifyCatcher(){
		System.out.println("SnoozIT!: Stopping NotifyCatcherService");
		// The mode is read from its file, so a stop still restores the ringer after the process
		// has restarted.
		Integer prvsRingerMode = getPrvsRingerMode();
		setCatcherStatus(false);
		if (!(prvsRingerMode == null)){
		AudioManager aManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		aManager.setRingerMode(prvsRingerMode.intValue());
		// Restored once: a later stop finds no session to end
		setPrvsRingerMode(null);
	
		// The service is told to stop through a start intent whose running flag is false, rather
		// than through stopService.
		Intent NotifyCatcher = new Intent(this, NotifyCatcherService.class);
		NotifyCatcher.putExtra("Service Running", false);
		startService(NotifyCatcher);	
		}
		// Null when no timed session was started in this process, for example after a restart or
		// when the duration was zero.
		if (SnoozeIntent != null) {
			AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			try {
				manager.cancel(SnoozeIntent);
				manager.cancel(AdIntent);
				System.out.println("SnoozIT!: Cancelled Alarm");
			} catch(Exception e) {
				System.out.println("SnoozIT!: " + e);
			}
		}
		
		
		
	}
	
	/**
	 * Subtracts only when a value already exists; the first call sets 50 without subtracting. For
	 * example, after a read gives 50, removing 10 leaves 40.
	 */
	public void removeSnoozedMinutes(Integer SnoozedMinutes){
		
		if (snoozedMinutes != null) {
			snoozedMinutes = snoozedMinutes - SnoozedMinutes;
		} else {
			snoozedMinutes = 50;
		}
		
	}
	
	public Integer getSnoozedMinutes(){
		
		// Sets the value to 50 on first read, so later subtractions start from 50.
		return snoozedMinutes == null ? snoozedMinutes = 50 : snoozedMinutes;
		
	}
	
	/**
	 * The next read starts again at 50.
	 */
	public void resetSnoozedMinutes(){
		snoozedMinutes = null;
	}
	
	public void setDestroyActivity(Boolean DestroyActivity) {
		destroyActivity = DestroyActivity;
	}
	
	public Boolean destroyActivity() {
		return destroyActivity == null ? false : destroyActivity;
	}

}
