/*
 * Refreshes every widget of PlanWidgetProvider from its stored WidgetConfig, deletes configs whose
 * widget no longer exists, then sets a one-shot alarm for the next refresh. The work runs on every
 * start and on bind, on the service's main thread. The alarm targets AutoStartWidgetService, and
 * the chosen time is also saved as text under Const.nextWidgetRefresh.
 */
package eu.brileria.planlekcji.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.adapter.PlanWidgetUpdater;
import eu.brileria.planlekcji.adapter.WidgetLessonUtils;
import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.WidgetConfig;
import eu.brileria.planlekcji.util.DatabaseHelper;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class UpdateWidgetService extends Service
{
	private static final String	TAG			= "UpdateWidgetService";
	private DatabaseHelper		dbHelper	= null;
	private boolean				freeDay;

	@Override
	public void onStart (Intent intent, int startId)
	{
		Log.i(TAG, "onStart");
		updateWidgets();
		// zaplanuj kolejne uruchomienie
		scheduleNextRun();
	}

	/**
	 * planuj kolejne uruchomienie
	 */
	private void scheduleNextRun ()
	{
		WidgetLessonUtils lessonProvider = new WidgetLessonUtils(UpdateWidgetService.this, null);
		Calendar cal = Calendar.getInstance();

		// czy trwa lekcja ?
		Period currentPeriod = lessonProvider.getCurrentPeriod(cal);
		// alarm ustawiam na koniec lekcji
		Long nextRun;
		// The alarm time is chosen in this order: the end of the period in progress; otherwise the
		// next period; otherwise the first period on the following day; otherwise ten minutes from
		// now.
		if (currentPeriod != null)
		{
			// ustawiam alarm na koniec obecnej przerwy
			nextRun = currentPeriod.getEndTime(cal).getTime();
			setAlarm(nextRun);
		} else
		{
			Period nextPeriod = lessonProvider.getNextPeriod();
			// jesli jest to alarm na starcie tego perioda
			// jesli jest poza zajeciami to na start kolejnego dnia
			if (nextPeriod == null)
			{
				// The calendar is moved one day ahead before getFirstPeriod, and calcNextRunTime
				// then computes that period's times against the advanced calendar.
				cal.add(Calendar.DAY_OF_YEAR, 1);
				nextPeriod = lessonProvider.getFirstPeriod();
				if (nextPeriod == null)
				{
					// warunek awaryjny - zaplanuj na 10 minut jesli nie ma
					// nastepnego dnia peprzdmiotów
					nextRun = System.currentTimeMillis() + 1000 * 10 * 60;
					Log.w(TAG, " Awaryjnie ustawiam alarm na za 10 minut " + nextRun);
				} else
				{
					nextRun = calcNextRunTime(cal, nextPeriod);
				}
			} else
			{
				nextRun = calcNextRunTime(cal, nextPeriod);
			}
			setAlarm(nextRun);
		}
	}

	private Long calcNextRunTime (Calendar cal, Period nextPeriod)
	{
		// trwa lekcja ustawiam na jej koniec
		Long nextRun;
		if (nextPeriod.isNow(cal))
		{
			nextRun = nextPeriod.getEndTime(cal).getTime();
			Log.i(TAG, "ustawiam alarm na koniec perioda :" + nextPeriod.getEndTime(cal));
		} else
		{
			// ustawiam alarm na jej początek
			nextRun = nextPeriod.getStartTime(cal).getTime();
			Log.i(TAG, "ustawiam alarm na poczatek perioda :" + nextPeriod.getStartTime(cal));
		}
		return nextRun;
	}

	private void setAlarm (Long nextRun)
	{
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(this, AutoStartWidgetService.class);
		// Request code 0 and flags 0 on the same explicit intent give back the same PendingIntent
		// on every run. AlarmManager.set replaces any alarm already set for it, so only one
		// refresh is pending at a time. RTC_WAKEUP wakes the device at that wall-clock time.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
		am.set(AlarmManager.RTC_WAKEUP, nextRun, pi);
		Const.saveStringPrefs(UpdateWidgetService.this, Const.nextWidgetRefresh, new Date(nextRun).toString());
	}

	/**
	 * aktualizuję widgety
	 */
	private void updateWidgets ()
	{
		ComponentName thisWidget = new ComponentName(this, PlanWidgetProvider.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		Log.w(TAG, "onUpdate: ilość widgetów: " + allWidgetIds.length);

		try
		{
			// pobieram konfiguracje widegtów z bazy
			List<WidgetConfig> obsoleteWidgetIds = updateExistingWidgets(appWidgetManager, allWidgetIds);
			deleteObsoleteConfigs(obsoleteWidgetIds);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	private DatabaseHelper getHelper ()
	{
		if (dbHelper == null)
		{
			dbHelper = DatabaseHelper.getHelper(this, false);
		}
		return dbHelper;
	}

	private List<WidgetConfig> updateExistingWidgets (AppWidgetManager appWidgetManager, int[] appWidgetIds)
						throws SQLException
	{
		List<WidgetConfig> obsoleteWidgetIds = getHelper().getWidgetDao().queryForAll();
		// A live widget without a stored config is skipped and left as it is.
		for (int widgetId : appWidgetIds)
		{
			// Pobieram ID plucznia tego widgeta
			WidgetConfig widgetConfig = loadWidgetConfig(widgetId);

			// aktualizuje
			if (widgetConfig != null)
			{
				updateWidget(appWidgetManager, widgetConfig);
				// z tablicy poistniejacych widgetow usuwam itemy które istnieja rzczywiscie
				removeFromObsoleteWidtetIds(obsoleteWidgetIds, widgetConfig);
			}
		}
		return obsoleteWidgetIds;
	}

	private void removeFromObsoleteWidtetIds (List<WidgetConfig> obsoleteWidgetIds, WidgetConfig widgetConfig)
	{
		Iterator<WidgetConfig> iterator = obsoleteWidgetIds.iterator();
		while (iterator.hasNext())
		{
			WidgetConfig currentItem = iterator.next();
			// Ids are compared with equals, and every stored entry with that id is removed, not
			// only the first.
			if (currentItem.getWidgetid().equals(widgetConfig.getWidgetid()))
				iterator.remove();
		}
	}

	/**
	 * Deletes the stored configs of widgets that no longer exist
	 * 
	 * @param obsoleteWidgets
	 * @throws SQLException
	 */
	private void deleteObsoleteConfigs (List<WidgetConfig> obsoleteWidgets) throws SQLException
	{

		getHelper().getWidgetDao().delete(obsoleteWidgets);
	}

	private void updateWidget (AppWidgetManager appWidgetManager, WidgetConfig widgetConfig)
	{
		PlanWidgetUpdater updater = new PlanWidgetUpdater(this, widgetConfig);
		updater.configureWidgetViews(widgetConfig);
	}

	private WidgetConfig loadWidgetConfig (int widgetId)
	{
		WidgetConfig widgetconfig = null;
		Person person = new Person();
		try
		{
			// A null result means this widget has no stored config, and the caller then skips it.
			// On SQLException the error is printed and whatever was loaded so far is returned.
			widgetconfig = DatabaseHelper.getHelper(this, false).getWidgetDao()
						.queryForId(widgetId);
			if (widgetconfig != null)
			{
				person = widgetconfig.getPerson();
				// the config only holds a reference to the person, load its data
				getHelper().getPersonDao().refresh(person);
			}
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		return widgetconfig;
	}

	@Override
	public IBinder onBind (Intent intent)
	{
		Log.i(TAG, "onBind");

		updateWidgets();
		// zaplanuj kolejne uruchomienie
		scheduleNextRun();

		// Returning null refuses binding; a bind request only triggers the refresh and the
		// rescheduling.
		return null;
	}

}
