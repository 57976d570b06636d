/*
 * Builds the main screen where the user turns a silence session on or off, picks its length and
 * chooses whether notifications are cleared. Tapping the state bar reads the switch to decide
 * between StartSession and StopSession, both of which hand off to the GlobalVars application
 * object, then locks or unlocks the options. The spinner turns a position into minutes in
 * optionsTime, with one entry opening CustomTimeDialog and an added entry holding its result.
 * onResume redraws the switch from the persisted status, and onCreateView saves the device's
 * dialer packages for MyPhoneStateListener.
 */
package com.galnevo.snoozit.pro;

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
	public LinearLayout optionsLayout;
	public CheckBox clearNotificationCheck;
	public TextView sessionTextView;
	public TextView stateShower;
	public Spinner spinner;
	public Integer prvsRingerMode;
	/**
	 * Session length in minutes chosen in the spinner, where 0 means no limit; it stays null until
	 * the spinner first reports a selection.
	 */
	public Integer optionsTime;
	public RelativeLayout myStateBar;
	public RelativeLayout clearNotificationsLayout;
	public RelativeLayout timeOptions;
	public GlobalVars GlobalVarsHandler;
	/**
	 * Label of the custom spinner entry, such as 20 followed by the plural minutes string.
	 */
	public String customTimes;
	/**
	 * Minutes of the latest custom choice, given back when spinner position 8 is selected.
	 */
	public Integer customTime;
	public ArrayList<CharSequence> dialAppList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

	    final View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);
	 
	    // get a reference to the switch
	 	mySwitch = (SwitchCompat) rootView.findViewById(R.id.switch1);
	
	 	// Get a reference to the textView
	 	stateShower = (TextView) rootView.findViewById(R.id.StateShower);
	 	
        // The cast only succeeds when GlobalVars is the app's Application class; otherwise it
        // throws ClassCastException.
        GlobalVarsHandler = (GlobalVars)getActivity().getApplicationContext();

	 	
	 	clearNotificationCheck = (CheckBox) rootView.findViewById(R.id.clearNotificationCheck);
        
	 	sessionTextView = (TextView) rootView.findViewById(R.id.SessionState);
	 	
	 	optionsLayout = (LinearLayout) rootView.findViewById(R.id.optionsLayout);
	 	
	 	clearNotificationsLayout = (RelativeLayout) rootView.findViewById(R.id.clearNotificationsLayout);
	 	
	 	// The whole row acts as the tap target, and each tap flips the checkbox to its opposite
	 	// state.
	 	clearNotificationsLayout.setOnClickListener(new View.OnClickListener()
	 	{
	 		@Override
	 		public void onClick(View v) 
	 		{
	            if (clearNotificationCheck.isChecked()) {
           		 	clearNotificationCheck.setChecked(false);
             	}
	            else {
           		 	clearNotificationCheck.setChecked(true);
               }
	         }
	 	});		        

	 	// Make the statebar clickable. Also change the text
	 	myStateBar = (RelativeLayout) rootView.findViewById(R.id.stateBar);
		myStateBar.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v) 
			{
				// The switch's current state, not the stored status, picks the action; onResume
				// keeps the two in step.
				if (mySwitch.isChecked()) {
					// Stop the session
					StopSession();
					
					// Change to off
					mySwitch.setChecked(false);
					
					stateShower.setText(getString(R.string.session_off));
					
					sessionTextView.setVisibility(View.GONE);

					// Options are unlocked only while no session runs, so the length and clearing
					// choice cannot change mid-session.
					enableOrDisable(true, optionsLayout);
					
				}
				else {
					// Start the session
					StartSession();

					mySwitch.setChecked(true);
	 				stateShower.setText(getString(R.string.session_on));
	 				
	 				// Show the "session is on" textview
	 				sessionTextView.setVisibility(View.VISIBLE);
	 				
	 				enableOrDisable(false, optionsLayout);
				}
			}
		});
		
		// get a reference to the time options spinner
		spinner = (Spinner) rootView.findViewById(R.id.spinner);		
		// The position cases in onItemSelected below rely on the order of entries in this array.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.preset_times, R.layout.spinner_title);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(adapter);
		
		// get a reference to the time options relativelayout
		timeOptions = (RelativeLayout) rootView.findViewById(R.id.timeOptions);
		
		timeOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner.performClick();
			}
			
		});
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	         
	         @Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	        	 // Maps a position to minutes, for example position 3 gives 15; position 0 gives
	        	 // 0, which StartNotifyCatcher treats as no stop alarm.
	        	 switch (pos) {
	        	 	case 0:
	        	 		optionsTime = 0;
	        	 		break;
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
	        	 	case 7:
           		 		// The dialog answers later through its callback, so optionsTime changes
           		 		// only when finish runs, not when position 7 is picked.
           		 		final FragmentManager FManager = getActivity().getFragmentManager();
           		 		final CustomTimeDialog Dialog = new CustomTimeDialog();

           		 		Dialog.show(FManager,"customTime");
	              	 	Dialog.setDialogResult(new CustomTimeDialog.OnMyDialogResult(){
	              	 	    @Override
	              	 	    public void finish(Integer result, Boolean cancelled){
	              	 	        optionsTime = result;
	              	 	        // A cancelled or zero result selects position 0 in the else
	              	 	        // branch, and the listener then sets optionsTime back to 0.
	              	 	        if (optionsTime != 0 && cancelled == false) {
	              	 	        	// Get the selected spinner position
	              		        	 switch (optionsTime) {
	              		        	 // A result equal to a preset selects that preset instead of
	              		        	 // adding a duplicate entry, for example 30 selects position
	              		        	 // 4.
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
	              		        		 // Only 1 takes the singular label: 1 gives 1 and the
	              		        		 // singular string, while 20 gives 20 and the plural
	              		        		 // string.
	              		        		 if (optionsTime != 1) {
	              		        			customTimes = optionsTime + " " + getString(R.string.timeDialog_time_minutes);

	              		        		 }
	              		        		 else {
	              		        			customTimes = optionsTime + " " + getString(R.string.timeDialog_time_minute);
	              		        		}
	              	    				 System.out.println("SnoozIT!: optionsTime = " + customTimes);

	              	    				 // The adapter is rebuilt from the resource each time, so
	              	    				 // only the newest custom entry is listed. Index 8 assumes
	              	    				 // eight presets (positions 0 to 7). Selecting position 8
	              	    				 // gives back the custom value, kept in customTime.
	              	    				 customTime = optionsTime;
	              	    				 String[] Times = getResources().getStringArray(R.array.preset_times);
	              	    					List<String> addedCustomsList = new ArrayList<String>(Arrays.asList(Times));
	              	    					addedCustomsList.add(customTimes);
	              			        		 ArrayAdapter<String> adapterCustom = new ArrayAdapter<String>(getActivity(), R.layout.spinner_title, addedCustomsList);
	              	    					adapterCustom.setDropDownViewResource(R.layout.spinner_item);
	              	    					spinner.setAdapter(adapterCustom);
	              	    					// Trace for 20: customTime becomes 20, the new adapter
	              	    					// holds the presets plus the 20-minute label, and
	              	    					// selecting 8 makes this listener set optionsTime to
	              	    					// 20.
	              	    					spinner.setSelection(8);	              		        		 
	              		        	}
	              	        	}
	              	        	else	{
	              	        		spinner.setSelection(0);
	              	        	}
	              	     }
	              	    }); 

	              	 	break;
	        	 	case 8:
	        	 		optionsTime = customTime;
	        	 		break;
	        	 }
	         }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Falls back to position 0, which sets optionsTime to 0.
				spinner.setSelection(0);
			}
	     });

	 	// Create an empty list of unchecked applications (the first time)
	 	if (GlobalVarsHandler.getUncheckedApps() == null) {
	 		writeUnchecked();
	 	}

	 	// Runs on every view creation, so the stored dialer list is refreshed each time the screen
	 	// is built.
	 	getDefaultDialers();
	    return rootView;
	}

	@Override
	public void onResume() {
		// The switch and labels are rebuilt from the status GlobalVars last saved rather than from
		// the switch's previous state.
		if (!GlobalVarsHandler.getCatcherStatus()) {
			mySwitch.setChecked(false);
			stateShower.setText(getString(R.string.session_off));
			sessionTextView.setVisibility(View.GONE);
			enableOrDisable(true, optionsLayout);	
		}	
		else	{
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
	public void enableOrDisable(Boolean enableOrDisable, LinearLayout layout)	{
		for (int i=0;i<layout.getChildCount();i++){
		   RelativeLayout child = (RelativeLayout)layout.getChildAt(i);
		   child.setEnabled(enableOrDisable);

		   for (int j=0;j<child.getChildCount();j++){
			    View childOfChild = child.getChildAt(j);
		        childOfChild.setEnabled(enableOrDisable);
		   	}     
		}	
	}
	
	public void getDefaultDialers() {
		
		// A fresh list is built on each call; if no dial activity resolves, nothing is saved and
		// the stored list keeps its earlier content.
		dialAppList = new ArrayList<CharSequence>();
	
		final PackageManager manager = getActivity().getPackageManager();
		final Intent i = new Intent(Intent.ACTION_DIAL);
		// A tel: URI is attached so the query matches activities that accept dial data.
		i.setData(Uri.parse("tel:0123456789"));
		final ResolveInfo resolveInfo = manager
		        .resolveActivity(i, 0);
		if (resolveInfo != null) {
		    final ActivityInfo activityInfo = resolveInfo.activityInfo;

		    if (activityInfo != null) {
		    	// All dial handlers are listed, not only the default one; a package with several
		    	// matching activities is added once per activity.
		    	List<ResolveInfo> dialApps = manager.queryIntentActivities(i, 0);
		    	
		    	for (ResolveInfo rInfo: dialApps) {
		    		dialAppList.add(rInfo.activityInfo.applicationInfo.packageName);
		    	}
		    	
		    	GlobalVarsHandler.setDialApps(dialAppList);
		    }
		}
	}
	
	public void writeUnchecked()	{
		// Saves an empty unchecked list, so later reads of the file return an empty list.
		GlobalVarsHandler.setUncheckedApps(new ArrayList<CharSequence>());		
	}
	
	public void StartSession() {
		
		// Get the previous ringer mode (before Snoozit!)
		AudioManager aManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE); 
		// Read before StartNotifyCatcher silences the phone, since reading afterwards would give
		// silent; the minutes are then turned into milliseconds, so 10 minutes becomes 600000.
		prvsRingerMode = aManager.getRingerMode();

		// Start the NotifyCatcher
		GlobalVarsHandler.StartNotifyCatcher(optionsTime*60*1000, prvsRingerMode, clearNotificationCheck.isChecked(), true);
		
	}
	
	public void StopSession() {
		// Stop the NotifyCatcher
		GlobalVarsHandler.StopNotifyCatcher();
	}
}
