/*
 * Answers widget update broadcasts by starting UpdateWidgetService. It ignores the ids passed in,
 * because the service looks up every widget itself and schedules its own next run.
 */
package eu.brileria.planlekcji.activity;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class PlanWidgetProvider extends AppWidgetProvider
{

	private static final String	TAG	= "PlanWidgetProvider";

	@Override
	public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{

		// startujemy service
		context.startService(new Intent(context, UpdateWidgetService.class));

	}
}
