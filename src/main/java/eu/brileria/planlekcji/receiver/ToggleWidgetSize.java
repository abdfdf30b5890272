/*
 * Shifts a widget's stored day offset by the moveDay extra, then starts UpdateWidgetService. The
 * offset is read, added to and written back through the widget DAO; an offset of 2 with moveDay -1
 * is saved as 1.
 */
package eu.brileria.planlekcji.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import eu.brileria.planlekcji.activity.UpdateWidgetService;
import eu.brileria.planlekcji.dto.WidgetConfig;
import eu.brileria.planlekcji.util.DatabaseHelper;

import java.sql.SQLException;

public class ToggleWidgetSize extends BroadcastReceiver{

	private static final String TAG = "ToggleWidgetSize";
	  private DatabaseHelper dbHelper = null;
	  
	@Override
	public void onReceive(Context context, Intent intent) {
		// Without extras, widgetId stays 0 and moveDay stays 0, so no offset is moved.
		int widgetId = 0;
		int moveDay = 0;
		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			 // When extras exist but hold no widgetId, the id becomes -1 rather than 0; moveDay
			 // falls back to 0.
			 widgetId	= bundle.getInt("widgetId", -1);
			 Log.i(TAG, "Wystartowane z intenem , widgetId "+widgetId);
			 moveDay = bundle.getInt("moveDay");
		} else {
			Log.i(TAG, "Wystartowane bez intenta z ekstra ");
		}
		try {
			WidgetConfig wc = DatabaseHelper.getHelper(context, false).getWidgetDao().queryForId(widgetId);
			// If no row matches, there is no offset to move.
			if(wc != null) {
				wc.setDayOffset(wc.getDayOffset() + moveDay);
				DatabaseHelper.getHelper(context, false).getWidgetDao().createOrUpdate(wc);
			}
		} catch (SQLException e) {
			Log.e(TAG, "Problem przy odczytywaniu WC z bazy ");
			e.printStackTrace();
		}
		// The service starts even when the lookup or save failed or found no row.
		Intent myIntent = new Intent(context, UpdateWidgetService.class);
		Log.i(TAG, "startService ");
		context.startService(myIntent);
	}

}
