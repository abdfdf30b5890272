/*
 * Builds a single day's lesson plan for one person as a list: a header row of weekday cells, one
 * OneDayLine per period of that person, an optional ad, and a final actions row. The selected
 * weekday is kept in shared preferences, so it survives rebuilds. Tapping a header cell stores the
 * new day and rebuilds every cell from the database. Each period cell shows the lesson set for
 * that period on that day if it repeats in the current week, or an empty placeholder termin
 * otherwise. Every cell carries the shared click and long-click termin listeners.
 */
package eu.brileria.planlekcji.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.j256.ormlite.dao.Dao;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.activity.Plan2;
import eu.brileria.planlekcji.dto.DayTypeEnum;
import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.SpecialDay;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.dto.TerminNotes;
import eu.brileria.planlekcji.listener.DayClickedListener;
import eu.brileria.planlekcji.listener.TerminClickedListener;
import eu.brileria.planlekcji.listener.TerminLongClickedListener;
import eu.brileria.planlekcji.util.ScreenTools;
import eu.brileria.planlekcji.view.ActionsView;
import eu.brileria.planlekcji.view.OneDayLine;
import eu.brileria.planlekcji.view.WeekHeaderCell;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlanDayAdapter extends BasePlanAdapter implements OnClickListener{
	private static final String TAG = "PlanDayAdapter";
	/**
	 * Style background map for box drawables, passed to every OneDayLine cell.
	 */
	SparseIntArray bkgMap = null;

	/**
	 * Period cells in period order, built by initializeValues; getView shifts them down by one
	 * position to make room for the header.
	 */
	private List<View> cellList = new ArrayList<View> ();
	private List<Termin> termins = new ArrayList<Termin>();
	/**
	 * Starts at today; initializeValues moves it to the saved weekday.
	 */
	private Calendar day = Calendar.getInstance();
	DayClickedListener dayLongClickedListener;

	/** Defines the Adapter for events calendar
	 * 
	 * @param activity
	 * @param adView
	 * @param personId
	 * @param visibleColumns
	 * @param week
	 */
	public PlanDayAdapter(Plan2 activity, AdView adView, Integer personId, int visibleColumns, Calendar week) {
		super();
		this.activity = activity;

		// adView and the listeners must be set before initializeValues runs. It checks adView to
		// reserve the ad position and attaches both listeners to each cell it builds.
		this.adView = adView;
		this.personId = personId;
		this.terminClickedListener = new TerminClickedListener(activity, personId, week);
		this.terminLongClickedListener = new TerminLongClickedListener(activity, personId, this);
		dayLongClickedListener = new DayClickedListener(activity, personId, false, true);
		this.visibleColumns = visibleColumns;
		bkgMap = ScreenTools.styleBackgroundMap(activity, "box");
		
		// currWeek holds the week-of-year number of the given calendar.
		this.currWeek = week.get(Calendar.WEEK_OF_YEAR);
		this.week = week;
		try {
			initializeValues();
		} catch (SQLException e) {
			// A database failure is only printed, which leaves whatever cells were built before
			// it; the header and actions row still appear.
			e.printStackTrace();
		}
		inflater = (LayoutInflater)activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bkgMap = ScreenTools.styleBackgroundMap(activity, "box");
		actionsRow = new ActionsView(activity);
	}

	/**
	 * inicjalizuje listę wierszy zawierających zajęcia w poszczególne dni
	 * @throws SQLException 
	 */
	private void initializeValues() throws SQLException {
		// Clearing first lets this method run on every refresh without duplicating cells.
		cellList.clear();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
		// A stored weekday takes priority; with nothing stored, the weekday already in day is
		// kept.
		int defaultDay = prefs.getInt(Const.DAY_VIEW_DAY, day.get(Calendar.DAY_OF_WEEK));
		day.set(Calendar.DAY_OF_WEEK, defaultDay);
		
		// Called for its side effect: building the header records in freeSpecialDays whether the
		// selected day is a free special day. The layout it returns is discarded.
		prepListHeader();
		Log.i(TAG, "Dzien "+this.day.getTime()+" person: "+personId);
		//pobranie bieżącego użytkownika
		person = getHelper().getPersonDao().queryForId(personId);
		periods = getHelper().getPersonPeriods(personId);

		prepTerminList();

		// One cell per period of the person, in the order getPersonPeriods returns them, so row
		// positions follow the periods.
		for(Period p : periods){
			OneDayLine oneDayLine = prepTerminCell(p, termins);
			oneDayLine.setOnClickListener(terminClickedListener);
			oneDayLine.setOnLongClickListener(terminLongClickedListener);
			cellList.add(oneDayLine);
		}
		if(adView!=null){
			// The ad goes right after the last period cell: with 5 periods, the header is at 0,
			// the cells at 1 to 5 and the ad at 6.
			setAdViewPos(periods.size()+1);
		}
	}

	private void prepTerminList() throws SQLException {
		Dao<Termin, Integer> tDao = getHelper().getTerminDao();
		// Fetches all termins of this person on the selected weekday, for any week; the week
		// filter is applied per termin afterwards.
		termins = 
				tDao
				.queryBuilder()
				.where()
				.eq("person_id", personId)
				.and()
				.eq("weekdayNum", this.day.get(Calendar.DAY_OF_WEEK))
				.query();
		for(Termin t : termins){
			if(t.repeatInThisWeek(week.get(Calendar.WEEK_OF_YEAR))){
				//pobranie nie odświeżonych załączników
				try {
					// Only termins shown this week get their lesson and period loaded in full. A
					// failure is logged, and the loop moves on to the next termin.
					getHelper().getLessonDao().refresh(t.getLesson());
					getHelper().getPeriodDao().refresh(t.getPeriod());
				} catch (SQLException e) {
					Log.e(TAG, "Problem przy odczytywaniu terminu z bazy danych");
				}
			}
		}
	}

	private OneDayLine prepTerminCell(Period p,
			List<Termin> dayTermins) {
		OneDayLine dayLine = null;
		// On a free special day no termin is looked up, so every period gets an empty cell.
		if(!isFreeSpecialDay(day.get(Calendar.DAY_OF_WEEK))){
			for(Termin t : dayTermins){
				if(t.getPeriod()!=null && t.getPeriod().getId() == p.getId()){
					Log.e(TAG, "Termin: "+t.getWeekdayNum()+" repeat: "+t.getRepeat());
					// The first termin for this period that has a lesson and repeats this week
					// wins, and its note for this week and weekday is shown with it.
					if(t.getLesson()!=null && t.repeatInThisWeek(this.week.get(Calendar.WEEK_OF_YEAR))){
						TerminNotes note = getHelper().getNoteForTermin(t.getId(), this.week.get(Calendar.WEEK_OF_YEAR), this.day.get(Calendar.DAY_OF_WEEK));
						dayLine = new OneDayLine(activity, t, note, Const.iconH, getVisibleColumns(), week, null, bkgMap);
						break;
					}
				}
			}
		}
		if(dayLine==null){
			// Any period without a matching termin gets a placeholder termin for that period and
			// weekday, so each period always yields a cell.
			Termin termin = createEmptyTermin(p.getId(), day.get(Calendar.DAY_OF_WEEK));
			dayLine = new OneDayLine(activity, termin, null, Const.iconH, getVisibleColumns(), week, null, bkgMap);
		}
		return dayLine;
	}

	@Override
	public void notifyDataSetChanged() {
		try {
			// Rebuilds all cells from the database before the list is told to redraw.
			initializeValues();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		super.notifyDataSetChanged();
	}




	@Override
	public int getCount() {
		// Cells, plus the header, the optional ad and the actions row: 5 periods with an ad give 8
		// positions, and without an ad they give 7.
		int count = this.cellList.size();
		count++;//header
		if(adView!=null){
			count++;//ad
		}
		count++;//add row
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position<this.cellList.size() ? this.cellList.get(position) : this.adView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Position 0 is the header, built anew on each call.
		if(position==0){//header
			view = prepListHeader();
		} else {
			if(position==getAdViewPos()){
				view = adView;
			} else {
				int posInList = getPeriodListPosition(position);
				// Past the last cell only the actions row remains: with 5 cells and the ad at 6,
				// position 7 gives index 6, which is beyond the cells.
				view = cellList.size()>posInList ? cellList.get(posInList) : getActionsRow();
			}
		}

		return view;
	}

	private int getPeriodListPosition(int position) {
		return position-1;
	}

	public ViewGroup prepListHeader() {
		LinearLayout headerLayout = new LinearLayout(activity);

		// Walks seven days from the calendar's first day of week and wraps numbers past 7: with
		// Monday (2) first, i runs from 2 to 8, and 8 becomes Sunday (1).
		for(int i = week.getFirstDayOfWeek(); i<week.getFirstDayOfWeek()+7; i++){
			int actDay = i<=7 ? i : i-7;
			// With fewer than seven visible columns, weekend days get no header cell.
			if(getVisibleColumns()>=7 || (!getHelper().isWeekendDay(actDay))){
				LinearLayout dhLayout = prepOneDayHeaderCell(actDay);
				headerLayout.addView(dhLayout);
				int tHeight = (int)activity.getResources().getDimension(R.dimen.day_termin_header_height);
				// Each cell takes an equal share of the screen width: 1080 pixels over 5 columns
				// gives 216 per cell.
				int tWidht = ScreenTools.calcScreenWidth(activity)/getVisibleColumns();
				dhLayout.setLayoutParams(new LinearLayout.LayoutParams(tWidht, tHeight));
			}
		}

		return headerLayout;
	}

	private LinearLayout prepOneDayHeaderCell(int actDay) {
		// Cloned so that setting the weekday does not move the shared week calendar.
		Calendar cal = (Calendar) week.clone();
		cal.set(Calendar.DAY_OF_WEEK, actDay);
		WeekHeaderCell dhLayout = new WeekHeaderCell(activity, cal, personId, showDates);
		if(isCurrentDay(actDay)){
			dhLayout.markCurrentDay();
		}

		SpecialDay spDay = getHelper().getSpecialDay(cal, personId);
		if(spDay!=null){
			dhLayout.markSpecialDay(spDay);
		}
		
		// Only the selected day is highlighted with the person's background, and only its free-day
		// flag, indexed by the Calendar weekday number 1 to 7, is rewritten.
		if(actDay==day.get(Calendar.DAY_OF_WEEK)){
			if(person!=null) 
				dhLayout.markSelectedDay(person.getPersonBackgroundId());
			//oznacz specjalne dni jako wolne, jeśli tak ustawiono
			if(spDay!=null && spDay.getDayType().equals(DayTypeEnum.FREE_DAY)){
				freeSpecialDays[actDay] = true;
			} else {
				freeSpecialDays[actDay] = false;
			}
		}
		dhLayout.setOnClickListener(this);
		dhLayout.setOnLongClickListener(dayLongClickedListener);
		return dhLayout;
	}


	/**
	 * @return the visibleColumns
	 */
	public int getVisibleColumns() {
		return visibleColumns;
	}

	/**
	 * @param visibleColumns the visibleColumns to set
	 */
	public void setVisibleColumns(int visibleColumns) {
		this.visibleColumns = visibleColumns;
	}

	/**
	 * @return the periods
	 */
	public List<Period> getPeriods() {
		return periods;
	}

	/**
	 * @param periods the periods to set
	 */
	public void setPeriods(List<Period> periods) {
		this.periods = periods;
	}

	/**
	 * @return the termins
	 */
	public List<Termin> getTermins() {
		return termins;
	}

	/**
	 * @param termins the termins to set
	 */
	public void setTermins(List<Termin> termins) {
		this.termins = termins;
	}

	/**
	 * @return the day
	 */
	public Calendar getDay() {
		return day;
	}

	/**
	 * @param day the day to set
	 */
	public void setDay(Calendar day) {
		this.day = day;
	}

	@Override
	public void onClick(View v) {
		if(v instanceof WeekHeaderCell){
			Calendar cal = ((WeekHeaderCell)v).getActDay();
			Log.i(TAG, "Zmieniam dzień na "+cal.get(Calendar.DAY_OF_WEEK));
			setDay(cal);
			try {
				// The weekday must be saved before initializeValues, which reads it back from
				// preferences and would otherwise move day back to the old choice.
				Const.saveIntPrefs(activity, Const.DAY_VIEW_DAY, cal.get(Calendar.DAY_OF_WEEK));
				initializeValues();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();

		}
	}

}
