/*
 * Lets the user pick a .ttable export file and a target plan, then imports the file into that plan
 * through Importer. When started with a data URI, onCreate copies that content into a temp file in
 * the cache directory and keeps it in openingFile. From then on getFiles offers only that file,
 * Plan2 is opened after an import, and the copy is deleted when the activity is destroyed. Without
 * a URI, onResume scans external storage recursively for .ttable files. onResume rebuilds both
 * radio groups from the database and the file list each time, doImport reads the checked buttons
 * back from them, and the plan id it returns, or -1, becomes the activity result.
 */
package eu.brileria.planlekcji.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.dto.ExportModel;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.Importer;
import eu.brileria.planlekcji.util.ThemeChanger;
import eu.brileria.planlekcji.view.FileRadioButton;
import eu.brileria.planlekcji.view.PlanRadioButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImportPlan extends Activity {
	private final static String TAG = "ImportPlan";
	/**
	 * Cache copy of the content from the start intent's data URI. It stays null when there was no
	 * URI or the copy failed, which makes getFiles scan storage again and skips both opening Plan2
	 * and deleting the file in onDestroy.
	 */
	private File openingFile;
	/**
	 * Database helper of this activity.
	 */
	private DatabaseHelper dbHelper = null;
	/**
	 * List of all plans loaded from database
	 */
	List<Person> plans = new ArrayList<Person>();

	/**
	 * PersonId passed in the starting intent.
	 */
	int personIdFromIntent = -1;

	/**
	 * Plan loaded based on personIdFromIntent.
	 */
	Person person = null;

	/**
	 * Result of this activity...
	 */
	int result = -1;

	/**
	 * Application or activity context.
	 */
	Context context = null;

	/**
	 * Files found by the last onResume, in the same order as the buttons in impFilesRadioGroup.
	 */
	private List<File> files = new ArrayList<File>();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ThemeChanger.setPreferredTheme(this);

		Uri passedData = getIntent().getData();

		// Importer works on a File, so content reachable only through the content resolver is
		// first copied to a local temp file.
		if (passedData != null) {

			InputStream attachment = null;
			try {
				attachment = getContentResolver().openInputStream(passedData);
				// The temp file gets the suffix .ttable, so doImport can strip that extension from
				// its name when it creates a new plan.
				File outputDir = context.getCacheDir(); // context being the
														// Activity pointer
				File tempFile = File.createTempFile("ttable", Const.EXPORT_EXT, outputDir);

				OutputStream output = new FileOutputStream(tempFile);
				try {
					try {
						byte[] buffer = new byte[1024];
						int read;

						// Copies in 1024-byte chunks until read returns -1 at the end of the
						// stream.
						while ((read = attachment.read(buffer)) != -1)
							output.write(buffer, 0, read);

						output.flush();
						// Set only after the full copy and flush, so any failure while reading or
						// writing leaves openingFile null.
						openingFile = tempFile;
					} finally {
						output.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (attachment != null) {
					try {
						attachment.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			Log.i(TAG, "Wystartowane z plikiem  " + passedData);
		} else {
			Log.i(TAG, "Wystartowane bez intenta z ekstra ");
		}
		setContentView(R.layout.import_layout);
		Button zapiszButton = (Button) findViewById(R.id.doImportButton);
		String appTitle = getString(R.string.app_name) + " : " + getString(R.string.importPlans);
		getActionBar().setTitle(appTitle);
		zapiszButton.setOnClickListener(doImportListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Reloaded on every resume so that plans created by an earlier import appear; on
			// SQLException the previous list is kept.
			plans = getHelper().getPersonDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		RadioGroup importToRadioGroup = (RadioGroup) findViewById(R.id.importToRadioGroup);
		// Both groups are cleared first, so repeated resumes never add duplicate buttons.
		importToRadioGroup.removeAllViews();
		// The first entry carries no Person; doImport creates a new plan when the checked button's
		// tag is -1 or less.
		importToRadioGroup.addView(new PlanRadioButton(this));
		for (Person p : plans) {
			RadioButton planSwitch = new PlanRadioButton(this, p);
			importToRadioGroup.addView(planSwitch);
		}

		RadioGroup plansToImport = (RadioGroup) findViewById(R.id.impFilesRadioGroup);
		plansToImport.removeAllViews();

		// With openingFile set, this list holds only that file and the storage root is not
		// scanned.
		files = getFiles(Environment.getExternalStorageDirectory(), Const.EXPORT_EXT);
		int fpos = 0;
		for (File f : files) {
			plansToImport.addView(prepFileRadioButton(fpos, f));
			fpos++;
		}
	}

	/**
	 * Prepares FileRadioButton with additional information displayed on screen.
	 * 
	 * @param fpos
	 *            sequential position of this FileRadioButton in RadioGroup
	 * @param f
	 *            file associated with this button.
	 * @return RadioButton ready to use in RadioGroup
	 */
	private RadioButton prepFileRadioButton(int fpos, File f) {
		DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());

		// Importer is built without a plan only to read the file's ExportModel, so every listed
		// file is parsed on each resume. The label is the export name followed by the long-format
		// creation date in parentheses.
		Importer importer = new Importer(context, f, null);
		importer.loadModel();
		ExportModel model = importer.getModel();
		String exportTitle = model.getExportName() + " (" + formatter.format(model.getCreated()) + ")";

		return new FileRadioButton(this, f, exportTitle);
	}

	/**
	 * Gets list of all files with specified extension from specified directory.
	 * The scan is done recursively i.e. all inner directories are searhed for
	 * files with specified extension.
	 * 
	 * @param root
	 *            directory to search
	 * @param fileExt
	 *            file extension
	 * @return List of Files found inside specified directory (and its
	 *         subdirectories)
	 */
	@SuppressLint("DefaultLocale")
	private List<File> getFiles(File root, String fileExt) {
		List<File> list = new ArrayList<File>();
		// A file opened from the start intent replaces the scan entirely, whatever root is passed.
		if (openingFile != null) {
			list.add(openingFile);
		} else if (root.isDirectory() && root.listFiles() != null) {
			for (File f : root.listFiles()) {
				if (f.isFile()) {
					if (f.getName().endsWith(fileExt)) {
						list.add(f);
					}
				}
				if (f.isDirectory()) {
					list.addAll(getFiles(f, fileExt));
				}
			}
		}
		return list;
	}

	private DatabaseHelper getHelper() {
		// Created on first use and reused afterwards.
		if (dbHelper == null) {
			dbHelper = DatabaseHelper.getHelper(this, false);
		}
		return dbHelper;
	}

	/************************************************************************************************************

	 ***************************************  Obsluga klawiszy paska akcji  ******************************************

	 ************************************************************************************************************/

	private View.OnClickListener doImportListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i(TAG, "Wykonuje doImportListener");
			// Only stores the id; finishAndShowAd later uses it when the dialog's OK is pressed.
			result = doImport();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.action_bar_save_delete, menu);
		return result;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.saveButton: // import
			// Sets the result; Plan2, when started from a URI, opens at the dialog's OK. The screen
			// stays open until the dialog's OK, and stays open entirely when nothing was selected.
			result = doImport();
			setResult(result);
			break;
		case R.id.deleteButton: // cancel
			// Returns the id from the last import, or -1 if none has succeeded yet.
			setResult(result);
			finish();
			break;
		}
		return true;
	}

	private void startMainActivity(int personId) {
		Intent mainScreenIntent = new Intent(this, Plan2.class);
		// Launches with FLAG_ACTIVITY_NEW_TASK and passes the id as the personId extra, which is
		// -1 after a failed import.
		mainScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainScreenIntent.putExtra("personId", personId);
		// The id plus the current time makes the action differ between launches, so
		// Intent.filterEquals does not treat two of these intents as equal.
		mainScreenIntent.setAction(personId + " " + new Date());
		startActivity(mainScreenIntent);
	}

	/************************************************************************************************************

	 ********************************************	Import planu  ***********************************************

	 ************************************************************************************************************/

	private int doImport() {
		// Returns the target plan id on success, and -1 when the import fails or either group has
		// no checked button.
		int rtVal = -1;

		RadioGroup importToRadioGroup = (RadioGroup) findViewById(R.id.importToRadioGroup);
		RadioGroup impFilesRadioGroup = (RadioGroup) findViewById(R.id.impFilesRadioGroup);
		Person plan;
		// With nothing checked, getCheckedRadioButtonId gives -1 and findViewById then yields
		// null, which the check below handles.
		RadioButton selectedPlan = (RadioButton) findViewById(importToRadioGroup.getCheckedRadioButtonId());
		FileRadioButton selectedFile = (FileRadioButton) findViewById(impFilesRadioGroup.getCheckedRadioButtonId());
		if (selectedFile != null && selectedPlan != null) {
			File file = selectedFile.getFile();
			// A tag above -1 is an existing plan's id. If loading it fails, an unsaved empty
			// Person is used instead.
			if ((Integer) selectedPlan.getTag() > -1) {
				try {
					plan = getHelper().getPersonDao().queryForId((Integer) selectedPlan.getTag());
				} catch (SQLException e) {
					plan = new Person();
					e.printStackTrace();
				}
			} else {
				// The new plan is named after the file without its extension, for example
				// lessons.ttable gives lessons. Every listed name ends in .ttable, because
				// getFiles filters on that suffix and the temp copy uses it. The import still runs
				// if saving the plan fails.
				String planName = file.getName().substring(0, file.getName().lastIndexOf(Const.EXPORT_EXT));
				plan = new Person(planName);
				try {
					getHelper().getPersonDao().create(plan);
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
			Importer importer = new Importer(context, file, plan);
			boolean importResult = importer.doImport();

			Log.i(TAG, "Wykonuje import i koncze zadanie");
			if (importResult) {
				Log.i(TAG, "Wykonano import do planu o id: " + plan.getId());
				rtVal = plan.getId();
				// The dialog appears after both success and failure; only success yields the plan
				// id.
				showConfirmDialog(selectedFile.getText().toString(), plan.getPersonName(), true);
			} else {
				rtVal = -1;
				showConfirmDialog(selectedFile.getText().toString(), plan.getPersonName(), false);
				Log.i(TAG, "Nie wykonano importu do plau rtVal: " + rtVal);
			}
		} else if (selectedFile == null) {
			Log.i(TAG, "Nie wybrano planu do zaimportowania");

		} else {
			Log.i(TAG, "Nie wybrano docelowego planu");
		}
		return rtVal;
	}

	private void showConfirmDialog(String from, String toPlan, boolean success) {
		// The message names the target plan and says whether the import failed, and OK finishes
		// through finishAndShowAd.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_menu_edit)
				.setTitle(getString(success ? R.string.importCompleted : R.string.importFailed))
				.setMessage(String.format(getString(success ? R.string.importToCompleted : R.string.importToFailed), toPlan))
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finishAndShowAd();
					}
				}).show();
	}

	protected void finishAndShowAd() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// Starts from 10 when unset and is lowered by three per call, for example 10 becomes 7.
		int nextAdAfterExport = prefs.getInt("nextAdAfterExport", 10);
		nextAdAfterExport = nextAdAfterExport - 1;
		nextAdAfterExport = nextAdAfterExport - 2;
		Const.saveIntPrefs(this, "nextAdAfterExport", nextAdAfterExport);
		Log.i(TAG, " Pokaze reklame za " + nextAdAfterExport + " przypadkow uzycia");
		// When started from a URI, Plan2 is opened with the last import's id before the activity
		// finishes.
		if(openingFile!=null){
			startMainActivity(result);
		}
		setResult(result);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The temp copy is kept while the screen lists it; files found on storage are left in place.
		if (openingFile != null) {
			openingFile.delete();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
}
