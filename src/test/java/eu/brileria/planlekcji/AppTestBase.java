/*
 * Base of the Robolectric tests: each test gets a fresh app, so the shared DatabaseHelper left by
 * an earlier test in the same sandbox is closed and forgotten first.
 */
package eu.brileria.planlekcji;

import android.os.Looper;

import eu.brileria.planlekcji.activity.Plan2;
import eu.brileria.planlekcji.util.DatabaseHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	@Before
	public void forgetDatabaseHelper() throws Exception
	{
		Field helper = DatabaseHelper.class.getDeclaredField("helper");
		helper.setAccessible(true);
		helper.set(null, null);
		Field counter = DatabaseHelper.class.getDeclaredField("terminUsageCounter");
		counter.setAccessible(true);
		((AtomicInteger) counter.get(null)).set(0);
	}

	/** Starts the launcher activity as the launcher does (first run seeds the default data). */
	protected ActivityController<Plan2> startPlan2()
	{
		ActivityController<Plan2> controller = Robolectric.buildActivity(Plan2.class).setup();
		idle();
		return controller;
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
