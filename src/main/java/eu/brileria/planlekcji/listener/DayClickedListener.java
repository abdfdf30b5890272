/*
 * Handles taps on calendar day cells whose view tag holds a Calendar, finding the stored special
 * day for that date and handing it to the Plan2 editor. A long press creates and saves a special
 * day named by the short date when none exists, while a plain tap passes null instead. Both paths
 * run the same day-of-year query followed by dropOtherYears, and share a lazily fetched database
 * helper. The context must be a Plan2, since both handlers cast it.
 */
package eu.brileria.planlekcji.listener;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import eu.brileria.planlekcji.activity.Plan2;
import eu.brileria.planlekcji.dto.SpecialDay;
import eu.brileria.planlekcji.util.DatabaseHelper;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DayClickedListener implements OnLongClickListener,
		OnClickListener {

	private static final String TAG = "DayClickedListener";
	Context context; int personId;
	boolean onClick; boolean onLong;
	public DayClickedListener(Context c, int personId, boolean onClick, boolean onLong) {
		   context = c;
		   this.personId = personId;
		   this.onClick=onClick;
		   this.onLong=onLong;
		}
	
	private DatabaseHelper dbHelper = null;
	
	@Override
	public boolean onLongClick(View v) {
		Calendar cal =(Calendar) v.getTag();
		// This object is replaced by a stored row, or filled and saved below, so the editor is
		// never handed null here.
		SpecialDay spDay = new SpecialDay();
		Log.i(TAG, "Klinknięty dzien: "+cal.get(Calendar.DAY_OF_MONTH)+"   "+cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
		
		try {
			// Matches on day of year, then drops the rows of other years; the first match wins.
			List<SpecialDay> spDayList = getHelper().getSpDayDao().queryBuilder().
					where().eq("dayOfYear", cal.get(Calendar.DAY_OF_YEAR)).query();
			dropOtherYears(spDayList, cal);
			if (spDayList.size() > 0) {
				spDay = spDayList.get(0);
				Log.i(TAG, "dzien specjalny: "+spDay.getDayName()+"   "+spDay.getDay().get(Calendar.DAY_OF_MONTH));
			} else {
				spDay.setDay(cal);
				// The name defaults to the date in the locale's short format, and the row is
				// stored before the editor opens, so later lookups of this date find it.
				spDay.setDayName(DateFormat.getDateInstance(DateFormat.SHORT).format(cal.getTime()));
				getHelper().getSpDayDao().createOrUpdate(spDay);
			}
			
		} catch (SQLException e) {
			
			// On a database error the editor still opens, with the empty or unsaved SpecialDay.
			e.printStackTrace();
		}
		
		((Plan2) context).startEditSpecialDay(cal, spDay, personId);
		return true;
	}
	/** Drops the rows for the same day of year that belong to another year than cal's. */
	private static void dropOtherYears(List<SpecialDay> spDayList, Calendar cal) {
		// The list is changed in place through the iterator, so a row from the previous year with
		// the same day of year is removed.
		for (Iterator<SpecialDay> it = spDayList.iterator(); it.hasNext(); )
			if (it.next().getDay().get(Calendar.YEAR) != cal.get(Calendar.YEAR)) it.remove();
	}

	private DatabaseHelper getHelper()
	{
	if (dbHelper == null)
	{
	dbHelper = DatabaseHelper.getHelper(context, false);
	}
	return dbHelper;
	} 

	@Override
	public void onClick(View v) {
		Calendar cal =(Calendar) v.getTag();
		
		if (cal!=null) {
			// Stays null when no row matches or the query fails, and the editor then receives
			// null.
			SpecialDay spDay = null;
			Log.i(TAG, "Klinknięty dzien: "+cal.get(Calendar.DAY_OF_MONTH)+"   "+cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
			
			try {
				List<SpecialDay> spDayList = getHelper().getSpDayDao().queryBuilder().
						where().eq("dayOfYear", cal.get(Calendar.DAY_OF_YEAR)).query();
				dropOtherYears(spDayList, cal);
				if (spDayList.size() > 0) {
					spDay = spDayList.get(0);
				} 
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			((Plan2) context).startEditSpecialDay(cal, spDay, personId);
		}
		
	}
	

}
