/*
 * Shows the lessons in a grid and returns a chosen lesson's row id to the caller in the "rowId"
 * extra with RESULT_OK. The grid adapter is rebuilt on every resume, so lessons added or changed
 * in EditLesson appear when the user comes back. The new-lesson button opens EditLesson with
 * request code Const.EDIT_LESSON.
 */
package eu.brileria.planlekcji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.adapter.LessonSpinnerAdapter;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.ThemeChanger;

public class SelectLesson extends Activity
{

	protected static final int	SELECT_ICON	= 0;
	private static final String	TAG			= "SelectLesson";
	private DatabaseHelper		dbHelper	= null;

	GridView					gridView;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeChanger.setPreferredTheme(this);
		setContentView(R.layout.lessons_grid_view);

		gridView = (GridView) findViewById(R.id.gridview);
		View newLessonButton = findViewById(R.id.newLessonButton);

		newLessonButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick (View v)
			{
				// -1 is not positive, so EditLesson receives edit=false together with rowId -1.
				editLesson(-1);
			}

		});

	}

	@Override
	protected void onResume ()
	{
		super.onResume();
		Log.w(TAG, " onResume:");
		gridView.setAdapter(new LessonSpinnerAdapter(this, getHelper()));
	}

	private void editLesson (int rowId)
	{
		Intent editLessonActivity = new Intent(getBaseContext(), EditLesson.class);
		// The edit flag is true only for positive ids; 0 and negative ids both yield edit=false.
		editLessonActivity.putExtra("edit", rowId > 0);
		editLessonActivity.putExtra("rowId", rowId);

		// tutaj trzeba ustawić onActivityResult
		this.startActivityForResult(editLessonActivity, Const.EDIT_LESSON);
	}

	/**
	 * Opens the helper lazily on first use, which is when onResume builds the adapter.
	 */
	protected DatabaseHelper getHelper ()
	{
		if (dbHelper == null)
		{
			dbHelper = DatabaseHelper.getHelper(this, false);
		}
		return dbHelper;
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent returnedData)
	{
		super.onActivityResult(requestCode, resultCode, returnedData);

		switch (requestCode)
		{
			// On request 600 with RESULT_OK, the chosen row id is read from the returned extras
			// and passed straight back to this screen's caller. Any other request or result code
			// is ignored.
			case 600:
				// w ksail wywołującej zamknęła okno
				if (resultCode == Activity.RESULT_OK)
				{
					// pobieram wybrany przedmiot
					Integer rowId = returnedData.getExtras().getInt("rowId");
					Log.i(TAG, " wybrano przedmiot :" + rowId);
					// return result
					finishSelectLesson(rowId);
				}
				break;
		}
	}

	private void finishSelectLesson (Integer rowId)
	{
		Intent result = new Intent();
		result.putExtra("rowId", rowId);
		SelectLesson.this.setResult(Activity.RESULT_OK, result);
		SelectLesson.this.finish();
	}
}
