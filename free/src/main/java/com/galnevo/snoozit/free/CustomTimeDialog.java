/*
 * Lets the user pick a snooze duration from an hour picker (0 to 23) and a minute picker (0 to
 * 59), keeps the combined total in minutes and reports the choice through the OnMyDialogResult
 * callback. Each picker change recomputes the total and relabels the duration text. Only the
 * positive button passes the chosen total on, and only when it is between 1 and 180; otherwise it
 * opens a purchase dialog. setDialogResult must be called before the dialog is shown, because the
 * buttons and cancel all call mDialogResult.
 */
package com.galnevo.snoozit.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

public class CustomTimeDialog extends DialogFragment {
	public Integer minutes;
	public TextView customMinuteText;
	public NumberPicker hourPicker;
	public NumberPicker minutesPicker;
	
	OnMyDialogResult mDialogResult;
	/**
	 * The callback gets the minutes and whether the dialog ended without a usable choice.
	 */
	public interface OnMyDialogResult{
	    void finish(Integer alarmMinutes, Boolean dialogDismissed);
	}

	public void setDialogResult(OnMyDialogResult dialogResult){
		mDialogResult = dialogResult;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Starts at 1 to match the pickers' initial 0 hours and 1 minute, because setValue does
    	// not fire the change listeners.
    	minutes = 1;
    	// get the layout inflater
    	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
        // inflate and set the layout for the dialog
        // pass null as the parent view because its going in the dialog layout
        View dialogContent = inflater.inflate(R.layout.custom_time_dialog,null);   
        customMinuteText = (TextView) dialogContent.findViewById(R.id.durationText);
        
        hourPicker = (NumberPicker) dialogContent.findViewById(R.id.hourPicker);  
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
				// Reads the other picker's current value so hours and minutes are always combined.
				changeCustomTimeText(newVal,minutesPicker.getValue());
			}
        });   
        
        minutesPicker = (NumberPicker) dialogContent.findViewById(R.id.minutesPicker);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setValue(1);
        minutesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
				changeCustomTimeText(hourPicker.getValue(),newVal);
			}
        });  
        
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.timeDialog_title))
               .setMessage(getString(R.string.timeDialog_text))
               .setView(dialogContent)
               .setPositiveButton(getString(R.string.timeDialog_positive), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   // Accepts only 1 to 180 minutes; for example, 3 hours 1 minute gives 181
                	   // and takes the purchase path.
                	   if (minutes > 180 | minutes == 0){
                		   // offer the pro version
                		   FragmentManager FManager = getActivity().getFragmentManager();
                		   DialogFragment BuyPro = new BuyAppDialog();
		            	   BuyPro.show(FManager, "buyApp"); 
		            	   // Reports 5 minutes with dismissed true, the same result as the
		            	   // negative button.
		            	   mDialogResult.finish(5,true);
                	   } else{
                		   mDialogResult.finish(minutes,false);
                	   }
                   }
               })
               .setNegativeButton(getString(R.string.timeDialog_negative), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   mDialogResult.finish(5,true);
                   }
               }); 
        // Create the AlertDialog object and return it
        return builder.create();
    }
    
    @Override
    public void onCancel(DialogInterface dialog){
		 // Back or outside-touch cancellation reports 0 minutes, unlike the negative button's 5.
		 mDialogResult.finish(0,true);
	 }
    
    public void changeCustomTimeText(Integer hour, Integer minute){
    	// For example, hour 2 and minute 30 give 150, which is labelled with the plural minutes
    	// string.
    	minutes = hour*60 + minute;
    	// Both 0 and anything above 180 show the purchase text, matching the range the positive
    	// button rejects.
    	if (minutes==0){
    		customMinuteText.setText(getString(R.string.timeDialog_buy_pro));
    	} else if (minutes==1){
    		customMinuteText.setText(minutes.toString() + " " + getString(R.string.timeDialog_time_minute));
    	} else if (minutes<=180){
    		customMinuteText.setText(minutes.toString() + " " +  getString(R.string.timeDialog_time_minutes));
    	} else{
    		customMinuteText.setText(getString(R.string.timeDialog_buy_pro));
    	}
    }
}
