/*
 * Lists all stored persons as rows of the shared manage-row layout, followed by one extra row for
 * adding a person. Each person row shows the person's icon, name and background. Both the icon and
 * the name carry the person id as a tag and open the EditPerson activity. The add row's icon opens
 * that activity with -1, and the delete icon confirms in a dialog before removing the person
 * through the person DAO. Every notifyDataSetChanged call reloads the list from the database
 * before redrawing, so changes appear once it is called.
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

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.activity.EditPerson;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.ScreenTools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PersonListAdapter extends BaseAdapter {
	Activity activity;
	DatabaseHelper dbHelper;
	List<Person> persons;

	public PersonListAdapter(Activity activity, DatabaseHelper dbHelper) {
		super();
		this.activity = activity;
		this.dbHelper = dbHelper;
		initializeValues();
		inflater = (LayoutInflater)activity.
		        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void initializeValues() {
		try {
			// queryForAll applies no ordering, so rows appear in the order the DAO returns them.
			// If the query fails, only the add row is shown.
			persons = dbHelper.getPersonDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			persons = new ArrayList<Person> ();
		}
	}

	/**
	 * Static, so all instances share one inflater, and each constructor sets it again.
	 */
	private static LayoutInflater inflater = null;

	@Override
	public int getCount() {
		// One more than the person count, for the trailing add row: four persons give 5 rows, and
		// position 4 is the add row.
		return persons.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public Person getPerson(int position){
		return persons.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated fresh on each call because both prep methods remove a column from the row; a
		// recycled row could already be missing the column the other row type needs.
		ViewGroup vi = (ViewGroup)inflater.inflate(R.layout.manage_period_row, null);

		if (position<persons.size()) {
			Person person = persons.get(position);
			prepPersonRow(vi, person);
		} else {
			prepAddRow(vi);
		}

		return vi;
	}

	private void prepAddRow(ViewGroup vi){
		ImageView personIcon = (ImageView) vi.findViewById(R.id.periodListIcon);
		personIcon.setOnClickListener(newPersonListener);

		//zwijanie kolumny z usuwaniem elementu
		ImageView periodListDelete = (ImageView) vi.findViewById(R.id.periodListDeleteIcon);
		// The add row has nothing to delete, so its delete column is removed.
		vi.removeView(periodListDelete);

	}


	private void prepPersonRow(ViewGroup vi, Person person) {
		//tlo wiersza
		vi.setBackgroundResource(person.getPersonBackgroundId());

		// Unlike the period list, there is no fallback background: the person's background id
		// above is applied as is, and the icon column is kept for the person's picture.
		ImageView personIcon = (ImageView) vi.findViewById(R.id.periodListIcon);
		if(person.getPersonIconName()!=null){
			// A stored icon path is loaded scaled to Const.iconW by Const.iconH; a person with no
			// path shows the launcher icon instead.
			personIcon.setImageDrawable(ScreenTools.smallImageFromPath(activity, person.getPersonIconName(), Const.iconW, Const.iconH));
		}else {
			personIcon.setImageResource(R.drawable.ic_launcher);
		}

		// The icon and the name share the edit listener, so each must carry the person id tag for
		// the listener to read.
		personIcon.setOnClickListener(editPersonListener);
		personIcon.setTag(person.getId());

		TextView personName = (TextView) vi.findViewById(R.id.periodStartStop);
		personName.setText(person.getPersonName());
		personName.setOnClickListener(editPersonListener);
		personName.setTag(person.getId());


		//kolumna z przyciskiem usuwania
		ImageView periodListDelete = (ImageView) vi.findViewById(R.id.periodListDeleteIcon);
		periodListDelete.setOnClickListener(deletePersonListener);
		periodListDelete.setTag(person.getId());
	}

	@Override
	public void notifyDataSetChanged() {
		// Reloading before super.notifyDataSetChanged makes the list view read fresh rows.
		initializeValues();
		super.notifyDataSetChanged();
	}

	private OnClickListener newPersonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			editPerson(-1);
		}
	};

	private OnClickListener editPersonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer personId = (Integer)v.getTag();
			editPerson(personId);

		}
	};

	private void editPerson(int rowId){
		Intent editPersonActivity = new Intent(activity.getBaseContext(), EditPerson.class);
		// Ids above zero mean editing an existing person: -1 from the add row gives edit false,
		// while id 3 gives edit true.
		editPersonActivity.putExtra("edit", rowId>0);
		editPersonActivity.putExtra("rowId", rowId);
		// The request code separates this result from other editors in onActivityResult.
		activity.startActivityForResult(editPersonActivity, Const.EDIT_PERSON);
	}



	private OnClickListener deletePersonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final Integer personId = (Integer)v.getTag();
			confirmDeletion(personId);
		}

		/**
		 * potwierdza decyzję usunięcia zdarzenia
		 * @param personId
		 */
		private void confirmDeletion(final Integer personId) {

			AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			Resources res = activity.getResources();
			adb.setTitle(R.string.deletePerson);
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			adb.setPositiveButton(res.getString(R.string.delete), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Runs only on the positive button; the cancel button does nothing.
					deletePerson(personId);
				}
			});

			adb.setNegativeButton(res.getString(R.string.cancel), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			adb.show();

		}
	};

	private void deletePerson(int personId) {
		Log.i("PersonListAdapter", "Usuwam zajecie nr: "+personId);
		try {
			// A failed delete is only printed. The list is still reloaded below, so the row stays
			// if the person was not removed.
			dbHelper.getPersonDao().deleteById(personId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}


}
