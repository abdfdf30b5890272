/*
 * Configures a home-screen widget by letting the user choose whose plan it shows. The widget id
 * comes from the launching intent, and a WidgetUserAdapter built for that id fills the grid and
 * keeps the item views. Saving from the action bar walks those views, hands each selected user to
 * the adapter and closes. If nothing is selected, a toast asks for a choice instead. The delete
 * action closes without saving anything.
 */
package eu.brileria.planlekcji.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.adapter.WidgetUserAdapter;
import eu.brileria.planlekcji.dto.WidgetConfig;
import eu.brileria.planlekcji.util.ThemeChanger;

public class SelectUserForWidget extends Activity
{

	protected static final int	SELECT_ICON	= 0;
	private static final String	TAG			= "SelectUserForWidget";

	private Integer				mAppWidgetId		= null;
	WidgetConfig				widgetConfig		= null;
	WidgetUserAdapter			userListAdapter;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		ThemeChanger.setPreferredTheme(this);
		setContentView(R.layout.widget_config_layout);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null)
		{
			// parametrem w URL jest widgetid
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			// The standard EXTRA_APPWIDGET_ID is tried first; if it is missing, the "widgetId"
			// extra is read instead. If the intent has no extras at all, the id stays null and is
			// passed to the adapter as null.
			if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
			{
				// APPWIDGET_ID nie działać
				mAppWidgetId = extras.getInt("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
			}
		}

		Log.i(TAG, " konfiguracja widzeta: " + mAppWidgetId);

		GridView gridView = (GridView) findViewById(R.id.gridview);

		userListAdapter = new WidgetUserAdapter(this, mAppWidgetId);
		gridView.setAdapter(userListAdapter);

		

	}


	@Override
	public boolean onCreateOptionsMenu (final Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_bar_save_delete, menu);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected (final MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.saveButton:
				save();
				break;
			case R.id.deleteButton:
				// no trudno zamykam i tyle
				SelectUserForWidget.this.finish();
				break;
		}
		// Returning true for every item, unknown ids included, marks the menu event as consumed.
		return true;
	}

	private void save ()
	{
		boolean save = false;
		for (ViewGroup v : userListAdapter.getViewList())
		{
			Integer userId = (Integer) v.getTag();

			// A disabled item view marks a selected user. Every such user is passed to
			// finishSelectUser, so several can be saved in one pass.
			if (!v.isEnabled())
			{
				Log.i(TAG, " Wybrany user: " + userId);
				userListAdapter.finishSelectUser(userId);
				save = true;
			} else
			{
				Log.i(TAG, "Nie wybrany user: " + userId);
			}
		}

		if (save)
			SelectUserForWidget.this.finish();
		else
			showSelectUserMessage();

	}

	private void showSelectUserMessage ()
	{
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.selectPlan),
					Toast.LENGTH_LONG).show();
	}

}
