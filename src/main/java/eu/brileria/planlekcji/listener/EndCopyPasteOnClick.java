/*
 * Long-press handler that switches the Plan2 activity into copy-paste mode with no termin chosen
 * yet; the activity passed in must be a Plan2.
 */
package eu.brileria.planlekcji.listener;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.View.OnLongClickListener;

import eu.brileria.planlekcji.activity.Plan2;

public class EndCopyPasteOnClick implements OnLongClickListener {
	
	private static final String TAG = "EndCopyPasteOnLongClick";
	Activity activity;
	public EndCopyPasteOnClick(Activity a) {
		   activity = a;
		}
	
	@Override
	public boolean onLongClick(View v) {
		
		
		
		Log.i(TAG, "onLongClick:");
		((Plan2)activity).setCopyPaste(true, null);
		
		return true;
	}

}
