/*
 * Checks the first start of Plan2 on an empty database. The activity comes from the base class's
 * startPlan2 controller. The test then reads the seeded rows back through DatabaseHelper and
 * checks the pager, title, action-bar list navigation and options menu.
 */
package eu.brileria.planlekcji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import eu.brileria.planlekcji.activity.Plan2;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.util.DatabaseHelper;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase
{
	/**
	 * J1: the first start seeds the default plans, lessons and periods, shows one page per plan,
	 * the title "plan name (week range)", the view list and the menus.
	 */
	@Test
	public void firstStartSeedsPlansAndShowsOnePagePerPlan() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		ViewPager pager = (ViewPager) plan2.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(plan2.getTitle().toString().startsWith("Me ("));
		DatabaseHelper db = DatabaseHelper.getHelper(plan2, false);
		// The seeded lesson and period rows must number exactly as many as the entries in their
		// resource arrays, so each array entry becomes one row.
		assertEquals(plan2.getResources().getStringArray(R.array.lessons).length, db.getLessonDao().countOf());
		assertEquals(plan2.getResources().getStringArray(R.array.initial_periods).length, db.getPeriodDao().countOf());
		// The first match for "Me" must carry the default icon path and the bkg3 background id.
		Person me = db.getPersonDao().queryForEq("personName", "Me").get(0);
		assertEquals("icons/ico1.png", me.getPersonIconName());
		assertEquals(R.drawable.bkg3, (int) me.getPersonBackgroundId());
		// The title must be "Me (" followed by two non-empty parts joined by " : " and then ")".
		assertTrue(plan2.getTitle().toString().matches("Me \\(.+ : .+\\)"));
		ActionBar bar = plan2.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		// The list navigation needs one item per entry in the viewModes array.
		assertEquals(plan2.getResources().getStringArray(R.array.viewModes).length, bar.getNavigationItemCount());
		// The shadow's menu is present only if the options menu was built during setup, so each
		// findItem checks one expected action.
		Menu menu = shadowOf(plan2).getOptionsMenu();
		for (int id : new int[] { R.id.prevWeekButton, R.id.currWeekButton, R.id.nextWeekButton, R.id.quickEditMode,
				R.id.newPeriod, R.id.newLesson, R.id.newPerson, R.id.options, R.id.exportAndShare, R.id.takeScreenShoot })
			assertNotNull(menu.findItem(id));
	}
}
