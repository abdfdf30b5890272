package eu.brileria.planlekcji.util;

import android.content.Context;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class Importer {
	private static final String TAG = "EditLesson";
	 
	private DatabaseHelper dbHelper = null;
	ExportModel model = new ExportModel();
	Context context =null;
	
	
	
	Person plan;
	File file;

	
	public Importer(Context context, File selectedFile, Person forPlan) {
		super();
		this.context = context;
		this.plan = forPlan;
		this.file = selectedFile;
	}

	/**
	 * Loads the file first; if parsing fails, nothing is processed and the import fails.
	 */
	public boolean  doImport( ){
		boolean retVal=loadModel();
		
		try {
			if (retVal) processModel();
		} catch (SQLException e) {
			retVal=false;
			e.printStackTrace();
		}
		
		// False on a parse error or a SQLException; records written before a SQLException stay in
		// the database.
		return retVal;
	}
	
	private void processModel() throws SQLException {
		// Lessons and periods must be stored before termins, because extractLesson and
		// extractPeriod look them up in the database to relink each termin.
		loadLessons();
		loadPeriods();
		loadSpecialDays();
		loadTermins();
	}

	/**
	 * Special days in the file that match an existing day by date and name are only counted;
	 * unmatched ones are created with this plan's person tag.
	 */
	private void loadSpecialDays() throws SQLException{
		List<SpecialDay> newDays = model.getDays();
		List<SpecialDay> oldDays = getHelper().getSpecialDaysForPlan(plan, null);
		int countAll = 0, countCreated = 0;
		for (SpecialDay newDay : newDays) {
			// Entries with a null day are skipped and not counted.
			if (newDay.getDay()==null){
				Log.w(TAG, " Termin bez określonego Period!" );
				continue;
			}
			boolean updated = false;
			for (SpecialDay oldDay : oldDays) {
				if (sameDayAs(newDay,oldDay)) {
					newDay.setId(oldDay.getId());
					updated = true;
					
					// TODO store MD5 and skip update when not changed
				}
			}
			if (!updated){
				newDay.setId(null);
				newDay.setPersons(Const.prepPersonTag(plan.getId()));
				getHelper().getSpDayDao().create(newDay);
				countCreated++;
			}
			countAll++;
		}
		Log.i(TAG, " Zaimportowano "+countAll+" terminów z tego "+countCreated+" nowych" );
	}
	
	/**
	 * The same date and, compared literally, the same name.
	 */
	private boolean sameDayAs(SpecialDay newDay, SpecialDay oldDay) {
		return 
		oldDay.getDay().equals(newDay.getDay())
				&&	oldDay.getDayName().equals(newDay.getDayName())
				;
	}

	/**
	 * Field TerminNotes notesMap is used to store list of notes, key is id
	 * of original Termin
	 * 
	 * @throws SQLException
	 */
	private void loadTermins() throws SQLException{
		List<Termin> newTermins = model.getTermins();
		Map<Integer, List<TerminNotes>> noteMap = model.getNotesMap();
		
		List<Termin> oldTermins = getHelper().getTerminsForPlan(plan);
		int countAll = 0, countCreated = 0;
		for (Termin newTermin : newTermins) {
			if (newTermin.getPeriod()==null){
				Log.w(TAG, " Termin bez określonego Period!" );
				continue;
			}
			boolean updated = false;
			for (Termin oldTermin : oldTermins) {
				if (newTermin.samePeriodAs(oldTermin)) {
					// Relinks the termin to the stored lesson, which is null when no stored lesson
					// matches.
					newTermin.setLesson(extractLesson(newTermin));
					
					oldTermin.update(newTermin,plan);
					getHelper().getTerminDao().update(oldTermin);
					updated = true;
					// TODO store MD5 and skip update when not changed

					// create imported notes assigned to the matching existing termin
					List<TerminNotes> nList = noteMap.get(newTermin.getId());
					if (nList!=null){						
						for (TerminNotes n : nList) {
							n.setTermin(oldTermin);
							// Notes are always created, so importing the same file twice
							// duplicates them.
							getHelper().getTerminNotesDao().create(n);
						}
					}
				}
			}
			if (!updated){
				// The notes are looked up by the exporter's id before a null id makes the DAO create
				// a new row instead of overwriting the exporter's id.
				List<TerminNotes> nList = noteMap.get(newTermin.getId());
				newTermin.setId(null);
				Period period = extractPeriod(newTermin);
				Lesson lesson = extractLesson(newTermin);
				newTermin.setPeriod(period);
				newTermin.setLesson(lesson);
				newTermin.setPerson(plan);
				getHelper().getTerminDao().create(newTermin);
				countCreated++;
				if (nList!=null){
					for (TerminNotes n : nList) {
						n.setTermin(newTermin);
						getHelper().getTerminNotesDao().create(n);
					}
				}
				
			}
			countAll++;
		}
		Log.i(TAG, " Zaimportowano "+countAll+" terminów z tego "+countCreated+" nowych" );
	}

	private void loadLessons() throws SQLException{
		List<Lesson> lessons = model.getLessons();
		List<Lesson> oldLessons = getHelper().getLessonDao().queryForAll();
		int countAll = 0, countCreated = 0;
		for (Lesson lesson : lessons) {
			boolean updated = false;
			for (Lesson oldLesson : oldLessons) {
				if (lesson.sameLesson(oldLesson)) {
					// Every stored lesson that matches is updated, not only the first one.
					oldLesson.update(lesson);
					getHelper().getLessonDao().update(oldLesson);
					updated = true;
					// TODO store MD5 and skip update when not changed
				}
			}
			if (!updated){
				// A null id lets the database assign a new one.
				lesson.setId(null);
				getHelper().getLessonDao().create(lesson);
				countCreated++;
			}
			countAll++;
		}
		Log.i(TAG, " Zaimportowano "+countAll+" lekcji z tego "+countCreated+" nowych" );
	}

	private void loadPeriods() throws SQLException{
		List<Period> periods = model.getPeriod();
		List<Period> oldPeriods = getHelper().getPeriodDao().queryForAll();
		int countAll = 0, countCreated = 0;
		for (Period p : periods) {
			boolean updated = false;
			for (Period oldp : oldPeriods) {
				if (p.samePeriod(oldp)) {
					// Every stored period that matches is updated, not only the first one.
					oldp.update(p);
					getHelper().getPeriodDao().update(oldp);
					updated = true;
					// TODO store MD5 and skip update when not changed
				}
			}
			if (!updated){
				p.setId(null);
				getHelper().getPeriodDao().create(p);
				countCreated++;
			}
			countAll++;
		}
		Log.i(TAG, " Zaimportowano "+countAll+" godzin z tego "+countCreated+" nowych" );
	}
	
	/**
	 * We just need to extract period from this Termin used for import to compare periods from main DB.
	 * 
	 * @param t
	 * @return matching period from main DB, or null
	 * @throws SQLException
	 */
	private Period  extractPeriod(Termin t) throws SQLException {
		Period p = t.getPeriod();
		Period retVal = null;
		if (p != null) {
			List<Period> oldPeriods = getHelper().getPeriodDao().queryForAll();
			for (Period oldPeriod : oldPeriods) {
				if (oldPeriod.samePeriod(p)) {
					retVal = oldPeriod;
					break;
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns the first stored lesson that matches, or null when t has no lesson or nothing
	 * matches.
	 */
	private Lesson extractLesson(Termin t) throws SQLException {
		Lesson l = t.getLesson();
		Lesson retVal = null;
		if (l != null) {
			List<Lesson> lessons = getHelper().getLessonDao().queryForAll();
			for (Lesson oldLesson : lessons) {
				if (oldLesson.sameLesson(l)) {
					retVal = oldLesson;
					break;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * @return the model
	 */
	public ExportModel getModel() {
		return model;
	}

	/**
	 * @param model the model to set
	 */
	public void setModel(ExportModel model) {
		this.model = model;
	}

	
	public Person getPlan() {
		return plan;
	}

	public void setPlan(Person plan) {
		this.plan = plan;
	}

	/**
	 * @return false when the file could not be parsed
	 */
	public boolean loadModel( ) {
		Serializer serializer = new Persister();

		
		try {
			// On a parse failure the exception is printed and the previous model is kept.
			model = serializer.read(ExportModel.class, file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private DatabaseHelper getHelper() {
		if (dbHelper==null){
			dbHelper=DatabaseHelper.getHelper(context,false);
		} 
		return dbHelper;
	}
	
	
	
}
