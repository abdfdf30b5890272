/*
 * Opens the EditTermin screen when a timetable slot is tapped, passing the slot's row, period and
 * weekday along with the person and shown week as intent extras. A view whose tag holds no Termin
 * opens the editor with rowId -1 and zero period and weekday.
 */
package eu.brileria.planlekcji.listener;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import eu.brileria.planlekcji.activity.EditTermin;
import eu.brileria.planlekcji.dto.Termin;

import java.util.Calendar;

public class TerminClickedListener implements OnClickListener {

	private String TAG = "TerminClickedListener";
	Activity activity; Calendar week;
	Integer personId;
	public TerminClickedListener(Activity a, Integer pId, Calendar week) {
	   activity = a;
	   personId = pId;
	   this.week = week;
	}
	@Override
	public void onClick(View v) {
		Termin t = (Termin) v.getTag();
		if (t != null) {
			Log.i(TAG, "onClick: rowid: "+t.getId()+" d: "+t.getWeekdayNum()+" p: "+t.getPeriod()+" a:"+activity);
			
			startEditTermin(t.getId(), t.getPeriod().getId(), t.getWeekdayNum(), personId, week);
			
		} else {
			startEditTermin(-1,0,0,personId, week);
		}
	}
	
	/**
	 * The week Calendar must be non-null, since both its week number and its millisecond time are
	 * read.
	 */
	public void startEditTermin(Integer rowId, Integer periodId, Integer dayId, Integer personId, Calendar week) {
		Intent editTerminActivity = new Intent(activity, EditTermin.class);
		editTerminActivity.putExtra("rowId", rowId);
		editTerminActivity.putExtra("dayId", dayId);
		editTerminActivity.putExtra("periodId", periodId);
		editTerminActivity.putExtra("personId", personId);
		// The week number finds the day's note; noteDate, the shown week itself, dates new notes.
		editTerminActivity.putExtra("weekId", week.get(Calendar.WEEK_OF_YEAR));
		editTerminActivity.putExtra("noteDate", week.getTimeInMillis());
		activity.startActivity(editTerminActivity);
	}

}
