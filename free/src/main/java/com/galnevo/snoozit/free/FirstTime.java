package com.galnevo.snoozit.free;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Start and help screen. The boolean extra "buttons" must be present: true on launch shows the
 * choice buttons, false from the menu hides them.
 */
public class FirstTime extends ActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_time_activity);
		LinearLayout Buttons = (LinearLayout) findViewById(R.id.button_layout);
		// get extras from intent
		Boolean buttons = getIntent().getExtras().getBoolean("buttons");
        
		if(buttons == false){
			Buttons.setEnabled(false);
			Buttons.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Stores firstTime: 2 stops the screen on later launches, 1 shows it again next time.
	 */
	public void TakeMe(View v){
		CheckBox Skipper = (CheckBox) findViewById(R.id.skipper);
		GlobalVars GlobalVarsHandler = (GlobalVars) getApplicationContext(); 
		if(Skipper.isChecked()){
			// set firstTime to 2 (meaning don't show again)
			GlobalVarsHandler.setFirstTime(2);
		} else{
			// show toast for infofield
			Toast.makeText(getApplicationContext(), "Het startscherm wordt bij de volgende keer nog een keer weergegeven.", Toast.LENGTH_LONG).show();
			// set firstTime to 1 (meaning show again)
			GlobalVarsHandler.setFirstTime(1);
		}
		FirstTime.this.finish();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Back finishes the screen only in help mode (buttons false). super.onKeyDown is never
	    // called and false is always returned.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// get extras from intent
			Boolean buttons = getIntent().getExtras().getBoolean("buttons");
			if (buttons == false){
	    		// if user currently on startscreen 
		    	this.finish();
	    	}
	    }
	    return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_first_time_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
