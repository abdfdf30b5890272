/*
 * Builds every cell of a month grid once, when the adapter is constructed, and hands them to a
 * grid view from a list. initData starts at the first day of the week that holds the 1st of the
 * month and stops after the month's last day. The first row holds seven weekday header cells, and
 * each later cell is one day, advancing a shared calendar as it goes. Each day cell is marked for
 * other month, today, the chosen week and special days. It also gets a lesson time summary from
 * getDayShortSummary, which queries the person's lesson slots for that weekday.
 */
package eu.brileria.planlekcji.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.dao.Dao;

import eu.brileria.planlekcji.dto.DayTypeEnum;
import eu.brileria.planlekcji.dto.SpecialDay;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.listener.DayClickedListener;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.view.MonthTableCell;
import eu.brileria.planlekcji.view.MonthTableHeaderCell;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PlanMonthAdapter extends BasePlanAdapter {
private static final String TAG = "PlanMonthAdapter";
    private DatabaseHelper dbHelper = null;
    Activity activity;
    private List<SpecialDay> weekendDays = new ArrayList<SpecialDay>();
    private List<SpecialDay> specialDays = new ArrayList<SpecialDay>();
    /**
     * Holds the views in grid order, seven header views followed by the day cells, so an adapter
     * position is a direct index into it.
     */
    private List<View> cellList = new ArrayList<View>();

    /** Miesiac ktory ma byc przedstawiony */
    int month;
    /**
     * A single listener instance is shared by all day cells.
     */
    private DayClickedListener dayClickedListener;


    /**
     * month is compared against Calendar.MONTH, so it is the zero-based Calendar month index; week
     * must hold a date inside that month for the grid to start in the right place.
     */
    public PlanMonthAdapter(Activity planMonthActivity, int month, int personId, Calendar currWeek) {
        super();
        this.personId = personId;

        this.activity = planMonthActivity;
        this.month = month;
        this.week = currWeek;

        dayClickedListener = new DayClickedListener(planMonthActivity, personId, true, true);
        // initData reads week, month and personId, so it must run after they are assigned.
        initData();
    }

    private void initData() {
        int visibleColumns = 7;

        this.weekendDays = getHelper().prepWeekendDays();
        this.specialDays = getHelper().getSpecialDays();

        Calendar startDay = Calendar.getInstance();
        startDay.setTime(week.getTime());

        // Exclusive end bound for the loop: set to the month's last day, then moved one day on.
        // For month 1 in a non-leap year the 28th becomes the 1st of March, so the 28th is still
        // drawn.
        Calendar lastDayOfMonth = (Calendar) startDay.clone();
        lastDayOfMonth.set(Calendar.MONTH, month);
        lastDayOfMonth.set(Calendar.DAY_OF_MONTH, lastDayOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        lastDayOfMonth.add(Calendar.DAY_OF_YEAR, 1);


        Calendar currDay = (Calendar) startDay.clone();
        // Subtracting the day-of-month less one steps back to the first day of the month; e.g. the
        // 15th minus 14 days gives the 1st.
        currDay.add(Calendar.DAY_OF_YEAR, currDay.get(Calendar.DATE)*-1 + 1);
        // Moves back to the locale's first weekday of that week; if the 1st is a Wednesday and
        // weeks start on Monday, the grid starts two days earlier, in the previous month.
        currDay.set(Calendar.DAY_OF_WEEK, currDay.getFirstDayOfWeek());

        Log.i(TAG, "Dzien "+currDay.get(Calendar.DATE)+" miesiac ma dni: "+ startDay.getActualMaximum(Calendar.DATE));

        Date startDate = new Date();
        startDate.setTime(currDay.getTimeInMillis());

        View monthCell;
        int row = 0;
        // The bound is checked only once per row, so the last row always completes seven cells,
        // filling trailing days from the next month. Row 0 does not advance currDay, so the
        // headers are computed from the week's first day.
        while (currDay.before(lastDayOfMonth)) {
            for (int column = 0; column < visibleColumns; column++) {
                if (row==0) {
                    monthCell = prepMonthHeaderCell(column, currDay);
                } else {
                    monthCell = prepMonthCell(currDay);
                    currDay.add(Calendar.DATE, 1);
                }
                cellList.add(monthCell);
            }
            row++;
        }
}

    /** Przygotowuje komorke naglowka dla widoku miesiaca
     *
     * @param weekday - bazowy dzien tygodnia
     * @param currDay - Calendar z datą
     * @return komorka widoku
     */
    private View prepMonthHeaderCell(int weekday, Calendar currDay) {
        // Works on a clone so adding the column offset does not move the shared currDay that the
        // day rows still need.
        Calendar cal = (Calendar) currDay.clone();
        cal.add(Calendar.DAY_OF_YEAR, weekday);

        MonthTableHeaderCell monthHeader = new MonthTableHeaderCell(activity, cal);

        if (getHelper().isWeekendDay(cal.get(Calendar.DAY_OF_WEEK))) {
            monthHeader.markWeekendDay();
        }

        return monthHeader;
    }

    /** Przygotowuje komorkę tabeli miesiąca dla kolejnego dnia
     *
     * @param currDay - dzien do ustawienia w komorce
     * @return komorka z dniem
     */
    private View prepMonthCell(Calendar currDay) {
        MonthTableCell monthCell;
        monthCell = new MonthTableCell(activity, currDay, month, null);
        Calendar today = Calendar.getInstance();
        // Catches the leading and trailing days that fill the first and last rows.
        if (currDay.get(Calendar.MONTH)!=month) {
            monthCell.markOtherMonth();
        }
        // Day-of-year and year are both compared, so the same date in another year is not marked
        // as today.
        if (currDay.get(Calendar.DAY_OF_YEAR)==today.get(Calendar.DAY_OF_YEAR) && currDay.get(Calendar.YEAR)==today.get(Calendar.YEAR)) {
            monthCell.markCurrentDay();
        }
        // Matches on week number alone against the adapter's week.
        if (currDay.get(Calendar.WEEK_OF_YEAR)==week.get(Calendar.WEEK_OF_YEAR)) {
            monthCell.markCurrentWeek();
        } else {
            monthCell.setSelected(false);
        }

        SpecialDay spDay;
        spDay = getHelper().getSpecialDay(currDay, personId);
        // A special day gets a lesson summary only when its type is unset or WORKING; free days
        // show no summary.
        if (spDay!=null) {
            Log.i(TAG, " To jest dzien specjalny "+currDay.get(Calendar.DATE));
            monthCell.markSpecialDay(spDay);
            if (spDay.getDayType()==null || spDay.getDayType().equals(DayTypeEnum.WORKING)) {
                monthCell.setPersonSummary(getDayShortSummary(currDay));
            }
        } else {
            // Weekend and ordinary days set the same summary and differ only in the log message.
            if (getHelper().isWeekendDay(currDay.get(Calendar.DAY_OF_WEEK))) {
                monthCell.setPersonSummary(getDayShortSummary(currDay));
                Log.i(TAG, " To jest weekend "+currDay.get(Calendar.DATE));
            } else {
                monthCell.setPersonSummary(getDayShortSummary(currDay));

                Log.i(TAG, " To jest zwykly dzien "+currDay.get(Calendar.DATE));

            }
        }

        monthCell.setOnClickListener(dayClickedListener);
        return monthCell;
    }

    public List<SpecialDay> getWeekendDays() {
        return weekendDays;
    }

    public void setWeekendDays(List<SpecialDay> weekendDays) {
        this.weekendDays = weekendDays;
    }

    public List<SpecialDay> getSpecialDays() {
        return specialDays;
    }

    public void setSpecialDays(List<SpecialDay> specialDays) {
        this.specialDays = specialDays;
    }

    /**
     * Returns "H:M->H:M (n)", from the earliest start to the latest end among this person's slots
     * on that weekday that repeat in the date's week, with n the count of such slots. Slots
     * 8:0–8:45 and 9:0–9:45 give "8:0->9:45 (2)". Minutes are not zero-padded, so 8:05 prints as
     * "8:5".
     */
    private String getDayShortSummary(Calendar currDay) {
        String retVal = "";
        List<Termin> tList = new LinkedList<Termin>();
        int lessonCount = 0;

        // 25 is higher than any real hour, so the first period with a start hour always replaces
        // it; if it is still 25 at the end, the method returns the empty string.
        int startHour = 25;
        int endHour=0;
        int startMinute = 0;
        int endMinute = 0;
        try {
            Dao<Termin, Integer> tDao = getHelper().getTerminDao();

            tList = tDao.queryBuilder().where().eq("person_id", personId).and().eq("weekdayNum", currDay.get(Calendar.DAY_OF_WEEK)).query();

        } catch (SQLException e) {
            Log.e(TAG, "Nieudane zapytanie zwracajace wlasciwy termin");
            e.printStackTrace();
        }

        for (Termin t : tList) {
            if (t.getPeriod()!=null) {
                Log.e(TAG, "Termin: "+t.getWeekdayNum());
                if (t.repeatInThisWeek(currDay.get(Calendar.WEEK_OF_YEAR))) {
                    lessonCount+=1;
                    try {
                        // Refreshes the lesson and period so the period's hour and minute fields
                        // are loaded before the comparisons below.
                        getHelper().getLessonDao().refresh(t.getLesson());
                        getHelper().getPeriodDao().refresh(t.getPeriod());
                    } catch (SQLException e) {
                        Log.e(TAG, "Problem przy odczytywaniu terminu z bazy danych");
                    }

                    //Prepare time range correctly
                    if ((t.getPeriod().getStartHour()!=null) && (startHour*60+startMinute >= t.getPeriod().getStartHour()*60+t.getPeriod().getStartMinute())) {
                        startHour = t.getPeriod().getStartHour();
                        startMinute = t.getPeriod().getStartMinute();
                    }
                    if ((t.getPeriod().getEndHour()!=null) && (endHour*60+endMinute <= t.getPeriod().getEndHour()*60+t.getPeriod().getEndMinute())) {
                        endHour = t.getPeriod().getEndHour();
                        endMinute = t.getPeriod().getEndMinute();
                    }
                }
            }
        }
        if (startHour<25) {
            retVal = startHour+":"+startMinute+"->"+ endHour +":"+ endMinute +" ("+lessonCount+")";
        }
        return retVal;
    }


    @Override
    public int getCount() {
        return cellList.size();
    }

    @Override
    public Object getItem(int position) {
        return cellList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Always returns the prebuilt view for the position and never reuses convertView.
        return cellList.get(position);
    }

    public Calendar getWeek() {
        return week;
    }

    /**
     * Only replaces the field; cells already built in cellList keep their old week marking.
     */
    public void setWeek(Calendar week) {
        this.week = week;
    }

}
