/*
 * Builds an ExportModel for one plan (a Person) from the database and writes it as XML to external
 * storage. The caller creates an Exporter, sets the export flags, calls prepExportmodel, and then
 * calls doExport. prepExportmodel reads the flags, so they must be set before it runs. The model
 * and the lazily created DatabaseHelper stay in the instance between these calls. Lists whose flag
 * is off keep whatever ExportModel starts with.
 */
package eu.brileria.planlekcji.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.dto.ExportModel;
import eu.brileria.planlekcji.dto.Lesson;
import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.SpecialDay;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.dto.TerminNotes;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class Exporter {
	private static final String TAG = "EditLesson";
	 
	 
	private DatabaseHelper dbHelper = null;
	ExportModel model = new ExportModel();

	Context context =null;
	
	
	private boolean exportLessons;
	private boolean exportPeriods;
	private boolean exportSpecialDays;
	private boolean exportTermins;
	/**
	 * Starts true, and no setter in this class changes it, so notes are exported by default.
	 */
	private boolean exportTerminNotes= true;
	
	public Exporter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Returns null for a null person and otherwise this, for chaining. If a SQLException is
	 * thrown, the model keeps whatever was set before the failure and this is still returned.
	 */
	public Exporter prepExportmodel( Person p){
		if (p == null) {
			return null;
		}
		try {
			Log.i(TAG, " Eksportuję plan: "+p.getPersonName() );
			model.setCreated(new Date());
			model.setDescription(p.getPersonName());
			model.getPersons().add(p);
			model.setExportName(p.getPersonName() );
			
			
			// All lessons in the database are exported, not only those used by this plan. Periods
			// and special days are limited to the plan.
			List<Lesson> lessons =getHelper().getLessonDao().queryForAll();
			List<Period> period=getHelper().getPersonPeriods(p.getId());
			List<SpecialDay> days = getHelper().getSpecialDaysForPlan(p, Calendar.getInstance());
			List<Termin> allTermins = getHelper().getTerminsForPlan(p);
			List<Termin> termins = new ArrayList<Termin>();
			List<TerminNotes> terminNotes = new ArrayList<TerminNotes>();
			
			// usuwamy wpisy bez określonego termin
			for (Termin t : allTermins) {
				// Uses dbHelper directly, which is non-null only because getHelper() already ran
				// above. The lesson and period are refreshed from the database so their fields are
				// filled before serialization.
				if (t.getPeriod()!=null){
					dbHelper.getLessonDao().refresh(t.getLesson());
					dbHelper.getPeriodDao().refresh(t.getPeriod());
					termins.add(t);
					// Notes are collected only for termins that have a period.
					terminNotes.addAll(dbHelper.getNotesForTermin(t.getId()));
				} 
			}
			for (SpecialDay day : days) {
				// The Importer sets persons for its own target plan, so the exported days carry
				// none.
				day.setPersons(null);
				
			}
			Log.i(TAG, "Eksport powinien zawierać periodów: "+model.getPeriod().size());
			
			// Each list replaces the model's list only when its flag is set.
			if (isExportPeriods()) {
				model.setPeriod(period);
			}
			if (isExportLessons()) {
				model.setLessons(lessons);
			}
			if (isExportSpecialDays()) {
				model.setDays(days);
			}
			if (isExportTermins()) {
				model.setTermins(termins);
			}
			if (isExportTerminNotes()) {
				model.setTerminNotes(terminNotes);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	private DatabaseHelper getHelper() {
		if (dbHelper==null){
			dbHelper=DatabaseHelper.getHelper(context,false);
		} 
		return dbHelper;
	}


	/** 
	 *  export prepared model to file.
	 *  
	 * @param fileName
	 * @return absolute path to target file
	 */
	public  String doExport(String fileName){
		// Returns null when serialization or file writing fails.
		String filePath = null;
		try {
			Serializer serializer = new Persister();
			// The file goes to the top of external storage as fileName plus Const.EXPORT_EXT; an existing
			// file of that name is overwritten.
			File expFile = new File(Environment.getExternalStorageDirectory().getPath() + "/"
					+fileName+Const.EXPORT_EXT);
			serializer.write(model,	expFile);
			filePath = expFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filePath;
	}

	
	
	/**
	 * Sets the description, not the export name. prepExportmodel overwrites the description with
	 * the person's name, so this must be called after it.
	 */
	public Exporter setExportName(String exportName) {
		model.setDescription(exportName);
		return this;
	}

	public void setExportLessons(boolean b) {
		exportLessons=b;
	}

	public void setExportSpecialDays(boolean b) {
		exportSpecialDays=b;
	}

	public void setExportPeriods(boolean b) {
		exportPeriods=b;
	}
	
	public void setExportTermins(boolean b) {
		exportTermins=b;
	}

	public boolean isExportLessons() {
		return exportLessons;
	}

	public boolean isExportSpecialDays() {
		return exportSpecialDays;
	}

	public boolean isExportPeriods() {
		return exportPeriods;
	}
	public boolean isExportTermins() {
		return exportTermins;
	}

	public boolean isExportTerminNotes() {
		return exportTerminNotes;
	}
	
}
