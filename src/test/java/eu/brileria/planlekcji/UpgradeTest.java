/*
 * Builds a version 190 database file by hand and starts Plan2 on it. The assertions then check
 * that the helper upgraded it. Old drawable numbers must turn into background names, the
 * backgroundNum column must be cleared, new widget columns must get defaults, and the termin notes
 * table must exist.
 */
package eu.brileria.planlekcji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;

import eu.brileria.planlekcji.activity.Plan2;
import eu.brileria.planlekcji.dto.Lesson;
import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.SpecialDay;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.dto.WidgetConfig;
import eu.brileria.planlekcji.util.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UpgradeTest extends AppTestBase
{
	/**
	 * J24: a version 190 database with numeric backgrounds opens upgraded: new tables and columns,
	 * and the old drawable numbers (0x7f020000 + position of the old name in name order) become names.
	 */
	@Test
	public void oldDatabaseIsUpgradedOnStart() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		// openOrCreateDatabase needs the databases directory to exist before it opens the file.
		ctx.getDatabasePath("termins.db").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("termins.db"), null);
		AndroidConnectionSource cs = new AndroidConnectionSource(old);
		// These four tables come from the current entity classes. The persons and widgetconfig
		// tables below are written in their older layout instead.
		for (Class<?> c : new Class<?>[] {Period.class, Lesson.class, Termin.class, SpecialDay.class})
			TableUtils.createTable(cs, c);
		old.execSQL("CREATE TABLE persons (id INTEGER PRIMARY KEY AUTOINCREMENT, personColor INTEGER,"
				+ " personIcon INTEGER, personIconName VARCHAR, personName VARCHAR)");
		old.execSQL("CREATE TABLE widgetconfig (widgetid INTEGER PRIMARY KEY, person_id INTEGER,"
				+ " size INTEGER, transparent BOOLEAN)");
		// personColor holds 0x7f020000 + 14, which is expected to become "bkg2".
		old.execSQL("INSERT INTO persons (personName, personColor, personIconName) VALUES ('Anna', "
				+ 0x7f02000e + ", 'icons/ico1.png')");
		// Latin is 0x7f020000 + 2, expected "bkg0". Greek is 0x7f020000 + 25, expected "bkg3".
		old.execSQL("INSERT INTO lessons (name, backgroundNum, iconName) VALUES ('Latin', " + 0x7f020002
				+ ", 'icons/ico3.png'), ('Greek', " + 0x7f020019 + ", 'icons/ico4.png')");
		// The row gives widget 7, person 1, size 1 and transparent true, with no text size or day
		// offset column.
		old.execSQL("INSERT INTO widgetconfig VALUES (7, 1, 1, 1)");
		// The version number tells the helper that an upgrade from 190 is needed when the app
		// opens the file.
		old.setVersion(190);
		old.close();
		Const.setBoolPrefs(ctx, "resetDatabase", false);

		Plan2 plan2 = startPlan2().get();
		assertTrue(plan2.getTitle().toString().startsWith("Anna ("));
		DatabaseHelper db = DatabaseHelper.getHelper(plan2, false);
		Person anna = db.getPersonDao().queryForAll().get(0);
		assertEquals("bkg2", anna.getPersonColorName());
		Lesson latin = db.getLessonDao().queryForEq("name", "Latin").get(0);
		assertEquals("bkg0", latin.getBackgroundName());
		// After the conversion the old numeric column must be left null.
		assertNull(db.getLessonDao().queryRaw("SELECT backgroundNum FROM lessons WHERE name = 'Latin'")
				.getFirstResult()[0]);
		assertEquals("bkg3", db.getLessonDao().queryForEq("name", "Greek").get(0).getBackgroundName());
		WidgetConfig widget = db.getWidgetDao().queryForId(7);
		// The columns added by the upgrade get a text size of 14 and a day offset of 0.
		assertEquals(14f, widget.getTextSize(), 0f);
		assertEquals(Integer.valueOf(0), widget.getDayOffset());
		assertEquals(0, db.getTerminNotesDao().countOf());
	}
}
