/*
 * Shows one page per stored person, inside a pager, for the week held in `week`, and lets the user
 * move between weeks, view modes and people. Preferences are loaded in getPrefs on every create
 * and resume. initPager then reloads the person list and sets the action-bar list navigation,
 * whose listener calls changeView to rebuild the layout, the pager adapter and the banner ads.
 * Menu actions and results from child activities (person editing, import, sharing) reload
 * `persons` and re-point `currView`, which is saved to preferences so the selected page survives
 * restarts. A quick-edit mode swaps the week navigation buttons for a copy/paste button, using the
 * menu captured in onCreateOptionsMenu.
 */
package eu.brileria.planlekcji.activity;

import android.app.ActionBar;
import android.app.ActionBar.OnNavigationListener;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.actions.Actions;
import eu.brileria.planlekcji.adapter.InAppBillingAdapter;
import eu.brileria.planlekcji.adapter.Plan2PagerAdapter;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.SpecialDay;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.listener.EndCopyPasteOnClick;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.Exporter;
import eu.brileria.planlekcji.util.ScreenTools;
import eu.brileria.planlekcji.util.ThemeChanger;
import eu.brileria.planlekcji.view.WeekTerminCell;

import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class Plan2 extends FragmentActivity {

    private static final String TAG = "Plan2";
    private static final boolean DEBUG = false;
    static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    static final String WEEK_AD_UNIT_ID = "YOUR_WEEK_AD_UNIT_ID";
    static final String INTER_AD_UNIT_ID = "YOUR_INTER_AD_UNIT_ID";

    /**
     * This activity's own inflater, set in onCreate.
     */
    private LayoutInflater inflater = null;
	
	//ustawienia
    private DatabaseHelper dbHelper = null;
    /**
     * Overwritten from the "resetDatabase" preference in getPrefs, so the value here only matters
     * before the preferences are read.
     */
    private boolean resetDatabase = true;
    /**
     * Set in onCreateOptionsMenu; the copy/paste menu methods dereference it, so they need the
     * menu to exist first.
     */
    private Menu appMenu;

    private boolean quickEditMode = false;
    /**
     * Read through isInCopyPaste, which returns it only while quickEditMode is on.
     */
    private boolean copyPaste = true;
    private Termin terminCopy = null;

    private boolean hideWeekendDays = false;
    private boolean transparentApp = false;
    private boolean showTerminIcon = false;
    private boolean showTerminName = false;
    private boolean showTerminLecturer = false;
    private boolean showTerminLocation = false;
    private boolean showDateOnTermin = false;
    private boolean showBackgrounds = true;
    private boolean thinBackgrounds = false;
    private boolean adsRemoved = false;


    /**
     * Day columns passed to the pager adapter; getPrefs sets it to 7 minus the number of weekend
     * days when they are hidden.
     */
    private int visibleColumns = 5;
    /**
     * Action-bar navigation position, persisted as "defaultView": 0 picks the day or week view by
     * orientation, and 1 to 3 are passed to changeView.
     */
    private int defaultView = Const.DAY_VIEW;
    /**
     * Index into `persons` of the page on screen, persisted as "currView"; getCurrView resets it
     * to 0 when it falls outside the list.
     */
    private int currView = 0;

    /**
     * Person id passed by a starting intent, with -1 meaning none; initPager turns it into a page
     * index once and then resets it.
     */
    int personIdFromIntent = -1;

    /**
     * Anchor for the displayed week, kept on the first day of the week; the week buttons shift it
     * by whole weeks.
     */
    protected Calendar week;

    /**
     * Page order of the pager: page i shows persons.get(i), so indexes from the pager are used
     * directly on this list.
     */
    List<Person> persons = new ArrayList<>();
    ViewPager viewPager = null;
    private List<SpecialDay> weekendDays = new ArrayList<>();
    private List<SpecialDay> specialDays = new ArrayList<>();

    AdView adView;      // banner dla widoku dnia
    AdView weekAdView;  // banner dla widoku tygodnia
    /**
     * Built once on first use in prepAdview and reused for both banners.
     */
    AdRequest adRequest;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);

        // Preferences must be read before the billing decision below, because adsRemoved comes
        // from them.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getPrefs();
        if (!adsRemoved) {
            Log.i(TAG, "Aktywny przycisk do ukrywania reklam");
            billingAdapter = new InAppBillingAdapter(Plan2.this);
            billingAdapter.initInAppBilling();
        } else {
            Log.i(TAG, "Nieaktywny przycisk do ukrywania reklam");
        }


        // An optional "personId" extra selects which person's page opens first; see initPager.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            personIdFromIntent = extras.getInt("personId", -1);
            Log.i(TAG, "Wystartowane z intenem , personId " + personIdFromIntent);
        } else {
            Log.i(TAG, "Wystartowane bez custom intenta");
        }

    	// The stored reset flag is handed to the helper once, then saved as false so later
    	// launches open the existing data.
    	dbHelper = DatabaseHelper.getHelper(this,resetDatabase);
    	resetDatabase = false;
    	Const.setBoolPrefs(this,"resetDatabase",resetDatabase);
    	
    	ActionBar action = getActionBar();
    	action.setHomeButtonEnabled(true);
    	action.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    	
    	week = Calendar.getInstance();
    	// Moves the calendar back to the locale's first day of the current week, which getDayDate
    	// and the pager adapter start from.
    	week.set(GregorianCalendar.DAY_OF_WEEK,week.getFirstDayOfWeek());
    	
    	fillData();
    	setContentView(R.layout.main_pager);

	}


	@Override
    protected void onResume() {
        super.onResume();
        // Preferences are read again because they may have changed in another activity while this
        // one was paused.
        getPrefs();
        ThemeChanger.setPreferredTheme(Plan2.this);

        // Loads the banner for the saved view mode before the pager is built.
        prepAdview(defaultView);

        initPager();
        // Asks UpdateWidgetService to refresh the home-screen widget on every resume, with an
        // explicit action string.
        Intent updateService = new Intent ( this,UpdateWidgetService.class );
        updateService.setAction("eu.brileria.planlekcji.activity.UPDATE_WIDGET");
        startService(updateService);
    }

	/**
	 * Sets up the view-mode list in the action bar from R.array.viewModes and selects the saved
	 * mode, falling back to position 0 when the saved value is not a valid position.
	 */
	private void initNavi() {
		SpinnerAdapter mSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.viewModes,
				android.R.layout.simple_list_item_activated_1);
		Log.i(TAG, "initNavi(): Domyslny widok " + getDefaultView());
		OnNavigationListener mOnNavigationListener = new OnNavigationListener() {

			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {

				// Positions 1 to 3 map directly to changeView modes, while position 0 defers to
				// onConfigurationChanged, which picks a mode from the current orientation.
				switch (itemPosition) {
				case Const.DAY_VIEW: {
					changeView(Const.DAY_VIEW);
					}
					break;
				case Const.WEEK_VIEW: {
					changeView(Const.WEEK_VIEW);
					}
					break;
				case Const.MONTH_VIEW: {
                    changeView(Const.MONTH_VIEW);
                    }
                    break;
				default: {
					onConfigurationChanged(getResources().getConfiguration());
					// Allows rotation again, so later orientation changes reach
					// onConfigurationChanged.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				}
				return true;
			}
		};
		
		getActionBar().setListNavigationCallbacks(mSpinnerAdapter, mOnNavigationListener);
		if (getDefaultView() < mSpinnerAdapter.getCount()) getActionBar().setSelectedNavigationItem(getDefaultView());
		else getActionBar().setSelectedNavigationItem(0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int selectedItem = getActionBar().getSelectedNavigationIndex();
		Log.i(TAG, " wywołany onConfigurationChanged: " + newConfig.orientation);
		if ((selectedItem == Const.AUTO_VIEW) && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			changeView(Const.WEEK_VIEW);
		}
		else if ((selectedItem == Const.AUTO_VIEW) && (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			changeView(Const.DAY_VIEW);
		}
		setDefaultView(selectedItem);
		Const.saveIntPrefs(this,Const.PREF_DEFAULT_VIEW,getDefaultView());
	}

    /**
     * Rebuilds the whole screen for a view mode. It saves the mode and the current page, loads the
     * matching banner, inflates a fresh layout and attaches a new pager adapter for the current
     * week and column count. An empty person list sends the user to create one; otherwise the
     * title is set for the selected page.
     */
    private void changeView(int viewMode) {
        Log.i(TAG, "changeView: typ widoku: " + viewMode + " plan numer:" + currView);

        Configuration config = getResources().getConfiguration();
        int w = config.screenWidthDp;
        int smallestW = config.smallestScreenWidthDp;


        Log.i(TAG, "Wymiary: w: " + w + " smallestW: " + smallestW);

        setDefaultView(viewMode);
        Const.saveIntPrefs(this,Const.PREF_DEFAULT_VIEW,viewMode);
        Const.saveIntPrefs(this,Const.PREF_CURR_VIEW,currView);
        prepAdview(viewMode);
        setContentView(R.layout.main_pager);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new Plan2PagerAdapter(getSupportFragmentManager(),Plan2.this,transparentApp,visibleColumns,week.getTimeInMillis()));
        // getCurrView clamps the saved index, so a page index left from a larger person list opens
        // page 0.
        viewPager.setCurrentItem(getCurrView());

        viewPager.setOnPageChangeListener(new PageChangeListener());
        if (persons.size() == 0) {
            handleNoUserDefined();
        } else {
            setAppTitle(persons.get(viewPager.getCurrentItem()));
        }
    }



    /**
     * Queries the people again before prompting, so that a stale empty list does not open the
     * editor when people exist; with none stored, it opens EditPerson with request code
     * Const.EDIT_PERSONS.
     */
    private void handleNoUserDefined() {
        try {
            persons = getHelper().getPersonDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (persons.size() ==0) {
            startEditPerson(null);
        }
    }
	
	/**
	 * A positive rowId marks an edit of an existing period; 0 or less opens EditPeriod for a new
	 * one.
	 */
	public void editPeriod(int rowId) {
		Intent editPeriodActivity = new Intent(getBaseContext(),EditPeriod.class);
		editPeriodActivity.putExtra("edit",rowId > 0);
		editPeriodActivity.putExtra("rowId", rowId);
		startActivity(editPeriodActivity);
	}

    /**
     * Sends the chosen day in several forms: "day" carries the day of the year, not of the month,
     * and "cal" carries the full time in milliseconds. "edit" is true only when an existing
     * special day is given.
     */
    public void startEditSpecialDay (Calendar cal , SpecialDay spDay , Integer personId ) {
        Intent editSpDayActivity = new Intent(getBaseContext(),EditSpecialDayActivity.class);
        editSpDayActivity.putExtra("edit",spDay != null);
        editSpDayActivity.putExtra("day",cal.get(Calendar.DAY_OF_YEAR));
        editSpDayActivity.putExtra("month",cal.get(Calendar.MONTH));
        editSpDayActivity.putExtra("year",cal.get(Calendar.YEAR));
        editSpDayActivity.putExtra("cal",cal.getTime().getTime());
        if (spDay != null) {
            editSpDayActivity.putExtra("rowId", spDay.getId());
        }
        editSpDayActivity.putExtra("personId", personId);
        startActivity(editSpDayActivity);
    }
	
	/**
	 * Uses request code Const.EDIT_PERSON, handled together with Const.EDIT_PERSONS in
	 * onActivityResult.
	 */
	private void editPerson(int rowId) {
		Intent editPersonActivity = new Intent(getBaseContext(),EditPerson.class);
		editPersonActivity.putExtra("edit",rowId > 0);
		editPersonActivity.putExtra("rowId", rowId);
		startActivityForResult(editPersonActivity,Const.EDIT_PERSON);		
	}

    /**
     * Passes a possibly null id under "rowId" and no "edit" flag; the result comes back with
     * request code Const.EDIT_PERSONS.
     */
    public void startEditPerson(Integer personId) {
        Intent editPersonActivity = new Intent(getBaseContext(),EditPerson.class);
        editPersonActivity.putExtra("rowId", personId);
        startActivityForResult(editPersonActivity,Const.EDIT_PERSONS);
    }

    /**
     * Opens ImportPlan for the given person; request code Const.IMPORT_PLAN makes onActivityResult
     * reload the pager afterwards.
     */
    private void startImportAvtivity(Person person) {
        Log.i(TAG, "Importuję plan: " + person.getPersonName());
        Intent importActivity = new Intent(getBaseContext(), ImportPlan.class);
        importActivity.putExtra("personId", person.getId());
        startActivityForResult(importActivity, Const.IMPORT_PLAN);
    }

    private void startExportAvtivity(Person person) {
        Log.i(TAG, "Eksportuję plan: " +  person.getPersonName());
        Intent exportActivity = new Intent(getBaseContext(),ExportWizard.class);
        exportActivity.putExtra("personId",person.getId());
        startActivity(exportActivity);
    }

    /**
     * Writes the person's plan to a file named after them through exportPlan, then shares that
     * file as an email attachment.
     */
    private void startSharePlanActivity(Person person) {
        Log.i(TAG, "Eksportuję plan: " +  person.getPersonName());

        String exportName = person.getPersonName();
        String filePath = exportPlan(person,exportName);

        Uri exportUri = Uri.fromFile(new File(filePath));
        startSendEmailActivity(person, exportUri);
    }

    /**
     * Turns on every export section (lessons, special days, periods, termins) before building the
     * model for the person; the return value of doExport is the path used to build the file Uri.
     */
    private String exportPlan(Person person, String exportName) {
        Exporter exporter = new Exporter(this);
        exporter.setExportLessons(true);
        exporter.setExportSpecialDays(true);
        exporter.setExportPeriods(true);
        exporter.setExportTermins(true);
        exporter.setExportName(exportName);
        exporter.prepExportmodel(person);
        return  exporter.doExport(exportName);
    }

    /**
     * The recipient list is empty, so the user enters recipients in the mail app; subject and body
     * both get the person name and today's date. Request code Const.SEND_TIMETABVLE_BY_EMAIL has no
     * case of its own and only logs in onActivityResult.
     */
    private void startSendEmailActivity(Person person, Uri exportUri) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {});
        i.putExtra(Intent.EXTRA_SUBJECT, prepEmailTitle(person));
        i.putExtra(Intent.EXTRA_TEXT, prepEmailTitle(person));
        i.putExtra(Intent.EXTRA_STREAM, exportUri);
        i.setType("message/rfc822");
        startActivityForResult(Intent.createChooser(i, "Send mail"),Const.SEND_TIMETABVLE_BY_EMAIL);
    }



    /**
     * Produces "name date" with the locale's short date format; a null person gives a date with a
     * leading space.
     */
    private String prepEmailTitle(Person person) {
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        String today = formatter.format(new Date());
        String emailTitle ="";
        if (person != null ) {
            emailTitle = person.getPersonName();
        }
        return emailTitle + " " + today;
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
        if (billingAdapter != null) {
            billingAdapter.unbindService();
        }

        if (dbHelper != null ) {
            dbHelper.close();
        }
        if ( adView != null) {
            adView.destroy();
        }
        if (weekAdView != null) {
            weekAdView.destroy();
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();

		// Every branch leaves result true unless it reaches the default case, which defers to the
		// superclass.
		switch (id) {
		case(R.id.newPeriod):	{
			Actions.startManagePeriods(this);
			} break;
		case(R.id.newLesson): {
			Actions.startManageLessons(this);
			} break;

		case (R.id.newPerson) : {
            Actions.startManagePersons(this);
			
			}
			break;
		case(R.id.options) : {
			Actions.pokazPreferencje(this);
			} break;

            case(R.id.exportAndShare) : {
               // nic
            } break;
            // The export, share and import items all act on the person at the currView index.
            case(R.id.exportPlanSubMenu) : {
                startExportAvtivity(persons.get(currView));
            } break;
            case(R.id.emailPlanSubMenu) : {
                startSharePlanActivity(persons.get(currView));
            } break;
            case(R.id.importPlanSubMenu) : {
                startImportAvtivity(persons.get(currView));
            } break;
        case(R.id.takeScreenShoot) : {
            getScreenshoot();
        } break;

		// Each week button moves `week`, then rebuilds the pager through changeView so the adapter
		// gets the new start time, and refreshes the title with the new date range.
		case(R.id.prevWeekButton) :
			{
			week.add(Calendar.WEEK_OF_YEAR,-1);
			Log.i(TAG, " aktualny tydzien: " + week.getTime());
                changeView(defaultView);
            setAppTitle(persons.get(viewPager.getCurrentItem()));

			} break;
		case(R.id.currWeekButton):
			{
			week = Calendar.getInstance();
			// Resets to today and then to the first day of this week, matching the setup in
			// onCreate.
			week.set(GregorianCalendar.DAY_OF_WEEK,Calendar.getInstance().getFirstDayOfWeek());
				Log.i(TAG, " aktualny tydzien: " + week.getTime());
                changeView(defaultView);
            setAppTitle(persons.get(viewPager.getCurrentItem()));
			} break;
		case(R.id.nextWeekButton): {
			week.add(Calendar.WEEK_OF_YEAR, 1);
			Log.i(TAG, " aktualny tydzien: " + week.getTime());
                changeView(defaultView);
            setAppTitle(persons.get(viewPager.getCurrentItem()));
			} break;
		case(R.id.copyPasteButton): {
			Log.e(TAG,"copyPasteButton: " + isInCopyPaste());
		} 
		break;
		case (R.id.quickEditMode) : {
			// The flag is toggled before setCopyPaste runs, because setCopyPaste only enters
			// copy/paste when quickEditMode is already true.
			quickEditMode = !quickEditMode;
			if ( quickEditMode) {
				item.setTitle(R.string.quickEditModeDisable);
				setCopyPaste(true,null); 
			} else {
				setCopyPaste(false,null);
				item.setTitle(R.string.quickEditModeEnable); 
			}
			Log.i(TAG, "Tryb szybkiej edycji: " + quickEditMode);
			} break;

            // The home button edits the person on the current page. If the pager index is beyond
            // the list, the pager is first moved back to currView.
            case android.R.id.home: { // obsługa uczniów
                if (viewPager.getCurrentItem() > persons.size()) {
                    Log.e(TAG," jest błąd przyporzadkowania widoku do osoby: widok: " + currView + " maks osoba/plan: " + persons.size());
                    viewPager.setCurrentItem(currView);
                }
                int personId = persons.get(viewPager.getCurrentItem()).getId();
                editPerson(personId);
            } break;
            default: {
            result =  super.onOptionsItemSelected(item);
            }
		}

		return result;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1 : {
                    if (resultCode == Activity.RESULT_OK) {
                        initPager();
                        setAppTitle(persons.get(getCurrView()));
                    }
            } break;
            case Const.EDIT_PERSONS :
            case Const.EDIT_PERSON : {
                if (resultCode != Activity.RESULT_CANCELED ) {
                        updateCurrentPersons(resultCode);
                }
                Log.i(TAG,"Zakonczono edycję ucznia: "+currView);
                initPager();
                if (persons.isEmpty()) {
                    handleNoUserDefined();
                } else {
                    setAppTitle(persons.get(getCurrView()));
                }
            } break;
            case Const.IMPORT_PLAN : { // Import pliku
                if (resultCode != Activity.RESULT_CANCELED ) {
                    updateCurrentPersons(resultCode);
                }
                Log.i(TAG,"Zakonczono import planu: "+currView);
                initPager();
                setAppTitle(persons.get(getCurrView()));
            } break;
            default: {
                Log.i(TAG, "Zakonczono akcję z requestCode: " + requestCode + " i resultCode: " + resultCode);
            }

        }
    }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both menu resources are inflated into the same menu, and the reference is kept for the
		// copy/paste methods that show and hide items later.
		boolean result = super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_bar_items,menu);
		inflater.inflate(R.menu.options_menu_items,menu);
		appMenu = menu;
		return result;
	}
	
	/**
	 * Reloads all people, maps a pending intent person id to its page index, then sets up the
	 * navigation list. If the id matches nobody, currView keeps its saved value. The id is reset
	 * to -1, so later resumes stay on the page the user picked.
	 */
	private void initPager() {
        try {
            persons = getHelper().getPersonDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (personIdFromIntent > 0 ) {
            for ( int i = 0 ; i < persons.size() ;  i++) {
                if (persons.get(i).getId() == personIdFromIntent) {
                    currView = i;
                }
            }
            personIdFromIntent = -1;
        }

        initNavi();
    }

    /**
     * Selects the page of the person whose id equals resultCode; with no match, currView is left
     * unchanged.
     */
    private void updateCurrentPersons(int resultCode) {
        Log.i(TAG,"updateCurrentPersons(int "+resultCode+") ");
        try {
            persons = dbHelper.getPersonDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for ( int i = 0 ; i < persons.size() ; i++) {
            if (persons.get(i).getId() == resultCode) {
                setCurrView(i);
            }
        }
    }

    protected void setAppTitle(Person person) {
        // The title is the person name followed by the week range from currWeekString.
        setTitle(person.getPersonName() + " (" + currWeekString() + ")");
        String personIconName = person.getPersonIconName();
        Log.d(TAG, "Ustawiam action bar  usera: " + person.getPersonName() + " ikona: " + personIconName );
        setActionBarIcon(personIconName);
        setActionBarBackground(person);
    }

    /**
     * With a null path the previous logo stays, so switching to a person without an icon keeps the
     * last icon shown.
     */
    private void setActionBarIcon(String imagepath) {
        if(imagepath != null ) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayUseLogoEnabled(true);
            Drawable userIcon = ScreenTools.smallImageFromPath(Plan2.this, imagepath, Const.iconW, Const.iconH);
            getActionBar().setLogo(userIcon);
        }
    }

    /**
     * A null background id leaves the action bar background unchanged.
     */
    private void setActionBarBackground(Person person) {
        Integer backgroundId = person.getPersonBackgroundId();
        if (backgroundId != null) {
            Drawable d = getResources().getDrawable(backgroundId);
            getActionBar().setBackgroundDrawable(d);
        }
    }

    /**
     * Builds "start : end" from day offsets 0 and 6 of the displayed week, each formatted as
     * two-digit day and short month name in the default locale.
     */
    protected String currWeekString() {
        Log.i(TAG," Curr week string: "+week.getTime());
        String st = getDayDate(0,week.get(Calendar.WEEK_OF_YEAR));
        String ed = getDayDate(6,week.get(Calendar.WEEK_OF_YEAR));
        return st + " : " + ed;
    }
	
	/**
	 * Works on a copy of `week`, so the shared calendar is never changed. It moves to the locale's
	 * first weekday, then adds weekDay days; offset 6 therefore gives the last day of a seven-day
	 * week.
	 */
	protected String getDayDate (int weekDay, int weekOfYear) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(week.getTime());
        cal.set(GregorianCalendar.DAY_OF_WEEK, Calendar.getInstance().getFirstDayOfWeek());
        cal.add(Calendar.DATE, weekDay);
            SimpleDateFormat output = new SimpleDateFormat("dd MMM",Locale.getDefault());

        return output.format(cal.getTime());
    }
	

	/**
	 * Defaults matter on first run: weekend days are hidden, and only Saturday and Sunday count as
	 * weekend. That gives visibleColumns = 7 - 2 = 5.
	 */
	protected void getPrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		resetDatabase = prefs.getBoolean("resetDatabase", true);
		adsRemoved = prefs.getBoolean("adsRemoved",false);
		hideWeekendDays = prefs.getBoolean("hideWeekendDays",true);
		transparentApp = prefs.getBoolean("transparentApp",false);
		showTerminIcon = prefs.getBoolean("showTerminIcon",true);
		showTerminName = prefs.getBoolean("showTerminName",true);
		showTerminLecturer = prefs.getBoolean("showTerminLecturer",true);
		showTerminLocation = prefs.getBoolean("showTerminLocation",true);
		showDateOnTermin = prefs.getBoolean("showDateOnTermin",true);
		showBackgrounds = prefs.getBoolean("showBackgrounds",true);
		thinBackgrounds = prefs.getBoolean("thinBackgrounds",false);
        currView = prefs.getInt(Const.PREF_CURR_VIEW,0);
		defaultView = prefs.getInt(Const.PREF_DEFAULT_VIEW, Const.AUTO_VIEW);
        weekendDays = prepWeekendDays(prefs);

		if (hideWeekendDays) {
			visibleColumns = 7 - weekendDays.size();
		} else {
			visibleColumns = 7;
		}
	}

    /**
     * Returns the days marked as weekend, in order Monday to Sunday, one SpecialDay per day. A
     * null argument falls back to the default shared preferences.
     */
    public List<SpecialDay> prepWeekendDays (SharedPreferences prefs )  {
        if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        List<SpecialDay> weekendList = new ArrayList<>();
        boolean weekendMonday = prefs.getBoolean("weekendMonday",false);
        if (weekendMonday) { weekendList.add(new SpecialDay(Calendar.MONDAY)); }
        boolean weekendTuesday = prefs.getBoolean("weekendTuesday",false);
        if (weekendTuesday) { weekendList.add(new SpecialDay(Calendar.TUESDAY)); }
        boolean weekendWednesday = prefs.getBoolean("weekendWednesday",false);
        if (weekendWednesday) { weekendList.add(new SpecialDay(Calendar.WEDNESDAY)); }
        boolean weekendThursday = prefs.getBoolean("weekendThursday",false);
        if (weekendThursday) { weekendList.add(new SpecialDay(Calendar.THURSDAY)); }
        boolean weekendFriday = prefs.getBoolean("weekendFriday",false);
        if (weekendFriday) { weekendList.add(new SpecialDay(Calendar.FRIDAY)); }
        boolean weekendSaturday = prefs.getBoolean("weekendSaturday",true);
        if (weekendSaturday) { weekendList.add(new SpecialDay(Calendar.SATURDAY)); }
        boolean weekendSunday = prefs.getBoolean("weekendSunday",true);
        if (weekendSunday) { weekendList.add(new SpecialDay(Calendar.SUNDAY)); }

        return weekendList;
    }

	/**
	 * Wipes and reseeds the database only while the resetDatabase field is true.
	 */
	protected void fillData() {
		if (resetDatabase) {
			deleteDatabaseData();
			getHelper().generateStartValues();
		}
	}


    /**
     * Keeps the title and the saved page index in step with swipes; only page selection is
     * handled.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setAppTitle(persons.get(position));
            setCurrView(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    
    private void deleteDatabaseData() {
        getHelper().deleteDatabase();
    }

    /**
     * Creates the helper on first use without a reset, so code running before onCreate assigns
     * dbHelper still gets a working helper.
     */
    protected DatabaseHelper getHelper() {
    	if (dbHelper == null) {
    		dbHelper = DatabaseHelper.getHelper(this,false);
    	}
    	return dbHelper;
    }


	public int getDefaultView() {
		return defaultView;
	}


	public void setDefaultView(int defaultView) {
		this.defaultView = defaultView;
	}
	
	/**
	 * Any index that is not strictly between 0 and the list size is reset to 0 and saved. For
	 * example, currView 4 with three people becomes 0.
	 */
	public int getCurrView() {
		if ((currView >0 ) && (currView< persons.size())) {
			
		} else {
			setCurrView(0);
		}
        return currView;
	}
	
	/**
	 * Every change is written to preferences at once, so the page survives recreation of the
	 * activity.
	 */
	public void setCurrView(int currView) {
		this.currView = currView;
		Const.saveIntPrefs(this,Const.PREF_CURR_VIEW,currView);
	}
	
	 /**
	  * Saves a screenshot tagged with the current person's name and the window title plus the week
	  * time, then opens the resulting file in an image viewer.
	  */
	 private void getScreenshoot () {
         String desc = getTitle()+" "+week.getTime().toLocaleString();
         String fileName = ScreenTools.takeScreenShoot(this, persons.get(getCurrView()).getPersonName(), desc);
         Log.i(TAG,"Zalozony plik: "+fileName);

         if (fileName != null ) {
             // The returned file name is parsed directly as a Uri for the ACTION_VIEW intent.
             Uri selectedUri = Uri.parse(fileName);
             Intent intent = new Intent(Intent.ACTION_VIEW);
             intent.setDataAndType(selectedUri, "image/*");
             startActivity(intent);
         } else {
             showCannotSaveDialog();
         }
     }

    private void showCannotSaveDialog() {
        new android.app.AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getString(R.string.cannotSaveScreenshot))
                .setPositiveButton(getString(android.R.string.ok), null).show();
    }

    public boolean isQuickEditMode() {
		return quickEditMode;
	}
	public void setQuickEditMode(boolean quickEditMode) {
		this.quickEditMode = quickEditMode;
	}

	public boolean isCopyPaste() {
		return copyPaste;
	}

	public void setCopyPaste(boolean copyPaste) {
		this.copyPaste = copyPaste;
	}

    /**
     * A true argument hides the three week buttons and shows the copy/paste button; false does the
     * reverse. When no termin is held for copying, the button gets the edit icon.
     */
    protected void setAppCopyPasteMenu(boolean copyPasteOn) {
    	if (copyPasteOn) {
    	appMenu.findItem(R.id.currWeekButton).setVisible(false);
    	appMenu.findItem(R.id.nextWeekButton).setVisible(false);
    	appMenu.findItem(R.id.prevWeekButton).setVisible(false);
    	appMenu.findItem(R.id.copyPasteButton).setVisible(true);
    	} else {
    		appMenu.findItem(R.id.currWeekButton).setVisible(true);
        	appMenu.findItem(R.id.nextWeekButton).setVisible(true);
        	appMenu.findItem(R.id.prevWeekButton).setVisible(true);
        	appMenu.findItem(R.id.copyPasteButton).setVisible(false);
    	}
    	if (getTerminCopy() == null) {
    		appMenu.findItem(R.id.copyPasteButton).setIcon(R.drawable.ic_action_edit);
    	}
	}

	public Termin getTerminCopy() {
		return terminCopy;
	}
	/**
	 * The action view changes only when a view is given: a termin shows that view, and null
	 * removes the action view. With a null view the menu is left as it was.
	 */
	private void setTerminCopy(Termin terminCopy ,View v) {
		this.terminCopy = terminCopy;
        if(v != null && terminCopy != null) {
		appMenu.findItem(R.id.copyPasteButton).setActionView(v);
        }
        if (v!= null && terminCopy == null ) {
            appMenu.findItem(R.id.copyPasteButton).setActionView(null);
        }
    }

	/**
	 * True only when quick-edit mode and the copy/paste flag are both on.
	 */
	public boolean isInCopyPaste() {
		if (quickEditMode) {
		return copyPaste;
		}
		return false;
	}

	/**
	 * Copy/paste is entered only when asked for and quick-edit mode is on. In that case a cell
	 * view is built for the termin (possibly null) and set as the menu item's action view.
	 * Otherwise the held termin is cleared. The menu and the flag are then updated to match.
	 */
	public void setCopyPaste(boolean onoff ,Termin t) {
		Log.i(TAG,"setCopyPaste "+onoff);
        boolean copyPasteOn = onoff && quickEditMode;
		if (copyPasteOn) {
			WeekTerminCell copyCell = prepCopyPasteView(t);
            setTerminCopy(t, copyCell);
        } else {
			setTerminCopy(null, null);
		}
		setAppCopyPasteMenu(copyPasteOn);
		copyPaste = copyPasteOn;
	}

    /**
     * The cell's long-click listener is EndCopyPasteOnClick, built with this activity.
     */
    private WeekTerminCell prepCopyPasteView(Termin t) {
        EndCopyPasteOnClick copyListenerClick = new EndCopyPasteOnClick(Plan2.this);
        WeekTerminCell v = new WeekTerminCell(this,t,32,true);
        v.setOnLongClickListener(copyListenerClick);
        return v;
    }

    /**
     * Builds and loads the week banner on demand; it can still return null when ads are removed or
     * Play Services are unavailable.
     */
    public View getWeekAdView() {
        if (weekAdView == null ) {
            prepAdview(2);
        }
        return weekAdView;
    }

    /**
     * Returns null without creating anything when ads were bought off or Play Services report an
     * error other than SERVICE_MISSING. Mode 1 creates or reloads the adView banner and mode 2 the
     * weekAdView banner; each view is built once and then only reloaded. The value returned is
     * always the adView field.
     */
    View prepAdview(int viewMode ) {
        AdView adv = null;
        if (isAdsRemoved()) {
            return adv;
        }
        int retCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Plan2.this);
        if (retCode != ConnectionResult.SUCCESS && retCode != ConnectionResult.SERVICE_MISSING ) {
            Log.e(TAG, "Usługa Google Play jest niedostępna lub nieaktualna retCode: " + retCode);
            return adv;
        }

        if (adRequest == null ) {
            // Emulator requests are marked as test requests.
            adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        }

        if (viewMode == 1) {
            if (adView == null ) {
                adView = new AdView(Plan2.this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(AD_UNIT_ID);
            }
            Log.i(TAG,"Ładuję reklamę dla widoku dnia");
            adView.loadAd(adRequest);
        }
        if (viewMode == 2) {
            if (weekAdView == null ) {
                weekAdView = new AdView(Plan2.this);
                weekAdView.setAdSize(AdSize.BANNER);
                weekAdView.setAdUnitId(WEEK_AD_UNIT_ID);
            }
            Log.i(TAG,"Ładuję reklamę dla widoku tygdnia");
            weekAdView.loadAd(adRequest);
        }
        adv = adView;
        return adv;
    }

    public boolean isAdsRemoved() {
        return adsRemoved;
    }

    /**
     * billingAdapter exists only if ads were still on when onCreate ran; otherwise the call is
     * just logged.
     */
    public void removeAds() {
        if ( billingAdapter != null ) {
            billingAdapter.removeAds();
        } else {
            Log.e(TAG,"wywolanie removeAds ale billingAdapter nie zostal zainicjowany!");
        }
    }

    private InAppBillingAdapter billingAdapter;




}
