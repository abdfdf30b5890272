package eu.brileria.planlekcji.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.adapter.PeriodSpinnerAdapter;
import eu.brileria.planlekcji.dto.Lesson;
import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.RepeatEnum;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.dto.TerminNotes;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.ScreenTools;
import eu.brileria.planlekcji.util.ThemeChanger;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Edytowanie szczegolow terminu
 */
public class EditTermin extends Activity {
	
	/**
	 * Debug Tag 
	 */
	private static final String TAG = "EditTermin";
	
	/**
	 * Database uchwyt do bazy danych  
	 */	
	private DatabaseHelper dbHelper = null;
	
	/**
	 * Termin nam ma byc edytowany
	 */
	Termin termin = null;
	
	/**
	 * Notatki przypisane do aktualnego dnia i terminu. Jak nie ma to null
	 */
	TerminNotes notes = null;
	
	Long noteDate = null;
	
	Integer dayId = null;
	
	Period period = null;
	
	Person person = null;
	
	/**
	 * Id wybranego okresu dla ktorego edytowany jest termin.
	 */
	int periodId = 0;
	
	int personId = 0;
	
	int weekId = 0;
		
	
	/**
	 * Metoda wywolywana podczas tworzenia activity 
	 */	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		
		ThemeChanger.setPreferredTheme(this);
		
		setContentView(R.layout.edit_termin);
		
		// ustawiam listener dla przycisku zapisz
		Button zapiszButton = (Button)findViewById(R.id.saveTermin);			
		zapiszButton.setOnClickListener(saveListener);
		
		// ustawiam listener dla przycisku anulujacego, powrot do wywolujacego activity bez zapisywania zmian
		Button wrocButton = (Button)findViewById(R.id.cancelEditTermin);			
		wrocButton.setOnClickListener(cancelListener);
		
		// ustawiam listener dla przycisku usuwajacego termin
		Button clearButton = (Button)findViewById(R.id.deleteEditTermin);			
		clearButton.setOnClickListener(deleteListener);
		
		
		// wybieranie okresu
		
		
		Spinner periodSpinner = (Spinner)findViewById(R.id.selectPeriod);				
		periodSpinner.setAdapter(new PeriodSpinnerAdapter(this, getHelper()));
		
		// koniec -- wybieranie okresu
		
		// obsluga pola zawierajacego przedmiot
		
		// pobieram ViewGroup ktora zawiera spis przedmiotow do wybierania, nas interesuja jej pola w celu wypelnienia danymi
		ViewGroup lessonButton = (ViewGroup)findViewById(R.id.lessonListRow);
		
		lessonButton.setOnClickListener(selectLessonlListener);
		
		// jak termin istnieje to ustawiam tag
		if (termin != null && termin.getLesson() != null)
			lessonButton.setTag(termin.getLesson().getId());
		
		// koniec -- obsluga pola zawierajacego przedmiot		
		
		// analizuje wskazniki z Intenta
		Bundle bundle = getIntent().getExtras();			
		
		// Bundle.getInt returns 0 for a missing key, so an absent dayId, rowId, periodId or
		// personId all read as 0 rather than null.
		dayId = bundle.getInt("dayId");
		noteDate = bundle.getLong("noteDate");
		int rowId = bundle.getInt("rowId");
		periodId = bundle.getInt("periodId");
		personId = bundle.getInt("personId");
		
		weekId = bundle.getInt("weekId");

		try {
			// pobieram termin z bazy danych albo jest null jesli termin jest nowy
			termin = getHelper().getTerminDao().queryForId(rowId);
			
			// jesli takiego terminu nie ma w bazie to tworze nowy
			if (termin == null){
				// The new Termin is written to the database only on save, so cancelling leaves no row.
				termin = new Termin();			
			}else{
				Log.i(TAG, " Z intenta przyszedł tydzien: "+weekId);
				// jesli edytujemy istniejacy termin to szukam juz istniejacej notatki na dzisiejszy dzien
				notes =  getHelper().getNoteForTermin(termin.getId(),weekId,dayId);
				
			}
			person = getHelper().getPersonDao().queryForId(personId);
			if (person == null){
				person = new Person();
				// As with the Termin, a missing person is created and stored immediately, before
				// the user saves anything.
				person = getHelper().getPersonDao().createIfNotExists(person);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}		
		
		try {
			period = getHelper().getPeriodDao().queryForId(periodId);			
			// If the period query throws, the exception is swallowed and period keeps its previous
			// value, normally null.
			termin.setPeriod(period);
		} catch (SQLException e) {
		}  
		// the spinner starts at the slot's period
		for (int i = 0; period != null && i < periodSpinner.getCount(); i++)
			if (periodSpinner.getItemIdAtPosition(i) == period.getId())
				periodSpinner.setSelection(i);
		
		// zapisuje wybrany dzien
		termin.setWeekdayNum(dayId);		
		
		// wypelniam editbox wartosciami z node
		valuesToGUI(termin);
	}	
	
	
	/* Obsluga menu akcji
	 */
	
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
                                   
            try {
            	save();
            	// finish is skipped when save throws, so the user stays on the screen; the button
            	// listener instead always finishes.
            	finish();
            } catch (SQLException e) {
                   e.printStackTrace();
            }break;
	    case R.id.deleteButton:		
		
			delete();
			
			finish();    
			break; 	
	    }
	    return true;
	}  
	
	private DatabaseHelper getHelper() {
        if (dbHelper == null) {
                dbHelper = DatabaseHelper.getHelper(this,false);
        }
        
        return dbHelper;
	}
	
	// odbierz wartosci z gui i zapakuj do gotowego do zapisu termina i przypisanegoPeriodu
	
	private Termin valuesFromGUI(Termin t) throws SQLException{			
			
		// pobieram ViewGroup ktora zawiera spis przedmiotow do wybierania, nas interesuja jej pola w celu wypelnienia danymi
		ViewGroup lessonButton = (ViewGroup)findViewById(R.id.lessonListRow);
		
		Integer rowId = (Integer)lessonButton.getTag();
		Lesson lesson = null;
		
		if (rowId != null){
		    lesson = getHelper().getLessonDao().queryForId(rowId);				
		}
		
		
		EditText tShortDesc = (EditText)findViewById(R.id.terminShortDescET);
		EditText tWhere = (EditText)(findViewById(R.id.terminWhereET));
		
		dayValuesFromGUI(t);
		repeatValuesFromGUI(t);
		
		// A lesson is only assigned when one was picked; choosing nothing keeps the Termin's
		// previous lesson rather than clearing it.
		if (lesson != null && lesson.getId() > 0)			
			t.setLesson(lesson);
		
		Spinner periodSpinner = (Spinner)findViewById(R.id.selectPeriod);
		if (periodSpinner.getSelectedItem() != null)
			period = (Period)periodSpinner.getSelectedItem();
		t.setPeriod(period);
		
		
		t.setLocationDesc(tWhere.getText().toString());
		
		t.setShortDesc(tShortDesc.getText().toString());
		
		t.setPerson(person);
			
		return t;
	}
	
	private void repeatValuesFromGUI(Termin t) {
		int rowIdx = 0;
		RadioGroup rg = (RadioGroup)findViewById(R.id.repeatRadioGroup);
		// With nothing checked the id is -1, findViewById returns null and rowIdx stays 0, so
		// repeat becomes whatever RepeatEnum value 0 is.
		RadioButton rowButton = (RadioButton)findViewById(rg.getCheckedRadioButtonId());		
		if (rowButton != null){
			Log.i(TAG," repeatValuesFrom GUI: przetwarzam zaznaczony button");
			rowIdx = rg.indexOfChild(rowButton);
		}
		Log.i(TAG, " repeat: "+t.getRepeat()+" uczen: "+person.getPersonName());
		// The radio button's child index is taken as the enum value, so the order of buttons in
		// the layout must match RepeatEnum numbering.
		t.setRepeat(RepeatEnum.valueOf(rowIdx));		
	}


	private void dayValuesFromGUI(Termin t){
		View weekdayView = findViewById(R.id.weekdayView);
		// The tag is set in setDayGUIValues; if neither the Termin nor dayId gave a value,
		// unboxing the null tag throws.
		int day = (Integer)weekdayView.getTag();			
		
		Log.i(TAG,"dzien tygodnia: "+t.getWeekdayNum()+" uczen: "+person.getPersonName());
		
		t.setWeekdayNum(day);
		
	}
	
	private void valuesToGUI(Termin t){
		if (t.getLesson() != null && t.getLesson().getId() != null)
			prepLessonButton(t.getLesson().getId());
		
		EditText et = (EditText)findViewById(R.id.editTerminNoteTF);
				
		// A stored note made only of whitespace is treated like no note and the dated hint is
		// shown instead.
		if (notes != null && notes.getNote().trim().length()>0)			
			et.setText(notes.getNote());
		else{
			Calendar cal=Calendar.getInstance();
			// The hint date is the intent's day in the shown week (noteDate), so day must use
			// Calendar numbering (DAY_OF_WEEK 1 is Sunday).
			cal.setTimeInMillis(noteDate);
			cal.set(Calendar.DAY_OF_WEEK,dayId);
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
			
			
			Resources res = getResources();
			String notesHint = res.getString(R.string.enterNotesForCurrentDay)+" "+dateFormat.format(cal.getTime());
			
			et.setHint(notesHint);
		}
		

		setDayGUIValues(t);
				
		EditText pWhere = (EditText)findViewById(R.id.terminWhereET);
		pWhere.setText(t.getLocationDesc());
		
		EditText pShortDesc = (EditText)findViewById(R.id.terminShortDescET);
		pShortDesc.setText(t.getShortDesc());				
		
		setRepeatGUIValues(t);
		
		prepAppTitle(t);
	}
	
	private void prepAppTitle(Termin t) {
		
		if (t == null || t.getWeekdayNum() == null)
			return;
		
		Calendar cal=Calendar.getInstance();   		  		   
        cal.set(Calendar.DAY_OF_WEEK,t.getWeekdayNum());  
        
        String weekday = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        
        if (t.getPeriod() != null && person != null) {
			getActionBar().setTitle(weekday +"  "+t.getPeriod().getStartEndString()+" ("+person.getPersonName()+")");
			
			Drawable icon = ScreenTools.smallImageFromPath(this, person.getPersonIconName(),Const.iconW, Const.iconH);           
			if (person.getPersonIconName() != null)	
				getActionBar().setIcon(icon);
        }
        else if (t.getPeriod() != null && person == null)
        	getActionBar().setTitle(weekday +"  "+t.getPeriod().getStartEndString());
	}


	private void setRepeatGUIValues(Termin t) {
		RadioGroup rg = (RadioGroup)findViewById(R.id.repeatRadioGroup);
		
		RadioButton btn = null;
		
		if (t.getRepeat() != null)
			//wykorzystuje fakt ze numery radioButtonow odpowiadaja konstlacji numeracji enuma RepeatEnum
			btn = (RadioButton)rg.getChildAt(t.getRepeat().getValue());
		else// jesli obiekt nie ma przypisanego jeszcze powtarzania przypisuje domyslnie co tydzien
			btn = (RadioButton)rg.getChildAt(RepeatEnum.weekly.getValue());
		
		if (btn != null)
			btn.setChecked(true);
	}


	private void setDayGUIValues(Termin t){
		View weekdayView = findViewById(R.id.weekdayView);			
		
		if (t.getWeekdayNum() != null)
			weekdayView.setTag(t.getWeekdayNum());				
		else
			weekdayView.setTag(dayId);
	}
	
	/**
	 * Zapisuje dane z GUI do terminu wraz z notatka
	 * @throws SQLException
	 */
	private void save() throws SQLException {		
		
		// Form values are copied into termin before storing, so the person loaded in onCreate and
		// the period chosen in the spinner are written along with it.
		termin = valuesFromGUI(termin);
		
		
		try {   			
			System.out.println("Zapisywanie terminu");
			
			getHelper().getTerminDao().createOrUpdate(termin);	
			
			saveTerminNote(termin);

		  } catch (SQLException e) {                
			  e.printStackTrace();
		  }	
	}
	
	private void saveTerminNote(Termin noteTermin) throws SQLException {		

		
		String noteText = noteValueFromGui();
		
		// An existing note is always rewritten, even with empty text, so clearing the field stores
		// an empty note instead of deleting it.
		if (notes != null){ // to edytuje istniejaca notatke
			notes.setNote(noteText);
			getHelper().getTerminNotesDao().createOrUpdate(notes);
		}else if (noteText != null && noteText.length()>0){			
			notes = new TerminNotes(noteTermin, noteText);	
			Calendar noteDay = prepDateForNote();
			Log.i(TAG,"Zapisuje notatke: "+noteDay.getTime().toString()+" -> "+notes.getNote());
			notes.setDay(noteDay);
			getHelper().getTerminNotesDao().createOrUpdate(notes);
		}
	}


	private Calendar prepDateForNote() {
		Calendar noteDay= Calendar.getInstance();   
		 //  zbuduj date dla terminu nowej notatki: the day of the shown week, in its own year
		noteDay.setTimeInMillis(noteDate);
		noteDay.set(Calendar.DAY_OF_WEEK,dayId);
		return noteDay;
	}


	private String noteValueFromGui() {
		EditText et = (EditText)findViewById(R.id.editTerminNoteTF);
		return et.getText().toString();
	}
	/**
	 * Usuwa termin uzupelniony danymi z GUI
	 */
	private void delete() {		
		try {
			
			// The Termin is refreshed from the form before deletion so the helper receives the
			// current state shown on screen.
			termin = valuesFromGUI(termin);
			// A new Termin that was never saved has no row to delete.
			if (termin.getId() != null)
				getHelper().deleteTermin(termin);												


		} catch (SQLException e) {                
			e.printStackTrace();
		}		
	}
	
	/**
	 * Metoda wywolywana w momencie wywolania podaniu przez wywolany Intent wyniku
	 * kiedy wyslany obiekt zwraca zrobil to co chcial (byl uzyty - przycisk Ok) 
	 * to wynik jest OK
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//  jesli kod wyboru przedmiotu i wynik RESULT_OK
		if ( requestCode == Const.SELECT_LESSON && resultCode == Activity.RESULT_OK) {
			// getInt gives 0 when the result carries no rowId, and that 0 is still stored as the tag.
			Integer rowId = data.getExtras().getInt("rowId");
									
			Log.i(TAG, " wybrano przedmiot :"+rowId);

			prepLessonButton(rowId);
		}
			
	}

	private Lesson prepLessonButton(Integer rowId) {
		// pobieram ViewGroup ktora zawiera spis przedmiotow do wybierania, nas interesuja jej pola w celu wypelnienia danymi
		
		ViewGroup lessonButton = (ViewGroup)findViewById(R.id.lessonListRow);
	                
		Lesson lesson = null;
		
	    if (rowId != null) {
	    	lessonButton.setTag(rowId);
	    	
	    	try {
				lesson = getHelper().getLessonDao().queryForId(rowId);
				if (lesson != null)
					prepLessonRow(lessonButton, lesson);				
				
			} catch (SQLException e) {				
				e.printStackTrace();
			}
	    
	    }
	    return lesson;
	}
	
	/**
	 * Wypelnij jeden rzad zawierajacy jeden przedmiot
	 * @param lesson
	 */
	private void prepLessonRow(ViewGroup lessonRow,Lesson lesson){			
							// Falls back to the default background when the lesson has no stored
							// background resource.
							if (lesson != null && lesson.getBackgroundNum() != null)
								lessonRow.setBackgroundResource(lesson.getBackgroundNum());
							else
								lessonRow.setBackgroundResource(R.drawable.termin_bg);
							
							ImageView lessonIcon = (ImageView)lessonRow.findViewById(R.id.lessonListIcon);
					    	TextView lessonTitle = (TextView)lessonRow.findViewById(R.id.lessonListLessonName);
					    	ImageView lessonListDelete = (ImageView)lessonRow.findViewById(R.id.lessonListDelete);
					    	
					    	lessonIcon.setImageDrawable(ScreenTools.smallImageFromPath(this, lesson.getIconName(),Const.iconW, Const.iconH));
					    	
					    	// The delete icon from the shared row layout is removed because this
					    	// row only displays the chosen lesson.
					    	lessonRow.removeView(lessonListDelete);
					    	if (lesson != null) {		
					    		lessonIcon.setTag(lesson.getId());			
					    		lessonTitle.setText(lesson.getName());
					    		lessonRow.setTag(lesson.getId());
					    	}
	}

	/**
	 * Wystartuj wybieranie przedmiotu z listy istniejacych
	 */
	private void startSelectLesson() {
		Intent selectLessonIntent = new Intent(getBaseContext(), SelectLesson.class);
	            
	            startActivityForResult(selectLessonIntent, Const.SELECT_LESSON);
	    
	}
	
	// deklaracja listenerow
	private View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			try {
				save();			
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			
			finish();
		}		
	};
	
	private View.OnClickListener selectLessonlListener = new View.OnClickListener() {
		public void onClick(View v) {
			startSelectLesson();
			
		}
		
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {				
			finish();
		}		
	};
	
	private View.OnClickListener deleteListener = new View.OnClickListener() {
		public void onClick(View v) {
			delete();
			
			finish();
		}
		
	};	
	
		
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
				
		// The helper is only closed if it was obtained, since getHelper creates it lazily.
		if (dbHelper != null){
			dbHelper.close();			
				
		}		
	}	
	
}
