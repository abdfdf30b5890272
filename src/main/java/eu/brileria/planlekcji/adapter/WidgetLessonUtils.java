/*
 * Reads one person's timetable from the database for a home-screen widget, using a database helper
 * that is created on first use and then shared. getWidgetTerminList is the widget entry point: a
 * widget size of null or 0 gives the nearest termin plus the one after it, and any other size
 * gives one entry for each of the person's periods, with a blank termin where a period has none.
 * getNearestTermin and getNextTermin scan the person's periods in helper order and resolve each
 * period to a termin through getTerminForPeriod. getLessonForPeriod makes the same lookup but
 * returns the lesson. Both query by person, period and weekday, then keep only termins that repeat
 * in the calendar's week.
 */
package eu.brileria.planlekcji.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import eu.brileria.planlekcji.dto.Lesson;
import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.SpecialDay;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.dto.WidgetConfig;
import eu.brileria.planlekcji.util.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Narzędzia do zarządzania lekcjami dla widgetu
 */
public class WidgetLessonUtils {

  private static final String TAG = "WidgetLessonUtils";

  Context context;

  /**
   * Every termin query reads this person's id, so those methods need a non-null person; only
   * getCurrentPeriod treats null as matching every person.
   */
  Person person;

  /**
   * Filled on first use by getHelper and then reused for the object's lifetime.
   */
  private DatabaseHelper dbHelper = null;

  public WidgetLessonUtils(Context context, Person person) {
    this.context = context;
    this.person = person;
  }

  /**
   * Uses one clock reading both to find the running period and to pick the weekday and week, and
   * returns null when no period is running or no termin matches it.
   */
  public Lesson getCurrentLesson() {
    Calendar cal = Calendar.getInstance();

    Period period = getCurrentPeriod(cal);

    return getLessonForPeriod(cal, period);
  }

  /**
   * Starts at the period running at the given date and walks forward until a period has a lesson.
   * The lesson lookup uses the given date, but getNextPeriod always measures from the current
   * clock, so the two only agree when date is now; as it gives the same period on every pass, the
   * walk ends when it repeats.
   */
  public Lesson getNextLesson(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);

    Lesson lesson = null;

    Period period = getCurrentPeriod(cal);
    while (lesson == null && period != null) {
      lesson = getLessonForPeriod(cal, period);
      Period next = getNextPeriod();
      period = (next != null && !next.getId().equals(period.getId())) ? next : null;
    }

    return lesson;
  }

  /**
   * Returns the first period, in query order, that belongs to this person and contains the given
   * time. With no person set, a period of any person counts.
   */
  public Period getCurrentPeriod(Calendar cal) {

    List<Period> periods;
    try {
      periods = getHelper().getPeriodDao().queryForAll();
    } catch (SQLException e) {
      // A failed query is treated as having no periods, so the method returns null instead of
      // throwing.
      periods = new ArrayList<>();
      e.printStackTrace();
    }

    for (Period period : periods) {
      if ((person == null || period.isUserPeriod(person.getId())) && period.isNow(cal)) {
        return period;
      }
    }
    return null;
  }

  /**
   * Always measures from the current clock, and scans getAllPeriods in the order the helper
   * returns them. Once a period reports isNow, the element right after it is returned, whatever
   * its start time; before that, the first period whose startAfter is true is returned. If the
   * last period is the running one, or nothing qualifies, the result is null.
   */
  public Period getNextPeriod() {

    Period retVal = null;
    Calendar cal = Calendar.getInstance();
    boolean found = false;

    List<Period> periods = getHelper().getAllPeriods();

    for (Period period : periods) {
      if (found) {
        retVal = period;
        break;
      }
      if (period.isNow(cal)) {
        found = true;
      } else {
        if (period.startAfter(cal)) {
          retVal = period;
          break;
        }
      }
    }
    return retVal;
  }

  /**
   * Returns null for an empty period list instead of letting get(0) throw.
   */
  public Period getFirstPeriod() {
    List<Period> periods = getHelper().getAllPeriods();

    if (periods.size() > 0) {
      return periods.get(0);
    } else {
      return null;
    }
  }


  /**
   * Zwraca lekcję dla danej osoby we wskazanym okresie lekcji, w dniu i tygodniu podanym w kalendarzu.
   */
  private Lesson getLessonForPeriod(Calendar cal, Period period) {

    List<Termin> tList;

    if (period == null || period.getId() == null) {
      return null;
    }

    tList = new LinkedList<>();

    try {
      Dao<Termin, Integer> tDao = getHelper().getTerminDao();
      // weekdayNum is matched against Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday,
      // so stored values must use that numbering.
      tList = tDao.queryBuilder().where().eq("person_id", person.getId()).and().eq("period_id", period.getId()).and().eq("weekdayNum", cal.get(Calendar.DAY_OF_WEEK)).query();
    } catch (SQLException e) {
      Log.e(TAG, "Nieudane zapytanie zwracajace wlasciwy termin");
      e.printStackTrace();
    }

    Lesson lesson = null;

    for (Termin t : tList) {
      // WEEK_OF_YEAR lets termins that do not run every week be skipped in weeks where they do not
      // repeat.
      if (t.repeatInThisWeek(cal.get(Calendar.WEEK_OF_YEAR))) {
        if (t.getWeekdayNum() != null && t.getPeriod().getId().equals(period.getId())) {
          try {
            // Refresh loads the full lesson and period rows behind the termin's references; a
            // failure is only logged, and the lesson is still returned as it stands.
            getHelper().getLessonDao().refresh(t.getLesson());
            getHelper().getPeriodDao().refresh(t.getPeriod());
          } catch (SQLException e) {
            Log.e(TAG, "Problem przy odczytywaniu terminu z bazy danych");
          }
          // The loop has no break, so when several termins match, the last one in query order
          // wins; getTerminForPeriod returns the first one instead.
          lesson = t.getLesson();
        }
      }
    }

    return lesson;
  }


  /**
   * Zwraca termin dla danej osoby we wskazanym okresie lekcji, w dniu i tygodniu podanym w kalendarzu.
   */
  private Termin getTerminForPeriod(Calendar cal, Period period) {


    if (period == null || period.getId() == null) {
      return null;
    }


    List<Termin> tList = new LinkedList<>();
    try {
      Dao<Termin, Integer> tDao = getHelper().getTerminDao();
      tList = tDao.queryBuilder().where().eq("person_id", person.getId()).and().eq("period_id", period.getId()).and().eq("weekdayNum", cal.get(Calendar.DAY_OF_WEEK)).query();
    } catch (SQLException e) {
      Log.e(TAG, "Nieudane zapytanie zwracajace wlasciwy termin");
      e.printStackTrace();
    }

    for (Termin t : tList) {
      if (t.repeatInThisWeek(cal.get(Calendar.WEEK_OF_YEAR))) {
        if (t.getWeekdayNum() != null && t.getPeriod().getId().equals(period.getId())) {
          try {
            getHelper().getLessonDao().refresh(t.getLesson());
            getHelper().getPeriodDao().refresh(t.getPeriod());
          } catch (SQLException e) {
            Log.e(TAG, "Problem przy odczytywaniu terminu z bazy danych");
          }
          // Returns on the first matching termin, so its lesson and period have been refreshed
          // before the caller sees it.
          return t;
        }
      }
    }
    return null;
  }

  /**
   * Zwraca obiekt z listy dni specjalnych, który odpowiada podanej dacie
   */
  public SpecialDay getSpecialDayForDay(Integer personId, Calendar cal) {

    List<SpecialDay> spDays;
    try {
      // The query filters only on day of year, so rows from other years that share it, or that
      // belong to other persons, are skipped in the loop; a query error gives null.
      spDays = getHelper().getSpDayDao().queryBuilder().where().eq("dayOfYear", cal.get(Calendar.DAY_OF_YEAR)).query();
      for (SpecialDay day : spDays) {
        if (!day.isUserSpDay(personId) || day.getDay().get(Calendar.YEAR) != cal.get(Calendar.YEAR)) continue;
        return day;
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }

  protected DatabaseHelper getHelper() {
    if (dbHelper == null) {
      dbHelper = DatabaseHelper.getHelper(context, false);
    }
    return dbHelper;
  }

  public List<Termin> getTerminListforDay(Calendar cal) {

    return getHelper().getTerminListForDay(person, cal);
  }

  /**
   * A null cal means now. Periods that neither run at cal nor start after it are skipped, and the
   * first remaining period that resolves to a termin wins.
   */
  public Termin getNearestTermin(Calendar cal) {
    if (cal == null) {
      cal = Calendar.getInstance();

    }
    Termin t;
    List<Period> periods = getHelper().getPersonPeriods(person.getId());
    for (Period period : periods) {
      if (period.isNow(cal) || period.startAfter(cal)) {
        t = getTerminForPeriod(cal, period);
        if (t == null) {
          continue;
        } else {
          return t;
        }
      }
    }
    return null;
  }

  /**
   * Returns the termin that follows currentTermin on the day of cal, measured from its time.
   * With a null currentTermin it returns the first eligible period's termin, which can be null. If
   * currentTermin is not reached among the remaining periods, the result is null.
   */
  public Termin getNextTermin(Termin currentTermin, Calendar cal) {

    boolean found = false;

    Termin t;
    List<Period> periods = getHelper().getPersonPeriods(person.getId());

    for (Period period : periods) {
      // Example: eligible periods P1, P2 and P3 resolve to T1, null and T3, with currentTermin T1.
      // P1 sets found, P2 is ignored because its termin is null, and P3 returns T3.
      if (period.isNow(cal) || period.startAfter(cal)) {
        t = getTerminForPeriod(cal, period);
        if (currentTermin == null) {
          return t;
        } else {
          if (t != null && t.getId().intValue() == currentTermin.getId().intValue()) {
            found = true;
          }
          if (t != null && t.getId().intValue() != currentTermin.getId().intValue() && found) return t;
        }
      }
    }
    return null;
  }


  public List<Termin> getWidgetTerminList(WidgetConfig widgetConfig) {

    // Size is a mode flag here: null or 0 selects the two-entry list, and any other value selects
    // the full day.
    if (widgetConfig.getSize() == null || widgetConfig.getSize() == 0) {
      return terminListForSmallWidget(widgetConfig);
    }

    return fullTerminListForWidget(widgetConfig);
  }

  /**
   * The displayed day serves as the time reference for both lookups; null results are dropped, so
   * the list holds zero, one or two termins.
   */
  private List<Termin> terminListForSmallWidget(WidgetConfig widgetConfig) {
    Log.i(TAG, "terminListForSmallWidget");
    Termin termin1 = getNearestTermin(widgetConfig.getDisplayedDay());
    Termin termin2 = getNextTermin(termin1, widgetConfig.getDisplayedDay());
    Log.i(TAG, "terminListForSmallWidget termin1 period: " + ((termin1 != null) ? termin1.getPeriod() : "termin1 jest null"));
    Log.i(TAG, "terminListForSmallWidget termin2 period: " + ((termin2 != null) ? termin2.getPeriod() : "termin2 jest null"));
    List<Termin> terminList = new ArrayList<Termin>();
    if (termin1 != null) {
      terminList.add(termin1);
    }
    if (termin2 != null) {
      terminList.add(termin2);
    }
    return terminList;
  }

  private List<Termin> terminListForBigWidget(WidgetConfig widgetConfig) {
    Log.i(TAG, "terminListForBigWidget");
    List<Termin> terminList = getTerminListforDay(widgetConfig.getDisplayedDay());
    Log.i(TAG, "terminListForBigWidget lista terminów ma rozmiar: " + terminList.size());
    return terminList;
  }

  /**
   * Returns one entry per period, in getPersonPeriods order, so empty periods still take a place
   * in the widget.
   */
  private List<Termin> fullTerminListForWidget(WidgetConfig widgetConfig) {
    Log.i(TAG, "terminListForBigWidget");

    Map<Integer, Termin> terminPeriodMap = prepTerminPeriodMap(widgetConfig);
    // Periods come from the config's person, while the map's termins come from this object's
    // person through getTerminListforDay.
    List<Period> periodList = getHelper().getPersonPeriods(widgetConfig.getPerson().getId());
    List<Termin> allDayTerminList = new ArrayList<Termin>();

    for (Period period : periodList) {
      Termin termin = prepTerminForPeriod(terminPeriodMap, period);
      allDayTerminList.add(termin);
    }
    Log.i(TAG, "terminListForBigWidget lista terminów ma rozmiar: " + allDayTerminList.size());
    return allDayTerminList;
  }

  @NonNull
  private Termin prepTerminForPeriod(Map<Integer, Termin> terminPeriodMap, Period period) {
    Termin termin = terminPeriodMap.get(period.getId());
    if (termin == null) {
      // The placeholder termin carries only its period, so callers can draw an empty slot at the
      // right time.
      termin = new Termin();
      termin.setPeriod(period);
    }
    return termin;
  }

  private Map<Integer, Termin> prepTerminPeriodMap(final WidgetConfig widgetConfig) {
    List<Termin> terminList = getTerminListforDay(widgetConfig.getDisplayedDay());
    Map<Integer, Termin> map = new HashMap<>();
    for (Termin termin : terminList) {
      // Keyed by period id; if two termins share a period, the later one in the list replaces the
      // earlier.
      map.put(termin.getPeriod().getId(), termin);
    }
    return map;
  }

}
