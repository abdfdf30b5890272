/*
 * Supplies one PlanFragment page for each person read from the database when the adapter is built.
 * Each page shows that person's plan for the given week, using the transparency flag and column
 * count passed in. The person list is not reloaded later, so the page count stays fixed for the
 * life of the adapter. If the query fails, the list stays empty and the pager has no pages.
 */
package eu.brileria.planlekcji.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.fragment.PlanFragment;
import eu.brileria.planlekcji.util.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Plan2PagerAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = "Plan2PagerAdapter";

	private Context context;
	private DatabaseHelper dbHelper = null;
	private boolean resetDatabase = true;
	private boolean transparentApp = false;
	private int visibleCols = 7;
	long week;

	List<Person> persons = new ArrayList<Person>();

	public Plan2PagerAdapter(FragmentManager fm, Context context, boolean transparentApp, int visibleCols, long week) {
		super(fm);
		this.context = context;
		this.transparentApp = transparentApp;
		this.visibleCols = visibleCols;
		try {
			persons = getHelper().getPersonDao().queryForAll();
		} catch (SQLException e) {
			System.out.println("Problem z odczytywaniem listy uzytkownikow");
			e.printStackTrace();
		}
		this.week = week;
	}

	@Override
	public Fragment getItem(int position) {
		// The fragment receives a null fourth argument and the week value stored in the
		// constructor.
		return PlanFragment.newInstance(personIdFromPos(position), transparentApp, null, visibleCols, week);
	}

	@Override
	public int getCount() {
		return persons.size();
	}

	private Integer personIdFromPos(int posNum) {
		// Positions past the loaded list map to a null person id rather than throwing.
		return 
				posNum < persons.size() ? 
						persons.get(posNum).getId() : null;

	}



	protected DatabaseHelper getHelper() {
		if (dbHelper == null) {
			// The helper is obtained on first use and reused afterwards.
			dbHelper = DatabaseHelper.getHelper(context, false);
		}
		return dbHelper;
	}

}
