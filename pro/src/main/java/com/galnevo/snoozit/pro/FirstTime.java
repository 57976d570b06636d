package com.galnevo.snoozit.pro;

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
 * Start screen. The "buttons" extra is true on first launch and false when the screen is opened
 * from the menu.
 */
public class FirstTime extends ActionBarActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time_activity);

        // Set buttons false when started from menu
        LinearLayout Buttons = (LinearLayout) findViewById(R.id.button_layout);
        // getExtras() is null for an intent without extras. Every caller in FragmentContainer sets
        // "buttons".
        Boolean buttons = getIntent().getExtras().getBoolean("buttons");

        if (!buttons) {
            Buttons.setEnabled(false);
            Buttons.setVisibility(View.GONE);
        }
    }

    public void TakeMe(View v) {
        // Take me to the main activity when clicked.
        CheckBox Skipper = (CheckBox) findViewById(R.id.skipper);
        GlobalVars GlobalVarsHandler = (GlobalVars) getApplicationContext();

        // 2 stops the screen from showing again. 1 makes FragmentContainer show it on the next
        // launch.
        if (Skipper.isChecked()) {
            GlobalVarsHandler.setFirstTime(2);
        } else {
            Toast.makeText(getApplicationContext(), "Het startscherm wordt bij de volgende keer nog een keer weergegeven.", Toast.LENGTH_LONG).show();
            GlobalVarsHandler.setFirstTime(1);
        }
        this.finish();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back only closes the screen when it was started from the menu.
            Boolean buttons = getIntent().getExtras().getBoolean("buttons");

            // On first launch the screen stays open, so the user has to leave through TakeMe and
            // record a choice.
            if (!buttons) {
                FirstTime.this.finish();
            }
        }
        return false;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_first_time_activity, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
