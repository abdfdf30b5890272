/*
 * Screen for creating, editing and deleting one lesson period: its name, start and end time, pause
 * label and which persons see it. In edit mode onCreate loads the period for rowId; otherwise it
 * starts a new one. valuesToGUI then fills the form and builds one checkbox per person. The Period
 * object rides on the name field's tag, so valuesFromGUI updates that same object before
 * createOrUpdate writes it. Persons are stored either as the word all or as a run of ';id#' tags,
 * which the checkboxes read and write.
 */
package eu.brileria.planlekcji.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TimePicker;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.ThemeChanger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class EditPeriod.
 */

public class EditPeriod extends Activity {

	/** The tag */
	private static final String TAG = "EditPeriod";

	/** The db helper. */
	private DatabaseHelper dbHelper = null;

	/** The period we are editing. */
	Period period = null;

	/** save listener */
	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// save writes the form first; finish then closes the screen, and onDestroy closes the
			// helper. A failed write keeps the screen open.
			if (save())
				finish();
		}
	};

	/** all checkbox listener */
	private View.OnClickListener allusersListener = new View.OnClickListener() {
		@Override
		public void onClick(View allUsers) {
			GridLayout personsLauoyt = (GridLayout) findViewById(R.id.periodUserListLayout);
			// A checked all box hides the per-person list, because valuesFromGUI then ignores the
			// individual boxes. Unchecking it shows the list.
			personsLauoyt.setVisibility(View.GONE);
			if (((CompoundButton) allUsers).isChecked()) {
				personsLauoyt.setVisibility(View.GONE);
			} else {
				personsLauoyt.setVisibility(View.VISIBLE);
			}
		}
	};

	/** cancel listener */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeChanger.setPreferredTheme(this);

		setContentView(R.layout.edit_period);

		Button zapiszButton = (Button) findViewById(R.id.savePeriod);
		zapiszButton.setOnClickListener(saveListener);

		Button wrocButton = (Button) findViewById(R.id.cancelEditPeriod);
		wrocButton.setOnClickListener(cancelListener);

		// jesli edytujemy element to mamy ustawione parametry
		Bundle bundle = getIntent().getExtras();
		if (bundle.getBoolean("edit")) {
			int rowId = bundle.getInt("rowId");
			try {
				period = getHelper().getPeriodDao().queryForId(rowId);
			} catch (SQLException e) {
				// A failed query falls back to a new, empty Period.
				period = new Period();
				e.printStackTrace();
			}
		} else {
			period = new Period();
		}
		// valuesToGUI runs for both new and edited periods.
		valuesToGUI(period);
	}

	/**
	 * Returns the Database Helper, creating it if needed. PAMIETAC >!ZE PO
	 * UZYCIU DATABASE HELPER TRZEBA GO ZWOLNIC!
	 * 
	 * @return DatabaseHelper nowy lub istniejący.
	 */
	private DatabaseHelper getHelper() {

		if (dbHelper == null) {
			// Created once and reused by every method; onDestroy releases it.
			dbHelper = DatabaseHelper.getHelper(this, false);
		}
		return dbHelper;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.action_bar_save_delete, menu);

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.saveButton:
			if (save())
				finish();
			break;

		case R.id.deleteButton:
			// delete only asks for confirmation. The screen closes from the dialog's OK handler,
			// not here.
			delete();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Metoda zapisuje okres lekcyjny do bazy danych
	 */
	private boolean save() {
		// Reuses the Period kept in the name tag, so an edited period keeps its id and is updated
		// in place. Returns false when the write fails.
		Period p = valuesFromGUI();
		try {
			getHelper().getPeriodDao().createOrUpdate(p);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Pobiera dane z GUI do obiektu Period
	 * 
	 * @return element z danymi z GUI
	 */
	private Period valuesFromGUI() {
		EditText pName = (EditText) findViewById(R.id.periodNameTF);
		TimePicker pStart = (TimePicker) findViewById(R.id.periodStartTimeTP);
		TimePicker pEnd = (TimePicker) findViewById(R.id.periodEndTimeTP);
		EditText pauseL = (EditText) findViewById(R.id.pauseLenghtChr);
		CheckBox allUsers = (CheckBox) findViewById(R.id.allPeriodUsersCB);
		GridLayout personsLauoyt = (GridLayout) findViewById(R.id.periodUserListLayout);



		// valuesToGUI stored the period in this tag. The new Period branch covers a form it never
		// filled.
		Period p = (Period) pName.getTag();
		if (p == null) {
			p = new Period();
		}

		p.setPeriodName(pName.getText().toString());
		p.setStartHour(pStart.getCurrentHour());
		p.setStartMinute(pStart.getCurrentMinute());
		p.setEndHour(pEnd.getCurrentHour());
		p.setEndMinute(pEnd.getCurrentMinute());
		p.setPauseName(pauseL.getText().toString());

		if (allUsers.isChecked()) {
			// With all checked, the individual checkboxes are ignored.
			p.setPersons("all");
		} else {
			String personsString = "";
			for (int i = 0; i < personsLauoyt.getChildCount(); i++) {
				CheckBox cb = (CheckBox) personsLauoyt.getChildAt(i);
				if (cb.isChecked()) {
						// Tags are concatenated in child order. For example, checking persons 3
						// and 7 gives ';3#;7#', and checking none gives an empty string.
						personsString += cb.getTag();
				}
			}

			p.setPersons(personsString);
		}

		return p;
	}

	/**
	 * Wyswietla dane zapisane w elemencie DTO na GUI
	 * 
	 * @param p element Period
	 */
	private void valuesToGUI(Period p) {
		EditText pName = (EditText) findViewById(R.id.periodNameTF);
		TimePicker pStart = (TimePicker) findViewById(R.id.periodStartTimeTP);
		TimePicker pEnd = (TimePicker) findViewById(R.id.periodEndTimeTP);
		EditText pauseL = (EditText) findViewById(R.id.pauseLenghtChr);
		CheckBox allUsers = (CheckBox) findViewById(R.id.allPeriodUsersCB);
		// getPersons must be non-null here. The box is checked whenever the string contains all.
		allUsers.setChecked(p.getPersons().contains("all"));
		allUsers.setOnClickListener(allusersListener);
		
		GridLayout personsLauoyt = (GridLayout) findViewById(R.id.periodUserListLayout);

		// The tag carries the Period to valuesFromGUI, so its id and unedited fields survive the
		// edit.
		pName.setTag(p);
		pName.setText(p.getPeriodName());
		pauseL.setText(p.getPauseName());

		if (p.getStartHour() != null) {
			pStart.setCurrentHour(p.getStartHour());
		}
		if (p.getStartMinute() != null) {
			pStart.setCurrentMinute(p.getStartMinute());
		}

		if (p.getEndHour() != null) {
			pEnd.setCurrentHour(p.getEndHour());
		}

		if (p.getEndMinute() != null) {
			pEnd.setCurrentMinute(p.getEndMinute());
		}
		
		// Runs after period is set in onCreate, because each box's checked state comes from
		// period's persons string.
		prepUsersCheckBoxes();
		
		// Visibility is set here because prepUsersCheckBoxes hides the layout first.
		if (allUsers.isChecked()) {
			personsLauoyt.setVisibility(View.GONE);
		} else {
			personsLauoyt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tworzę CheckBoxy reprezentujące użytkowników używane przy definiowaniu widoczności dla których użytkowników 
	 * ten okres lekcyjny jest widoczny.
	 */
	private void prepUsersCheckBoxes() {
		GridLayout personsLauoyt = (GridLayout) findViewById(R.id.periodUserListLayout);
		personsLauoyt.setVisibility(View.GONE);

		// pobieram wszystkie persony
		List<Person> persons = new ArrayList<Person>();
		try {
			// Every person gets a checkbox, in the order the DAO returns them; none if the query fails.
			persons = getHelper().getPersonDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}


		for (Person p : persons) {
			// tworze cb
			CheckBox cb = new CheckBox(this);
			cb.setText(p.getPersonName());
			if (p.getPersonColorName() != null) {
				// A background is applied only when a colour name exists; the drawable itself
				// comes from getPersonBackgroundId.
				cb.setBackgroundResource(p.getPersonBackgroundId());
			}
			cb.setWidth(Const.CB_PLAN_SIZE);

			// nadaje tag zgodnie ze wzorcem assign persion to period
			String tagString = Const.prepPersonTag(p.getId());
			cb.setTag(tagString);

			// sprawdzam czy powinien podswietlony
			if ((period == null) || (period.getPersons().contains(tagString))) {
				cb.setChecked(true);
			}

			cb.setVisibility(View.VISIBLE);
			Log.i(TAG, " dodaje cb dla osoby: " + p.getPersonName());
			personsLauoyt.addView(cb);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * Funkcja odpowiedzialna za usuwanie okresu lekcyjnego z bazy danych.
	 */
	private void delete() {
		// With no period there is nothing to delete. The dialog holds both the delete and the
		// finish until OK is pressed.
		if (period != null) {


			// upewninam się czy to kapewno chcemy zrobić
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_delete)
					.setTitle(getString(R.string.deletePeriod))
					.setMessage(getString(R.string.deletePeriod) + " " + period.getPeriodName())
					.setPositiveButton(getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									// dbHelper is already open here, because onCreate called
									// getHelper before the dialog could appear.
									dbHelper.deletePeriod(period);
									finish();
								}

							}).setNegativeButton(getString(android.R.string.cancel), null).show();
			// jeśli dalibyśmy finish, ekran by się zamknął w dowolnym wypadku
		}

	}
}
