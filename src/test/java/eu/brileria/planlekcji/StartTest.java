package eu.brileria.planlekcji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import eu.brileria.planlekcji.activity.Plan2;

import org.junit.Test;

public class StartTest extends AppTestBase
{
	/** J1: the first start seeds the default plans and shows one page per plan. */
	@Test
	public void firstStartSeedsPlansAndShowsOnePagePerPlan() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		ViewPager pager = (ViewPager) plan2.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(plan2.getTitle().toString().startsWith("Me ("));
	}

	@Test
	public void secondTestStartsFresh() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		ViewPager pager = (ViewPager) plan2.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
	}
}
