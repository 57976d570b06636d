package com.galnevo.snoozit.free;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick which apps take part. Unticked apps are kept by package name in uncheckedApps
 * and written back to GlobalVars on save and on pause.
 */
public class ChooseAppFragment extends Fragment {
	public ArrayList<CharSequence> uncheckedApps; // unchecked apps in ArrayList
	public boolean appChecked;	// check whether app is currently checked or not
	public CharSequence appPackageName;	// app package name currently selected
	public ProgressBar loadingSpinner;	// loading spinner
	public ListView list;				// list of all apps
	ArrayAdapter<AppDetail> adapter;	// adapter to adapt app into listview
	List<AppDetail> appDetails;	 		// list of all apps
	public GlobalVars GlobalVarsHandler;// the global vars
     
	// Required empty public constructor
    public ChooseAppFragment(){}
     
    /**
     * The app list is filled asynchronously. The spinner and list view are looked up first so the
     * loader has them when it calls back into loadListView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        View rootView = inflater.inflate(R.layout.fragment_choose_app, container, false);
        list = (ListView) rootView.findViewById(R.id.AppList); // initialize ListView
        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
        
        // start the async task which loads this fragments content
        AppListLoader loadAndPopulate = new AppListLoader(this,getActivity().getApplicationContext(),getActivity().getPackageManager(),getActivity().getLayoutInflater());
        loadAndPopulate.execute();
        
        // initiate global vars handler and create fresh uncheckedApps arraylist
        GlobalVarsHandler = ((GlobalVars) getActivity().getApplicationContext());
		uncheckedApps = new ArrayList<CharSequence>();
		// From here on, clicks edit the list returned by getUncheckedApps; writeUnchecked passes
		// that list back.
		uncheckedApps = GlobalVarsHandler.getUncheckedApps();
        
        // add a listener (list item is clicked)
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// check if this app is already marked as unchecked
				CheckBox appCheck = (CheckBox) view.findViewById(R.id.checkBox);
				TextView appPackage = (TextView) view.findViewById(R.id.item_app_package);
				CardView cardView = (CardView) view.findViewById(R.id.card_view);
				// Read before inverting. A box that was checked is now unchecked, so its package
				// is added to the list; the other way round, it is removed.
				appChecked = appCheck.isChecked();
				
				// invert checked status
				appCheck.setChecked(!appChecked);
				appPackageName = appPackage.getText();
				if (appChecked){
					// add it to the unchecked list
					uncheckedApps.add(appPackageName);
					// Both branches click the card so the row gives visual feedback either way.
					cardView.performClick(); // we need extra visual feedback if unchecked
				} else{
					// remove it from the unchecked list
					uncheckedApps.remove(appPackageName);
					cardView.performClick(); // we need extra visual feedback if unchecked
				}
			}
        });
        
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true); 
        // return rootView (which is shown)
        return rootView;
    }
    
    /**
     * Takes the loaded apps. Rows read them by position, so this list must stay the one given to
     * the adapter.
     */
    public void loadListView(List<AppDetail> passedApps){
    	// initialize appDetails (obtained in AppListLoader)
		appDetails = passedApps; 
		// add items in the list and check if the item is already unchecked/checked
		if(getActivity() != null){
			adapter = new ArrayAdapter<AppDetail>(getActivity(), R.layout.row, appDetails) {
	    		public View getView(int position, View convertView, ViewGroup parent) {
	    			// inflate the appDetail into the layout
		    		if (convertView == null){
		     			convertView = getActivity().getLayoutInflater().inflate(R.layout.row, null);
		     		}
		     		// the icon
		     		ImageView appIcon = (ImageView) convertView.findViewById(R.id.item_app_icon);
		     		appIcon.setImageDrawable(appDetails.get(position).icon);
		     		// the label
		     		TextView appLabel = (TextView) convertView.findViewById(R.id.item_app_name);
		     		appLabel.setText(appDetails.get(position).label);
		     		// the string name
		     		TextView appPackage = (TextView) convertView.findViewById(R.id.item_app_package);
		     		appPackage.setText(appDetails.get(position).name);
		     		// the checkbox
		     		CheckBox appCheck = (CheckBox) convertView.findViewById(R.id.checkBox);
		     		// Set on every bind because rows are recycled; otherwise a reused row would
		     		// keep the previous app's tick. Apps absent from the list show as checked.
		     		if (uncheckedApps.contains(appDetails.get(position).name)){
		     			appCheck.setChecked(false);
		     		} else{
		     			appCheck.setChecked(true);
		     		}
		            convertView.setTag(appCheck);
		     		return convertView;
		    	}
			};
		}
        list.setAdapter(adapter);
    }
    
    @Override
    public void onPause()
    {
    	// Saves on leaving the screen, so choices persist even without pressing save.
    	writeUnchecked();
    	super.onPause();
    }
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items added by the host activity so only this fragment's menu shows.
		menu.clear();
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_choose_app, menu);
	}
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle action bar item clicks here. The action bar will
	        // automatically handle clicks on the Home/Up button, so long
	        // as you specify a parent activity in AndroidManifest.xml.
	        int id = item.getItemId();

	        switch(id){
				case R.id.chooseapps_save: 
					writeUnchecked(); // writes the unchecked apps to the global vars handler
	        		// display toast to let user know changes are saved
		        	Toast.makeText(getActivity().getApplicationContext(), getString(R.string.choose_apps_save_succeeded), Toast.LENGTH_LONG).show();
		        	return true;
	        	default: return super.onOptionsItemSelected(item);
	        }
	    }

	 public void writeUnchecked(){
		// store the unchecked apps in the global vars
		GlobalVarsHandler.setUncheckedApps(uncheckedApps);
	 }
}
