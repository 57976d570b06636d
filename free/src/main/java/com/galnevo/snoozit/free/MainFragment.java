/*
 * Runs the main screen, where tapping the state bar starts or stops a session and a spinner picks
 * its length in minutes, including a custom length chosen in a dialog. Starting reads the current
 * ringer mode and passes it, the duration in milliseconds and the clear-notifications choice to
 * GlobalVars.StartNotifyCatcher. Stopping calls StopNotifyCatcher and resets the snoozed-minute
 * count. onResume redraws the switch from the stored catcher status, and the option rows are
 * disabled while a session runs. View creation also stores the installed dialer packages and makes
 * sure an unchecked-apps list exists.
 */
package com.galnevo.snoozit.free;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainFragment extends Fragment {
public SwitchCompat mySwitch;
/**
 * optionsTime is in minutes and is set by the spinner listener; the initial selection of index 1
 * maps to 5.
 */
public Integer prvsRingerMode, optionsTime;
public TextView stateShower, sessionTextView;
public RelativeLayout myStateBar, timeOptions, clearNotificationsLayout;
public Spinner spinner;
public GlobalVars GlobalVarsHandler;
public CheckBox clearNotificationCheck;
public ArrayList<CharSequence> dialAppList;
public String customTimes;
/**
 * Minutes of the custom entry added at spinner index 8, read back by case 8.
 */
public Integer customTime;
public LinearLayout optionsLayout;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.fragment_main, container, false);

	//Initialize
	
	mySwitch = (SwitchCompat) rootView.findViewById(R.id.switch1);
	stateShower = (TextView) rootView.findViewById(R.id.StateShower);
	// The cast requires GlobalVars to be the app's Application class; otherwise it throws.
	GlobalVarsHandler = (GlobalVars) getActivity().getApplicationContext();
	clearNotificationCheck = (CheckBox) rootView.findViewById(R.id.clearNotificationCheck);
	sessionTextView = (TextView) rootView.findViewById(R.id.SessionState);
	optionsLayout = (LinearLayout) rootView.findViewById(R.id.optionsLayout);
	
	// Enable "Clear Notifications" when clicking the whole box
	clearNotificationsLayout = (RelativeLayout) rootView.findViewById(R.id.clearNotificationsLayout);
	// Lets a tap anywhere on the row toggle the checkbox.
	clearNotificationsLayout.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (clearNotificationCheck.isChecked()) {
				clearNotificationCheck.setChecked(false);
			} else {
				clearNotificationCheck.setChecked(true);
			}
		}
	});
	myStateBar = (RelativeLayout) rootView.findViewById(R.id.stateBar);
	// The whole bar is the tap target; the switch is only set from code to mirror the session
	// state.
	myStateBar.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//Switch toggler
		if (mySwitch.isChecked()) {
			// The session call comes before the UI update, and the option rows are unlocked again
			// once it has stopped.
			StopSession();
			mySwitch.setChecked(false);
			stateShower.setText(getString(R.string.session_off));
			sessionTextView.setVisibility(View.GONE);
			enableOrDisable(true, optionsLayout);

		} else {
			// StartSession reads optionsTime and the checkbox at this moment; the rows are then
			// disabled so neither can change mid-session.
			StartSession();
			mySwitch.setChecked(true);
			stateShower.setText(getString(R.string.session_on));
			sessionTextView.setVisibility(View.VISIBLE);
			enableOrDisable(false, optionsLayout);




		}
	}});
	
	spinner = (Spinner) rootView.findViewById(R.id.spinner);
	// Create an ArrayAdapter using the string array and a default spinner layout
	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity().getApplicationContext(),
	                                                R.array.preset_times, R.layout.spinner_title);
	// Specify the layout to use when the list of choices appears
	adapter.setDropDownViewResource(R.layout.spinner_item);
	// Apply the adapter to the spinner
	spinner.setAdapter(adapter);
	
	// Index 1 is the five-minute entry and serves as the fallback selection throughout.
	spinner.setSelection(1);
	timeOptions = (RelativeLayout) rootView.findViewById(R.id.timeOptions);
	timeOptions.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				// Opens the dropdown so the whole row acts as the spinner.
				spinner.performClick();		
		}
		
	});
	
	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
	        long id) {
			// Positions 1 to 6 map straight to minutes. Position 0 prompts a purchase, 7 opens the
			// custom dialog, and 8 exists only after a custom value has been added.
			switch(position)
			{
			case 0:
			{
				//Ask to buy Snoozit!
				FragmentManager FManager = getActivity().getFragmentManager();
				BuyAppDialog Dialog = new BuyAppDialog();
				 Dialog.show(FManager,"buyApp");
				//Lets assume he cancelled the dialog..
				spinner.setSelection(1);
				break;
			}
			case 1:
				optionsTime = 5;
				break;
				    
			case 2:
				optionsTime = 10;
				break;
				    
			case 3:
				optionsTime = 15;
				break;
				    
			case 4:
				optionsTime = 30;
				break;
				    
			case 5:
				optionsTime = 50;
				break;
				    
			case 6:
				optionsTime = 60;
				break;
				    
			// The dialog result is in minutes. A preset value reselects its entry. Any other value
			// is kept in customTime and appended as index 8, which assumes the preset array has 8
			// entries; index 8 gives that value back.
			case 7:
			{
				FragmentManager timeFManager = getActivity().getFragmentManager();
				 CustomTimeDialog Dialog = new CustomTimeDialog();
				 Dialog.show(timeFManager,"customTime");
				 // The result arrives later, when the dialog closes. A cancel or zero result falls
				 // through to index 1, and the listener then sets optionsTime back to 5.
				 Dialog.setDialogResult(new CustomTimeDialog.OnMyDialogResult(){
			          public void finish(Integer result, Boolean cancelled){
			              optionsTime = result;
			              
			              if (!(optionsTime == 0) && cancelled == false) {
			          			switch(optionsTime)
					  			{						  			
					  			case 5:
					  				spinner.setSelection(1);
					  				break;
					  			case 10:
					  				spinner.setSelection(2);
					  				break;
					  			case 15:
					  				spinner.setSelection(3);
					  				break;
					  			case 30:
					  				spinner.setSelection(4);
					  				break;
					  			case 50:
					  				spinner.setSelection(5);
					  				break;
					  			case 60:
					  				spinner.setSelection(6);
					  				break;
							  	default:
						  					// Picks the singular label only for exactly 1 minute;
						  					// for example, 25 gets the plural label.
						  					if (!(optionsTime == 1)) {	
							  					customTimes = (optionsTime + " " +  getString(R.string.timeDialog_time_minutes));
											} else {
												customTimes = (optionsTime + " " +  getString(R.string.timeDialog_time_minute));
											}
						  					
						  					
						  					System.out.println("SnoozIT!: optionsTime = " + customTimes);
						  					// Set before the adapter swap, so case 8 reads the new
						  					// value when selection 8 fires.
						  					customTime = optionsTime;
						  					
						  					   // The adapter is rebuilt from the preset array each
						  					   // time, so a new custom entry replaces the earlier
						  					   // one instead of adding a second.
						  					   String[] Times = getResources().getStringArray(R.array.preset_times);
						  					 List<String> addedCustomsList = new ArrayList<String>(Arrays.asList(Times));

						  					    addedCustomsList.add(customTimes); 
						  				
						  				    // Create an ArrayAdapter using the string array and a default spinner layout 
						  					ArrayAdapter<String> adapterCustom = new ArrayAdapter<String>(getActivity(), R.layout.spinner_title, addedCustomsList);
						  					// Specify the layout to use when the list of choices appears
						  					adapterCustom.setDropDownViewResource(R.layout.spinner_item);
						  					// Apply the adapter to the spinner
						  					spinner.setAdapter(adapterCustom);
						  					spinner.setSelection(8);
						  					
							  	}
						  	} else {
						  		spinner.setSelection(1);
						  	}
						  	
					     
			          }
			      });
				break;
			}
			case 8:
				optionsTime = customTime;
				break;
			}
			
			
		}

		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Falls back to the five-minute entry.
			spinner.setSelection(1);
		}
		
	});
	
	//Check for null CacheUncheckedAppsList.
	if (GlobalVarsHandler.getUncheckedApps() == null) {
		writeUnchecked();
	}
	
	// Runs on every view creation, so the stored dialer list follows installs and removals.
	getDefaultDialers();
	
	return rootView;
}

@Override
public void onResume() {
// Reads the status from its file, so a session that is still running shows as on after the view or
// process is recreated.
if (GlobalVarsHandler.getCatcherStatus() == false) {
		mySwitch.setChecked(false);
		stateShower.setText(getString(R.string.session_off));
		sessionTextView.setVisibility(View.GONE);
		enableOrDisable(true, optionsLayout);

	} else {
		mySwitch.setChecked(true);
		stateShower.setText(getString(R.string.session_on));
		sessionTextView.setVisibility(View.VISIBLE);
		enableOrDisable(false, optionsLayout);

	}
super.onResume();
}

/**
 * Every direct child of layout must be a RelativeLayout or the cast throws. The children, whose
 * taps open their options, and the grandchildren are enabled or disabled.
 */
public void enableOrDisable(Boolean enableOrDisable, LinearLayout layout) {
for (int i = 0; i < layout.getChildCount(); i++) {
	RelativeLayout child = (RelativeLayout) layout.getChildAt(i);
	child.setEnabled(enableOrDisable);
	for (int j = 0; j < child.getChildCount(); j++) {
		View childOfChild = child.getChildAt(j);
		childOfChild.setEnabled(enableOrDisable);
	}
}
}


/**
 * resolveActivity first checks that some activity handles a dial request. All matching activities
 * are then listed and their package names stored, so a package with two dial activities appears
 * twice. With no handler, the stored list is left as it was.
 */
public void getDefaultDialers() {
	dialAppList = new ArrayList<CharSequence>();
	final PackageManager manager = getActivity().getPackageManager();
	final Intent dialIntent = new Intent(Intent.ACTION_DIAL);
	// Gives the intent a tel: URI, which dialer activities' filters match.
	dialIntent.setData(Uri.parse("tel:0123456789"));
	
	ResolveInfo resolveInfo = manager.resolveActivity(dialIntent, 0);
	if (resolveInfo != null) {
		ActivityInfo activityInfo = resolveInfo.activityInfo;
		if (activityInfo != null) {
			List<ResolveInfo> dialApps = manager.queryIntentActivities(dialIntent,0);
			for (ResolveInfo rInfo : dialApps) {
				dialAppList.add(rInfo.activityInfo.applicationInfo.packageName);
			}
			GlobalVarsHandler.setDialApps(dialAppList);
		}
	}	
		
	
}






public void writeUnchecked() {

	// An empty list means no app is checked.
	GlobalVarsHandler.setUncheckedApps(new ArrayList<CharSequence>()); // Unchecked Apps; User doesn't check anything

}

/**
 * The ringer mode is read here, before GlobalVars silences it, so it can be restored on stop. For
 * example, 15 minutes becomes 15*60*1000 = 900000 ms. Passing true shows the start toast.
 */
public void StartSession() {

	AudioManager aManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
	prvsRingerMode = aManager.getRingerMode();
	GlobalVarsHandler.StartNotifyCatcher((optionsTime*60*1000), prvsRingerMode, clearNotificationCheck.isChecked(), true);



}

public void StopSession() {
	GlobalVarsHandler.StopNotifyCatcher();
	GlobalVarsHandler.resetSnoozedMinutes(); // Only reset when the session is stopped here
}

}
