/*
 * Lists stored periods in start-time order as rows of a manage list, followed by one extra row for
 * adding a new period. Each period row shows its title and background and carries the period id as
 * a view tag. Tapping the title opens the EditPeriod activity for that id, and the add row's icon
 * opens it with -1. The delete icon asks for confirmation before removing the period through
 * DatabaseHelper. Every notifyDataSetChanged call reloads the list from the database before the
 * list view redraws, so edits and deletions appear once it is called.
 */
package eu.brileria.planlekcji.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.activity.EditPeriod;
import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.util.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PeriodListAdapter extends BaseAdapter {
	Activity activity;
	DatabaseHelper dbHelper;
	List<Period> periods;

	public PeriodListAdapter(Activity activity, DatabaseHelper dbHelper) {
		super();
		this.activity = activity;
		this.dbHelper = dbHelper;
		initializeValues();
		inflater = (LayoutInflater)activity.
		        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void initializeValues() {
		try {
			// Sorted by hour, then by minute, so 8:05 comes before 8:30 and both before 9:00. If
			// the query fails, the list falls back to empty, which leaves only the add row.
			periods = dbHelper.getPeriodDao().queryBuilder().orderBy("startHour", true).orderBy("startMinute", true).query();
		} catch (SQLException e) {
			e.printStackTrace();
			periods = new ArrayList<Period> ();
		}
	}

	/**
	 * Static, so all instances share one inflater, and each constructor sets it again.
	 */
	private static LayoutInflater inflater = null;

	@Override
	public int getCount() {
		// One more than the period count, for the trailing add row: three periods give 4 rows,
		// with positions 0 to 2 for periods and 3 for adding.
		return periods.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return periods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public Period getPeriod(int position){
		return periods.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call because both prep methods remove a column from it; a
		// reused convertView could already lack the column the other row type needs.
		ViewGroup vi = (ViewGroup)inflater.inflate(R.layout.manage_period_row, null);

		if (position<periods.size()) {
			Period period = periods.get(position);
			prepPeriodRow(vi, period);
		} else {
			prepAddRow(vi);
		}

		return vi;
	}

	private void prepAddRow(ViewGroup vi){
		ImageView periodIcon = (ImageView) vi.findViewById(R.id.periodListIcon);
		periodIcon.setOnClickListener(newPeriodListener);

		//zwijanie kolumny z usuwaniem elementu
		ImageView periodListDelete = (ImageView) vi.findViewById(R.id.periodListDeleteIcon);
		// The add row has nothing to delete, so its delete column is dropped from the layout.
		vi.removeView(periodListDelete);

	}


	private void prepPeriodRow(ViewGroup vi, Period period) {
		//tlo wiersza
		if(period.getBackgroundNum()!=null){
			// getBackgroundNum is applied directly as a drawable resource id; a period without one
			// gets the default termin background.
			vi.setBackgroundResource(period.getBackgroundNum());
		}else{
			vi.setBackgroundResource(R.drawable.termin_bg);
		}

		//zwijanie kolumny z ikoną
		ImageView periodIcon = (ImageView) vi.findViewById(R.id.periodListIcon);
		vi.removeView(periodIcon);

		TextView periodTime = (TextView) vi.findViewById(R.id.periodStartStop);
		periodTime.setText(period.periodTitle());
		periodTime.setOnClickListener(editPeriodListener);
		// The period id travels in the tag so the shared listener can tell which period was
		// tapped.
		periodTime.setTag(period.getId());


		//kolumna z przyciskiem usuwania
		ImageView periodListDelete = (ImageView) vi.findViewById(R.id.periodListDeleteIcon);
		periodListDelete.setOnClickListener(deletePeriodListener);
		periodListDelete.setTag(period.getId());
	}

	@Override
	public void notifyDataSetChanged() {
		// Reloading before super.notifyDataSetChanged makes the list view read fresh rows rather
		// than the old list.
		initializeValues();
		super.notifyDataSetChanged();
	}

	private OnClickListener newPeriodListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			editPeriod(-1);
		}
	};

	private OnClickListener editPeriodListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer periodId = (Integer)v.getTag();
			editPeriod(periodId);

		}
	};

	private void editPeriod(int rowId){
		Intent editPeriodActivity = new Intent(activity.getBaseContext(), EditPeriod.class);
		// Ids above zero mean editing an existing row: -1 from the add row gives edit false, while
		// id 5 gives edit true.
		editPeriodActivity.putExtra("edit", rowId>0);
		editPeriodActivity.putExtra("rowId", rowId);
		// Request code 1 marks the result as coming from the period editor.
		activity.startActivityForResult(editPeriodActivity, 1);
	}



	private OnClickListener deletePeriodListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final Integer periodId = (Integer)v.getTag();
			confirmDeletion(periodId);
		}

		/**
		 * potwierdza decyzję usunięcia zdarzenia
		 * @param periodId
		 */
		private void confirmDeletion(final Integer periodId) {

			AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			Resources res = activity.getResources();
			adb.setTitle(R.string.deletePeriod);
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			adb.setPositiveButton(res.getString(R.string.delete), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Runs only on the positive button; the cancel button leaves the row in place.
					deletePeriod(periodId);
				}
			});

			adb.setNegativeButton(res.getString(R.string.cancel), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			adb.show();

		}
	};

	private void deletePeriod(int rowId) {
		Log.i("PeriodListAdapter", "Usuwan zajecie nr: "+rowId);
		dbHelper.deletePeriod(rowId);
		// Reloads and redraws so the deleted period's row disappears.
		notifyDataSetChanged();
	}


}
