/*
 * Screen for creating or editing one lesson: its name, icon and background. When the edit flag is
 * set, onCreate loads the row named by rowId, remembers it in lesson and shows it. Icon and
 * background are picked in child activities; their results arrive in onActivityResult and are kept
 * as view tags. Saving copies the form and tags into a new Lesson carrying the remembered id and
 * writes it with createOrUpdate. The lazily opened database helper is shared by all methods and
 * closed in onDestroy.
 */
package eu.brileria.planlekcji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.dto.Lesson;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.ResUtil;
import eu.brileria.planlekcji.util.ScreenTools;
import eu.brileria.planlekcji.util.ThemeChanger;

import java.sql.SQLException;

/**
 * The Class EditLesson.
 */

public class EditLesson extends Activity {

	/** The tag */
	private static final String TAG = "EditLesson";

	/** The db helper. */
	private DatabaseHelper dbHelper = null;

	/** The lesson we are editing. */
	Lesson lesson = null;

	/** save Listener */
	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Saving comes before finish so the write completes while the helper is open;
			// onDestroy closes it afterwards.
			save();

			finish();
		}
	};

	/** cancel Listener */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/** icon Listener */
	private View.OnClickListener iconListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent selectIconIntent = new Intent(getBaseContext(), SelectIcon.class);
			startActivityForResult(selectIconIntent, SelectIcon.SELECT_ICON);
		}
	};

	/** background listener. */
	private View.OnClickListener backgroundListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent selectBackgroundIntent = new Intent(getBaseContext(),
					SelectLessonBackground.class);
			startActivityForResult(selectBackgroundIntent, SelectLessonBackground.SELECT_ACTION);
		}
	};

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is applied before setContentView so the inflated views use it.
		ThemeChanger.setPreferredTheme(this);

		setContentView(R.layout.edit_lesson);

		Button zapiszButton = (Button) findViewById(R.id.saveLesson);
		zapiszButton.setOnClickListener(saveListener);

		Button wrocButton = (Button) findViewById(R.id.cancelEditLesson);
		wrocButton.setOnClickListener(cancelListener);

		ImageButton imageButton = (ImageButton) findViewById(R.id.ImageButton1);
		imageButton.setOnClickListener(iconListener);

		View bgButton = findViewById(R.id.personBkg);
		bgButton.setOnClickListener(backgroundListener);

		// jesli edytujemy element to mamy ustawione parametry
		Bundle bundle = getIntent().getExtras();
		// Without the edit flag nothing is loaded and lesson stays null, so save writes a Lesson
		// with no remembered id.
		if (bundle.getBoolean("edit")) {
			int rowId = bundle.getInt("rowId");
			Lesson p = null;
			try {
				p = getHelper().getLessonDao().queryForId(rowId);
			} catch (SQLException e) {
				// If the query fails, the form is filled from an empty Lesson instead.
				p = new Lesson();
				e.printStackTrace();
			}
			valuesToGUI(p);
			// Kept so valuesFromGUI can copy its id and update this row instead of adding another.
			lesson = p;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.action_bar_save_delete, menu);

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.saveButton:
			save();
			finish();
			break;

		case R.id.deleteButton:
			finish();
			break;

		default:
			break;
		}
		return true;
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

	/**
	 * Pobiera dane z GUI do obiektu Lesson
	 * 
	 * @param p - element dto do którego kopiujemy dane
	 */
	private void valuesFromGUI(Lesson p) {
		EditText pName = (EditText) findViewById(R.id.lessonNameET);
		ImageButton lIcon = (ImageButton) findViewById(R.id.ImageButton1);
		View lBkg = findViewById(R.id.personBkg);

		// The tag may be an Integer resource id or a String path from the picker. Only a path is
		// stored as the icon name; otherwise p keeps whatever icon name it already had.
		if (lIcon.getTag() instanceof String) {
			p.setIconName((String) lIcon.getTag());
		}
		Log.i(TAG, " ustawianie nazwy ikony na: " + p.getIconName());
		p.setName(pName.getText().toString());
		// The background tag is an Integer resource id, set either by valuesToGUI or by the
		// background picker result.
		p.setBackgroundNum((Integer) lBkg.getTag());

		if (lesson != null) {
			p.setId(lesson.getId());
		}

		try {
			getHelper().getLessonDao().createOrUpdate(p);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Wyswietla dane zapisane w elemencie DTO na GUI
	 * 
	 * @param l element Lesson
	 */
	private void valuesToGUI(Lesson l) {
		EditText pName = (EditText) findViewById(R.id.lessonNameET);
		ImageButton lIcon = (ImageButton) findViewById(R.id.ImageButton1);
		View lBkg = findViewById(R.id.personBkg);

		// Only a stored icon name is displayed. It is also kept as the tag, so an unchanged icon
		// survives the next save.
		if (l.getIconName() != null) {
			lIcon.setImageDrawable(ScreenTools.smallImageFromPath(this,
					l.getIconName(), Const.iconW, Const.iconH));
			lIcon.setTag(l.getIconName());
		}

		// Same pattern for the background: the tag keeps the stored id so saving without picking a
		// new one preserves it.
		if (l.getBackgroundNum() != null) {
			lBkg.setBackgroundResource(l.getBackgroundNum());
			lBkg.setTag(l.getBackgroundNum());
		}

		pName.setText(l.getName());

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SelectIcon.SELECT_ICON) {
			if (resultCode == RESULT_OK) {

				Bundle extras = data.getExtras();
				// getInt returns 0 when imageId is absent from the extras.
				Integer imageId = extras.getInt("imageId");
				String path = extras.getString("path");

				ImageButton imageButton = (ImageButton) findViewById(R.id.ImageButton1);
				if (imageButton != null) {
					System.out.println("ustawiam obrazek numer :" + imageId);

					// The resource id is shown first. A returned path then replaces both the image
					// and the tag, so the path wins when both are present.
					imageButton.setImageResource(imageId);
					imageButton.setTag(imageId);

					if (path != null) {
						imageButton
								.setImageDrawable(ScreenTools.smallImageFromPath(
										this, path, Const.iconW, Const.iconH));
						imageButton.setTag(path);
					}
				}
			}
		}

		if (requestCode == SelectLessonBackground.SELECT_ACTION) {
			if (resultCode == RESULT_OK) {
				String bkgName = data.getExtras().getString(Const.TAG_BKG_NAME);
				// The picker returns a drawable name. ResUtil.getId turns it into an R.drawable
				// id, which is stored as the tag for valuesFromGUI.
				Integer imageId = ResUtil.getId(bkgName, R.drawable.class);
				View bkgView = findViewById(R.id.personBkg);
				if (bkgView != null) {
					System.out.println("ustawiam tło : " + bkgName);
					bkgView.setBackgroundResource(imageId);
					bkgView.setTag(imageId);
				}
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The helper is null if no database access happened, so only an opened helper is closed.
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * Metoda zapisuje przedmiot do bazy danych
	 */
	private void save() {
		Lesson p = new Lesson();
		// valuesFromGUI calls getHelper, so dbHelper is already set when it is used directly on
		// the next line.
		valuesFromGUI(p);
		try {
			dbHelper.getLessonDao().createOrUpdate(p);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
