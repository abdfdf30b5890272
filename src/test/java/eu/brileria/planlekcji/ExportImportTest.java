/*
 * Robolectric tests for moving plans in and out of the app: the export wizard, e-mail sharing, the
 * file and Wi-Fi import screens, screenshot saving, and Exporter and Importer used directly. Most
 * tests give the plan Me a slot, a note and a special day with addSlot. They then share through
 * Plan2's e-mail menu item, which writes Me.ttable for the import screens to list, and check both
 * the dialogs shown and the database rows that result. ShadowPeers supplies a single Wi-Fi Direct
 * peer so peer discovery can run on the host.
 */
package eu.brileria.planlekcji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import eu.brileria.planlekcji.activity.ExportWizard;
import eu.brileria.planlekcji.activity.ImportPlan;
import eu.brileria.planlekcji.activity.ImportPlanWiFi;
import eu.brileria.planlekcji.activity.Plan2;
import eu.brileria.planlekcji.dto.ExportModel;
import eu.brileria.planlekcji.dto.Lesson;
import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.SpecialDay;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.dto.TerminNotes;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.Exporter;
import eu.brileria.planlekcji.util.Importer;
import eu.brileria.planlekcji.view.FileRadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ExportImportTest extends AppTestBase
{
	/** J13: the export wizard writes NAME.ttable with the chosen sections, confirms and closes; a rotation keeps one form. */
	@Test
	public void exportWizardWritesTtableFile() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		shadowOf(plan2).clickMenuItem(R.id.exportPlanSubMenu);
		// recreate simulates a rotation; the check below expects one child in the container, not a
		// second form added on re-creation.
		ExportWizard wizard = Robolectric.buildActivity(ExportWizard.class,
				shadowOf(plan2).getNextStartedActivity()).setup().recreate().get();
		idle();
		assertEquals(1, ((ViewGroup) wizard.findViewById(R.id.fragment_container)).getChildCount());
		((EditText) wizard.findViewById(R.id.exportNameET)).setText("school");
		((CompoundButton) wizard.findViewById(R.id.includeLessonsSW)).setChecked(false);
		wizard.findViewById(R.id.doExportButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The plan was exported to school.ttable", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(wizard.isFinishing());
		// The file goes to the root of external storage, named with the export name plus
		// ".ttable".
		String xml = read(new File(Environment.getExternalStorageDirectory(), "school.ttable"));
		assertTrue(xml.contains("<personName>Me</personName>"));
		assertTrue(xml.contains("<lessons class=\"java.util.ArrayList\"/>"));
		// A startHour element in the file shows the periods were exported.
		assertTrue(xml.contains("<startHour>14</startHour>"));
	}

	/** J13 error path: a plan id that matches no plan, or a name that cannot be written, exports nothing and says so. */
	@Test
	public void failedExportIsReported() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		// personId 99 matches no plan, so the export fails and no file is left behind.
		ExportWizard wizard = Robolectric.buildActivity(ExportWizard.class,
				new Intent(plan2, ExportWizard.class).putExtra("personId", 99)).setup().get();
		((EditText) wizard.findViewById(R.id.exportNameET)).setText("nobody");
		wizard.findViewById(R.id.doExportButton).performClick();
		assertEquals("The plan could not be exported to nobody.ttable",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "nobody.ttable").exists());

		shadowOf(plan2).clickMenuItem(R.id.exportPlanSubMenu);
		wizard = Robolectric.buildActivity(ExportWizard.class, shadowOf(plan2).getNextStartedActivity()).setup().get();
		((EditText) wizard.findViewById(R.id.exportNameET)).setText("class 1/2");
		wizard.findViewById(R.id.doExportButton).performClick();
		assertEquals("The plan could not be exported to class 1/2.ttable",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** J14: sharing writes the plan's file and offers it as an e-mail attachment. */
	@Test
	public void emailShareAttachesPlanFile() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		shadowOf(plan2).clickMenuItem(R.id.emailPlanSubMenu);
		// The share is wrapped in a chooser; the inner ACTION_SEND carries a message/rfc822 type
		// and the file URI as EXTRA_STREAM.
		Intent chooser = shadowOf(plan2).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("message/rfc822", send.getType());
		Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attached file is named after the plan, and its content carries the plan name as
		// exportName.
		File file = new File(attached.getPath());
		assertEquals("Me.ttable", file.getName());
		assertTrue(read(file).contains("<exportName>Me</exportName>"));
	}

	/** J15: from Plan2's menu a .ttable file is imported into a new plan with the Import button; after OK Plan2 shows it. */
	@Test
	public void menuImportIntoNewPlanIsShownByPlan2() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		DatabaseHelper db = DatabaseHelper.getHelper(plan2, false);
		// The slot is added before sharing so the written Me.ttable carries it.
		Termin slot = addSlot(db, person(db, "Me"));
		shadowOf(plan2).clickMenuItem(R.id.emailPlanSubMenu);
		// This pops the share intent, so the next getNextStartedActivity returns the import
		// request.
		shadowOf(plan2).getNextStartedActivity();
		shadowOf(plan2).clickMenuItem(R.id.importPlanSubMenu);
		Intent request = shadowOf(plan2).getNextStartedActivity();

		ImportPlan importPlan = Robolectric.buildActivity(ImportPlan.class, request).setup().get();
		RadioGroup files = (RadioGroup) importPlan.findViewById(R.id.impFilesRadioGroup);
		RadioGroup targets = (RadioGroup) importPlan.findViewById(R.id.importToRadioGroup);
		assertTrue(((RadioButton) files.getChildAt(0)).getText().toString().startsWith("Me ("));
		((RadioButton) files.getChildAt(0)).setChecked(true);
		((RadioButton) targets.getChildAt(0)).setChecked(true);
		importPlan.findViewById(R.id.doImportButton).performClick();

		List<Person> persons = db.getPersonDao().queryForAll();
		assertEquals(3, persons.size());
		Person imported = persons.get(2);
		assertEquals("Me", imported.getPersonName());
		List<Termin> rows = db.getTerminsForPlan(imported);
		assertEquals(1, rows.size());
		assertEquals("Maths", rows.get(0).getLesson().getName());
		// The period is matched to the existing one, so the imported slot points at the same
		// period id.
		assertEquals(slot.getPeriod().getId(), rows.get(0).getPeriod().getId());
		assertEquals("room 12", rows.get(0).getLocationDesc());
		assertEquals("bring ruler", db.getNotesForTermin(rows.get(0).getId()).get(0).getNote());
		assertEquals("Trip (Lab 7)", db.getSpecialDaysForPlan(imported, null).get(0).getDayName());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The plan was imported into " + imported.getPersonName(), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(importPlan.isFinishing());

		// The import result is forwarded; Plan2 then switches its view and shows the imported plan
		// in its title.
		shadowOf(plan2).receiveResult(request, shadowOf(importPlan).getResultCode(), shadowOf(importPlan).getResultIntent());
		idle();
		assertEquals(2, plan2.getCurrView());
		assertTrue(plan2.getTitle().toString().startsWith("Me ("));
	}

	/** J15: an opened .ttable file is the only one listed, until the screen closes; saving imports it and OK opens Plan2 once on the new plan. */
	@Test
	public void openedFileImportsIntoNewPlan() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		DatabaseHelper db = DatabaseHelper.getHelper(plan2, false);
		addSlot(db, person(db, "Me"));
		shadowOf(plan2).clickMenuItem(R.id.emailPlanSubMenu);
		Intent send = shadowOf(plan2).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);

		// An ACTION_VIEW intent with the file URI mimics opening the file from another app.
		ActivityController<ImportPlan> controller = Robolectric.buildActivity(ImportPlan.class,
				new Intent(Intent.ACTION_VIEW, file)).setup();
		ImportPlan importPlan = controller.get();
		RadioGroup files = (RadioGroup) importPlan.findViewById(R.id.impFilesRadioGroup);
		RadioGroup targets = (RadioGroup) importPlan.findViewById(R.id.importToRadioGroup);
		assertEquals(1, files.getChildCount());
		shadowOf(importPlan).clickMenuItem(R.id.saveButton);
		// Saving with nothing selected starts nothing.
		assertNull(shadowOf(importPlan).getNextStartedActivity());
		((RadioButton) files.getChildAt(0)).setChecked(true);
		((RadioButton) targets.getChildAt(0)).setChecked(true);
		shadowOf(importPlan).clickMenuItem(R.id.saveButton);

		Person imported = db.getPersonDao().queryForAll().get(2);
		// The result code carries the new plan's id.
		assertEquals(imported.getId().intValue(), shadowOf(importPlan).getResultCode());
		// After pause and resume the list still shows the file, held by a FileRadioButton whose
		// file is checked below.
		controller.pause().resume();
		FileRadioButton copy = (FileRadioButton) files.getChildAt(0);
		assertTrue(copy.getText().toString().startsWith("Me ("));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// OK starts exactly one activity, whose personId extra is the new plan's id.
		Intent main = shadowOf(importPlan).getNextStartedActivity();
		assertNull(shadowOf(importPlan).getNextStartedActivity());
		assertEquals(imported.getId().intValue(), main.getIntExtra("personId", -1));
		controller.destroy();
		// Destroying the screen deletes that file.
		assertFalse(copy.getFile().exists());
		Plan2 shown = Robolectric.buildActivity(Plan2.class, main).setup().get();
		idle();
		assertTrue(shown.getTitle().toString().startsWith(imported.getPersonName() + " ("));
	}

	/** Wi-Fi Direct is not simulated by the host: discovery finds one peer. */
	@Implements(WifiP2pManager.class)
	public static class ShadowPeers extends ShadowWifiP2pManager
	{
		@Implementation
		protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener)
		{
			// Discovery succeeds at once, so the screen goes on to ask for the peer list.
			listener.onSuccess();
		}

		@Implementation
		protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener listener)
		{
			// One fixed device is reported; its address and name are looked for in the screen's
			// log below.
			WifiP2pDevice tablet = new WifiP2pDevice();
			tablet.deviceAddress = "02:00:00:00:00:01";
			tablet.deviceName = "Tablet";
			WifiP2pDeviceList peers = new WifiP2pDeviceList();
			peers.update(tablet);
			listener.onPeersAvailable(peers);
		}
	}

	/** J16: the Wi-Fi import screen lists files by name, imports into a plan and searches for peers. */
	@Test
	@Config(shadows = ShadowPeers.class)
	public void wifiImportListsFilesAndImports() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		DatabaseHelper db = DatabaseHelper.getHelper(plan2, false);
		addSlot(db, person(db, "Me"));
		shadowOf(plan2).clickMenuItem(R.id.emailPlanSubMenu);
		Person child = person(db, "Child");

		ImportPlanWiFi wifi = Robolectric.buildActivity(ImportPlanWiFi.class,
				new Intent(plan2, ImportPlanWiFi.class).putExtra("personId", child.getId())).setup().get();
		idle();
		// The Wi-Fi screen's options menu has two items.
		assertEquals(2, shadowOf(wifi).getOptionsMenu().size());
		RadioGroup files = (RadioGroup) wifi.findViewById(R.id.impFilesRadioGroup);
		RadioGroup targets = (RadioGroup) wifi.findViewById(R.id.importToRadioGroup);
		assertEquals(1, files.getChildCount());
		// Here files are labelled by bare name, without the parenthesised part the file import
		// screen adds.
		assertEquals("Me", ((RadioButton) files.getChildAt(0)).getText().toString());
		((RadioButton) files.getChildAt(0)).setChecked(true);
		((RadioButton) targets.getChildAt(2)).setChecked(true);
		shadowOf(wifi).clickMenuItem(R.id.saveButton);
		assertEquals(child.getId().intValue(), shadowOf(wifi).getResultCode());
		assertTrue(wifi.isFinishing());
		assertEquals(1, db.getTerminsForPlan(child).size());
		boolean peerLogged = false;
		// The log lines of ImportPlanWiFi are scanned for the peer's address and name.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ImportPlanWiFi"))
			peerLogged |= item.msg.contains("02:00:00:00:00:01  Tablet");
		assertTrue(peerLogged);
	}

	/** J17: the screenshot goes to the media store and is opened; a failed save shows a dialog. */
	@Test
	public void screenshotIsSavedAndOpened() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		shadowOf(plan2).clickMenuItem(R.id.takeScreenShoot);
		Intent view = shadowOf(plan2).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		// The first media insert carries the plan's name with ".png" as its display name.
		ContentValues row = shadowOf(plan2.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("Me.png", row.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		assertTrue(view.getDataString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

		// A stream whose close throws is registered for the URI the second insert should get, so
		// the second screenshot's save fails. No viewer starts and a dialog reports the failure.
		shadowOf(plan2.getContentResolver()).registerOutputStream(
				Uri.parse("content://media/external/images/media/2"), new OutputStream()
				{
					@Override
					public void write(int b)
					{
					}

					@Override
					public void close() throws IOException
					{
						throw new IOException("No space left on device");
					}
				});
		shadowOf(plan2).clickMenuItem(R.id.takeScreenShoot);
		assertNull(shadowOf(plan2).getNextStartedActivity());
		assertEquals("The screenshot could not be saved.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** J15 rule: re-importing matches the same lesson, period, slot and day (its name taken literally) instead of duplicating. */
	@Test
	public void importMatchesExistingRecords() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		DatabaseHelper db = DatabaseHelper.getHelper(plan2, false);
		Person me = person(db, "Me");
		Termin slot = addSlot(db, me);
		// Ids are chosen to collide: the foreign Maths takes English's id, and the foreign period
		// takes the second period's id.
		int englishId = db.getLessonDao().queryForEq("name", "English").get(0).getId();
		Period second = db.getAllPeriods().get(1);

		// a file from another phone: same names and times under other ids
		ExportModel model = new ExportModel();
		model.setCreated(new GregorianCalendar(2024, Calendar.MAY, 6).getTime());
		Lesson maths = new Lesson("Maths", "icons/ico3.png", null);
		maths.setId(englishId);
		maths.setBackgroundName("bkg5");
		maths.setTeacherName("Mrs Brown");
		// Its 08:00 to 08:45 times are those of the first seeded period, so it should match that
		// period rather than the one whose id it carries.
		Period first = new Period(new String[] {"First", "8", "0", "8", "45", "8", "55"});
		first.setId(second.getId());
		Termin t = new Termin(first, maths, "test", "Mrs Brown");
		t.setId(77);
		t.setWeekdayNum(Calendar.MONDAY);
		t.setLocationDesc("lab");
		SpecialDay trip = new SpecialDay();
		trip.setId(500);
		trip.setDayName("Trip (Lab 7)");
		trip.setDay(new GregorianCalendar(2099, Calendar.JUNE, 1));
		TerminNotes quiz = new TerminNotes(t, "quiz");
		quiz.setId(9);
		model.getLessons().add(maths);
		model.getPeriod().add(first);
		model.getTermins().add(t);
		model.getDays().add(trip);
		model.addTerminNote(quiz);
		File file = new File(Environment.getExternalStorageDirectory(), "other.ttable");
		// The file is written with Simple XML's Persister, the same format the exporter writes and
		// the importer reads.
		new Persister().write(model, file);

		assertTrue(new Importer(plan2, file, me).doImport());
		// Lessons are matched by name, not id: the count stays 11, Maths gains the new teacher and
		// English keeps its name.
		assertEquals(11, db.getLessonDao().countOf());
		assertEquals("Mrs Brown", db.getLessonDao().queryForEq("name", "Maths").get(0).getTeacherName());
		assertEquals("English", db.getLessonDao().queryForId(englishId).getName());
		// The period is matched by its times: the first period is renamed "First", while the
		// second, whose id was reused, keeps its name "2".
		assertEquals(8, db.getPeriodDao().countOf());
		assertEquals("First", db.getPeriodDao().queryForId(slot.getPeriod().getId()).getPeriodName());
		assertEquals("2", db.getPeriodDao().queryForId(second.getId()).getPeriodName());
		List<Termin> rows = db.getTerminsForPlan(me);
		// The slot is matched, so Me still has one row, now with the new location; the foreign
		// note is added, giving 2 notes.
		assertEquals(1, rows.size());
		assertEquals("lab", rows.get(0).getLocationDesc());
		assertEquals(2, db.getNotesForTermin(slot.getId()).size());
		// The trip matches the existing special day, so there is still just one.
		assertEquals(1, db.getSpDayDao().countOf());
	}

	/** J15 error path: saving with no file or no target plan selected imports nothing and stays open. */
	@Test
	public void importWithNothingSelectedDoesNothing() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		shadowOf(plan2).clickMenuItem(R.id.emailPlanSubMenu);
		shadowOf(plan2).getNextStartedActivity();
		shadowOf(plan2).clickMenuItem(R.id.importPlanSubMenu);
		ImportPlan importPlan = Robolectric.buildActivity(ImportPlan.class,
				shadowOf(plan2).getNextStartedActivity()).setup().get();
		// The first save has no file and no target; then a file alone is tried with both the
		// button and the menu. None of these imports anything or shows a dialog.
		shadowOf(importPlan).clickMenuItem(R.id.saveButton);
		RadioGroup files = (RadioGroup) importPlan.findViewById(R.id.impFilesRadioGroup);
		((RadioButton) files.getChildAt(0)).setChecked(true);
		importPlan.findViewById(R.id.doImportButton).performClick();
		shadowOf(importPlan).clickMenuItem(R.id.saveButton);

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(importPlan.isFinishing());
		// Only the two seeded plans exist afterwards.
		assertEquals(2, DatabaseHelper.getHelper(plan2, false).getPersonDao().countOf());
	}

	/** J15 error path: a file that is no export imports nothing, and the dialog says the import failed. */
	@Test
	public void unreadableFileImportIsReportedAsFailed() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		File notes = new File(Environment.getExternalStorageDirectory(), "notes.ttable");
		// Plain text with the .ttable extension cannot be read as an export model.
		Files.write(notes.toPath(), "shopping list".getBytes("UTF-8"));
		ImportPlan importPlan = Robolectric.buildActivity(ImportPlan.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(notes))).setup().get();
		((RadioButton) ((RadioGroup) importPlan.findViewById(R.id.impFilesRadioGroup)).getChildAt(0)).setChecked(true);
		((RadioButton) ((RadioGroup) importPlan.findViewById(R.id.importToRadioGroup)).getChildAt(1)).setChecked(true);
		importPlan.findViewById(R.id.doImportButton).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Import failed", shadowOf(dialog).getTitle().toString());
		assertEquals("The plan could not be imported into Me", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// -1 is the value of Activity.RESULT_OK, set after the failure dialog is dismissed.
		assertEquals(-1, shadowOf(importPlan).getResultCode());
	}

	/** J13 rule: the exporter puts in only the sections switched on; notes always, future special days only. */
	@Test
	public void exportModelHoldsChosenSections() throws Exception
	{
		Plan2 plan2 = startPlan2().get();
		DatabaseHelper db = DatabaseHelper.getHelper(plan2, false);
		Person me = person(db, "Me");
		addSlot(db, me);
		SpecialDay past = new SpecialDay();
		past.setDayName("Old");
		// This day lies in the past, so the exporter leaves it out.
		past.setDay(new GregorianCalendar(2001, Calendar.MAY, 3));
		db.getSpDayDao().create(past);

		Exporter lessonsAndDays = new Exporter(plan2);
		lessonsAndDays.setExportLessons(true);
		lessonsAndDays.setExportSpecialDays(true);
		ExportModel a = exportAndRead(lessonsAndDays, me, "a");
		// All 11 lessons and only the future trip are exported; periods and slots are empty
		// because they are off. The note is exported all the same.
		assertEquals(11, a.getLessons().size());
		assertEquals(1, a.getDays().size());
		assertEquals("Trip (Lab 7)", a.getDays().get(0).getDayName());
		assertTrue(a.getPeriod().isEmpty());
		assertTrue(a.getTermins().isEmpty());
		assertEquals("bring ruler", a.getTerminNotes().get(0).getNote());

		Exporter periodsAndSlots = new Exporter(plan2);
		periodsAndSlots.setExportPeriods(true);
		periodsAndSlots.setExportTermins(true);
		ExportModel b = exportAndRead(periodsAndSlots, me, "b");
		assertTrue(b.getLessons().isEmpty());
		assertTrue(b.getDays().isEmpty());
		// All 8 seeded periods and the Maths slot are exported, and the export name defaults to
		// the plan name.
		assertEquals(8, b.getPeriod().size());
		assertEquals("Maths", b.getTermins().get(0).getLesson().getName());
		assertEquals("Me", b.getExportName());
	}

	private static Person person(DatabaseHelper db, String name) throws Exception
	{
		// Returns the first plan with that name; get(0) throws if there is none.
		return db.getPersonDao().queryForEq("personName", name).get(0);
	}

	/** A Monday slot of Maths in the first period, with a note and a special day of the plan. */
	private static Termin addSlot(DatabaseHelper db, Person plan) throws Exception
	{
		Termin t = new Termin(db.getAllPeriods().get(0),
				db.getLessonDao().queryForEq("name", "Maths").get(0), "test", "Mr Smith");
		t.setWeekdayNum(Calendar.MONDAY);
		t.setLocationDesc("room 12");
		t.setPerson(plan);
		db.getTerminDao().create(t);
		TerminNotes note = new TerminNotes(t, "bring ruler");
		// The note and the special day lie far in the future, so the exporter includes them.
		note.setDay(new GregorianCalendar(2099, Calendar.MARCH, 2));
		db.getTerminNotesDao().create(note);
		SpecialDay trip = new SpecialDay();
		trip.setDayName("Trip (Lab 7)");
		trip.setDay(new GregorianCalendar(2099, Calendar.JUNE, 1));
		// The persons tag ties the special day to this plan, as in the ";1#" form the editor tests
		// check.
		trip.setPersons(Const.prepPersonTag(plan.getId()));
		db.getSpDayDao().create(trip);
		return t;
	}

	private static ExportModel exportAndRead(Exporter exporter, Person plan, String name)
	{
		// prepExportmodel must run before doExport, which writes the file and returns its path.
		// The Importer only reads that file back, so it gets no context and no target plan.
		exporter.prepExportmodel(plan);
		Importer reader = new Importer(null, new File(exporter.doExport(name)), null);
		reader.loadModel();
		return reader.getModel();
	}

	private static String read(File file) throws Exception
	{
		// Files are read whole and decoded as UTF-8.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
