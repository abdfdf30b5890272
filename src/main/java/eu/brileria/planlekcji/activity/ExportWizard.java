/*
 * Shows an export screen as action bar tabs, each tab putting one of four fragments into the
 * fragment_container view. The constructor builds the four fragments once, so every tab switch
 * reuses the same instances. onCreate reads an optional person id from the intent and stores it as
 * the container's tag for the fragments to read later. Only the file-saving tab is added here.
 * Selecting a tab puts its fragment into the container, and unselecting it removes that fragment.
 */
package eu.brileria.planlekcji.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.fragment.EditFBCredentialsFragment;
import eu.brileria.planlekcji.fragment.EditGoogleCredentialsFragment;
import eu.brileria.planlekcji.fragment.ExportPlans;
import eu.brileria.planlekcji.fragment.ExportSummaryFragment;
import eu.brileria.planlekcji.util.ThemeChanger;

public class ExportWizard extends FragmentActivity implements ActionBar.TabListener {

	private static final String TAG = "ExportWizard";

	// Request code to use when launching the resolution activity
    private static final int RESOLVE_CONNECTION_REQUEST_CODE = 0;    
	
	/**
	 * Stays -1 when the intent has no extras, and getInt also returns -1 when the extras lack a
	 * personId key.
	 */
	int personIdFromIntent = -1;
	
	ExportPlans exportPlans = null;
	EditGoogleCredentialsFragment editGoogleCredentials = null;
	EditFBCredentialsFragment editFBCredentials = null;
	ExportSummaryFragment exportSummaryFragment = null;
	
	
	/**
	 * The fragments are made here rather than in onCreate, so one set belongs to each activity
	 * object and is never rebuilt when tabs change.
	 */
	public ExportWizard(){
		super();
		
		exportPlans = new ExportPlans();
		editGoogleCredentials = new EditGoogleCredentialsFragment();
		editGoogleCredentials.setActivity(this);
		editFBCredentials = new EditFBCredentialsFragment();
		exportSummaryFragment = new ExportSummaryFragment();
		
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeChanger.setPreferredTheme(ExportWizard.this);
        setContentView(R.layout.export_wizard);
	    
        ActionBar actionBar = getActionBar();
        
        Bundle bundle = getIntent().getExtras();
        
		// Without extras the container gets no tag, and personIdFromIntent keeps its -1 default.
		if (bundle != null) {        			
			// sprobuj pobrac id ucznia
			personIdFromIntent = bundle.getInt("personId",-1);			
			Log.i(TAG, "Wystartowane z intenem , personId "+personIdFromIntent);						
			
			// zapisanie w tagu ID ucznia przydaje sie potem w trakcie zapisywania fragmentu
			View container = findViewById(R.id.fragment_container);
			container.setTag(personIdFromIntent);
			    	
		}else{
			Log.i(TAG, "Wystartowane bez intenta z ekstra ");
		}
		// zakladki wyswietlane w action barze
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Being the first tab added, it becomes the selected one, so onTabSelected runs with
        // position 0 and shows exportPlans straight away.
        actionBar.addTab(actionBar.newTab().setText(getString(R.string.savingToFile)).setTabListener(this));
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        
    }



	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		switch (tab.getPosition()){
    	case 0:{
            // Replaces any fragment the framework restored on recreation, and is removed in
            // onTabUnselected, so the container holds at most one of these fragments at a time.
            ft.replace(R.id.fragment_container, exportPlans);
    		}break;
    	case 1:{
                // This uses add, not replace, so the container stays single only because
                // onTabUnselected has already removed the previous tab's fragment.
                ft.add(R.id.fragment_container, editGoogleCredentials);
    		}break;
    	case 2:{
                ft.add(R.id.fragment_container, editFBCredentials);
    		}break;
    	case 3:{
                ft.add(R.id.fragment_container, exportSummaryFragment);
    		}break;
    	}
		Log.d("ExportPlans","tab "+tab.getPosition()+" clicked");
		
	}



	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.d("ExportPlans","tab "+tab.getPosition()+" un-clicked");
		// Each position removes the same fragment that onTabSelected put in for it, which empties
		// the container before the next tab's fragment arrives.
		switch (tab.getPosition()){
    	case 0:{
    		ft.remove(exportPlans);
    		}break;
    	case 1:{
    		ft.remove(editGoogleCredentials);
    		}break;
    	case 2:{
    		ft.remove(editFBCredentials);
    		}break;    		
    	case 3:{
    		ft.remove(exportSummaryFragment);
    		}break;    		
    	}
	}



	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
				
	}



	public void testGC() {
		
	}


	
}
