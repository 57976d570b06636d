/*
 * Hosts the app's pages in one container behind a navigation drawer. Drawer identifiers 1 to 3
 * swap in MainFragment, ChooseAppFragment and ResultFragment, and identifier 5 opens FirstTime as
 * a help screen. On a fresh start it places MainFragment and routes on the GlobalVars first-time
 * state to the intro screen and/or the notification-access check. It then applies any page asked
 * for by the launching intent's "Intent" extra. On recreation it restores the drawer position
 * saved in onSaveInstanceState, and CheckPermission also runs on every restart.
 */
package com.galnevo.snoozit.pro;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class FragmentContainer extends ActionBarActivity {

    /**
     * Built in onCreate before back handling, selection restore or state saving use it.
     */
    public Drawer.Result result;
    public AccountHeader.Result headerResult;
    /**
     * Drawer position read back from saved state, 0 when the key is absent.
     */
    public Integer recentFragment;
    public GlobalVars GlobalVarsHandler;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        GlobalVarsHandler = (GlobalVars) getApplicationContext();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The header is built first because the drawer builder takes it through withAccountHeader.
        headerResult = new AccountHeader().withActivity(this)
                .withCompactStyle(false)
                .withHeaderBackground(R.drawable.header_image_4)
                .withHeaderBackgroundScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();

        // Begin materialDrawer

        // Handle drawer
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
                        new SecondaryDrawerItem().withName(getString(R.string.menu_help_screen)).withIdentifier(5).withIcon(R.drawable.ic_help_grey)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                        // Clicks with no drawer item are ignored. Each handled identifier either
                        // replaces the container's page or launches the help screen.
                        if (drawerItem != null) {
                            if (drawerItem.getIdentifier() == 1) {
                                // replace swaps out whatever page is in the container, so only one
                                // page fragment sits there at a time.
                                getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commit();
                            } else if (drawerItem.getIdentifier() == 2) {
                                getSupportFragmentManager().beginTransaction().replace(R.id.container, new ChooseAppFragment()).commit();
                            } else if (drawerItem.getIdentifier() == 3) {
                                getSupportFragmentManager().beginTransaction().replace(R.id.container, new ResultFragment()).commit();
                            } else if (drawerItem.getIdentifier() == 4) {

                            } else if (drawerItem.getIdentifier() == 5) {
                                Intent StartScreen = new Intent(getApplicationContext(), FirstTime.class);
                                // With buttons false, FirstTime hides its button bar and lets back
                                // close it.
                                StartScreen.putExtra("buttons", false);
                                startActivity(StartScreen);
                            } else if (drawerItem.getIdentifier() == 6) {

                            }
                        }
                    }
                })
                .build();
        // End materialDrawer

        GlobalVarsHandler.makeCaches();

        // Takes to startscreen if first time; a container rebuilt from saved state (rotation)
        // opens neither screen again
        if (savedInstanceState == null && GlobalVarsHandler.getFirstTime() == 0) {
            // State 0 shows the intro with its buttons and skips the access check.
            // FirstTime.TakeMe then stores 1 or 2, which decides later starts.
            Intent firstTime = new Intent(this, FirstTime.class);
            firstTime.putExtra("buttons", true);
            startActivity(firstTime);

        // Checks to see if service is enabled
        } else if (savedInstanceState == null && GlobalVarsHandler.getFirstTime() == 1) {
            // State 1 runs the access check and shows the intro again; both screens are started,
            // the intro last.
            CheckPermission();
            Intent firsttime = new Intent(this, FirstTime.class);
            firsttime.putExtra("buttons", true);
            startActivity(firsttime);
        } else if (savedInstanceState == null && GlobalVarsHandler.getFirstTime() == 2) {
            // State 2 only runs the access check.
            CheckPermission();
        }

        if (savedInstanceState != null) {
            // Restore value of members from saved state
            recentFragment = savedInstanceState.getInt("recentFragment", 0);

            // Select recently opened fragment.
            if (recentFragment != null) {
                // Saved positions 0 to 2 are reselected by position; any other value leaves the
                // drawer's default selection.
                switch (recentFragment) {
                    case 0:
                        result.setSelection(0);
                        break;
                    case 1:
                        result.setSelection(1);
                        break;
                    case 2:
                        result.setSelection(2);
                        break;
                }
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commit();
            }
        } else {
            // A fresh start always begins on the main page; on recreation the fragment manager
            // restores the previous page itself.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commit();
        }

        Intent intent = getIntent();

        // The "Intent" extra picks a page after the default page is placed. "Result" also stops
        // the catcher, unless the container is rebuilt (a newer session keeps running).
        if (intent != null) {
            String intentString = intent.getStringExtra("Intent");

            if (intentString != null) {
                // Unknown values match no case and leave the main page in place.
                switch (intentString) {
                    case "Main":
                        result.setSelectionByIdentifier(1);
                        break;
                    case "CheckApp":
                        result.setSelectionByIdentifier(2);
                        break;
                    case "Result":
                        result.setSelectionByIdentifier(3);
                        if (savedInstanceState == null) {
                            GlobalVarsHandler.StopNotifyCatcher();
                        }
                        break;
                }
            }
        }
    }

    @Override public void onBackPressed() {
        // Is drawer is open, close it when back is pressed.
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override protected void onRestart() {
        // Runs on every return after the activity was stopped, for example after SettingsActivity
        // closes.
        CheckPermission();
        super.onRestart();
    }

    @Override public void onSaveInstanceState(Bundle savedInstanceState) {
        // The drawer position is stored under recentFragment, which onCreate reads back with a
        // default of 0.
        super.onSaveInstanceState(savedInstanceState);

        // Save the currently selected drawer item
        savedInstanceState.putInt("recentFragment", result.getCurrentSelection());
    }

    public void CheckPermission() {
        // Checks to see if service is enabled, if not, sends user to enable it.
        String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        // The check is a plain substring test for this service's fully qualified class name
        // anywhere in the setting.
        String packageName = NotifyCatcherService.class.getName();

        // A null setting means no listener is enabled, so it is treated the same as a missing
        // entry.
        if (enabledNotificationListeners == null || !enabledNotificationListeners.contains(packageName)) {
            // Show dialog
            Intent serviceNotEnabled = new Intent(this, ServiceNotEnabled.class);
            startActivity(serviceNotEnabled);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.start_screen:
                // Same help mode as drawer item 5: the buttons are hidden and back closes the
                // screen.
                Intent StartScreen = new Intent(this, FirstTime.class);
                StartScreen.putExtra("buttons", false);
                startActivity(StartScreen);
                return true;
            case R.id.action_settings:
                Intent Settings = new Intent(this, SettingsActivity.class);
                startActivity(Settings);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
