/*
 * Shows the stored persons in a list backed by a PersonListAdapter that reads through a
 * DatabaseHelper, opened in onCreate and closed in onDestroy. When the person editor returns, the
 * list is refreshed, the editor's result code is passed on to this screen's caller, and the screen
 * closes.
 */
package eu.brileria.planlekcji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.adapter.PersonListAdapter;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.ThemeChanger;

public class ManagePersons extends Activity
{

	private DatabaseHelper	dbHelper	= null;
	PersonListAdapter		listAdapter	= null;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeChanger.setPreferredTheme(this);
		dbHelper = DatabaseHelper.getHelper(this, false);
		setContentView(R.layout.manage_persons);

		listAdapter = new PersonListAdapter(this, getHelper());

		ListView listView = (ListView) findViewById(R.id.personsListView);
		listView.setAdapter(listAdapter);
	}

	/**
	 * Returns the helper opened in onCreate. If the field is still null, it opens one lazily.
	 */
	private DatabaseHelper getHelper ()
	{
		if (dbHelper == null)
		{
			dbHelper = DatabaseHelper.getHelper(this, false);
		}
		return dbHelper;
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{

		// result of the person editor
		if (requestCode == Const.EDIT_PERSON)
		{
			listAdapter.notifyDataSetChanged();
			// The editor's result code is forwarded unchanged, so the caller of this screen sees
			// the same outcome.
			setResult(resultCode);
			finish();
		}

	}

	@Override
	protected void onPause ()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
		if (dbHelper != null)
		{
			dbHelper.close();
		}
	}
}
