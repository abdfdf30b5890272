/*
 * Reacts to every broadcast it receives by starting UpdateWidgetService with the UPDATE_WIDGET
 * action. The incoming intent's own action is never checked, so any registered broadcast triggers
 * the same refresh.
 */
package eu.brileria.planlekcji.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartWidgetService extends BroadcastReceiver
{

	UpdateWidgetService service = new UpdateWidgetService();
	
	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent i = new Intent(context, UpdateWidgetService.class);
		i.setAction("eu.brileria.planlekcji.activity.UPDATE_WIDGET");
		context.startService(i);
		
	}
	

}
