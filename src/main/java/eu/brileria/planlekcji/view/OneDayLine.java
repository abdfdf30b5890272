/*
 * Draws one lesson slot of the day view as a row: period number and hours, lesson name with icon,
 * location, lecturer and a note. The full constructor reads display preferences from default
 * shared preferences and stores the slot, its notes, the shown week and the background map before
 * init, which builds everything once. init fills the hours first and highlights the slot if it is
 * running now. Only when a lesson is attached does it then fill the lesson fields, note and
 * background. Finally it sizes the title and period columns from the screen width.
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
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.dto.TerminNotes;
import eu.brileria.planlekcji.util.ScreenTools;

import java.util.Calendar;
import java.util.Date;

public class OneDayLine extends LinearLayout {

	private static final String TAG = "OneDayLine";
    /**
     * Overwritten by prepTerminIcon with the termin_header_height dimension before the icon is
     * loaded.
     */
    int iconSize = 0;

	Termin termin;
	TerminNotes notes;
	View oneDayLine;
	TextView periodName;
	TextView timeline;
	TextView terminTitle;
	TextView terminLoc;
	TextView lecturer;
	TextView terminNotesLine;

	Activity activity;
	Calendar week;

    boolean showTerminIcon = true;
    boolean showTerminName = true;
    boolean showTerminLecturer = true;
    boolean showTerminLocation = true;
    boolean showDateOnTermin = true;

    // Czy ukrywać weekend
    boolean hideWeekendDays = true;

    // Czy pokazywac kolor terminu zamiast zdjecie tła
    boolean showBackgrounds = true;
	boolean thinBackgrounds = false;
    boolean boxBackgrounds = false;

    LayoutInflater inflater = null;
	private int visibleColumns;

	/**
	 * Maps a lesson's background number to a drawable resource id. It is read only when
	 * boxBackgrounds is on.
	 */
	SparseIntArray bkgMap = null;

	public OneDayLine(Activity context, AttributeSet attrs) {
		super(context,attrs);
		this.activity = context;
		inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        init();
	}
	
	/** 
	 * Wyswietla lekcje w siatce planu
     * @param bkgMap
     * */
    public OneDayLine(
            Activity context,
            Termin termin,
            TerminNotes n,
            int iconH,
            int visibleColumns,
            Calendar week,
            OnTouchListener onTouchListener, SparseIntArray bkgMap) {
        super(context);
        // Pobieramy ustawienia
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        this.termin = termin;
        this.notes = n;
        this.activity = context;

        this.week = week;

        this.iconSize = iconH;

        showTerminIcon = sharedPrefs.getBoolean("showTerminIcon", true);
        showTerminName = sharedPrefs.getBoolean("showTerminName", true);
        // These two default to hidden when the preferences were never saved, unlike the name and
        // the icon.
        showTerminLecturer = sharedPrefs.getBoolean("showTerminLecturer", false);
        showTerminLocation = sharedPrefs.getBoolean("showTerminLocation", false);
        showDateOnTermin = sharedPrefs.getBoolean("showDateOnTermin", true);

        // Jeśli ukrywać dni wolne od lekcji
        hideWeekendDays = sharedPrefs.getBoolean("hideWeekendDays", true);

        showBackgrounds = sharedPrefs.getBoolean("showBackgrounds", true);
        thinBackgrounds = sharedPrefs.getBoolean("thinBackgrounds", false);
        // Defaults to false here, while MonthTableCell defaults the same key to true.
        boxBackgrounds = sharedPrefs.getBoolean("boxBackgrounds", false);

        // ustawiamy clicki
        this.setOnTouchListener(onTouchListener);

        inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.visibleColumns = visibleColumns;
		this.bkgMap = bkgMap;

		init();
	}

	public void init()
	{
		// With no termin nothing is inflated, and the view stays empty.
		if(termin != null)
		{
			// Returns this view itself because attachToRoot is true, so the tag and background set
			// on oneDayLine land on this row.
			oneDayLine = inflater.inflate(R.layout.one_day_line, this, true);
			terminTitle = (TextView) oneDayLine.findViewById(R.id.lessonNameDayView);
			terminLoc = (TextView) oneDayLine.findViewById(R.id.whereDayTV);
			lecturer = (TextView) oneDayLine.findViewById(R.id.whoDayTV);
			periodName = (TextView) oneDayLine.findViewById(R.id.periodNumDayTV);
			timeline = (TextView) oneDayLine.findViewById(R.id.periodDayHours);
			terminNotesLine = (TextView) oneDayLine.findViewById(R.id.terminNotesDayTV);

			prepTerminHoursField();
			// Runs before the lesson check, so a slot without a lesson still gets red hours when
			// it is ongoing.
			markOngoingTermin();

			// Dla terminu bez lekcji nie wyświetlam nazwy, miejsca ani ikony
			if (termin.getLesson() != null)
			{
				prepTerminName();
				prepLocationField();
				prepLecturetField();
				prepTerminIcon();

				// Ustawiam tekst komórki z notatkami
				if (notes != null && notes.getNote().trim().length() > 0)
				{
					terminNotesLine.setVisibility(View.VISIBLE);
					terminNotesLine.setText(notes.getNote());
				}
				else
				{
					// ukryj jesli nie mam info
					terminNotesLine.setVisibility(View.GONE);
					// Reached when there are no notes or when the note is blank, such as "   ".
					// The text is cleared as well as hidden.
					terminNotesLine.setText("");
				}

				setTerminBackground(termin);
			}

			/*
			 * Szerokość kolumny wyliczam z liczby widocznych kolumn,
			 * dzięki temu możemy pokazywać więcej kolumn na mniejszym telefonie
			 */
			int tHeight = (int) activity.getResources().getDimension(R.dimen.termin_header_height);
			int tWidht;
			int columns = 5;

			// jesli nie istenija, to wielkosc plana opakowywuje wedle domyslnego ustawienia - 5 lekcji
			if(this.getVisibleColumns() >0){
				columns = this.getVisibleColumns();
			}

			// Example: a 1080-pixel screen with visibleColumns 0 falls back to 5 columns, giving
			// 216 per column. The title below is then 216*2+108 = 540 wide and the period name
			// 216; integer division drops any remainder.
			tWidht = ScreenTools.calcScreenWidth(activity) / columns;

			// tytuł zajmuje dwie i pół kolumny
			terminTitle.setLayoutParams(new LinearLayout.LayoutParams(tWidht*2+tWidht/2, tHeight));
			terminTitle.setGravity(Gravity.CENTER);

			periodName.setLayoutParams(new LinearLayout.LayoutParams(tWidht, tHeight));
			periodName.setGravity(Gravity.CENTER);

			// Do identyfikacji komórki
			oneDayLine.setTag(termin);
		}
	}

	/**
	 * Zwraca liczbę widoczncyh kolumn. Używana do zmniejszania wielkośic komórek
	 * @return
	 */
	private int getVisibleColumns() {
		return visibleColumns;
	}

	private void markOngoingTermin() {

		// Only the four text fields are recoloured; the period number and the note keep their
		// colours.
		if(isCurrent(termin, new Date())){

			terminTitle.setTextColor(Color.parseColor("red"));
			timeline.setTextColor(Color.parseColor("red"));
			terminLoc.setTextColor(Color.parseColor("red"));
			lecturer.setTextColor(Color.parseColor("red"));
		}
	}

	private boolean isCurrent(Termin t, Date date) {

		Calendar cal = Calendar.getInstance();
		// The same week number less than a week away: the same number in another year is not this week.
		if(cal.get(Calendar.WEEK_OF_YEAR) == getWeek().get(Calendar.WEEK_OF_YEAR)
				&& Math.abs(cal.getTimeInMillis() - getWeek().getTimeInMillis()) < DateUtils.WEEK_IN_MILLIS){
			// Pobieram godziny lekcji
			Period p = t.getPeriod();

			// Gdy jest to ten sam dzień tygodnia
			int weekday = t.getWeekdayNum();
	
			// getWeekdayNum is compared directly with Calendar.DAY_OF_WEEK, so it must use that
			// numbering, Sunday 1 to Saturday 7. The period then decides from the same Calendar
			// whether it is running.
			if (cal.get(Calendar.DAY_OF_WEEK) == weekday && p.isNow(cal))
			{
				return true;
			}
		}
		
		return false;
	}

	private Calendar getWeek() {
		return week;
	}

	private void prepTerminHoursField() {
		// Hours are filled for every slot, with or without a lesson, so the period must be
		// non-null.
		periodName.setText(termin.getPeriod().getPeriodName());
		timeline.setText(termin.getPeriod().getStartEndString());
	}

	private void prepTerminName() {
        // An empty title is written when names are switched off or when no lesson is attached.
        if (showTerminName && termin.getLesson() != null)
            terminTitle.setText(termin.getLesson().getName());
        else 
            terminTitle.setText("");
	}

	private void prepTerminIcon() {
        // With icons off, clearing the compound drawables removes any icon left in the title.
        if (showTerminIcon)
		    prepTerminIcon(termin, terminTitle);
        else
            terminTitle.setCompoundDrawables(null, null, null, null);
	}

	private void prepLecturetField() {
		// GONE removes the lecturer field from the row layout, and nothing in this view makes it
		// visible again.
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
		// getBackgroundNum is null-checked here and unboxed below. When thinBackgrounds is on, the
		// row gets no lesson background.
		if (showBackgrounds && t.getLesson().getBackgroundNum() != null)
		{
			try
			{
                if (!thinBackgrounds) {
                    // In box mode the number is a key into bkgMap, and a missing key gives 0,
                    // which clears the background. Otherwise the number is used directly as a
                    // drawable id.
                    if (boxBackgrounds)
                        oneDayLine.setBackgroundResource(bkgMap.get(t.getLesson().getBackgroundNum()));
                    else
                        oneDayLine.setBackgroundResource(t.getLesson().getBackgroundNum());
                }
			} catch (IllegalArgumentException | Resources.NotFoundException e) {
				// A bad id is only logged with the lesson's colour, so the row is left without
				// that background instead of failing.
				System.out.println("bledne tło lekcji: " + t.getLesson().getBgColor());
			}
		}
	}

	/***
	 * Pobiera ściezkę do ikony lekcji i ustawia ją przy tytule
	 * @param t
	 * @param terminTitle
	 */
	private void prepTerminIcon(Termin t, TextView terminTitle){

		// Ikona dla medium
		Drawable orgIcon = null;

		// Pobieram wielkosc ikony
		int tHeight = (int) activity.getResources().getDimension(R.dimen.termin_header_height);
		iconSize = tHeight;

		// Without an icon name, orgIcon stays null, so setCompoundDrawables clears the left icon.
		if(t.getLesson().getIconName() != null){
			orgIcon = ScreenTools.smallImageFromPath(activity, t.getLesson().getIconName(), iconSize, iconSize);
		}

		terminTitle.setCompoundDrawables(orgIcon, null, null, null);
	}
}
