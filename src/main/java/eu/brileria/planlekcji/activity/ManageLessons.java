/*
 * Shows all lessons in a ListView through LessonListAdapter, which receives this activity's
 * DatabaseHelper. When an activity started with request code Const.EDIT_LESSON returns, the list is
 * redrawn, and the helper is closed in onDestroy.
 */
package eu.brileria.planlekcji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.adapter.LessonListAdapter;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.ThemeChanger;

public class ManageLessons extends Activity {

	/**
	 * Database helper of this activity.
	 */
	private DatabaseHelper dbHelper = null;

	LessonListAdapter listAdapter = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeChanger.setPreferredTheme(this);

		// Fetched in onCreate, so getHelper returns this same instance instead of creating
		// another.
		dbHelper = DatabaseHelper.getHelper(this, false);
		setContentView(R.layout.manage_lessons);

		listAdapter = new LessonListAdapter(this, getHelper());
		ListView listView = (ListView) findViewById(R.id.lessonsListView);
		listView.setAdapter(listAdapter);
	}

	private DatabaseHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DatabaseHelper.getHelper(this, false);
		}
		return dbHelper;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored; notifyDataSetChanged makes the list redraw from the
		// adapter.
		if (requestCode != Const.EDIT_LESSON) {
			return;
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Releases helper when activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes only a helper that was actually obtained.
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
}
