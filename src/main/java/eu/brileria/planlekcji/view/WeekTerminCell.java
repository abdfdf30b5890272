/*
 * Renders one timetable entry as a cell. A constructor copies display switches from the default
 * shared preferences, then init inflates the entry layout into the cell and fills in the title,
 * time span, location, lecturer and icon. It also applies a lesson background and, for week cells,
 * turns the texts red while the lesson is running. The empty-cell constructor instead adds a bare
 * View and only tags the cell with its Termin. The copy constructor uses different preference
 * defaults and sets no week, so it never checks for an ongoing lesson.
 */
package eu.brileria.planlekcji.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.util.ScreenTools;

import java.util.Calendar;
import java.util.Date;

/**
 * Display one Termin inside a cell. This cell has a defined layout and
 * custom operations to show all fields defined inside this layout.
 * 
 * 
 */
public class WeekTerminCell extends LinearLayout {
	private final static String TAG = "WeekTerminCell";

	TextView terminTitle;
	TextView terminLoc;
	TextView lecturer;
	TextView timeline;
	View terminCell;
	Termin termin;
	
	int iconSize = 0;
	
	boolean showTerminIcon = true;
	boolean showTerminName = true;
	boolean showTerminLecturer = true;
	boolean showTerminLocation = true;
    boolean showDateOnTermin = false;
	boolean showBackgrounds = true;
    Calendar week;
    Activity context;
	
	boolean thinBackgrounds = false;
	boolean boxBackgrounds = false;
	
	LayoutInflater inflater = null;
	SparseIntArray bkgMap = null;

	/**
	 * With termin still null, init inflates nothing, leaving an empty layout that keeps the field
	 * defaults.
	 */
	public WeekTerminCell(Activity context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}

	public WeekTerminCell(Activity context, Termin termin, int iconSize, Calendar week, SparseIntArray bkgMap, boolean emptyCell) {
		super(context);
		this.context = context;

		this.termin = termin;
		
		// An empty cell skips the preferences, week and bkgMap, so those keep their defaults and
		// init never runs.
		if (emptyCell) {
			initEmpty();
		}
		else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			
            this.week = week;
            this.bkgMap = bkgMap;
		
			this.iconSize = iconSize;
		
			// Each default applies only when that preference key has never been stored.
			showTerminIcon = prefs.getBoolean("showTerminIcon", true);
			showTerminName = prefs.getBoolean("showTerminName", true);
			showTerminLecturer = prefs.getBoolean("showTerminLecturer", true);
			showTerminLocation = prefs.getBoolean("showTerminLocation", true);
			showDateOnTermin = prefs.getBoolean("showDateOnTermin", false);
		
			showBackgrounds = prefs.getBoolean("showBackgrounds", true);
			thinBackgrounds = prefs.getBoolean("thinBackgrounds", false);	
			boxBackgrounds = prefs.getBoolean("boxBackgrounds", false);
			
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			init();
		}
	}

	public WeekTerminCell(Activity context, Termin termin, int iconSize, boolean copyIndicator) {
		super(context);
		this.termin = termin;
		this.context = context;
		this.iconSize = iconSize;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		showTerminIcon = prefs.getBoolean("showTerminIcon", true);
		showTerminName = prefs.getBoolean("showTerminName", true);
		// Defaults here differ from the week constructor: lecturer and location are hidden and box
		// backgrounds are on unless stored otherwise. showDateOnTermin is forced off, so the time
		// line is always hidden.
		showTerminLecturer = prefs.getBoolean("showTerminLecturer", false);
		showTerminLocation = prefs.getBoolean("showTerminLocation", false);
		showBackgrounds = prefs.getBoolean("showBackgrounds", true);
		thinBackgrounds = prefs.getBoolean("thinBackgrounds", false);
		boxBackgrounds = prefs.getBoolean("boxBackgrounds", true);
		showDateOnTermin = false;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}	
	
	/**
	 * The placeholder child keeps the slot occupied; the Termin, which may be null, goes on the
	 * cell itself as its tag.
	 */
	private void initEmpty() {
		terminCell = new View(context);
		setTag(termin);
		addView(terminCell);		
	}
	
	/**
	 * initialization of the cell's controls
	 */
	private void init() {

		if (termin != null) {
			
			// With attachToRoot true, inflate returns this cell, so terminCell is the cell and the
			// tag set below lands on it.
			terminCell = inflater.inflate(R.layout.one_termin, this, true);
				
			terminTitle = (TextView) terminCell.findViewById(R.id.terminTitle);
            terminLoc = (TextView) terminCell.findViewById(R.id.terminLocation);
            lecturer = (TextView) terminCell.findViewById(R.id.lessonLecturer);
            timeline = (TextView) terminCell.findViewById(R.id.lessonTimeline);

            // A Termin without a lesson keeps the inflated layout's texts as they are; only the
            // tag is set.
            if (termin.getLesson() != null) {
				prepTerminName();
				prepTerminHoursField();
                prepLocationField();
                prepLecturetField();
				prepTerminIcon();
                setTerminBackground(termin);

                // Only the week-cell constructor sets week, and isCurrent reads it without a null
                // check, so the call must stay behind this test.
                if (week != null) markOngoingTermin();
			}

            terminCell.setTag(termin);
        }
    }
	
	/*  
	 * mark text color in red IF lesson occurs in the actual time
	 */
	private void markOngoingTermin() {
        // A fresh Date is taken on each call, but the check is made only once, at construction, so
        // the red marking does not update as time passes.
        if (isCurrent(termin, new Date())) {
			terminTitle.setTextColor(Color.parseColor("red"));
            timeline.setTextColor(Color.parseColor("red"));
			terminLoc.setTextColor(Color.parseColor("red"));
            lecturer.setTextColor(Color.parseColor("red"));
						
			Log.d(TAG, "Lekcja wlasnie trwa: " + termin.getLesson().getName());
		}
	}
	
	/**
	 * checks if the given termin takes place right now
	 * 
	 * @param t
	 * @param date
	 * @return
	 */
	private boolean isCurrent(Termin t, Date date) {
		// firstly verify, if we're within the displayed week
        Calendar cal = Calendar.getInstance();

        // The same WEEK_OF_YEAR less than a week away, so the same week number in a different year
        // is not current. The date argument is not used; the current time comes from cal.
        if (cal.get(Calendar.WEEK_OF_YEAR) == getWeek().get(Calendar.WEEK_OF_YEAR)
                && Math.abs(cal.getTimeInMillis() - getWeek().getTimeInMillis()) < DateUtils.WEEK_IN_MILLIS) {

            Period p = t.getPeriod();

            int weekday = t.getWeekdayNum();

            // getWeekdayNum has to use Calendar's numbering (Sunday 1 to Saturday 7) to match
            // DAY_OF_WEEK. For example, a Tuesday lesson needs 3, and p.isNow then decides on the
            // time of day.
            if (cal.get(Calendar.DAY_OF_WEEK) == weekday && p != null && p.isNow(cal)) {
                return true;
            } else {
                return false;
            }
        }
        else return false;
	}

	private Calendar getWeek() {
		return week;
	}

	private void prepTerminHoursField() {

        // The time span appears only when the preference is on and a period exists; otherwise the
        // row is removed from the layout with GONE rather than left blank.
        if (showDateOnTermin && termin.getPeriod() != null) {
            timeline.setText(termin.getPeriod().getStartEndString());
		}
		else {
            timeline.setVisibility(View.GONE);
		}		
	}

	private void prepTerminName() {
		if (showTerminName)
			terminTitle.setText(termin.getLesson().getName());
		else 
			terminTitle.setText("");	
	}
	
	/**
	 * prepares compound drawable in termin title
	 */
	private void prepTerminIcon() {

        if (showTerminIcon)
            prepTerminIcon(termin, terminTitle);
        else 
			terminTitle.setCompoundDrawables(null, null, null, null);
		
	}

    private void prepLecturetField() {
        if (showTerminLecturer)
            lecturer.setText(termin.getShortDesc());
        else
            lecturer.setVisibility(View.GONE);
    }

    private void prepLocationField() {
        if (showTerminLocation)
            terminLoc.setText(termin.getLocationDesc());
        else
            terminLoc.setVisibility(View.GONE);
    }
	
	private void setTerminBackground(Termin t) {
		
		// getBackgroundNum is used in two ways: directly as a drawable resource id, or as a key
		// into bkgMap. A key missing from bkgMap yields 0, which setBackgroundResource treats as
		// removing the background.
		if (showBackgrounds && t.getLesson().getBackgroundNum() != null) {
			try {
				if (!thinBackgrounds) {
					if (boxBackgrounds && bkgMap != null)
						terminCell.setBackgroundResource(bkgMap.get(t.getLesson().getBackgroundNum()));
					else
						terminCell.setBackgroundResource(t.getLesson().getBackgroundNum());
				}
				else {
					// Thin mode paints only the time line and the lecturer/place row, and does
					// nothing when bkgMap is null.
					if (bkgMap != null) {
                        terminCell.findViewById(R.id.lessonTimeline).setBackgroundResource(bkgMap.get(t.getLesson().getBackgroundNum()));
                        terminCell.findViewById(R.id.lecturerPlaceLayout).setBackgroundResource(bkgMap.get(t.getLesson().getBackgroundNum()));
                    }
				}
			}
			catch (IllegalArgumentException | Resources.NotFoundException iae) {
				Log.w(TAG, " bledne tło lekcji: " + t.getLesson().getBgColor());
			}
		}
	}
	
	private void prepTerminIcon(Termin t, TextView terminTitle) {
		Drawable orgIcon = null;
		if (t.getLesson().getIconName() != null) {

			orgIcon = ScreenTools.smallImageFromPath(context, t.getLesson().getIconName(), iconSize, iconSize);

		}
		// setCompoundDrawables uses the drawable's own bounds, so the icon is expected to arrive
		// with bounds already set; a null icon clears the left drawable.
		terminTitle.setCompoundDrawables(orgIcon, null, null, null);
	}

	/**
	 * These flags are read only when a constructor calls init, so changing them afterwards leaves
	 * an existing cell's views unchanged.
	 */
	public boolean isShowTerminIcon() {
		return showTerminIcon;
	}

	public void setShowTerminIcon(boolean showTerminIcon) {
		this.showTerminIcon = showTerminIcon;
	}

	public boolean isShowTerminName() {
		return showTerminName;
	}

	public void setShowTerminName(boolean showTerminName) {
		this.showTerminName = showTerminName;
	}

	public boolean isShowTerminLecturer() {
		return showTerminLecturer;
	}

	public void setShowTerminLecturer(boolean showTerminLecturer) {
		this.showTerminLecturer = showTerminLecturer;
	}

	public boolean isShowTerminLocation() {
		return showTerminLocation;
	}

	public void setShowTerminLocation(boolean showTerminLocation) {
		this.showTerminLocation = showTerminLocation;
	}

	public boolean isShowDateOnTermin() {
		return showDateOnTermin;
	}

	public void setShowDateOnTermin(boolean showDateOnTermin) {
		this.showDateOnTermin = showDateOnTermin;
	}

}
