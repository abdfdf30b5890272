/*
 * Lets the user choose which parts of one person's plan to export, edit the export name and run
 * the export from the button's click handler. The person id arrives as the container view's tag in
 * onCreateView. extractPlanFromTag loads all persons, picks the matching one and fills the name
 * field, and it runs again in onResume. doExport builds an Exporter from the switch states, writes
 * the file and shows a result dialog. The dialog's OK button lowers a stored counter and finishes
 * the activity.
 */
package eu.brileria.planlekcji.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.Exporter;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment służący do wybierania trybu eksportu
 * 
 */
public class ExportPlans extends Fragment {
	private static final String TAG = "ExportPlans";
	private DatabaseHelper dbHelper = null;
	/**
	 * Every stored Person, reloaded on each extractPlanFromTag call.
	 */
	List<Person> plans = new ArrayList<Person>();
	/**
	 * Stays -1 until onCreateView reads the container's tag.
	 */
	int personIdFromIntent = -1;
	Person person = null;
	private View rootView;

	private View.OnClickListener exportListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doExport();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container's tag must be an Integer. A null tag throws on unboxing, and any other
		// type throws ClassCastException.
		this.personIdFromIntent = (Integer) container.getTag();
		this.rootView=inflater.inflate(R.layout.export_props_layout, container, false);
		Button zapiszButton = (Button) rootView.findViewById(R.id.doExportButton);
		zapiszButton.setOnClickListener(exportListener);

		// Must run after rootView is inflated, because it looks up the name field inside it.
		extractPlanFromTag();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume and resets the name field to the generated name, replacing any text
		// typed before the pause.
		extractPlanFromTag();
	}

	private void extractPlanFromTag() {
		try {
			plans = getHelper().getPersonDao().queryForAll();
		} catch (SQLException e) {
			// On a query failure the list is empty, so person keeps whatever it held before, which
			// is null on first use.
			e.printStackTrace();
			plans = new ArrayList<Person>();
		}
		for (Person p : this.plans) {
			if (p.getId() == this.personIdFromIntent) {
				this.person = p;
				break;
			}
		}
		EditText exportNameEt = (EditText) rootView.findViewById(R.id.exportNameET);
		exportNameEt.setText(prepExportName());
	}

	private DatabaseHelper getHelper() {
		// The helper is created on first use and reused for the rest of the fragment's life.
		if (dbHelper == null) {
			dbHelper = DatabaseHelper.getHelper(getActivity(), false);
		}
		return dbHelper;
	}

	private void doExport() {
		
		ProgressBar pb=(ProgressBar) rootView.findViewById(R.id.progressBar1);
		pb.setIndeterminate(true);
		String exportName;
		EditText exportNameEt = (EditText) rootView.findViewById(R.id.exportNameET);
		// If the layout lacks the name field, the generated name is used instead.
		if(exportNameEt!=null){
			exportName=exportNameEt.getText().toString();			
		} else {
			exportName=prepExportName();
		}
		Exporter exporter = configureExporter();
		// prepExportmodel gives null when no person matches the tag id, and doExport gives null when
		// the file cannot be written; then nothing is exported and the dialog says so.
		boolean success = exporter.prepExportmodel(person) != null && exporter.doExport(exportName) != null;
		pb.setIndeterminate(false);
		pb.setProgress(pb.getMax());
		Log.i(TAG,"Wykonuje eksport i koncze zadanie");
		// A missing person passes null as the dialog's from value, and the export name still
		// appears in the message.
		showConfirmDialog(person == null ? null : person.getPersonName(), exportName, success);
	}
	
	private void showConfirmDialog(String from, String exportName, boolean success) {
		new AlertDialog.Builder(getActivity())
        .setIcon(android.R.drawable.ic_menu_edit).setTitle(getString(success ? R.string.exportCompleted : R.string.exportFailed))
        .setMessage(String.format(getString(success ? R.string.exportToCompleted : R.string.exportToFailed), exportName))
        .setPositiveButton(getString(android.R.string.ok), 
    		new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	finishAndShowAd();
                }
            }).show();
	}

	protected void finishAndShowAd() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Defaults to 10 when nothing has been stored. Each confirmed export saves the value
		// lowered by one, so 10 becomes 9 after the first.
		int nextAdAfterExport = sp.getInt("nextAdAfterExport", 10);
		Const.saveIntPrefs(getActivity(), "nextAdAfterExport", --nextAdAfterExport);
		
		// Finishes the host activity whether the export succeeded or failed.
		getActivity().finish();
	}

	/**
	 * Each of the four export flags comes from one switch in export_props_layout, read at the
	 * moment the export starts.
	 */
	private Exporter configureExporter() {
		Exporter exporter = new Exporter(getActivity());
		
		exporter.setExportLessons(
				((CompoundButton) rootView.findViewById(R.id.includeLessonsSW)).isChecked());
		exporter.setExportSpecialDays(
				((CompoundButton) rootView.findViewById(R.id.includeSpecialDaysSW)).isChecked());
		exporter.setExportPeriods(
				((CompoundButton) rootView.findViewById(R.id.includePeriodsSW)).isChecked());
		exporter.setExportTermins(
				((CompoundButton) rootView.findViewById(R.id.exportTerminTableSW)).isChecked());
		
		return exporter;
	}

	private String prepExportName() {
		// The short date style follows the device locale, so the separators it produces vary.
		DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		String today = formatter.format(new Date());
		String exportName = "";
		if (this.person != null)
			exportName = this.person.getPersonName();

		// Joins the person name and date with a space, then replaces every character other than
		// ASCII letters, digits, dot and hyphen with an underscore. For example, "Class 2A"
		// becomes "Class_2A_" followed by the date, with any slashes turned into underscores. With
		// no person, the result starts with an underscore left by the space.
		return (exportName + " " + today).replaceAll("[^a-zA-Z0-9.-]", "_");
	}

}
