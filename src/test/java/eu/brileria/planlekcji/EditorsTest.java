/*
 * Robolectric tests that drive the editor screens end to end through the activities they start.
 * Each test starts Plan2 through AppTestBase, takes the intent a tap started with next, builds
 * that activity with open, and checks both its widgets and the rows stored through the shared
 * DatabaseHelper. Results from child screens are passed back by hand with receiveResult, so a
 * screen only sees a child's result where a test forwards it. In the day view, periodList row n +
 * 1 holds the period at index n in time order, because row 0 holds the day header.
 */
package eu.brileria.planlekcji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.*;

import eu.brileria.planlekcji.activity.*;
import eu.brileria.planlekcji.adapter.LessonSpinnerAdapter;
import eu.brileria.planlekcji.dto.*;
import eu.brileria.planlekcji.util.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class EditorsTest extends AppTestBase
{
	/** Starts Plan2 on the day view of this week's Monday. */
	private ActivityController<Plan2> startOnMonday()
	{
		// This is written with commit before the activity starts, so Plan2 opens its day view on
		// Monday, the weekday that mondaySlot uses.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("dayViewDay", Calendar.MONDAY).commit();
		return startPlan2();
	}

	/**
	 * Builds the row fresh from the adapter rather than finding a laid-out child, so it works
	 * before layout. Clicks on the returned view run whatever listeners the adapter attached.
	 */
	static View row(Activity a, int listId, int pos)
	{
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		return list.getAdapter().getView(pos, null, list);
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView, and
	 * NullPointerException if the view is missing.
	 */
	static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s)
	{
		((TextView) a.findViewById(id)).setText(s);
	}

	static void tap(Activity a, int id)
	{
		a.findViewById(id).performClick();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so every call consumes one started
	 * activity, and a call with none pending gives null.
	 */
	static Intent next(Activity a)
	{
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Checks the target class first, so a wrong navigation fails with a readable class-name
	 * mismatch instead of an error during setup.
	 */
	static <T extends Activity> T open(Class<T> cls, Intent intent)
	{
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static DatabaseHelper db()
	{
		// AppTestBase clears the static helper before each test, so this is the helper of the
		// current test's app.
		return DatabaseHelper.getHelper(RuntimeEnvironment.getApplication(), false);
	}

	/** Stores a weekly Monday slot of the first plan in the period at this index in time order. */
	static Termin mondaySlot(int period, String lesson) throws Exception
	{
		// Period indexes follow getAllPeriods time order, and the lesson must already exist by
		// that name, or get(0) throws. The row is tied to the plan with id 1.
		Termin t = new Termin(db().getAllPeriods().get(period), db().getLessonDao().queryForEq("name", lesson).get(0), "", "");
		t.setWeekdayNum(Calendar.MONDAY);
		t.setPerson(db().getPersonDao().queryForId(1));
		db().getTerminDao().create(t);
		return t;
	}

	/** Taps the grid item at pos of the picker the requester started and returns its result. */
	static void pick(Activity requester, Class<? extends Activity> picker, int pos)
	{
		// This consumes the requester's pending intent, so pick must follow the tap that started
		// the picker.
		Intent request = next(requester);
		Activity a = open(picker, request);
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gridview);
		// The clicked view is built fresh for pos, and the item id passed is 0. The picker's item
		// click handler sets the result that the next line reads.
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
		// The result goes back with the same request intent, so the requester's request code
		// matches.
		shadowOf(requester).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	static void confirm()
	{
		// Only the most recent dialog is used; idling afterwards runs work that the button handler
		// posted to the main looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** J7: a tap on a day-view slot edits it, with a lesson created and picked in SelectLesson. */
	@Test
	public void slotIsEditedShownAndDeleted() throws Exception
	{
		ActivityController<Plan2> plan = startOnMonday();
		// Row 3 is the period at index 2 (row 0 is the day header), which the spinner check below
		// expects.
		row(plan.get(), R.id.periodList, 3).performClick();
		EditTermin edit = open(EditTermin.class, next(plan.get()));
		// the period spinner starts at the tapped period; the slot is saved in the one chosen there
		Spinner periods = (Spinner) edit.findViewById(R.id.selectPeriod);
		assertEquals((long) db().getAllPeriods().get(2).getId(), periods.getSelectedItemId());
		// Position 5 is the sixth period; after saving, the slot appears at row 6 and row 3 is
		// empty.
		periods.setSelection(5);
		tap(edit, R.id.lessonListRow);
		Intent request = next(edit);
		// This is kept as a controller so it can be paused and resumed later, which reloads the
		// grid with the lesson created here.
		ActivityController<SelectLesson> select = Robolectric.buildActivity(SelectLesson.class, request).setup();
		// a long press on a lesson opens its editor and nothing else: the picker stays open
		idle();
		View first = ((GridView) select.get().findViewById(R.id.gridview)).getChildAt(0);
		// A long press is simulated: the down event, then the clock advanced to twice the
		// long-press timeout so the pending long-click callback fires, then the up event at the
		// new uptime.
		long down = SystemClock.uptimeMillis();
		first.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
		first.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		assertEquals(EditLesson.class.getName(), next(select.get()).getComponent().getClassName());
		// The long press only starts EditLesson and must not finish the picker.
		assertFalse(select.get().isFinishing());
		tap(select.get(), R.id.newLessonButton);
		EditLesson newLesson = open(EditLesson.class, next(select.get()));
		type(newLesson, R.id.lessonNameET, "Latin");
		tap(newLesson, R.id.saveLesson);
		// Pausing and resuming makes SelectLesson rebuild its grid so the saved lesson is listed.
		select.pause().resume();
		LessonSpinnerAdapter lessons = (LessonSpinnerAdapter) ((GridView) select.get().findViewById(R.id.gridview)).getAdapter();
		int pos = 0;
		// The lesson is searched by name because its position depends on the adapter's order;
		// getLesson fails past the end if it is missing.
		while (!lessons.getLesson(pos).getName().equals("Latin"))
			pos++;
		row(select.get(), R.id.gridview, pos).performClick();
		// This forwards the picker's result to EditTermin with its original request, which fills
		// the lesson row.
		shadowOf(edit).receiveResult(request, shadowOf(select.get()).getResultCode(), shadowOf(select.get()).getResultIntent());
		assertEquals("Latin", text(edit.getWindow().getDecorView(), R.id.lessonListLessonName));

		// even or odd weeks, whichever Termin's rule shows in the current week
		Termin probe = new Termin();
		// The probe asks Termin's own rule whether evenWeeks repeats in the current week number.
		// If it does, evenWeeks is used, otherwise oddWeeks, so the saved slot shows in this
		// week's day view whatever the parity.
		probe.setRepeat(RepeatEnum.evenWeeks);
		RepeatEnum repeat = probe.repeatInThisWeek(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR))
				? RepeatEnum.evenWeeks : RepeatEnum.oddWeeks;
		RadioGroup rg = (RadioGroup) edit.findViewById(R.id.repeatRadioGroup);
		// The radio buttons are assumed to sit in RepeatEnum value order, so child getValue() is
		// the matching option.
		rg.check(rg.getChildAt(repeat.getValue()).getId());
		type(edit, R.id.terminWhereET, "Room 12");
		type(edit, R.id.terminShortDescET, "Mr Smith");
		type(edit, R.id.editTerminNoteTF, "Test today");
		tap(edit, R.id.saveTermin);

		// The saved row is found by its unique location text, since its id is not known to the
		// test.
		Termin t = db().getTerminDao().queryForEq("locationDesc", "Room 12").get(0);
		assertEquals("Mr Smith", t.getShortDesc());
		assertEquals(repeat, t.getRepeat());
		// The day view reloads only on resume, so pause and resume are needed before reading the
		// rows again.
		plan.pause().resume();
		idle();
		assertEquals("", text(row(plan.get(), R.id.periodList, 3), R.id.lessonNameDayView));
		View line = row(plan.get(), R.id.periodList, 6);
		assertEquals("Latin", text(line, R.id.lessonNameDayView));
		assertEquals("Test today", text(line, R.id.terminNotesDayTV));

		line.performClick();
		EditTermin again = open(EditTermin.class, next(plan.get()));
		assertEquals("Test today", text(again.getWindow().getDecorView(), R.id.editTerminNoteTF));
		tap(again, R.id.deleteEditTermin);
		// Deleting the slot also leaves no notes for its id.
		assertNull(db().getTerminDao().queryForId(t.getId()));
		assertTrue(db().getNotesForTermin(t.getId()).isEmpty());
	}

	/** J8: quick edit copies a slot by long press, pastes it (asking before a replace) and ends. */
	@Test
	public void quickEditCopiesAndPastesSlots() throws Exception
	{
		ActivityController<Plan2> controller = startOnMonday();
		mondaySlot(0, "Maths");
		// Both slots are stored after Plan2 has loaded, so the pause and resume below are needed
		// for the day view to show them.
		Termin english = mondaySlot(1, "English");
		controller.pause().resume();
		idle();
		Plan2 plan = controller.get();
		// In quick edit mode the menu offers the copy/paste cell and hides week navigation.
		shadowOf(plan).clickMenuItem(R.id.quickEditMode);
		Menu menu = shadowOf(plan).getOptionsMenu();
		assertTrue(menu.findItem(R.id.copyPasteButton).isVisible());
		assertFalse(menu.findItem(R.id.nextWeekButton).isVisible());

		// Row 1 is the first period (Maths); a long press copies it into the action cell.
		row(plan, R.id.periodList, 1).performLongClick();
		View copyCell = menu.findItem(R.id.copyPasteButton).getActionView();
		assertEquals("Maths", text(copyCell, R.id.terminTitle));
		// Row 3 (third period) is empty, so pasting happens at once with no dialog.
		row(plan, R.id.periodList, 3).performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Maths", text(row(plan, R.id.periodList, 3), R.id.lessonNameDayView));

		// Row 2 holds English, so the paste asks first with a message naming both lessons.
		row(plan, R.id.periodList, 2).performLongClick();
		assertEquals("Replace English with Maths?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		// The English row is refreshed and now points at Maths, so the paste overwrote the
		// existing row under its id rather than adding one.
		db().getTerminDao().refresh(english);
		assertEquals("Maths", db().getLessonDao().queryForId(english.getLesson().getId()).getName());

		// A long press on the copy cell drops the copy and removes the cell's view.
		copyCell.performLongClick();
		assertNull(plan.getTerminCopy());
		assertNull(menu.findItem(R.id.copyPasteButton).getActionView());
	}

	/** J9: a period added in ManagePeriods is listed in time order, reopened and deleted. */
	@Test
	public void periodIsAddedInTimeOrderAndDeletedAfterConfirming() throws Exception
	{
		Plan2 plan = startPlan2().get();
		shadowOf(plan).clickMenuItem(R.id.newPeriod);
		ManagePeriods manage = open(ManagePeriods.class, next(plan));
		// Rows show the name, four spaces and the bracketed start and end times; "1" at
		// 08:00-08:45 is the earliest seeded period.
		assertEquals("1    [08:00-08:45]", text(row(manage, R.id.periodsListView, 0), R.id.periodStartStop));
		// Row 8 follows the eight seeded periods (the counts below are 9 after saving and 8 after
		// deleting), and its icon opens EditPeriod for a new period.
		row(manage, R.id.periodsListView, 8).findViewById(R.id.periodListIcon).performClick();
		Intent request = next(manage);
		EditPeriod edit = open(EditPeriod.class, request);
		type(edit, R.id.periodNameTF, "0");
		TimePicker start = (TimePicker) edit.findViewById(R.id.periodStartTimeTP);
		// The times 07:10 to 07:55 come before 08:00, so the new period must sort to position 0.
		start.setCurrentHour(7);
		start.setCurrentMinute(10);
		TimePicker end = (TimePicker) edit.findViewById(R.id.periodEndTimeTP);
		end.setCurrentHour(7);
		end.setCurrentMinute(55);
		type(edit, R.id.pauseLenghtChr, "Break");
		// Tapping the box clears "all plans"; checking the second plan's box then gives the
		// persons tag ";2#", that is, plan id 2 only.
		tap(edit, R.id.allPeriodUsersCB);
		((CheckBox) ((ViewGroup) edit.findViewById(R.id.periodUserListLayout)).getChildAt(1)).setChecked(true);
		tap(edit, R.id.savePeriod);

		Period p = db().getAllPeriods().get(0);
		assertEquals("Break", p.getPauseName());
		assertEquals(";2#", p.getPersons());
		// Even a cancelled result makes ManagePeriods show the list again, now with the new period
		// first.
		shadowOf(manage).receiveResult(request, Activity.RESULT_CANCELED, null);
		View first = row(manage, R.id.periodsListView, 0);
		assertEquals("0    [07:10-07:55]", text(first, R.id.periodStartStop));

		first.findViewById(R.id.periodStartStop).performClick();
		EditPeriod again = open(EditPeriod.class, next(manage));
		// The reopened editor keeps the restriction, so "all plans" stays unchecked.
		assertFalse(((CheckBox) again.findViewById(R.id.allPeriodUsersCB)).isChecked());
		shadowOf(again).clickMenuItem(R.id.deleteButton);
		// Deletion waits for the dialog: the count is still 9 until the user confirms.
		assertEquals(9, db().getAllPeriods().size());
		confirm();
		assertEquals(8, db().getAllPeriods().size());
		assertTrue(again.isFinishing());
	}

	/** J10: ManageLessons lists lessons by name; a new one gets icon and background; delete. */
	@Test
	public void lessonIsCreatedWithIconAndBackgroundAndDeletedWithItsSlots() throws Exception
	{
		Plan2 plan = startPlan2().get();
		shadowOf(plan).clickMenuItem(R.id.newLesson);
		ManageLessons manage = open(ManageLessons.class, next(plan));
		// The list is in name order: Art at 1 and Physics at 11 of the seeded lessons.
		assertEquals("Art", text(row(manage, R.id.lessonsListView, 1), R.id.lessonListLessonName));
		assertEquals("Physics", text(row(manage, R.id.lessonsListView, 11), R.id.lessonListLessonName));
		// Row 0's icon opens EditLesson, here used to create a new lesson.
		row(manage, R.id.lessonsListView, 0).findViewById(R.id.lessonListIcon).performClick();
		Intent request = next(manage);
		EditLesson edit = open(EditLesson.class, request);
		type(edit, R.id.lessonNameET, "Latin");
		tap(edit, R.id.ImageButton1);
		pick(edit, SelectIcon.class, 0);
		// a gallery pick cancelled in the icon picker keeps the icon picked before
		tap(edit, R.id.ImageButton1);
		Intent iconRequest = next(edit);
		SelectIcon icons = open(SelectIcon.class, iconRequest);
		tap(icons, R.id.fromGalleryButton);
		// The gallery request comes back cancelled with no data, and SelectIcon's own result is
		// then forwarded. The icon picked before must survive, as the startsWith check below
		// shows.
		shadowOf(icons).receiveResult(next(icons), Activity.RESULT_CANCELED, null);
		shadowOf(edit).receiveResult(iconRequest, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
		tap(edit, R.id.personBkg);
		// Background cell 5 carries the tag "bkg5", which becomes the lesson's background name.
		pick(edit, SelectLessonBackground.class, 5);
		tap(edit, R.id.saveLesson);

		Lesson latin = db().getLessonDao().queryForEq("name", "Latin").get(0);
		assertTrue(latin.getIconName().startsWith("icons/"));
		assertEquals("bkg5", latin.getBackgroundName());
		// A slot of the new lesson is added so the deletion below can be seen to remove it too.
		Termin slot = mondaySlot(0, "Latin");
		shadowOf(manage).receiveResult(request, Activity.RESULT_CANCELED, null);
		// In name order, Latin lands at row 8.
		View row = row(manage, R.id.lessonsListView, 8);
		assertEquals("Latin", text(row, R.id.lessonListLessonName));
		row.findViewById(R.id.lessonListDelete).performClick();
		confirm();
		// Once the user confirms, both the lesson and its slot are gone.
		assertNull(db().getLessonDao().queryForId(latin.getId()));
		assertNull(db().getTerminDao().queryForId(slot.getId()));
	}

	/** J11: a plan added in ManagePersons is shown by Plan2; the home button edits and deletes it. */
	@Test
	public void planIsCreatedShownAndDeletedAfterConfirming() throws Exception
	{
		Plan2 plan = startPlan2().get();
		shadowOf(plan).clickMenuItem(R.id.newPerson);
		Intent manageRequest = next(plan);
		ManagePersons manage = open(ManagePersons.class, manageRequest);
		// Plan names sit in a view with id periodStartStop in this list's rows; row 1 is the
		// seeded plan Child.
		assertEquals("Child", text(row(manage, R.id.personsListView, 1), R.id.periodStartStop));
		// Row 2 follows the two seeded plans, and its icon opens EditPerson for a new one (the
		// count is 3 after saving).
		row(manage, R.id.personsListView, 2).findViewById(R.id.periodListIcon).performClick();
		Intent request = next(manage);
		EditPerson edit = open(EditPerson.class, request);
		type(edit, R.id.personNameET, "Work");
		tap(edit, R.id.personIconIB);
		pick(edit, SelectIcon.class, 1);
		tap(edit, R.id.personBkgIB);
		// Background 7 is stored as the plan's colour name "bkg7".
		pick(edit, SelectLessonBackground.class, 7);
		shadowOf(edit).clickMenuItem(R.id.saveButton);

		Person work = db().getPersonDao().queryForEq("personName", "Work").get(0);
		assertEquals("bkg7", work.getPersonColorName());
		assertTrue(work.getPersonIconName().startsWith("icons/"));
		// Results are passed back up the chain, EditPerson to ManagePersons to Plan2, after which
		// Plan2 shows the new plan in its title.
		shadowOf(manage).receiveResult(request, shadowOf(edit).getResultCode(), null);
		shadowOf(plan).receiveResult(manageRequest, shadowOf(manage).getResultCode(), null);
		idle();
		assertTrue(plan.getTitle().toString().startsWith("Work ("));

		// The home button opens the editor for the plan currently shown.
		shadowOf(plan).clickMenuItem(android.R.id.home);
		Intent again = next(plan);
		EditPerson editAgain = open(EditPerson.class, again);
		tap(editAgain, R.id.deletePersonButton);
		// The plan is still there until the dialog is confirmed: 3 before and 2 after.
		assertEquals(3, db().getPersonDao().countOf());
		confirm();
		assertEquals(2, db().getPersonDao().countOf());
		shadowOf(plan).receiveResult(again, shadowOf(editAgain).getResultCode(), null);
		idle();
		// The pager count drops to 2, matching the plans left, and Plan2 falls back to the plan
		// Me.
		assertEquals(2, ((ViewPager) plan.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertTrue(plan.getTitle().toString().startsWith("Me ("));
	}

	/** J12: a long press on a day header edits that special day; the views mark it; delete. */
	@Test
	public void specialDayIsEditedFromHeaderMarkedAndDeletedFromMonth() throws Exception
	{
		ActivityController<Plan2> controller = startOnMonday();
		mondaySlot(0, "Maths");
		Plan2 plan = controller.get();
		// Row 0 is the header; its first child is the Monday cell, whose tag is that day's
		// Calendar.
		View monday = ((ViewGroup) row(plan, R.id.periodList, 0)).getChildAt(0);
		monday.performLongClick();
		EditSpecialDayActivity edit = open(EditSpecialDayActivity.class, next(plan));
		type(edit, R.id.spDayNameET, "Holiday");
		type(edit, R.id.spDayDescET, "School closed");
		((Switch) edit.findViewById(R.id.isFreeDaySwitch)).setChecked(true);
		tap(edit, R.id.allUsersCB);
		((CheckBox) ((ViewGroup) edit.findViewById(R.id.userListLayout)).getChildAt(0)).setChecked(true);
		tap(edit, R.id.saveSpDay);

		SpecialDay saved = db().getSpDayDao().queryForAll().get(0);
		assertEquals(((Calendar) monday.getTag()).get(Calendar.DAY_OF_YEAR), saved.getDayOfYear());
		assertTrue(saved.isFreeDay());
		assertEquals(";1#", saved.getPersons());
		controller.pause().resume();
		idle();
		monday = ((ViewGroup) row(plan, R.id.periodList, 0)).getChildAt(0);
		// The header date text ends with the special day's name.
		assertTrue(text(monday, R.id.dayDate).endsWith(" Holiday"));
		// Because the day is free, the Maths slot at row 1 shows no lesson.
		assertEquals("", text(row(plan, R.id.periodList, 1), R.id.lessonNameDayView));

		// Navigation item 3 switches Plan2 to the month grid.
		plan.getActionBar().setSelectedNavigationItem(3);
		idle();
		AdapterView<?> month = (AdapterView<?>) plan.findViewById(R.id.planMonthTableMonthGrid);
		View cell = null;
		// Cells from position 7 on are built and scanned until one's Calendar tag has the saved
		// day of the year.
		for (int i = 7; cell == null; i++) {
			View v = month.getAdapter().getView(i, null, month);
			if (((Calendar) v.getTag()).get(Calendar.DAY_OF_YEAR) == saved.getDayOfYear())
				cell = v;
		}
		assertEquals("Holiday", text(cell, R.id.monthCellDaySummary));
		cell.performClick();
		EditSpecialDayActivity again = open(EditSpecialDayActivity.class, next(plan));
		assertEquals("School closed", text(again.getWindow().getDecorView(), R.id.spDayDescET));
		tap(again, R.id.deleteEditSpDay);
		// Deleting from the editor removes the day right away, with no confirmation.
		assertEquals(0, db().getSpDayDao().countOf());
	}
}
