/*
 * Draws one weekday header of the month grid. It inflates month_table_header_cell into itself,
 * writes the short weekday name of currDay in the default locale (for example "Mon") and paints
 * the cell gray. currDay must be set before init runs. summaryView and startDate are only set
 * through their setters, which change no displayed text.
 */
package eu.brileria.planlekcji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.brileria.planlekcji.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MonthTableHeaderCell extends LinearLayout {
	
	TextView dateView;
	TextView summaryView;
	View monthHeaderCell;
	Calendar currDay;
	Date startDate;

	public MonthTableHeaderCell(Context context, AttributeSet attrs) {
		super(context,attrs);
        init(context);
    }

	public MonthTableHeaderCell(Context context, Calendar currDay) {
		super(context);
		this.currDay = currDay;
        init(context);
	}

    private void init(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // pobierz layout komorki
        monthHeaderCell = inflater.inflate(R.layout.month_table_header_cell, this, true);

        // Ustawiam date komorki
        dateView = (TextView) monthHeaderCell.findViewById(R.id.monthCellDate);
        dateView.setText(currDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));

        // inflate with attachToRoot true returns this view. So this gray background and the light
        // green from markWeekendDay are set on the same view, and the later call wins.
        monthHeaderCell.setBackgroundResource(R.color.gray);
    }

    public void markWeekendDay() {
		setBackgroundColor(getResources().getColor(
				R.color.lightgreen));
	}


	public View getMonthHeaderCell() {
		return monthHeaderCell;
	}

	public void setMonthHeaderCell(View monthHeaderCell) {
		this.monthHeaderCell = monthHeaderCell;
	}

	public TextView getDateView() {
		return dateView;
	}

	public void setDateView(TextView dateView) {
		this.dateView = dateView;
	}

	public TextView getSummaryView() {
		return summaryView;
	}

	public void setSummaryView(TextView summaryView) {
		this.summaryView = summaryView;
	}

	public Calendar getCurrDay() {
		return currDay;
	}

	public void setCurrDay(Calendar currDay) {
		// Only stores the day; the weekday label already shown is not updated.
		this.currDay = currDay;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
