/*
 * Drives the Plan2 activity under Robolectric and checks what its day, week and month views show,
 * and where their taps, menu items and page changes lead. Each test starts Plan2, adds lessons,
 * notes or special days directly through the DatabaseHelper DAOs, then reads rows from the adapter
 * of the shown page. It also inspects started intents, log lines or stored preferences.
 * Preferences live in the default SharedPreferences, so writing them before startPlan2 shapes the
 * first layout. The helpers at the end locate the shown adapter and the header and month cells,
 * and compute the week Plan2 opens on, so that expected dates and titles follow the current clock.
 */
package eu.brileria.planlekcji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.brileria.planlekcji.activity.EditPerson;
import eu.brileria.planlekcji.activity.EditPeriod;
import eu.brileria.planlekcji.activity.EditSpecialDayActivity;
import eu.brileria.planlekcji.activity.Plan2;
import eu.brileria.planlekcji.activity.PrefsPLanLekcji;
import eu.brileria.planlekcji.adapter.PlanDayAdapter;
import eu.brileria.planlekcji.adapter.PlanMonthAdapter;
import eu.brileria.planlekcji.adapter.PlanWeekAdapter;
import eu.brileria.planlekcji.dto.DayTypeEnum;
import eu.brileria.planlekcji.dto.Lesson;
import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.SpecialDay;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.dto.TerminNotes;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.ScreenTools;
import eu.brileria.planlekcji.view.ActionsView;
import eu.brileria.planlekcji.view.MonthTableCell;
import eu.brileria.planlekcji.view.PeriodCell;
import eu.brileria.planlekcji.view.WeekHeaderCell;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PlanViewsTest extends AppTestBase
{
	/**
	 * Short name for the weekday most tests place their lessons on.
	 */
	private static final int WED = Calendar.WEDNESDAY;

	/**
	 * Every key the preferences screen must offer; the preferences test fails on the first key
	 * findPreference cannot resolve.
	 */
	private static final String[] PREF_KEYS = { "theme", "transparentApp", "showBackgrounds", "thinBackgrounds",
			"boxBackgrounds", "showTerminIcon", "showTerminName", "showTerminLecturer", "showTerminLocation",
			"showDateOnTermin", "hideWeekendDays", "weekendMonday", "weekendTuesday", "weekendWednesday",
			"weekendThursday", "weekendFriday", "weekendSaturday", "weekendSunday" };

	/** J2: tapping a weekday header shows and remembers that day, with lesson, place, lecturer and note. */
	@Test
	public void dayViewShowsTappedDayWithLessonAndNote() throws Exception
	{
		// Written before Plan2 starts, so the first day view already includes the place and
		// lecturer fields.
		prefs().edit().putBoolean("showTerminLecturer", true).putBoolean("showTerminLocation", true).commit();
		Plan2 plan2 = startPlan2().get();
		BaseAdapter day = shownAdapter(plan2);
		WeekHeaderCell wed = headerCell(day, WED);
		// Uses the person's first period, so the lesson lands in day view row 1.
		Termin t = addWednesdayLesson(plan2, 0, "Room 5", "Mr Smith");
		TerminNotes note = new TerminNotes(t, "Bring a ruler");
		// The note is bound to the exact date in the Wednesday header, so it only shows for that
		// shown week.
		note.setDay(wed.getActDay());
		db(plan2).getTerminNotesDao().create(note);

		wed.performClick();

		// The -1 default makes sure the day was really written to preferences, not merely
		// defaulted.
		assertEquals(WED, prefs().getInt("dayViewDay", -1));
		View line = day.getView(1, null, null);
		assertEquals("Maths", text(line, R.id.lessonNameDayView));
		assertEquals("Room 5", text(line, R.id.whereDayTV));
		assertEquals("Mr Smith", text(line, R.id.whoDayTV));
		assertEquals("Bring a ruler", text(line, R.id.terminNotesDayTV));
		int periods = db(plan2).getPersonPeriods(me(plan2).getId()).size();
		// Worked count: row 0 is the header, rows 1 to periods hold the periods, periods + 1 is
		// the ad row, and periods + 2 is the action row, giving periods + 3 rows in all.
		assertEquals(periods + 3, day.getCount());
		assertTrue(day.getView(day.getCount() - 1, null, null) instanceof ActionsView);
	}

	/** J3: the week grid has the visible days, dates and special-day names; tapping a period opens its editor. */
	@Test
	public void weekViewGridAndPeriodTapOpensPeriodEditor() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		addWednesdayLesson(plan2, 0, null, null);
		addSpecialDay(plan2, shownDay(WED, 0), "Trip", null);
		BaseAdapter week = selectView(plan2, 2);
		assertTrue(week instanceof PlanWeekAdapter);

		// Weekend days are hidden by default here, leaving five day headers.
		assertEquals(5, headerCells(week).size());
		assertTrue(headerCell(week, WED).getDayDate().getText().toString().endsWith("Trip"));
		ViewGroup row = (ViewGroup) week.getView(1, null, null);
		// Each period row holds one PeriodCell followed by one cell per visible day.
		assertEquals(1 + 5, row.getChildCount());
		assertTrue(allTexts(row).contains("Maths"));
		// each day header lies on screen, above its column
		int width = ScreenTools.calcScreenWidth(plan2);
		ViewGroup header = (ViewGroup) week.getView(0, null, null);
		for (View v : new View[] { header, row }) {
			// An exact screen width with an unspecified height, followed by layout, fills in the
			// left edges that the column check below compares.
			v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			v.layout(0, 0, width, v.getMeasuredHeight());
		}
		// Children 1 to 5 are the day columns in both rows; child 0 is skipped because the
		// header's first child is not a day column.
		for (int i = 1; i <= 5; i++) {
			assertEquals(row.getChildAt(i).getLeft(), header.getChildAt(i).getLeft());
			assertTrue(header.getChildAt(i).getLeft() < width);
		}

		Period first = db(plan2).getPersonPeriods(me(plan2).getId()).get(0);
		((PeriodCell) row.getChildAt(0)).performClick();
		Intent edit = shadowOf(plan2).getNextStartedActivity();
		assertEquals(EditPeriod.class.getName(), edit.getComponent().getClassName());
		// The (int) cast makes assertEquals compare ints; the -1 default fails the test if the
		// rowId extra is missing.
		assertEquals((int) first.getId(), edit.getIntExtra("rowId", -1));
		EditPeriod editor = Robolectric.buildActivity(EditPeriod.class, edit).setup().get();
		assertEquals(first.getPeriodName(), text(editor.getWindow().getDecorView(), R.id.periodNameTF));
	}

	/** J4: the month grid shows weekday headers, lesson summaries, marks; tapping a day opens the special-day editor. */
	@Test
	public void monthViewSummariesAndDayTapOpensSpecialDayEditor() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		addWednesdayLesson(plan2, 0, null, null);
		addWednesdayLesson(plan2, 1, null, null);
		addSpecialDay(plan2, shownDay(Calendar.THURSDAY, 0), "Trip", null);
		Calendar otherYear = shownDay(WED, 0);
		otherYear.add(Calendar.YEAR, -4); // same day of year, another year: not this Wednesday's
		// If this older special day were wrongly matched, it would show as a summary on the
		// current Wednesday, which the empty summary below rules out.
		addSpecialDay(plan2, otherYear, "Old trip", null);
		BaseAdapter month = selectView(plan2, 3);
		assertTrue(month instanceof PlanMonthAdapter);

		// Positions 0 to 6 hold the weekday headers, so the grid is whole rows of seven.
		assertEquals(0, month.getCount() % 7);
		// Cell 13 closes the first row of dates, and the test takes its month as the one being
		// shown.
		int shownMonth = ((Calendar) month.getView(13, null, null).getTag()).get(Calendar.MONTH);
		for (int i = 7; i < month.getCount(); i++) // days of other months are greyed
			assertEquals(((Calendar) month.getView(i, null, null).getTag()).get(Calendar.MONTH) == shownMonth,
					month.getView(i, null, null).findViewById(R.id.monthCellDate).isEnabled());
		MonthTableCell wed = monthCell(month, shownDay(WED, 0));
		// Worked summary: two lessons in periods 1 and 2 give the first start 8:0, the last end
		// 9:40 and the count 2; the minutes are not zero-padded.
		assertEquals("8:0->9:40 (2)", text(wed, R.id.monthCellPersonLesson));
		assertEquals("", text(wed, R.id.monthCellDaySummary));
		assertEquals("Trip", text(monthCell(month, shownDay(Calendar.THURSDAY, 0)), R.id.monthCellDaySummary));

		wed.performClick();
		Intent edit = shadowOf(plan2).getNextStartedActivity();
		assertEquals(EditSpecialDayActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(((Calendar) wed.getTag()).getTimeInMillis(), edit.getLongExtra("cal", 0));
		// The default of true makes the assertion fail unless edit is really passed as false.
		assertFalse(edit.getBooleanExtra("edit", true));
	}

	/** J5: next (through a whole year, so across a year end), previous and current week move the week and title. */
	@Test
	public void weekMenuItemsMoveWeekAndTitle() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		assertEquals(title("Me", 0), plan2.getTitle().toString());
		// Fifty-three steps forward always reach past a year end, so the title is checked across
		// the year change.
		for (int i = 1; i <= 53; i++) {
			shadowOf(plan2).clickMenuItem(R.id.nextWeekButton);
			assertEquals(title("Me", i), plan2.getTitle().toString());
		}
		shadowOf(plan2).clickMenuItem(R.id.prevWeekButton);
		// One step back from week 53 must land on week 52, not on the current week.
		assertEquals(title("Me", 52), plan2.getTitle().toString());
		idle();
		// After idle the header cells are rebuilt, so the shown Wednesday must also be 52 weeks
		// ahead.
		assertTrue(sameDay(shownDay(WED, 52), headerCell(shownAdapter(plan2), WED).getActDay()));
		shadowOf(plan2).clickMenuItem(R.id.currWeekButton);
		assertEquals(title("Me", 0), plan2.getTitle().toString());
	}

	/** J6: a page change changes the title, home edits the shown plan, with no plan left the plan editor opens. */
	@Test
	public void switchingPlansAndHomeButton() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		ViewPager pager = (ViewPager) plan2.findViewById(R.id.viewPager);
		pager.setCurrentItem(1);
		idle();
		// Page 1 holds the plan of the person named Child, and its title starts with that name.
		assertTrue(plan2.getTitle().toString().startsWith("Child ("));
		assertEquals(1, prefs().getInt("currView", -1));

		shadowOf(plan2).clickMenuItem(android.R.id.home);
		ShadowActivity.IntentForResult edit = shadowOf(plan2).getNextStartedActivityForResult();
		assertEquals(EditPerson.class.getName(), edit.intent.getComponent().getClassName());
		Person child = db(plan2).getPersonDao().queryForEq("personName", "Child").get(0);
		assertEquals((int) child.getId(), edit.intent.getIntExtra("rowId", -1));

		for (Person p : db(plan2).getPersonDao().queryForAll())
			db(plan2).deletePerson(p);
		shadowOf(plan2).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
		idle();
		ShadowActivity.IntentForResult create = shadowOf(plan2).getNextStartedActivityForResult();
		assertEquals(EditPerson.class.getName(), create.intent.getComponent().getClassName());
		// Request code 500 marks the call that creates a new plan, as opposed to editing the shown
		// one.
		assertEquals(500, create.requestCode);
	}

	/** J18: the options item opens PrefsPLanLekcji with the keys; back on the plan the views follow them. */
	@Test
	public void preferencesScreenAndViewsFollowOnReturn() throws Exception
	{
		ActivityController<Plan2> controller = startPlan2();
		Plan2 plan2 = controller.get();
		assertEquals(5, headerDays(shownAdapter(plan2)).size());
		assertTrue(isLightTheme(plan2));
		shadowOf(plan2).clickMenuItem(R.id.options);
		Intent intent = shadowOf(plan2).getNextStartedActivity();
		// The plan is paused and stopped as if the preferences screen covered it, so restart and
		// resume later re-read the preferences.
		controller.pause().stop();

		PrefsPLanLekcji screen = Robolectric.buildActivity(PrefsPLanLekcji.class, intent).setup().get();
		for (String key : PREF_KEYS)
			assertNotNull(key, screen.findPreference(key));
		((CheckBoxPreference) screen.findPreference("hideWeekendDays")).setChecked(false);
		((ListPreference) screen.findPreference("theme")).setValue("dark");

		controller.restart().resume();
		idle();
		// Seven headers mean the weekend days are shown again.
		assertEquals(7, headerDays(shownAdapter(plan2)).size());
		// The changed theme value takes effect on return, turning the light theme dark.
		assertFalse(isLightTheme(plan2));
	}

	/** J19: ad rows in the day and week views; the no-ads button's purchase is answered unpaid, so ads stay. */
	@Test
	public void adRowsStayWhenNoAdsPurchaseIsNotPaid() throws Exception
	{
		ActivityController<Plan2> controller = startPlan2();
		Plan2 plan2 = controller.get();
		// As in the day view count, the ad sits just after the last period row, and the week view
		// uses the same position.
		int adRow = db(plan2).getPersonPeriods(me(plan2).getId()).size() + 1;
		assertEquals("Ad", ((AdView) shownAdapter(plan2).getView(adRow, null, null)).getText().toString());
		BaseAdapter week = selectView(plan2, 2);
		assertEquals("Ad", ((AdView) week.getView(adRow, null, null)).getText().toString());

		// The row after the ad carries the no-ads button.
		View noAds = week.getView(adRow + 1, null, null).findViewById(R.id.disableAdsButton);
		assertEquals(View.VISIBLE, noAds.getVisibility());
		noAds.performClick();
		boolean refused = false;
		// The refusal is recognised by its log line from the billing adapter, since the purchase
		// never completes.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InAppBillingAdapter"))
			refused |= item.msg.startsWith("Error purchasing");
		assertTrue(refused);
		// The default is true, so the test fails unless adsRemoved is stored and false.
		assertFalse(prefs().getBoolean("adsRemoved", true));

		// Pausing and resuming rebuilds the views, and the ad must still be there afterwards.
		controller.pause().resume();
		idle();
		assertTrue(shownAdapter(plan2).getView(adRow, null, null) instanceof AdView);
	}

	/** Rule (J2): a free special day shows no lessons in the day view. */
	@Test
	public void freeSpecialDayShowsNoLessons() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		BaseAdapter day = shownAdapter(plan2);
		addWednesdayLesson(plan2, 0, null, null);
		// Marking the day as FREE_DAY must hide the lesson added for it.
		addSpecialDay(plan2, headerCell(day, WED).getActDay(), "Holiday", DayTypeEnum.FREE_DAY);
		headerCell(day, WED).performClick();
		// Row 1 still exists but shows no lesson name.
		assertEquals("", text(day.getView(1, null, null), R.id.lessonNameDayView));
		assertTrue(headerCell(day, WED).getDayDate().getText().toString().endsWith("Holiday"));
	}

	/** Rule (J3, J18): weekend days come from the preferences and are left out of the views. */
	@Test
	public void weekendDaysFromPreferences() throws Exception
	{
		// Only Friday and Sunday are set here; Saturday counts as a weekend day because no earlier
		// setting turned it off.
		prefs().edit().putBoolean("weekendFriday", true).putBoolean("weekendSunday", false).commit();
		Plan2 plan2 = startPlan2().get();
		List<Integer> weekend = new ArrayList<>();
		for (SpecialDay d : plan2.prepWeekendDays(null))
			weekend.add(d.getWeekDay());
		// The days are listed in week order, Friday before Saturday.
		assertEquals(Arrays.asList(Calendar.FRIDAY, Calendar.SATURDAY), weekend);
		DatabaseHelper db = db(plan2);
		assertTrue(db.isWeekendDay(Calendar.FRIDAY));
		assertFalse(db.isWeekendDay(Calendar.SUNDAY));
		// Friday and Saturday are dropped, while Sunday, no longer a weekend day, shows as a
		// header.
		assertEquals(new HashSet<>(Arrays.asList(Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
				Calendar.WEDNESDAY, Calendar.THURSDAY)), headerDays(shownAdapter(plan2)));
	}

	/** Rule (J1): view list positions 0 by orientation, 1 day, 2 week, 3 month. */
	@Test
	public void viewModeFromViewListPosition() throws Exception
	{
		ActivityController<Plan2> controller = startPlan2();
		Plan2 plan2 = controller.get();
		assertTrue(shownAdapter(plan2) instanceof PlanDayAdapter);
		assertTrue(selectView(plan2, 2) instanceof PlanWeekAdapter);
		assertTrue(selectView(plan2, 3) instanceof PlanMonthAdapter);
		assertTrue(selectView(plan2, 1) instanceof PlanDayAdapter);
		assertTrue(selectView(plan2, 0) instanceof PlanDayAdapter);
		RuntimeEnvironment.setQualifiers("+land");
		// Moving to item 1 first makes the next selection of item 0 a real change of item.
		selectView(plan2, 1);
		// In landscape, position 0 picks the week view instead of the day view.
		assertTrue(selectView(plan2, 0) instanceof PlanWeekAdapter);
	}

	/** Rule (J6): a saved page index outside the plan list opens page 0. */
	@Test
	public void currViewOutOfRangeOpensFirstPage() throws Exception
	{
		prefs().edit().putInt("currView", 5).commit();
		Plan2 plan2 = startPlan2().get();
		assertEquals(0, ((ViewPager) plan2.findViewById(R.id.viewPager)).getCurrentItem());
		// The out-of-range index is replaced in preferences by 0, not only ignored.
		assertEquals(0, prefs().getInt("currView", -1));
		assertTrue(plan2.getTitle().toString().startsWith("Me ("));
	}

	// ---- helpers ----

	private static SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static DatabaseHelper db(Plan2 plan2)
	{
		return DatabaseHelper.getHelper(plan2, false);
	}

	private static Person me(Plan2 plan2) throws Exception
	{
		return db(plan2).getPersonDao().queryForEq("personName", "Me").get(0);
	}

	/** The adapter of the list or grid on the shown page. */
	static BaseAdapter shownAdapter(Plan2 plan2)
	{
		ViewPager pager = (ViewPager) plan2.findViewById(R.id.viewPager);
		// For a position already created, instantiateItem returns the existing page fragment, so
		// its views can be read.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		AbsListView list = (AbsListView) page.getView().findViewById(R.id.periodList);
		// The day and week views use periodList; when that list is hidden, the month grid is the
		// shown view.
		if (list.getVisibility() != View.VISIBLE)
			list = (AbsListView) page.getView().findViewById(R.id.planMonthTableMonthGrid);
		return (BaseAdapter) list.getAdapter();
	}

	static BaseAdapter selectView(Plan2 plan2, int position)
	{
		plan2.getActionBar().setSelectedNavigationItem(position);
		// Idle lets the work posted by the navigation change finish before the adapter is read.
		idle();
		return shownAdapter(plan2);
	}

	private static Termin addWednesdayLesson(Plan2 plan2, int period, String place, String lecturer) throws Exception
	{
		DatabaseHelper db = db(plan2);
		Person me = me(plan2);
		Lesson maths = db.getLessonDao().queryForEq("name", "Maths").get(0);
		// The period argument is an index into the person's periods, so 0 means the first period
		// of the plan.
		Termin t = new Termin(db.getPersonPeriods(me.getId()).get(period), maths, lecturer, null);
		t.setLocationDesc(place);
		t.setWeekdayNum(WED);
		t.setPerson(me);
		db.getTerminDao().create(t);
		return t;
	}

	private static void addSpecialDay(Plan2 plan2, Calendar day, String name, DayTypeEnum type) throws Exception
	{
		SpecialDay sd = new SpecialDay();
		sd.setDay(day);
		sd.setDayName(name);
		// A null type leaves the special day as a named day, not a free one, as the week and month
		// tests rely on.
		sd.setDayType(type);
		db(plan2).getSpDayDao().create(sd);
	}

	/** The given weekday in the week Plan2 opens on (this week from the locale's first weekday), moved by weeks. */
	static Calendar shownDay(int weekday, int weeks)
	{
		Calendar cal = Calendar.getInstance();
		// Moves to the locale's first weekday within the current week, then shifts by whole weeks.
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		cal.add(Calendar.WEEK_OF_YEAR, weeks);
		Calendar day = (Calendar) cal.clone();
		// Steps forward at most six days to reach the requested weekday; in a Monday-first locale,
		// Sunday lands six days later.
		while (day.get(Calendar.DAY_OF_WEEK) != weekday)
			day.add(Calendar.DATE, 1);
		return day;
	}

	/** "name (first day : last day)" of the shown week moved by the given number of weeks. */
	static String title(String name, int weeks)
	{
		// The shown week starts on the locale's first weekday, and the end date is six days after
		// it.
		Calendar cal = shownDay(Calendar.getInstance().getFirstDayOfWeek(), weeks);
		SimpleDateFormat f = new SimpleDateFormat("dd MMM", Locale.getDefault());
		String start = f.format(cal.getTime());
		cal.add(Calendar.DATE, 6);
		return name + " (" + start + " : " + f.format(cal.getTime()) + ")";
	}

	static List<WeekHeaderCell> headerCells(BaseAdapter adapter)
	{
		List<WeekHeaderCell> cells = new ArrayList<>();
		// Adapter row 0 is the header row, and only its WeekHeaderCell children are collected.
		ViewGroup header = (ViewGroup) adapter.getView(0, null, null);
		for (int i = 0; i < header.getChildCount(); i++)
			if (header.getChildAt(i) instanceof WeekHeaderCell)
				cells.add((WeekHeaderCell) header.getChildAt(i));
		return cells;
	}

	static WeekHeaderCell headerCell(BaseAdapter adapter, int weekday)
	{
		for (WeekHeaderCell cell : headerCells(adapter))
			if (cell.getActDay().get(Calendar.DAY_OF_WEEK) == weekday)
				return cell;
		// Null means the weekday is not shown, for example a hidden weekend day.
		return null;
	}

	static Set<Integer> headerDays(BaseAdapter adapter)
	{
		Set<Integer> days = new HashSet<>();
		for (WeekHeaderCell cell : headerCells(adapter))
			days.add(cell.getActDay().get(Calendar.DAY_OF_WEEK));
		return days;
	}

	static MonthTableCell monthCell(BaseAdapter month, Calendar day)
	{
		// Starts at 7 to skip the weekday header cells; each cell's tag holds its date.
		for (int i = 7; i < month.getCount(); i++) {
			if (sameDay(day, (Calendar) month.getView(i, null, null).getTag()))
				return (MonthTableCell) month.getView(i, null, null);
		}
		return null;
	}

	static boolean sameDay(Calendar a, Calendar b)
	{
		// Compares the year and the day of the year only, so the time of day never affects the
		// match.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	static boolean isLightTheme(Activity activity)
	{
		TypedValue value = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true);
		// A non-zero value of the resolved android:isLightTheme attribute means a light theme.
		return value.data != 0;
	}

	static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static List<String> allTexts(View v)
	{
		List<String> out = new ArrayList<>();
		// Collects texts depth first, so nested cells of a row contribute their texts in child
		// order.
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(allTexts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
