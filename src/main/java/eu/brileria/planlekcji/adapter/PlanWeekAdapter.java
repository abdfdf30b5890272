/*
 * Supplies rows for a weekly timetable list. Row 0 is the day header, and rows 1 to n each show
 * one lesson period followed by a cell for each visible weekday. An optional ad row and a final
 * actions row come after them. The constructor stores the activity, week and person and creates
 * the click listeners, then initializeValues sizes cells from the screen and loads the person and
 * their periods. getView builds a fresh row on every call through prepareValidView, so each call
 * queries the database again for that row's lessons.
 */
package eu.brileria.planlekcji.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import eu.brileria.planlekcji.listener.TerminClickedListener;
import eu.brileria.planlekcji.listener.TerminLongClickedListener;
import eu.brileria.planlekcji.util.ScreenTools;
import eu.brileria.planlekcji.view.ActionsView;
import eu.brileria.planlekcji.view.PeriodCell;
import eu.brileria.planlekcji.view.WeekHeaderCell;
import eu.brileria.planlekcji.view.WeekTerminCell;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class PlanWeekAdapter extends BasePlanAdapter {
private static final String TAG = "PlanWeekAdapter";

    /**
     * visibleColumns is the number of day columns shown; below 7, weekend days are left out of
     * both the header and the period rows.
     */
    public PlanWeekAdapter(Plan2 activity, AdView adView, Integer personId, int visibleColumns, Calendar week) {
        super();
        this.activity = activity;
        this.week = week;
        this.personId = personId;
        this.adView = adView;

        terminClickedListener = new TerminClickedListener(activity, personId, week);
        terminLongClickedListener = new TerminLongClickedListener(activity, personId, this);
        this.visibleColumns = visibleColumns;

        // initializeValues reads activity, personId, adView and visibleColumns, so those must be
        // assigned before this call.
        initializeValues();

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        actionsRow = new ActionsView(activity);
    }

    private void initializeValues() {
        // visibleRows is only ever raised to the minimum from calcMinRows, never lowered.
        if (calcMinRows()>visibleRows) {
            visibleRows = calcMinRows(); //Ustalamy ilosc wierszy do wyswietlenia - tylko gdy przekroczono zalozenia
        }

        if (activity!=null) {
            // Cell height is the screen height split over the rows, less 3; for example 1200 px
            // over 10 rows gives 117. Width divides over the day columns plus one for the period
            // column, so 1080 px with 5 columns gives 180.
            tHeight = ScreenTools.calcScreenHeight(activity) / visibleRows -3;
            tWidht = ScreenTools.calcScreenWidth(activity) / (getVisibleColumns() +1);
            iconSize = tHeight - Const.spaceBelowIcon;
            smallScreen = ScreenTools.isSmallScreen(activity);
        } else {
            // With no activity, sizes come from planActivity instead.
            tHeight = ScreenTools.calcScreenHeight(planActivity) / visibleRows -3;
            tWidht = ScreenTools.calcScreenWidth(planActivity) / (getVisibleColumns() +1);
            iconSize = tHeight - Const.spaceBelowIcon;
            smallScreen = ScreenTools.isSmallScreen(planActivity);
        }

        //Pobranie danych o osobie i godzinach lekcji
        try {
            person = getHelper().getPersonDao().queryForId(personId);
            periods = getHelper().getPersonPeriods(personId);
        } catch (SQLException e) {
            e.printStackTrace();
            // On a query error the grid falls back to no periods; person keeps its previous value,
            // which the log line below may find null.
            periods = new ArrayList<Period>();
        }

        //Przygotowanie miejsca dla reklamy
        if (adView!=null) {
            // Puts the ad right after the last period row: with 6 periods, rows 1–6 are periods,
            // row 7 is the ad and row 8 the actions row, matching the 9 rows getCount reports.
            setAdViewPos(periods.size()+1);
        }

        //Przygotowanie mapy z tłami
        bkgMap = ScreenTools.styleBackgroundMap(activity, "box");

        Log.i(TAG, "inicjalizacja danych: periods "+periods.size()+" person "+((person != null) ? person.getPersonName() : null));
    }

    @Override
    public int getCount() {
        int count = periods.size();
        count++; //naglowek
        if (adView!=null) count++; //bedzie miejsce dla reklamy
        count++; //Wiersz z akcjami
        return count;
    }

    @Override
    public Object getItem(int position) {
        return prepareValidView(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = prepareValidView(position);
        vi.setTag(position);
        return vi;
    }

    /** Przygotowuje odpowiedni widok dla danej pozycji, zalezny od widoku
     *
     * @param position - wybrana pozycja, numer wiersza
     * @return View - gotowy widok dla wiersza
     */
    private View prepareValidView(int position) {
        View vi;
        // Position 0 is checked first for the header. The ad position lies above the period range,
        // so the remaining positions past periods.size() fall through to the actions row.
        if (position==0) {
            vi = prepListHeader();
        } else if (position==getAdViewPos()) {
            vi = adView;
        } else if (position <= periods.size()) {
            vi = prepPeriodListRow(position);
        } else {
            vi = createActionsRow();
        }
        return vi;
    }

    View createActionsRow() {
        return getActionsRow();
    }

    @NonNull
    private ViewGroup prepPeriodListRow(int position) {
        //Przygotowuje grupe komorek okreslajacych godziny pojedynczej lekcji
        ViewGroup vi = (ViewGroup) inflater.inflate(R.layout.period_list_row, null);
        vi.addView(prepPeriodCell(position, smallScreen));

        //Dla kazdego dnia - pojedyncza komorka
        View terminCell; int actDay;
        // Walks seven Calendar weekday constants from the locale's first day, wrapping values
        // above 7. With Monday (2) first, days run 2 to 8, and 8 maps to 1 (Sunday).
        int first = Calendar.getInstance().getFirstDayOfWeek();
        for (int day=first; day < (first+7); day++) {
            if (day<=7) {
                actDay = day;
            } else {
                actDay = day - 7;
            }
            // Weekend columns are skipped unless all seven columns are visible; prepListHeader
            // applies the same rule so header and rows line up.
            if (getVisibleColumns()>=7 || !getHelper().isWeekendDay(actDay)) {
                terminCell = prepTerminCell(position, actDay);
                vi.addView(terminCell);
                terminCell.setLayoutParams(new LinearLayout.LayoutParams(tWidht, tHeight));
            }
        }
        return vi;
    }

    /** Tworzy jedną komórkę tabeli zawierającą termin lekcji
     *
     * @param position - pozycja danego wiersza
     * @param day - typ int - dzień tygodnia
     * @return gotowa komórka dla wiersza tabeli
     */
    private View prepTerminCell(int position, int day) {
        // Stays null unless a lesson matches; if several match, the last one in the list is kept
        // because each match overwrites it.
        ViewGroup terminCell = null;

        int periodId = getPeriodIdFromPosition(position);

        List<Termin> tList = new LinkedList<Termin>();
        try {
            tList = prepUserTerminList(day, periodId);
        } catch (SQLException e) {
            Log.e(TAG, "Nieudane zapytanie zwracajace wlasciwy termin");
            e.printStackTrace();
        }

        //Termin pokazujemy tylko gdy dzien nie jest specjalnym wolnym dniem
        for (Termin t : tList) {
            if (t.repeatInThisWeek(week.get(Calendar.WEEK_OF_YEAR))) {
                // Rechecks the query's weekday and period and also hides lessons on free special
                // days, so such days show an empty cell.
                if (t.getWeekdayNum()!=null &&
                        t.getWeekdayNum()==day && !isFreeSpecialDay(day)
                        && t.getPeriod() !=null
                        && (t.getPeriod().getId()).equals(periodId)) {
                    try {
                        getHelper().getLessonDao().refresh(t.getLesson());
                        getHelper().getPeriodDao().refresh(t.getPeriod());
                    } catch (SQLException e) {
                        Log.e(TAG, "Problem przy odczytywaniu terminu z bazy danych");
                    }
                    terminCell = prepTerminCell(t);
                }
            }
        }

        // Empty slots still get a cell built from an empty term for this period and day, so every
        // column has a clickable cell.
        if (terminCell==null) {
            terminCell = createEmptyTerminCell(periodId, day);
        }

        // Both listeners go on every cell, filled or empty.
        terminCell.setOnClickListener(terminClickedListener);
        terminCell.setOnLongClickListener(terminLongClickedListener);
        return terminCell;
    }

    private List<Termin> prepUserTerminList(int day, int periodId) throws SQLException {
        Dao<Termin, Integer> tDao = getHelper().getTerminDao();

        // The string keys must match the column names mapped on the Termin table.
        return tDao.queryBuilder().where().eq("person_id", personId)
                .and().eq("period_id", periodId)
                .and().eq("weekdayNum", day)
                .query();
    }

    private int getPeriodIdFromPosition(int position) {
        // Position 0 is the header row and maps to -1; other positions are shifted by one to index
        // periods.
        return position==0? -1:periods.get(position-1).getId();
    }

    private ViewGroup prepTerminCell(Termin t) {
        return new WeekTerminCell(activity, t, iconSize, week, bkgMap, false);
    }

    private ViewGroup createEmptyTerminCell(int periodId, int day) {
        Termin termin = createEmptyTermin(periodId, day);
        return new WeekTerminCell(activity, termin, iconSize, week, bkgMap, true);

    }

    private View prepPeriodCell(int position, boolean smallScreen) {
        //Jako ze dochodzi naglowek rozjechaly sie nam pozycje periodow o 1
        View periodCell = new PeriodCell(activity, periods.get(position-1), smallScreen);
        periodCell.setOnClickListener(periodClickedListener);
        return periodCell;
    }

    /**
     * Casts the clicked view's tag to Period, so the period cell must carry its Period as its tag.
     */
    private View.OnClickListener periodClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Period p = (Period)v.getTag();
            ((Plan2)activity).editPeriod(p.getId());
        }
    };

    public ViewGroup prepListHeader() {
        LinearLayout headerLayout = new LinearLayout(activity);

        View header = inflater.inflate(R.layout.period_header, null);
        headerLayout.addView(header);

        int actDay;
        // Uses the same wrap from the week's first day as prepPeriodListRow so that each header
        // column sits above its day's cells.
        for (int i=week.getFirstDayOfWeek(); i<week.getFirstDayOfWeek()+7; i++) {
            if (i<=7) {
                actDay = i;
            } else {
                actDay = i-7;
            }
            if (getVisibleColumns()>=7 || !getHelper().isWeekendDay(actDay)) {
                LinearLayout dhLayout = prepOneDayHeaderCell(actDay);
                headerLayout.addView(dhLayout);

                // These locals shadow the fields: header height comes from a dimension resource,
                // while width uses the same formula as the term cells.
                int tHeight = (int)activity.getResources().getDimension(R.dimen.termin_header_height);
                int tWidht = ScreenTools.calcScreenWidth(activity) / (getVisibleColumns() +1);
                dhLayout.setLayoutParams(new LinearLayout.LayoutParams(tWidht, tHeight));
                header.setVisibility(View.VISIBLE);
            }
        }

        return headerLayout;
    }

    private LinearLayout prepOneDayHeaderCell(int actDay) {
        // Setting DAY_OF_WEEK on a clone of week gives that weekday's date inside the shown week
        // without moving week itself.
        Calendar cal = (Calendar) week.clone();
        cal.set(Calendar.DAY_OF_WEEK, actDay);

        WeekHeaderCell dhLayout = new WeekHeaderCell(activity, cal, person.getId(), showDates);
        if (isCurrentDay(actDay)) {
            dhLayout.markCurrentDay();
        }

        //Niestety mamy jeszcze sprawy obsluzenia dni wolnych
        SpecialDay spDay;
        spDay = getHelper().getSpecialDay(cal, person.getId());
        if (spDay!=null) {
            dhLayout.markSpecialDay(spDay);

            if (DayTypeEnum.FREE_DAY.equals(spDay.getDayType())) {
                // The array is indexed by the Calendar weekday constant (1–7) and is set only for
                // days of type FREE_DAY.
                freeSpecialDays[actDay] = true;
            }
        }
        return dhLayout;
    }

    public int getVisibleColumns() {
        return visibleColumns;
    }

    public void setVisibleColumns(int visibleColumns) {
        this.visibleColumns = visibleColumns;
    }

}
