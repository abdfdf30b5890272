/*
 * Copies timetable slots by long press, using the Plan2 activity's copy-paste flag and held termin
 * as shared state. Outside paste mode, a long press on a slot with a lesson stores it as the copy.
 * A later long press while a copy is held pastes it into the pressed slot, asking first only when
 * both slots carry lessons. Pasting updates the target Termin from the copy and the looked-up
 * person, saves it, and refreshes the adapter.
 */
package eu.brileria.planlekcji.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.View.OnLongClickListener;

import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.activity.Plan2;
import eu.brileria.planlekcji.adapter.BasePlanAdapter;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.util.DatabaseHelper;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class TerminLongClickedListener implements OnLongClickListener {

	private String TAG = "TerminLongClickedListener";
	Activity activity; Calendar week;
	BasePlanAdapter adapter;
	private DatabaseHelper dbHelper = null;
	Integer personId;
	public TerminLongClickedListener(Activity a, Integer pId, BasePlanAdapter basePlanAdapter) {
	   activity = a;
	   personId = pId;
	   this.adapter = basePlanAdapter;
	}
	@Override
	public boolean onLongClick(View v) {
		Log.i(TAG, "onLongClick: "+(new Date()));
		return doCopyPaste(v);
		
	}

	private boolean doCopyPaste(View v) {
		Termin t = (Termin) v.getTag();
		if (t != null) {
			Log.i(TAG, "onLongClick: rowid: "+t.getId()+" d: "+t.getWeekdayNum()+" p: "+t.getPeriod()+" tryb copy paste: "+((Plan2) activity).isInCopyPaste());
			try {
				Person person = getHelper().getPersonDao().queryForId(personId);
				if (((Plan2) activity).isInCopyPaste() && null != ((Plan2) activity).getTerminCopy()) {
					pasteTermin(t, person);
				} else {
					// A slot without a lesson is not taken as a copy source, so pressing an empty
					// slot outside paste mode changes nothing.
					if (t.getLesson()!=null) {
						Log.e(TAG, "przechodze do trybu copy paste");
						((Plan2) activity).setCopyPaste(true, t);
					}
				}
			} catch (SQLException e) {
				
				Log.e(TAG, e.getMessage());
			}
			
		} else {
			Log.i(TAG, "onLongClick: termin: null a:"+activity);
		}
		return true;
	}

	private void pasteTermin(final Termin t, final Person person) throws SQLException {
		Log.i(TAG, "onLongClick: rowid: "+t.getId()+" d: "+t.getWeekdayNum()+" p: "+t.getPeriod()+" a:"+activity);
		// Pasting into an empty slot, or pasting a copy without a lesson, needs no confirmation;
		// replacing one lesson with another does.
		if (t.getLesson()==null || ((Plan2) activity).getTerminCopy().getLesson()==null)  {
			doPasteChanges(t, person);

		} else {
			showConfirmDialog(t, person);
		}
		// This refresh runs at once even when the dialog is shown, before anything changes; the
		// dialog's OK handler refreshes again after saving.
		adapter.notifyDataSetChanged();
	}
	private void showConfirmDialog(final Termin t, final Person person) {
		new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_delete).setTitle(activity.getString(R.string.confirmReplace))
		   .setMessage(activity.getString(R.string.confirmReplaceTermin) +" "+t.getLesson().getName()+" "+activity.getString(R.string.replaceWith)+" "+
				   ((Plan2) activity).getTerminCopy().getLesson().getName()+"?")
		   .setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doPasteChanges(t, person);
					adapter.notifyDataSetChanged();
				}
			}).setNegativeButton(activity.getString(android.R.string.cancel), null).show();
	}
	private void doPasteChanges(final Termin t, final Person person) {
		// Copies the held termin's data and the person into t, then createOrUpdate inserts or
		// updates its row.
		t.update(((Plan2) activity).getTerminCopy(), person);
		try {
			getHelper().getTerminDao().createOrUpdate(t);
		} catch (SQLException e) {
			// A failed save is only printed, and the callers still refresh the adapter.
			e.printStackTrace();
		}
	}
	private DatabaseHelper getHelper()
	{
	if (dbHelper == null)
	{
	dbHelper = DatabaseHelper.getHelper(activity, false);
	}
	return dbHelper;
	} 

}
