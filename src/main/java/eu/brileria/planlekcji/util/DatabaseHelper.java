/*
 * Wraps one shared SQLite database for a lesson-timetable app through ORMLite. It creates and
 * migrates the tables, caches one DAO per entity, seeds starting plans, lessons and periods from
 * string-array resources, and offers query and delete helpers for plans (Person), periods,
 * lessons, termins, termin notes and special days. Callers obtain the single instance with
 * getHelper, which counts users, and release it with close, which tears down at zero. Most read
 * helpers catch SQLException and return an empty list or null rather than throwing. Deletes remove
 * dependent termins row by row before the parent row. Weekend days come from shared preferences,
 * not from the database.
 */
package eu.brileria.planlekcji.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.dto.Lesson;
import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.SpecialDay;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.dto.TerminNotes;
import eu.brileria.planlekcji.dto.WidgetConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "termins.db";
	/**
	 * When this is higher than the version stored in the file, opening the database runs onUpgrade
	 * with both numbers; the data conversion there only runs for stored versions below 197.
	 */
	private static final int DATABASE_VERSION = 202;
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private Dao<Termin, Integer> terminDao = null;
	/**
	 * Filled lazily by the matching get*Dao method and reused afterwards; null means the DAO has
	 * not been fetched since the last teardown.
	 */
	private Dao<TerminNotes, Integer> terminNotesDao = null;
	private Dao<Period, Integer> periodDao = null;
	private Dao<Lesson, Integer> lessonDao = null;
	private Dao<Person, Integer> userDao = null;
	private Dao<SpecialDay, Integer> spDayDao = null;
	private Dao<WidgetConfig, Integer> widgetDao = null;
    /**
     * Static and shared by all callers. Each getHelper call adds one and each close removes one,
     * and teardown happens when it reaches zero.
     */
    private static final AtomicInteger terminUsageCounter = new AtomicInteger(0);
    /**
     * The single shared instance, created by the first getHelper call and set back to null by the
     * closing call that tears down.
     */
    private static DatabaseHelper helper = null;
    private String TAG="DatabaseHelper";
	/**
	 * Only reached from getHelper, so only the first caller's deleteDb takes effect; a later call
	 * with deleteDb true gets the existing helper and deletes nothing. The seeding writes after
	 * the file is removed go through the DAOs, which reopen the database through this helper and
	 * run onCreate first.
	 */
	private DatabaseHelper(Context context,boolean deleteDb) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Kept for the helper's whole life and used for resources, default preferences and
		// deleting the database file.
		this.context = context;
		if(deleteDb){
			deleteDatabase();
			generateStartValues();
		}
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The base SQLiteOpenHelper refuses a downgrade by throwing, so a file whose stored
		// version is above DATABASE_VERSION cannot be opened.
		super.onDowngrade(db, oldVersion, newVersion);
	}

	/**
	 * Synchronized on the class, the same lock close uses. The count is incremented on every call,
	 * including the one that constructs the helper, so each call must be matched by one close.
	 */
	public static synchronized DatabaseHelper getHelper(Context context,boolean deleteDb) {
        if (helper == null) {
            helper = new DatabaseHelper(context,deleteDb);
        }
        terminUsageCounter.incrementAndGet();
        return helper;
    }
    Context context;
	/**
	 * This is called when the database is first created. Usually you should
	 * call createTable statements here to create the tables that will store
	 * your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Person, Period and Lesson are created before Termin, which refers to them through
		// person_id, period_id and lesson_id. Any failure is rethrown unchecked so the open that
		// triggered onCreate fails instead of leaving a partial schema.
		try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, Person.class);
            TableUtils.createTable(connectionSource, Period.class);
            TableUtils.createTable(connectionSource, Lesson.class);
            TableUtils.createTable(connectionSource, Termin.class);
            TableUtils.createTable(connectionSource, SpecialDay.class);
            TableUtils.createTable(connectionSource, WidgetConfig.class);
            TableUtils.createTable(connectionSource, TerminNotes.class);
            // The timestamp is only written to the log.
            long stime = System.currentTimeMillis();

            Log.i(DatabaseHelper.class.getName(), "created new entries in onCreate: "
                    + stime);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
	}

	/**
	 * This is called when your application is upgraded and it has a higher
	 * version number. This allows you to adjust the various data to match the
	 * new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		Log.i(DatabaseHelper.class.getName(), "onUpgrade");
		// Each step has its own try so one failure does not stop the later steps. createTable
		// throws when the table already exists, and that exception is printed and ignored.
		try {
			TableUtils.createTable(connectionSource, WidgetConfig.class);
            TableUtils.createTable(connectionSource, TerminNotes.class);
        } catch (SQLException e) {
			e.printStackTrace();
		}
        // If WidgetConfig already exists, the block above throws before it reaches TerminNotes, so
        // TerminNotes is attempted again here on its own.
        try {
            TableUtils.createTable(connectionSource, TerminNotes.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // SQLite rejects ADD COLUMN for a column that is already there. Each ALTER therefore adds
        // the column on an older schema and is caught and printed on a newer one, which lets the
        // same sequence run from any earlier version. Rows that already exist get the DEFAULT
        // value, here 0.
        try {
            Dao<WidgetConfig, Integer> dao = getWidgetDao();
            dao.executeRaw("ALTER TABLE `widgetconfig` ADD COLUMN dayOffset INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            Dao<WidgetConfig, Integer> dao = getWidgetDao();
            dao.executeRaw("ALTER TABLE `widgetconfig` ADD COLUMN showIcon BOOLEAN DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            Dao<WidgetConfig, Integer> dao = getWidgetDao();
            dao.executeRaw("ALTER TABLE `widgetconfig` ADD COLUMN showTodos BOOLEAN DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            Dao<WidgetConfig, Integer> dao = getWidgetDao();
            dao.executeRaw("ALTER TABLE `widgetconfig` ADD COLUMN silentMode BOOLEAN DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            Dao<WidgetConfig, Integer> dao = getWidgetDao();
            dao.executeRaw("ALTER TABLE `widgetconfig` ADD COLUMN lastRingerMode INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            Dao<Person, Integer> dao = getPersonDao();
            // No DEFAULT is given, so existing person rows get NULL in the new column.
            dao.executeRaw("ALTER TABLE `persons` ADD COLUMN personColorName String ;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            Dao<WidgetConfig, Integer> dao = getWidgetDao();
            dao.executeRaw("ALTER TABLE `widgetconfig` ADD COLUMN showEmptyPeriods INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            Dao<WidgetConfig, Integer> dao = getWidgetDao();
            // Existing widget rows get a text size of 14 rather than 0.
            dao.executeRaw("ALTER TABLE `widgetconfig` ADD COLUMN textSize FLOAT DEFAULT 14;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Converts stored background numbers to names. For example, an upgrade from 196 runs it
        // and an upgrade from 197 skips it. Both calls share one try, so if upgradeLessons throws,
        // upgradePersons is not run.
        if(oldVersion<197) {
            try {
                upgradeLessons();
                upgradePersons();
            } catch (SQLException e) {
                Log.e(TAG," Błąd podczas upgrade Lekcji lub Planów");
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads every lesson, converts each one in place with BkgNum2BkgName, and writes it back by
     * id. Each update is a separate statement, so a failure partway leaves the earlier lessons
     * converted.
     */
    private void upgradeLessons() throws SQLException {

        Dao<Lesson, Integer> lDao = getLessonDao();
        List<Lesson> allLessons = lDao.queryForAll();
        for(Lesson l : allLessons){
            Log.i(TAG, " Aktualizauję lekcję " +  l);
            BkgNum2BkgName.upgradeLessonTo195(l);
            lDao.update(l);
        }
    }

    /**
     * Same pattern as upgradeLessons, applied to every Person row.
     */
    private void upgradePersons() throws SQLException {

        Dao<Person, Integer> personDao = getPersonDao();
        List<Person> allPersons = personDao.queryForAll();
        for(Person p : allPersons){
            Log.i(TAG, " Aktualizauję Person " +  p);
            BkgNum2BkgName.upgradePersonTo195(p);
            personDao.update(p);
        }

    }

    /**
	 * Returns the Database Access Object (DAO) for our Termin class. It will
	 * create it or just give the cached value.
	 */
	public Dao<Termin, Integer> getTerminDao() throws SQLException {
		if (terminDao == null) {
			terminDao = getDao(Termin.class);
		}
		return terminDao;
	}

    public Dao<TerminNotes, Integer> getTerminNotesDao() throws SQLException {
        if (terminNotesDao == null) {
            terminNotesDao = getDao(TerminNotes.class);
        }
        return terminNotesDao;
    }

	/**
	 * onUpgrade also calls this while the database is still being opened, to run its raw ALTER
	 * statements.
	 */
	public Dao<WidgetConfig, Integer> getWidgetDao() throws SQLException {
		if (widgetDao == null) {
			widgetDao = getDao(WidgetConfig.class);
		}
		return widgetDao;
	}
	/**
	 * Returns the Database Access Object (DAO) for our Person class. It will
	 * create it or just give the cached value.
	 */
	public Dao<Person, Integer> getPersonDao() throws SQLException {
		if (userDao == null) {
			userDao = getDao(Person.class);
		}
		return userDao;
	}

	/**
	 * Returns the Database Access Object (DAO) for our Lesson class. It will
	 * create it or just give the cached value.
	 */
	public Dao<Lesson, Integer> getLessonDao() throws SQLException {
		if (lessonDao == null) {
			lessonDao = getDao(Lesson.class);
		}
		return lessonDao;
	}

	/**
	 * Returns the Database Access Object (DAO) for our Period class. It
	 * will create it or just give the cached value.
	 */
	public Dao<Period, Integer> getPeriodDao() throws SQLException {
		if (periodDao == null) {
			periodDao = getDao(Period.class);
		}
		return periodDao;
	}

	/**
	 * Returns the Database Access Object (DAO) for our SpecialDay class. It
	 * will create it or just give the cached value.
	 */
	public Dao<SpecialDay, Integer> getSpDayDao() throws SQLException {
		if (spDayDao == null) {
			spDayDao = getDao(SpecialDay.class);
		}
		return spDayDao;
	}

	/**
	 * Decrements the usage counter; when no users are left, closes the
	 * database connections and clears the cached DAOs.
	 */
	@Override
	public void close() {
        // Only the call that brings the shared count to zero tears down; earlier calls leave the
        // connection open for other holders. Each getHelper call adds one, so every caller must
        // call close exactly once or the helper never releases (too few) or is cleared while still
        // in use (too many). terminNotesDao is not reset here and stays cached across a reopen.
        // Under getHelper's lock, so no getHelper call hands out the helper while it is torn down.
        synchronized (DatabaseHelper.class) {
            if(terminUsageCounter.decrementAndGet() == 0) {
                super.close();
                terminDao = null;
                periodDao = null;
                lessonDao = null;
                userDao = null;
                spDayDao = null;
                widgetDao = null;
                helper = null;
            }
        }
	}

	/**
	 * Metoda zwracająca wyjątkowy dzień
	 */
	public SpecialDay getSpecialDay(Calendar day,Integer personId)  {
		SpecialDay retSpDate = null;
		try {
			Dao<SpecialDay, Integer> spDao = getSpDayDao();
			// Matches on day of year and year. Returns the first one that applies to personId, or
			// null if none does or the query fails.
			List<SpecialDay> ltSp = spDao.queryBuilder().where()
					.eq("dayOfYear", day.get(Calendar.DAY_OF_YEAR)).query();
			for (SpecialDay sp : ltSp) {
				// The query matches on day of year alone, which is the same for different years.
				// Day 45 is 14 February in both 2023 and 2024, for example, so the stored day's
				// year must also equal the requested year.
				if(sp.isUserSpDay(personId) && sp.getDay().get(Calendar.YEAR) == day.get(Calendar.YEAR)){
					retSpDate = sp;
					break;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retSpDate;
	}
	/**
	 * Returns every special day regardless of plan, or the initial empty list if the query throws.
	 */
	public List<SpecialDay> getSpecialDays()  {
		List<SpecialDay>	 retSpDate = new ArrayList<>();
		try {
		    retSpDate= getSpDayDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retSpDate;
	}
    /**
     * weekDay is compared with Calendar.DAY_OF_WEEK constants (1 is Sunday, 7 is Saturday). With
     * no preferences set, 7 and 1 return true and 2 returns false. Entries with a negative weekday
     * never match. Preferences are read again on each call, so a changed setting applies at once.
     */
    public boolean isWeekendDay(int weekDay) {
        for(SpecialDay sp : prepWeekendDays()){
			if(sp.getWeekDay() >= 0 && weekDay == sp.getWeekDay()){
				return true;
			}
		}
		return false;
	}
    /**
     * Removes the file through the Context. The constructor calls this before the helper has
     * opened any connection.
     */
    public void deleteDatabase(){
    	context.deleteDatabase(DATABASE_NAME);
    }

	/**
	 * Notes are deleted before their termin. If fetching the notes fails, an empty list comes back
	 * and the termin delete still runs. If the termin delete throws after the notes are gone, the
	 * method returns false with the notes already removed.
	 */
	public boolean deleteTermin(Termin item) {
		if(item == null){
			return false;
		}
		try {
            getTerminNotesDao().delete(getNotesForTermin(item.getId()));
			getTerminDao().delete(item);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * createOrUpdate inserts when the item's id is not found in the table and updates the existing
	 * row otherwise.
	 */
	public boolean saveTermin(Termin item) {
		try {
			getTerminDao().createOrUpdate(item);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The id check keeps a null id from being unboxed into the int overload.
	 */
	public boolean deletePeriod(Period item) {
		if(item != null && item.getId() != null){
			return deletePeriod(item.getId());
		}
		return false;
	}
	/**
	 * Termins using the period are deleted one by one and then the period itself. Each delete is
	 * its own statement, so an exception partway returns false with some termins already gone.
	 */
	public boolean deletePeriod(int period_id) {
		try {
			List<Termin> periodTermins = getTerminDao().queryBuilder().where().eq("period_id", period_id).query();
			for (Termin t : periodTermins) {
				getTerminDao().deleteById(t.getId());
			}
			getPeriodDao().deleteById(period_id);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Unlike deletePeriod, item is not null-checked, so it must be non-null. It cascades to the
	 * person's termins the same way.
	 */
	public boolean deletePerson(Person item) {
		try {
			List<Termin> userTermins = getTerminDao().queryBuilder().where().eq("person_id", item.getId()).query();
			for (Termin t : userTermins) {
				getTerminDao().deleteById(t.getId());
			}
			getPersonDao().deleteById(item.getId());
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Same cascade as deletePeriod, keyed on lesson_id.
	 */
	public boolean deleteLesson(int lesson_id) {
		try {
			List<Termin> lessonTermins = getTerminDao().queryBuilder().where().eq("lesson_id", lesson_id).query();
			for (Termin t : lessonTermins) {
				getTerminDao().deleteById(t.getId());
			}
			getLessonDao().deleteById(lesson_id);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A null argument counts as success. False is returned only when the delete itself throws.
	 */
	public boolean deleteSpecialDay(SpecialDay currentSpDay) {
		if(currentSpDay != null){
			try {
				getSpDayDao().delete(currentSpDay);
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

    /**
     * Loads all notes for the termin and matches week of year and day of week in memory; the year
     * is not compared. The loop does not break, so if two notes match, for example both on week 10
     * with day 2 (Monday), the one read last is returned. Notes without a day are skipped.
     */
    public TerminNotes getNoteForTermin(int id, int week, int day) {
        List<TerminNotes> notes = new ArrayList<>();
        try {
            notes =getTerminNotesDao().queryBuilder().where().eq("termin_id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        TerminNotes retNote = null;
        for(TerminNotes tn : notes){
            if(tn.getDay() != null &&  tn.getDay().get(Calendar.WEEK_OF_YEAR) == week && tn.getDay().get(Calendar.DAY_OF_WEEK) == day) {
                retNote = tn;
            }
        }
        if(retNote != null){
            Log.i(TAG, " Notatka dla terminu: " +  week + "  " + day + " : "+ retNote.getNote());
        }
        return retNote;
}

    /**
     * Returns an empty list when the query throws. deleteTermin relies on this to delete nothing
     * in that case.
     */
    public List<TerminNotes> getNotesForTermin(int id) {
        List<TerminNotes> notes = new ArrayList<>();
        try {
            notes =getTerminNotesDao().queryBuilder().where().eq("termin_id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notes;
    }

    /**
     * Filters in memory and keeps getAllPeriods' start-time order.
     */
    public List<Period> getPersonPeriods(int userId) {
		List<Period> allPeriods = getAllPeriods();
        List<Period> periods = new ArrayList<>();
		for (Period p : allPeriods) {
			if (p.isUserPeriod(userId)) {
				periods.add(p);
			}
		}
		return periods;
	}
	public List<Period> getAllPeriods() {
		List<Period> allPeriods = new ArrayList<>();
		try {
			// Sorted by hour, then minute, so 8:55 comes before 9:05 and 9:05 before 10:00.
			allPeriods = getPeriodDao().queryBuilder().orderBy("startHour", true).orderBy("startMinute", true).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return allPeriods;
	}

	
	/**
	 * Lessons and periods are seeded without reference to the plans created just before. Each
	 * failing insert is logged and skipped, and seeding goes on with the next entry.
	 */
	public void generateStartValues() {
		generateStartSpecialDays();
		generateStartUsers();
		generateStartLessons();
		generateStartPeriods();
	}
	private void generateStartSpecialDays() {
		// TODO zaladuj domyslne dni wyjatkowe
	}

	private List<Person> generateStartUsers() {
		List<Person> users = new LinkedList<Person>();
        String[] planStrings = context.getResources().getStringArray(
                R.array.initial_plans);
		// Each entry is split on colons into name, background number and icon number. For example,
		// "A:3:7" gives background "bkg3" and icon "icons/ico7.png". An entry with fewer than
		// three parts throws ArrayIndexOutOfBoundsException.
		for (String s : planStrings) {
			String[] params = s.split(":");
			String icoName = "icons/ico" + params[2] + ".png";
			String bkgName = "bkg" + params[1];
            Person person = new Person(params[0], bkgName, icoName);
			try {
				getPersonDao().createOrUpdate(person);
			} catch (SQLException e) {
				Log.e(TAG,
						"Problem przy zakladaniu nowej lekcji");
				e.printStackTrace();
			}
            // The person is added to the returned list even when its insert failed.
            users.add(person);
        }
		return users;
	}
	private List<Period> generateStartPeriods() {
		List<Period> periods = new LinkedList<Period>();
        String[] periodStrings = context.getResources().getStringArray(
                R.array.initial_periods);
		for (String periodString : periodStrings) {
			// The colon-separated fields go straight to the Period constructor, which decides what
			// each one means.
			Period period = new Period(periodString.split(":"));
			try {
				getPeriodDao().createOrUpdate(period);
			} catch (SQLException e) {
				Log.e(TAG,
						"Problem przy zakladaniu nowej lekcji");
				e.printStackTrace();
			}
            periods.add(period);
        }
		return periods;
	}

	private List<Lesson> generateStartLessons() {
		List<Lesson> lessons = new LinkedList<Lesson>();
		Resources res = context.getResources();
		String[] lStrings = res.getStringArray(
				R.array.lessons);
		for (String s : lStrings) {
			// Entries with fewer than three parts are skipped. Here the icon number comes second
			// and the background third, the reverse of the plan entries: "X:4:9" gives
			// "icons/ico4.png" and "bkg9".
			String[] splited = s.split(":");
			if(splited.length >= 3){
				Lesson lesson = createOrUpdateLesson(res, splited);
				lessons.add(lesson);
			}
		}
		return lessons;
	}

	/**
	 * Returns null when the lookup or the write throws, and generateStartLessons adds that null to
	 * its list.
	 */
	private Lesson createOrUpdateLesson(Resources res, String[] splited) {
		Lesson lesson = null;
		String name = splited[0];
		String iNumber = splited[1];
		String cNumber = splited[2];
		String icoName = "icons/ico" + iNumber + ".png";
		String bkgName = "bkg" + cNumber;
		try {
            lesson = prepLessonWithParams(name, icoName, bkgName);
			getLessonDao().createOrUpdate(lesson);
		} catch (SQLException e) {
			Log.e(TAG, "Problem przy zakladaniu nowego przedmiotu");
			e.printStackTrace();
		}
		return lesson;
	}

	@NonNull
    private Lesson prepLessonWithParams(String name, String icoName, String bkgName) throws SQLException {

        // Looks for an existing lesson with exactly this name, so seeding again updates that row
        // instead of adding a duplicate. Only a new lesson is built from the arguments; either way
        // the icon, background and name are then set.
        Lesson lesson = getLessonDao().queryBuilder().where().eq("name", name).queryForFirst();
        if(lesson == null) {
            lesson = new Lesson(name, icoName, null);
        }
		lesson.setBackgroundName(bkgName);
		lesson.setIconName(icoName);
		lesson.setName(name);
		return lesson;
	}

	/**
	 * Selects the plan's termins for the Calendar.DAY_OF_WEEK of c. It keeps those that repeat in
	 * c's week of year, reloads their lesson and period rows, and sorts them by period. A query
	 * failure gives an empty list.
	 */
	public List<Termin> getTerminListForDay(Person person, Calendar c) {
		List<Termin> allTermins;
		List<Termin> retVal = new ArrayList<>();
		Log.i(TAG, "getTerminListForDay weekadyNum: "
                + c.get(Calendar.DAY_OF_WEEK) + " person: " + person.getPersonName());
		try {
			Dao<Termin, Integer> tDao = getTerminDao();
			allTermins = tDao.queryBuilder()
					.where().eq("person_id", person.getId())
					.and()
					.eq("weekdayNum", c.get(Calendar.DAY_OF_WEEK))
					.query();
		} catch (SQLException e) {
			Log.e(TAG, "Nieudane zapytanie zwracajace wlasciwy termin");
			allTermins = new ArrayList<>();
			e.printStackTrace();
		}
		// sprawdzam poprawność wczytanych danych z danymi o okresie
		for (Termin t : allTermins) {
			// Termins without a period are dropped before refresh and before the PERIOD comparator
			// runs.
			if(t.getPeriod() == null){
				continue;
			}
			Log.e(TAG, "Termin: "+t.getWeekdayNum());
			if (t.repeatInThisWeek(c.get(Calendar.WEEK_OF_YEAR))) {
                // refresh reloads the lesson and period rows by id. If it throws, the error is
                // logged and the termin is still returned.
                try {
                    getLessonDao()
                            .refresh(t.getLesson());
                    getPeriodDao()
                            .refresh(t.getPeriod());
                } catch (SQLException e) {
                    Log.e(TAG, "Problem przy odczytywaniu terminu z bazy danych");
                }
                retVal.add(t);
			}
		}
		// sortowanie kolekcji
		Collections.sort(retVal, Termin.Comparators.PERIOD);

		return retVal;
	}

	/**
	 * Returns every termin of the plan, with lesson and period reloaded. If any single refresh
	 * throws, the method returns an empty list; the loop keeps going over the list it started
	 * with, because reassigning the variable does not change the iteration.
	 */
	public List<Termin> getTerminsForPlan(Person person) {
		List<Termin> allTermins;
		try {
			Dao<Termin, Integer> tDao = getTerminDao();
			allTermins = tDao.queryBuilder()
					.where().eq("person_id", person.getId())
					.query();
		} catch (SQLException e) {
			Log.e(TAG, "Nieudane zapytanie zwracajace terminy dla planu");
			allTermins = new ArrayList<>();
			e.printStackTrace();
		}
		// sprawdzam poprawność wczytanych danych z danymi o okresie
		for (Termin t : allTermins) {

            try {
                getLessonDao()
                        .refresh(t.getLesson());
                getPeriodDao()
                        .refresh(t.getPeriod());
            } catch (SQLException e) {
                Log.e(TAG, "Problem przy odczytywaniu terminu z bazy danych");
                allTermins = new ArrayList<>();
            }

        }

        return allTermins;
	}
	/**
	 * Filters every special day in memory by plan. A null startDay means no lower bound. after is
	 * strict, so a special day at exactly the same instant as startDay is left out.
	 */
	public List<SpecialDay> getSpecialDaysForPlan(Person p, Calendar startDay) {
		List<SpecialDay> allDays;
		try {
			Dao<SpecialDay, Integer> sDao = getSpDayDao();
			allDays = sDao.queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, "Nieudane zapytanie zwracajace terminy dla planu");
			allDays = new ArrayList<>();
			e.printStackTrace();
		}

		//wybieram tylko dni specjalne dla danego planu, późniejsze niż startDay

		List<SpecialDay> spDays = new ArrayList<>();
		for (SpecialDay day : allDays) {
			if (day.isUserSpDay(p.getId())
					&& (startDay == null || day.getDay().after(startDay))) {
				spDays.add(day);
			}
		}
		return spDays;
	}

    /**
     * Builds a new list from seven boolean preferences on each call. Saturday and Sunday default
     * to true and the other days to false, so with nothing stored the result is Saturday and
     * Sunday.
     */
    public List<SpecialDay> prepWeekendDays() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        List<SpecialDay> weekendList = new ArrayList<SpecialDay>();
        if (prefs.getBoolean("weekendMonday", false)) {
            weekendList.add(new SpecialDay(Calendar.MONDAY));
        }
        if (prefs.getBoolean("weekendTuesday", false)) {
            weekendList.add(new SpecialDay(Calendar.TUESDAY));
        }
        if (prefs.getBoolean("weekendWednesday", false)) {
            weekendList.add(new SpecialDay(Calendar.WEDNESDAY));
        }
        if (prefs.getBoolean("weekendThursday", false)) {
            weekendList.add(new SpecialDay(Calendar.THURSDAY));
        }
        if (prefs.getBoolean("weekendFriday", false)) {
            weekendList.add(new SpecialDay(Calendar.FRIDAY));
        }
        if (prefs.getBoolean("weekendSaturday", true)) {
            weekendList.add(new SpecialDay(Calendar.SATURDAY));
        }
        if (prefs.getBoolean("weekendSunday", true)) {
            weekendList.add(new SpecialDay(Calendar.SUNDAY));
        }
        return weekendList;
    }

}
