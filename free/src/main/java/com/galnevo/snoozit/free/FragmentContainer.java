package com.galnevo.snoozit.free;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Host activity. Holds the navigation drawer, swaps the main, app-choice and result fragments, and
 * shows the start screen and permission screen on launch.
 */
public class FragmentContainer extends AppCompatActivity {
	// oncreate fields
	ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	GlobalVars GlobalVarsHandler;
	// toolbar and drawer
	Toolbar toolbar;
	Drawer.Result result;
	AccountHeader.Result headerResult;
	Integer recentFragment;
	AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		// set up global vars
		GlobalVarsHandler = ((GlobalVars) getApplicationContext());
		// set up the toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Handle Toolbar
		setSupportActionBar(toolbar);
		// Create the AccountHeader
		headerResult = new AccountHeader()
	        .withActivity(this)
    	    .withCompactStyle(false)
	        .withHeaderBackground(R.drawable.header_image_4)
    	    .withHeaderBackgroundScaleType(ImageView.ScaleType.CENTER_CROP)
	        .build();
		// Create the drawer
	    result = new Drawer()
	    	.withActivity(this)
	    	.withActionBarDrawerToggle(true)
	    	.withTranslucentStatusBar(true)
	    	.withToolbar(toolbar)
	    	.withActionBarDrawerToggleAnimated(true)
	    	.withAccountHeader(headerResult)
	    	.addDrawerItems(
		    	new PrimaryDrawerItem().withName(getString(R.string.menu_home)).withIdentifier(1).withIcon(R.drawable.ic_home_grey),
		    	new PrimaryDrawerItem().withName(getString(R.string.menu_check_apps)).withIdentifier(2).withIcon(R.drawable.ic_list_grey),
		    	new PrimaryDrawerItem().withName(getString(R.string.menu_show_notifications)).withIdentifier(3).withIcon(R.drawable.ic_announcement_grey),
		    	new DividerDrawerItem(),
		    	new SecondaryDrawerItem().withName(getString(R.string.menu_help_screen)).withIdentifier(5).withIcon(R.drawable.ic_help_grey).withCheckable(false),
				new SecondaryDrawerItem().withName(getString(R.string.menu_buy)).withIdentifier(7).withIcon(R.drawable.download_pro).withCheckable(false)
	    	)
	    	.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
				// Identifiers here must match those given to the drawer items: 1 main, 2 app
				// choice, 3 result, 5 help screen, 7 store page.
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
					// if user clicks one of the start_screens..
					if (drawerItem != null) {
						if (drawerItem.getIdentifier() == 1) {
							// go to Main
							getSupportActionBar().setSubtitle(getString(R.string.title_main_fragment));
							getSupportFragmentManager().beginTransaction()
					                .replace(R.id.container, new MainFragment())
					                .commit();
						} else if (drawerItem.getIdentifier() == 2) {
							// go to CheckApp
							getSupportActionBar().setSubtitle(getString(R.string.title_activity_choose_app));
							getSupportFragmentManager().beginTransaction()
					                .replace(R.id.container, new ChooseAppFragment())
					                .commit();
						} else if (drawerItem.getIdentifier() == 3) {
							// go to Result
							getSupportActionBar().setSubtitle(getString(R.string.title_activity_result));
							getSupportFragmentManager().beginTransaction()
											.replace(R.id.container, new ResultFragment())
											.commit();
						} else if (drawerItem.getIdentifier() == 5) {
							// go to StartScreen
							Intent StartScreen = new Intent(getApplicationContext(),FirstTime.class);
							// buttons don't need to be displayed
							StartScreen.putExtra("buttons", false);
							// start next activity
							startActivity(StartScreen);
						} else if (drawerItem.getIdentifier() == 7) {
							// send user to google play
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://goo.gl/ySt1OW")));
						}
					}	
				} 
	    	}).build();
	    
	    GlobalVarsHandler.makeCaches();
		// if firstTime is 0 (true, Start application for the first time); a container rebuilt
		// from saved state (rotation) opens neither screen again
		if (savedInstanceState == null && GlobalVarsHandler.getFirstTime() == 0){
			Intent firstTime = new Intent(this, FirstTime.class);
			firstTime.putExtra("buttons", true);
			startActivity(firstTime);
		} else if (savedInstanceState == null && GlobalVarsHandler.getFirstTime() == 1){
			CheckPermission();
			// if firstTime is 1 (show again after first time)
			Intent firsttime = new Intent(this, FirstTime.class);
			firsttime.putExtra("buttons", true);
			startActivity(firsttime);
		} else if (savedInstanceState == null && GlobalVarsHandler.getFirstTime() == 2){
			// if firstTime is 2 (never show again)
			CheckPermission();
		}
		// If application is reloaded: return to last fragment
		if (savedInstanceState != null) {
		    // Restore value of members from saved state
			recentFragment = savedInstanceState.getInt("recentFragment",0);
			if (recentFragment!=null){
				switch(recentFragment){
					case 0: result.setSelection(0);break;
					case 1: result.setSelection(1);break;
					case 2: result.setSelection(2);break;
				}
			} else{
				result.setSelection(0);
			}
		} else{
			// else set the initial selection to Home
			result.setSelection(0);
		}
		
		// Open the fragment requested by the intent
		Intent intent = getIntent();
		// Runs after the restore, so a fragment named in the "Intent" extra wins over the saved
		// selection. Unknown names change nothing.
		if(intent!=null){
			String intentString;
			intentString = intent.getStringExtra("Intent");
			if (intentString!=null){
				switch(intentString){
					case "Main" : result.setSelectionByIdentifier(1);break;
					case "CheckApp" : result.setSelectionByIdentifier(2);break;
					case "Result" : result.setSelectionByIdentifier(3);
									// if there is a snoozed notification waiting
									// (a rebuilt container leaves a newer session running)
									if (savedInstanceState == null) {
										GlobalVarsHandler.StopNotifyCatcher();
										GlobalVarsHandler.resetSnoozedMinutes();
									}
									break;
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (result != null && result.isDrawerOpen()) {
			result.closeDrawer();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onResume() {
		TextView daysLeft = (TextView) findViewById(R.id.days_left_text);
		try {
			// Formatting and reparsing today drops the time of day, so both dates sit at midnight
			// before subtracting. 86400000 ms is one day, and +1 counts the end day itself: on the
			// end day this gives 1, the day before 2, afterwards 0 or less.
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
			Date endDate = df.parse("06/22/2015");
			String today = df.format(Calendar.getInstance().getTime());
			Date todayDate = df.parse(today);
			long diffDays = ((endDate.getTime() - todayDate.getTime())/86400000)+1;
			// if more than one day left
			if (diffDays>1){
				daysLeft.setText(getString(R.string.advertisement_pro_daysleft1) + " " + diffDays + " " + getString(R.string.advertisement_pro_daysleft2));
			} else if (diffDays == 1){
				daysLeft.setText(getString(R.string.advertisement_pro_daysleft_last));
			} else{
				RelativeLayout advLayout = (RelativeLayout) findViewById(R.id.advertisement_layout); 
				advLayout.setVisibility(View.GONE);
				advLayout.setEnabled(false);
			}
		} catch (Exception e){
			RelativeLayout advLayout = (RelativeLayout) findViewById(R.id.advertisement_layout); 
			advLayout.setVisibility(View.GONE);
			advLayout.setEnabled(false);
		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Runs 100 ms after destroy on the single worker thread. When the catcher is not running
		// and destroyActivity() returns true, System.exit ends the whole process.
		Runnable task = new Runnable() {
	        public void run() {
	           // If this is the end of an alarm: stop
	           if ((GlobalVarsHandler.getCatcherStatus()==false)){
	        	   if(GlobalVarsHandler.destroyActivity()){
	        		   System.exit(0);
	        	   }
	           }
	        }
	      };
	    worker.schedule(task, 100, TimeUnit.MILLISECONDS);
	    // The scheduled task still runs; the thread ends after it
	    worker.shutdown();
		super.onDestroy();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override
    public void onStop() {
    	super.onStop();
    }
	
    @Override
    protected void onRestart(){
    	// check the notification permission again
    	CheckPermission();
   	
    	super.onRestart();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	// Stores the drawer position, which onCreate reads back as recentFragment.
    	super.onSaveInstanceState(savedInstanceState);
    	// Add the fragment Number to the bundle
    	savedInstanceState.putInt("recentFragment", result.getCurrentSelection());
    }
    
    public void openPlayStore(View v){
		// send user to google play
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://goo.gl/ySt1OW"))); 
	}
    
    /**
     * The secure setting lists enabled notification listener components in one string, or is null
     * when none are enabled. A substring match on the service class name decides; if it fails, the
     * not-enabled screen opens.
     */
    public void CheckPermission(){
    	// check if the application has permission to listen to notifications. If not: show the service-not-enabled screen
		String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        String packageName = NotifyCatcherService.class.getName();
        if (enabledNotificationListeners == null || !enabledNotificationListeners.contains(packageName))
        {
        	Intent serviceNotEnabled = new Intent(this,ServiceNotEnabled.class);
        	startActivity(serviceNotEnabled);
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
	
		switch(id){
			case R.id.start_screen: 
					Intent StartScreen = new Intent(this,FirstTime.class);
					// buttons don't need to be displayed
					StartScreen.putExtra("buttons", false);
					// start next activity
					startActivity(StartScreen);
					return true;
			default: return super.onOptionsItemSelected(item);
		}
	}
}
