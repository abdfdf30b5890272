/*
 * Builds a weekday header cell by inflating a layout into itself. It fills in a weekday name sized
 * to the screen and an optional short date, then gives the cell a gray background, a click
 * listener and the day's Calendar as its tag. Callers can then restyle it with markCurrentDay,
 * markSelectedDay or markSpecialDay. Each of these replaces whatever background was set before, so
 * the last call wins. The texts are worked out once in init from actDay, so changing actDay or the
 * TextView references later only affects what the mark methods write.
 */
package eu.brileria.planlekcji.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.dto.SpecialDay;
import eu.brileria.planlekcji.listener.DayClickedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 
 * a header cell that contains the name of a weekday and optionally its date
 * 
 *
 */
public class WeekHeaderCell extends LinearLayout {

	public static final int NEW_ID = Menu.FIRST;
	public static final int DELETE_ID = Menu.FIRST + 1;
	public static final int EDIT_ID = Menu.FIRST + 2;

	private final static String TAG = "WeekHeaderCell";

	TextView day;
	TextView dayDate;

	Calendar actDay;
    boolean showDates;
	Activity activity;


	int personId;
    LinearLayout dhLayout;
	
	/**
	 * The attrs constructor shows today and leaves dayClickedListener unset; dayDate is hidden
	 * because showDates is false.
	 */
	public WeekHeaderCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		actDay = Calendar.getInstance();
		init(context);
	}

	private DayClickedListener dayClickedListener;
	
	public WeekHeaderCell(Activity context, Calendar actDay, int personId, boolean showDates) {
		super(context);
		this.actDay = actDay;
        this.showDates = showDates;
		
		activity = context;
		this.personId = personId;
		
		// The listener must exist before init runs, because init attaches whatever
		// dayClickedListener holds at that moment.
		dayClickedListener = new DayClickedListener(context, personId, true, true);
		
		init(context);
	}
	
	private void init(Context c) {
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns the root, so dhLayout is this cell itself and
		// the background, listener and tag below all land on the cell.
		dhLayout = (LinearLayout) inflater.inflate(R.layout.termin_header, this, true);
		day = (TextView) dhLayout.findViewById(R.id.termin1Head);
        dayDate = (TextView) dhLayout.findViewById(R.id.dayDate);
        String weekday = getWeekdayName(actDay);
        day.setText(weekday);

        // if showDates = false then hide dayDate TextView
        if (showDates) {
            String date = getDayDate(actDay);
            dayDate.setText("(" + date + ")");
        } else {
            dayDate.setVisibility(View.GONE);
        }

        // This gray is the default look; each mark method overwrites it.
        dhLayout.setBackgroundResource(R.color.gray);

		dhLayout.setOnClickListener(dayClickedListener);

		// The Calendar goes on the cell as its tag, so anything handed this view, such as the
		// click listener above, can read which day it stands for.
		dhLayout.setTag(actDay);
	}

        private String getWeekdayName(Calendar cal) {

            String weekdayName = "";

            // Only large and extra-large screen sizes get the long weekday name; small and normal
            // sizes fall through to the short form.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                // device is a tablet: display weekday using LONG format
                weekdayName = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                // device is a tablet: display weekday using LONG format
                weekdayName = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            } else {
                // device is a phone: display weekday using SHORT format
                weekdayName = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            }
            return weekdayName;
        }

    private String getDayDate(Calendar cal) {

        // For 5 March this gives "05 Mar", or "Mar 05" when the default locale's language display
        // name is exactly "English"; the month abbreviation follows the default locale.
        SimpleDateFormat df = new SimpleDateFormat("dd MMM", Locale.getDefault());
        // check for English language
        if (Locale.getDefault().getDisplayLanguage().matches("English")) {
            df = new SimpleDateFormat("MMM dd", Locale.getDefault()); // English date format of month is "MMM dd"
        }

        return df.format(cal.getTime());
    }

	public void markCurrentDay() {
		// Alpha 100 out of 255 makes this a translucent light gray, unlike the opaque resources
		// used by the other mark methods.
		dhLayout.setBackgroundColor(Color.argb(100, 200, 200, 200));
        Log.i(TAG, "markCurrentDay: " + getDayDate(actDay));
	}


    public void markSelectedDay(int backgroundResId) {
        dhLayout.setBackgroundResource(backgroundResId);
        Log.i(TAG, "markSelectedDay: " + getDayDate(actDay));
    }


    public void markSpecialDay(SpecialDay spDay) {

        // append the special day's name after the date
        if (spDay != null) {
            // Names of zero or one character are ignored and the date text stays as it was; the
            // special-day background below is applied even when spDay is null.
            if (spDay.getDayName() != null && spDay.getDayName().length() > 1) {
                day.setText(getWeekdayName(actDay));
                dayDate.setText("(" + getDayDate(actDay) + ") " + spDay.getDayName());
            }
        }

        dhLayout.setBackgroundResource(R.color.specialDayColor);
        Log.i(TAG, "markSpecialDay: " + getDayDate(actDay));
    }

    public Calendar getActDay() {
		return actDay;
	}

	/**
	 * Only the field changes; the shown texts and the tag keep the day used at construction until
	 * a mark method rewrites them.
	 */
	public void setActDay(Calendar actDay) {
		this.actDay = actDay;
	}

	public TextView getDay() {
		return day;
	}

	public void setDay(TextView day) {
		this.day = day;
	}

    public TextView getDayDate() {
        return dayDate;
    }

    public void setDayDate(TextView dayDate) {
        this.dayDate = dayDate;
    }
    public int getPersonId() {
		return personId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

}
