package eu.brileria.planlekcji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import eu.brileria.planlekcji.activity.AutoStartWidgetService;
import eu.brileria.planlekcji.activity.PlanWidgetProvider;
import eu.brileria.planlekcji.activity.SelectUserForWidget;
import eu.brileria.planlekcji.activity.UpdateWidgetService;
import eu.brileria.planlekcji.dto.DayTypeEnum;
import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.SpecialDay;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.dto.WidgetConfig;
import eu.brileria.planlekcji.util.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The home-screen widget, its configuration, day shift, refresh and silent mode (J20-J23). */
public class WidgetTest extends AppTestBase
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private DatabaseHelper db;
	private Person me;
	private Period p1, p3;
	private int widgetId;
	private final TimeZone zone = TimeZone.getDefault();

	/**
	 * Seeds the default plans and lessons, then replaces the periods by three that last the whole
	 * day (00:00, 00:01, 00:02 to 24:00), so one is running whatever the clock says. Plan "Me" has
	 * Maths in the first and English in the third today; the second is empty.
	 */
	private void seedPlanForToday() throws Exception
	{
		db = DatabaseHelper.getHelper(app, true);
		db.getPeriodDao().delete(db.getPeriodDao().queryForAll());
		p1 = period(0);
		period(1);
		p3 = period(2);
		me = db.getPersonDao().queryForEq("personName", "Me").get(0);
		lesson(p1, "Maths", Calendar.getInstance(), null);
		lesson(p3, "English", Calendar.getInstance(), "Room 5");
	}

	private Period period(int startMinute) throws Exception
	{
		Period p = new Period(new String[] { "P", "0", "" + startMinute, "24", "0", "24", "0" });
		db.getPeriodDao().create(p);
		return p;
	}

	private void lesson(Period p, String name, Calendar day, String where) throws Exception
	{
		Termin t = new Termin(p, db.getLessonDao().queryForEq("name", name).get(0), "", "");
		t.setWeekdayNum(day.get(Calendar.DAY_OF_WEEK));
		t.setPerson(me);
		t.setLocationDesc(where);
		db.getTerminDao().create(t);
	}

	/** Places the widget (its provider starts the refresh) with a stored config showing plan "Me". */
	private WidgetConfig placeWidgetForMe() throws Exception
	{
		widgetId = widgets.createWidget(PlanWidgetProvider.class, R.layout.widget_layout);
		WidgetConfig wc = new WidgetConfig();
		wc.setWidgetid(widgetId);
		wc.setPerson(me);
		db.getWidgetDao().create(wc);
		return wc;
	}

	/** Runs the UpdateWidgetService the app started last. */
	private void runStartedRefresh()
	{
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateWidgetService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(UpdateWidgetService.class, started).create().startCommand(0, 1);
	}

	private void refreshWith(WidgetConfig wc) throws Exception
	{
		db.getWidgetDao().update(wc);
		app.startService(new Intent(app, UpdateWidgetService.class));
		runStartedRefresh();
	}

	private TextView widgetText(int id)
	{
		return (TextView) widgets.getViewFor(widgetId).findViewById(id);
	}

	private static String weekday(int offset)
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, offset);
		return cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
	}

	/** J20: the provider's update refreshes the widget: title, lessons, icon, stale configs, alarm. */
	@Test
	public void widgetUpdateDrawsConfiguredWidgetAndSchedulesNextRefresh() throws Exception
	{
		seedPlanForToday();
		WidgetConfig wc = placeWidgetForMe();
		wc.setShowIcon(true);
		db.getWidgetDao().update(wc);
		WidgetConfig removed = new WidgetConfig();
		removed.setWidgetid(99);
		db.getWidgetDao().create(removed);

		runStartedRefresh();

		assertEquals("Me    (" + weekday(0) + ")", widgetText(R.id.widgetPersonName).getText().toString());
		assertEquals("1.   00:00-24:00    Maths", widgetText(R.id.wtv1).getText().toString());
		assertEquals(Color.RED, widgetText(R.id.wtv1).getCurrentTextColor());
		assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.planWidgetIcon).getVisibility());
		assertNull(db.getWidgetDao().queryForId(99));
		// the next refresh is the end of the running period (midnight) and goes to AutoStartWidgetService
		ShadowAlarmManager.ScheduledAlarm alarm =
					shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AutoStartWidgetService.class.getName(),
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(0, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
	}

	/** J21: the configure activity saves the options and the picked plan, then the widget shows it. */
	@Test
	public void configureActivityStoresOptionsAndPickedPlan() throws Exception
	{
		db = DatabaseHelper.getHelper(app, true);
		widgetId = widgets.createWidget(PlanWidgetProvider.class, R.layout.widget_layout);
		shadowOf(app).clearStartedServices();
		Intent configure = new Intent(app, SelectUserForWidget.class)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		SelectUserForWidget activity = Robolectric.buildActivity(SelectUserForWidget.class, configure).setup().get();

		shadowOf(activity).clickMenuItem(R.id.saveButton);
		assertEquals("Select a plan first", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		((CompoundButton) activity.findViewById(R.id.transparentApp)).setChecked(false);
		((CompoundButton) activity.findViewById(R.id.silentMode)).setChecked(true);
		((CompoundButton) activity.findViewById(R.id.showEmptyPeriods)).setChecked(false);
		((CompoundButton) activity.findViewById(R.id.widgetOnlyNextLessons)).setChecked(true);
		((Spinner) activity.findViewById(R.id.fontSizeSpinner)).setSelection(4);
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		ViewGroup childRow = (ViewGroup) grid.getAdapter().getView(1, null, grid);
		TextView childName = (TextView) childRow.findViewById(R.id.lessonListLessonName);
		assertEquals("Child", childName.getText().toString());
		childName.performClick();

		assertTrue(activity.isFinishing());
		WidgetConfig stored = db.getWidgetDao().queryForId(widgetId);
		db.getPersonDao().refresh(stored.getPerson());
		assertEquals("Child", stored.getPerson().getPersonName());
		assertFalse(stored.isTransparent());
		assertTrue(stored.isSilentMode());
		assertFalse(stored.isShowEmptyPeriods());
		assertEquals(0, (int) stored.getSize());
		assertEquals(12f, stored.getTextSize(), 0f);
		runStartedRefresh();
		assertEquals("Child    (" + weekday(0) + ")", widgetText(R.id.widgetPersonName).getText().toString());

		// reopened: the stored plan is marked, so save alone keeps it and resets the day shift
		stored.setDayOffset(3);
		db.getWidgetDao().update(stored);
		activity = Robolectric.buildActivity(SelectUserForWidget.class, configure).setup().get();
		((CompoundButton) activity.findViewById(R.id.resetWidgetTimeshift)).setChecked(true);
		shadowOf(activity).clickMenuItem(R.id.saveButton);
		assertTrue(activity.isFinishing());
		assertEquals(0, (int) db.getWidgetDao().queryForId(widgetId).getDayOffset());
	}

	/** J21 rule: a plan picked after it was deleted elsewhere leaves the widget without a plan; the activity still closes. */
	@Test
	public void pickingPlanDeletedMeanwhileSavesWidgetWithoutPlan() throws Exception
	{
		db = DatabaseHelper.getHelper(app, true);
		widgetId = widgets.createWidget(PlanWidgetProvider.class, R.layout.widget_layout);
		SelectUserForWidget activity = Robolectric.buildActivity(SelectUserForWidget.class,
					new Intent(app, SelectUserForWidget.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
					.setup().get();
		db.getPersonDao().delete(db.getPersonDao().queryForEq("personName", "Child"));
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.lessonListLessonName).performClick();
		assertTrue(activity.isFinishing());
		assertNull(db.getWidgetDao().queryForId(widgetId).getPerson());
	}

	/** J22: next / previous on the widget move the shown day; the alarm and boot start the refresh. */
	@Test
	public void dayButtonsShiftShownDayAndAlarmOrBootRefreshes() throws Exception
	{
		seedPlanForToday();
		placeWidgetForMe();
		runStartedRefresh();

		widgets.getViewFor(widgetId).findViewById(R.id.nextDayWidgetButton).performClick();
		idle();
		runStartedRefresh();
		assertEquals(1, (int) db.getWidgetDao().queryForId(widgetId).getDayOffset());
		assertEquals("Me    (" + weekday(1) + ")", widgetText(R.id.widgetPersonName).getText().toString());

		widgets.getViewFor(widgetId).findViewById(R.id.previousDayWidgetButton).performClick();
		idle();
		widgets.getViewFor(widgetId).findViewById(R.id.previousDayWidgetButton).performClick();
		idle();
		assertEquals(-1, (int) db.getWidgetDao().queryForId(widgetId).getDayOffset());
		shadowOf(app).clearStartedServices();

		ShadowAlarmManager.ScheduledAlarm alarm =
					shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		alarm.operation.send();
		idle();
		runStartedRefresh();
		assertEquals("Me    (" + weekday(-1) + ")", widgetText(R.id.widgetPersonName).getText().toString());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		runStartedRefresh();

		// a day button of a widget whose config is gone only refreshes
		db.getWidgetDao().deleteById(widgetId);
		widgets.getViewFor(widgetId).findViewById(R.id.nextDayWidgetButton).performClick();
		idle();
		runStartedRefresh();
	}

	/** Moves the default time zone so that the local clock reads hour:minute now. */
	private static void setClock(int hour, int minute)
	{
		long nowMinute = new Date().getTime() / 60000;
		int offset = (int) Math.floorMod(hour * 60 + minute - nowMinute, 1440L);
		if (offset >= 720)
			offset -= 1440;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
					offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	@After
	public void restoreClock()
	{
		TimeZone.setDefault(zone);
	}

	/** J23: with silent mode on, the ringer is silent while a shown period runs; the refresh at its end sets it back to normal. */
	@Test
	public void silentModeSilencesRingerDuringShownRunningPeriod() throws Exception
	{
		setClock(15, 0);
		db = DatabaseHelper.getHelper(app, true);
		me = db.getPersonDao().queryForEq("personName", "Me").get(0);
		List<Period> periods = db.getPersonPeriods(me.getId());
		Period last = periods.get(periods.size() - 1);
		assertEquals("14:35-15:20", last.getStartEndString());
		lesson(last, "English", Calendar.getInstance(), null);
		WidgetConfig wc = placeWidgetForMe();
		shadowOf(app).clearStartedServices();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		wc.setSilentMode(true);
		refreshWith(wc);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		// tomorrow is shown: none of its periods is running now
		wc.setDayOffset(1);
		refreshWith(wc);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		// the next refresh is due at the end of the running lesson, and there the ringer is normal again
		wc.setDayOffset(0);
		refreshWith(wc);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		ShadowAlarmManager.ScheduledAlarm alarm =
					shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(15 * 60 + 20, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		setClock(15, 21);
		alarm.operation.send();
		idle();
		runStartedRefresh();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		// a ringer mode the user chose stays outside lessons and comes back after one
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		refreshWith(wc);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		setClock(15, 0);
		refreshWith(wc);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		setClock(15, 21);
		refreshWith(wc);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}

	/** J20 rule (WidgetLessonUtils): the full list has a row per period, compact only the next two lessons; empty periods show blank or are hidden. */
	@Test
	public void compactAndFullListsAndEmptyPeriods() throws Exception
	{
		seedPlanForToday();
		WidgetConfig wc = placeWidgetForMe();
		runStartedRefresh();
		assertEquals("1.   00:00-24:00    Maths", widgetText(R.id.wtv1).getText().toString());
		assertEquals("", widgetText(R.id.wtv2).getText().toString());
		assertEquals(View.VISIBLE, widgetText(R.id.wtv2).getVisibility());
		assertEquals("3.   00:02-24:00    English  (Room 5)  ", widgetText(R.id.wtv3).getText().toString());

		wc.setShowEmptyPeriods(false);
		refreshWith(wc);
		assertEquals(View.GONE, widgetText(R.id.wtv2).getVisibility());
		assertEquals("3.   00:02-24:00    English  (Room 5)  ", widgetText(R.id.wtv3).getText().toString());

		wc.setSize(0);
		refreshWith(wc);
		assertEquals("1.   00:00-24:00    Maths", widgetText(R.id.wtv1).getText().toString());
		assertEquals("2.   00:02-24:00    English  (Room 5)  ", widgetText(R.id.wtv2).getText().toString());
		assertEquals(View.VISIBLE, widgetText(R.id.wtv2).getVisibility());
		assertEquals("", widgetText(R.id.wtv3).getText().toString());
	}

	/** J22 rule: the day offset picks the shown day's lessons; a free special day shows its name and no lessons. */
	@Test
	public void dayOffsetShowsThatDaysLessonsOrSpecialDay() throws Exception
	{
		seedPlanForToday();
		Calendar inTwoDays = Calendar.getInstance();
		inTwoDays.add(Calendar.DAY_OF_YEAR, 2);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		lesson(p3, "History", tomorrow, null);
		SpecialDay holiday = new SpecialDay();
		holiday.setDayName("Holiday");
		holiday.setDay(inTwoDays);
		holiday.setDayType(DayTypeEnum.FREE_DAY);
		db.getSpDayDao().create(holiday);
		WidgetConfig wc = placeWidgetForMe();
		shadowOf(app).clearStartedServices();

		wc.setDayOffset(1);
		refreshWith(wc);
		assertEquals("", widgetText(R.id.wtv1).getText().toString());
		assertEquals("3.   00:02-24:00    History", widgetText(R.id.wtv3).getText().toString());

		wc.setDayOffset(2);
		refreshWith(wc);
		assertEquals("Me    (Holiday)", widgetText(R.id.widgetPersonName).getText().toString());
		assertEquals(View.GONE, widgetText(R.id.wtv1).getVisibility());
		assertEquals(View.GONE, widgetText(R.id.wtv3).getVisibility());
	}

	/** J22 rule: the compact list of another day shows that day's next two lessons. */
	@Test
	public void compactListOfAnotherDayShowsItsNextTwoLessons() throws Exception
	{
		setClock(7, 0);
		db = DatabaseHelper.getHelper(app, true);
		me = db.getPersonDao().queryForEq("personName", "Me").get(0);
		List<Period> periods = db.getPersonPeriods(me.getId());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		lesson(periods.get(0), "Maths", tomorrow, null);
		lesson(periods.get(2), "English", tomorrow, null);
		WidgetConfig wc = placeWidgetForMe();
		shadowOf(app).clearStartedServices();

		wc.setSize(0);
		wc.setDayOffset(1);
		refreshWith(wc);
		assertEquals("1.   08:00-08:45    Maths", widgetText(R.id.wtv1).getText().toString());
		assertEquals("2.   09:50-10:35    English", widgetText(R.id.wtv2).getText().toString());
	}

	/** J20/J21 rule: a widget whose configuration was left without a plan opens the configuration when tapped. */
	@Test
	public void widgetWithoutPlanOpensConfiguration() throws Exception
	{
		db = DatabaseHelper.getHelper(app, true);
		widgetId = widgets.createWidget(PlanWidgetProvider.class, R.layout.widget_layout);
		shadowOf(app).clearStartedServices();
		SelectUserForWidget activity = Robolectric.buildActivity(SelectUserForWidget.class,
					new Intent(app, SelectUserForWidget.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
					.setup().get();
		shadowOf(activity).clickMenuItem(R.id.deleteButton);
		assertTrue(activity.isFinishing());

		app.startService(new Intent(app, UpdateWidgetService.class));
		runStartedRefresh();
		shadowOf(app).clearNextStartedActivities();
		widgets.getViewFor(widgetId).findViewById(R.id.widgetPersonName).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(SelectUserForWidget.class.getName(), opened.getComponent().getClassName());
		assertEquals(widgetId, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}
}
