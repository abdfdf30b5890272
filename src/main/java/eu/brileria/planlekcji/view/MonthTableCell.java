/*
 * Renders one day of a month grid: a date label, a summary line and a person line inside the
 * inflated month_table_cell layout. The full constructor stores the day and the shown month, then
 * reads the small-screen flag and the boxBackgrounds preference before init, which uses all of
 * them. init fills the labels, disables them for days outside the shown month and tags the view
 * with a copy of the day. The caller then applies the mark methods, which recolour or
 * re-background the same view, so the last background call wins.
 */
package eu.brileria.planlekcji.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.dto.SpecialDay;
import eu.brileria.planlekcji.util.ScreenTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MonthTableCell extends LinearLayout {

	private static final String TAG = "MonthTableCell";
	/**
	 * Set only in the full constructor, which must set it before init so that the micro font sizes
	 * are applied.
	 */
	boolean smallScreen = false; //czy używamy ekranu maly czy duży

	TextView dateView;
	TextView summaryView;
	TextView personSummaryView;
	String summary;
	View monthCell;
	Activity activity;

	private boolean boxBackgrounds;


	Calendar currDay;
	/**
	 * Month index in Calendar.MONTH numbering. init compares it with the day's month to grey out
	 * days from neighbouring months.
	 */
	int month = 0;

	public MonthTableCell(Activity context, AttributeSet attrs) {
		super(context,attrs);
        init(context);
        activity = context;
    }

	public MonthTableCell(Activity context, Calendar currDay, int month, View.OnTouchListener onTouchListener) {
		super(context);
		this.currDay = currDay;
		this.month = month;
		activity = context;
		setOnTouchListener(onTouchListener);

        if (ScreenTools.isSmallScreen(activity))
			smallScreen = true;

        readPrefs(context);
        init(context);
	}

    private void init(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the root. So monthCell is this view itself, and
        // background calls on either one touch the same view.
        monthCell = inflater.inflate(R.layout.month_table_cell, this, true);

        // Ustawiam date komorki
        String dateString = getDayDate(currDay);
        dateView = (TextView) this.monthCell.findViewById(R.id.monthCellDate);
        dateView.setText(dateString);

        // Ustawiam opis komorki
        summaryView = (TextView) monthCell.findViewById(R.id.monthCellDaySummary);
        summaryView.setText(summary);

        // Ustawiam opis imienia nauczyciela
        personSummaryView = (TextView) monthCell.findViewById(R.id.monthCellPersonLesson);

        if (smallScreen)
        {
            dateView.setTextSize(Const.MICRO_FONT_SIZE);
            summaryView.setTextSize(Const.MICRO_FONT_SIZE);
            personSummaryView.setTextSize(Const.MICRO_FONT_SIZE);
        }

        // Jeśli komórka to nie ten miesiąc to wyłącz pola
        if (currDay.get(Calendar.MONTH) != month)
        {
            // Only the date and the summary are disabled; the person line keeps its normal state.
            dateView.setEnabled(false);
            summaryView.setEnabled(false);
        }

        // ustawiam datę komórki aby móc ja uzyskac później
        Calendar cal = Calendar.getInstance();
        // A separate Calendar copy is tagged, so later changes to currDay do not alter the tag
        // read back from the cell.
        cal.setTime(currDay.getTime());

        if (boxBackgrounds)
            monthCell.setBackgroundResource(R.drawable.box43);

        this.setTag(cal );
    }

	public TextView getSummaryView() {
		return summaryView;
	}

	public void setSummaryView(TextView summaryView) {
		this.summaryView = summaryView;
	}

	public void setPersonSummary(String personSummary) {
		Log.i(TAG, " Person summary: "+personSummary);
		// personSummary must not be null, since toString is called on it.
		personSummaryView.setText(personSummary.toString());
	}

	public void markCurrentWeek()
	{
        dateView.setTextColor(Color.RED);
	}

	public void markCurrentDay() {
        // Box style uses box67 and plain style uses bkg67. Either one replaces any background set
        // earlier, including box43 from init.
        if (boxBackgrounds)
            monthCell.setBackgroundResource(R.drawable.box67);
        else
		    monthCell.setBackgroundResource(R.drawable.bkg67);
	}

	public void markOtherMonth() {
        // To nie jest ten miesiac - wyłączam dostęp do pól
        dateView.setEnabled(false);
        summaryView.setEnabled(false);
	}

	public void markSpecialDay(SpecialDay spDay) {
        Log.i(TAG, " To jest dzien specjalny " + currDay.get(Calendar.DATE));

        if (boxBackgrounds)
            monthCell.setBackgroundResource(R.drawable.box17);
        else
            monthCell.setBackgroundResource(R.drawable.bkg17);
        // Overwrites whatever summary text was shown before. A later markWeekendDay call would
        // replace it again with the weekday name.
        summaryView.setText(spDay.getDayName());
        summaryView.setVisibility(VISIBLE);
	}

	public void markWeekendDay() {
        if (boxBackgrounds)
            setBackgroundResource(R.drawable.box41);
        else
        	setBackgroundResource(R.drawable.bkg41);
        // The short weekday name in the default locale, for example "Sat" in English, replaces the
        // summary text.
        summaryView.setText(currDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
	}

    private void readPrefs(Context context)
    {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults to true here when the preference was never saved.
        boxBackgrounds = sharedPrefs.getBoolean("boxBackgrounds", true);
    }

	private String getDayDate(Calendar cal) {
        Log.i(TAG, "getDayDate. locale: " + Locale.getDefault().getDisplayLanguage());

		String pattern = "dd MMM";
		SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
		// matches needs the whole display name to equal "English". In that case 5 March prints as
		// "Mar 05"; otherwise it prints as "05 Mar", using the default locale's month
		// abbreviation.
		if (Locale.getDefault().getDisplayLanguage().matches("English"))
		{
			pattern = "MMM dd";
			df = new SimpleDateFormat(pattern, Locale.getDefault());
		}

		return df.format(cal.getTime());
	}
}
