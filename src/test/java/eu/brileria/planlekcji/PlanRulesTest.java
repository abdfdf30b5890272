/*
 * Checks plan rules, mostly without the UI: which weeks a Termin's repeat setting selects, which
 * plans see a period or special day by their person tags, how stored periods are ordered, and when
 * a period counts as now. The last test drives Plan2, EditTermin and EditPeriod under Robolectric,
 * using the helpers imported from EditorsTest. It then reads the results back from the database to
 * confirm that cancelling in those editors leaves the stored data unchanged.
 */
package eu.brileria.planlekcji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static eu.brileria.planlekcji.EditorsTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import eu.brileria.planlekcji.activity.EditPeriod;
import eu.brileria.planlekcji.activity.EditTermin;
import eu.brileria.planlekcji.activity.Plan2;
import eu.brileria.planlekcji.dto.*;
import eu.brileria.planlekcji.util.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

public class PlanRulesTest extends AppTestBase
{
	/** J7: weekly shows every week, no repeat none; even weeks shows in even week numbers, odd weeks in odd ones. */
	@Test
	public void repeatDecidesTheWeeksASlotShows()
	{
		Termin t = new Termin();
		// Weeks 1 to 53 cover every week number a year can have, so each repeat kind is checked
		// against all of them; for example, week 53 is odd and shows only for weekly and oddWeeks.
		for (int week = 1; week <= 53; week++) {
			t.setRepeat(RepeatEnum.weekly);
			assertTrue(t.repeatInThisWeek(week));
			t.setRepeat(RepeatEnum.noRepeat);
			assertFalse(t.repeatInThisWeek(week));
			t.setRepeat(RepeatEnum.evenWeeks);
			assertEquals(week % 2 == 0, t.repeatInThisWeek(week));
			t.setRepeat(RepeatEnum.oddWeeks);
			assertEquals(week % 2 == 1, t.repeatInThisWeek(week));
		}
	}

	/** J9, J12: a plan sees a period or special day meant for all or for its ";id#" tag. */
	@Test
	public void planTagsChooseThePlansThatSeeAPeriodOrSpecialDay()
	{
		assertEquals(";1#", Const.prepPersonTag(1));
		Period p = new Period();
		SpecialDay d = new SpecialDay();
		// A new Period and SpecialDay with no persons set are seen by any plan.
		assertTrue(p.isUserPeriod(1) && d.isUserSpDay(1));
		p.setPersons(";11#;2#");
		d.setPersons(";11#;2#");
		// Tags match as whole ";id#" tokens, so plan 1 does not see ";11#", even though 11 starts
		// with 1.
		assertFalse(p.isUserPeriod(1) || d.isUserSpDay(1));
		assertTrue(p.isUserPeriod(11) && d.isUserSpDay(2));
		// Unlike the unset case above, an empty persons string hides the period from plan 2.
		p.setPersons("");
		assertFalse(p.isUserPeriod(2));
	}

	/** J9: periods come back in time order; a period runs today from its start until its end. */
	@Test
	public void periodsAreOrderedByStartTimeAndRunUntilTheirEnd() throws Exception
	{
		DatabaseHelper db = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication(), true);
		// After the name, the split fields give the start and end as hour and minute, as
		// getStartEndString shows below. The periods are created out of order so the sorting is
		// really tested.
		db.getPeriodDao().create(new Period("late:18:5:18:50:18:50".split(":")));
		db.getPeriodDao().create(new Period("early:7:55:8:0:8:0".split(":")));
		db.getPeriodDao().create(new Period("mid:9:5:9:40:9:40".split(":")));
		StringBuilder names = new StringBuilder();
		for (Period p : db.getAllPeriods())
			names.append(p.getPeriodName()).append(' ');
		// The database already holds periods named 1 to 8, and the three new ones fall in among
		// them by start time.
		assertEquals("early 1 2 mid 3 4 5 6 7 8 late ", names.toString());

		// Index 10 is the eleventh and last period, the one named late.
		Period late = db.getAllPeriods().get(10);
		assertEquals("18:05-18:50", late.getStartEndString());
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, 18);
		now.set(Calendar.MINUTE, 4);
		// 18:04 is before the start and 18:05 is inside it, but 18:50 already counts as over, so
		// the end minute is excluded.
		assertFalse(late.isNow(now));
		now.set(Calendar.MINUTE, 5);
		assertTrue(late.isNow(now));
		now.set(Calendar.MINUTE, 50);
		assertFalse(late.isNow(now));
		now.set(Calendar.MINUTE, 20);
		// The clock time is inside the period, but the date is the next day, and isNow must still
		// answer false.
		now.add(Calendar.DAY_OF_YEAR, 1);
		assertFalse(late.isNow(now));
	}

	/** J7, J9: a new slot cancelled or deleted stores nothing; a cancelled lesson pick leaves the slot without lesson; a cancelled delete keeps. */
	@Test
	public void cancelledPickAndDeleteChangeNothing() throws Exception
	{
		Plan2 plan = startPlan2().get();
		// Row 1 is the first period row, and tapping it opens EditTermin for a new slot there.
		row(plan, R.id.periodList, 1).performClick();
		tap(open(EditTermin.class, next(plan)), R.id.cancelEditTermin);
		row(plan, R.id.periodList, 1).performClick();
		tap(open(EditTermin.class, next(plan)), R.id.deleteEditTermin);
		assertTrue(db().getTerminDao().queryForAll().isEmpty());
		row(plan, R.id.periodList, 1).performClick();
		EditTermin edit = open(EditTermin.class, next(plan));
		// Opening the lesson picker and leaving it with RESULT_CANCELED and no data must leave the
		// lesson name empty.
		tap(edit, R.id.lessonListRow);
		shadowOf(edit).receiveResult(next(edit), Activity.RESULT_CANCELED, null);
		assertEquals("", text(edit.getWindow().getDecorView(), R.id.lessonListLessonName));
		tap(edit, R.id.saveTermin);
		Termin t = db().getTerminDao().queryForAll().get(0);
		assertNull(t.getLesson());

		EditPeriod period = Robolectric.buildActivity(EditPeriod.class,
				new Intent().putExtra("edit", true).putExtra("rowId", 1)).setup().get();
		shadowOf(period).clickMenuItem(R.id.deleteButton);
		// The negative button of the delete confirmation backs out, so all eight periods stay and
		// the editor does not finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(8, db().getAllPeriods().size());
		assertFalse(period.isFinishing());
	}
}
