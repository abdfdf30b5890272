/*
 * Shows one person's timetable inside the Plan2 activity as a day list, week list or month grid.
 * newInstance packs the person id, transparency flag, visible column count and week timestamp into
 * the arguments bundle. onCreateView reads them back, loads the person and picks an adapter from
 * the default-view preference. Each prep method first sets the background through
 * prepMainScreenForAdapter, then shows either the list or the grid and attaches the matching
 * adapter. The host must be a Plan2, because the day and week adapters take it and its week
 * AdView.
 */
package eu.brileria.planlekcji.fragment;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.activity.Plan2;
import eu.brileria.planlekcji.adapter.BasePlanAdapter;
import eu.brileria.planlekcji.adapter.PlanDayAdapter;
import eu.brileria.planlekcji.adapter.PlanMonthAdapter;
import eu.brileria.planlekcji.adapter.PlanWeekAdapter;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.util.DatabaseHelper;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class PlanFragment extends Fragment {
	private static final String TAG="PlanFragment"; 
	private Person person = null;
	private boolean transparentApp = false;
	/**
	 * Set only when the person exists; prepMonthListAdapter reads its month and passes it as the
	 * start date.
	 */
	private Calendar week;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.main_screen, container, false);

		// getArguments must not be null, so create the fragment through newInstance. A missing id
		// reads as 0.
		int personId = getArguments().getInt("personId");

		try {
			this.person = DatabaseHelper.getHelper(getActivity(), false).getPersonDao().queryForId(personId);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		if(this.person==null){ //jeśli (wskutek usunięcia np.)takiej osoby nie ma w bazie danych, to znaczy że plan nie może na niej działać.
			// A null view from onCreateView leaves the fragment without any UI.
			mainView=null;
		} else {
			// Epoch milliseconds, as passed to newInstance.
			long weekTime=getArguments().getLong("week");
			this.week=Calendar.getInstance();
			this.week.setTime(new Date(weekTime));
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

			// Auto is weekly in landscape and daily in portrait, day view is the default, any other
			// value weekly.
			switch (settings.getInt(Const.PREF_DEFAULT_VIEW, Const.DAY_VIEW)){
			// In portrait, AUTO_VIEW picks the day list, so only the week and month choices
			// request a rotation.
			case Const.AUTO_VIEW:if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
				prepWeekListAdapter(mainView);
			} else {
				prepDayListAdapter(mainView);
			}break;
			case Const.DAY_VIEW:prepDayListAdapter(mainView);break;
			case Const.WEEK_VIEW:prepWeekListAdapter(mainView);break;
			case Const.MONTH_VIEW:prepMonthListAdapter(mainView);break;
			default:
				prepWeekListAdapter(mainView);
			}
		}

		return mainView;

	}



	public static PlanFragment newInstance(int personId, boolean transparentApp,
										   AdView weekAdView, int visibleCols, long week) {
	    // All values go into the arguments bundle, which travels with the fragment and is read
	    // under the same keys by onCreateView and the prep methods.
	    PlanFragment fragment = new PlanFragment();
	    Bundle args = new Bundle();
	    args.putInt("personId", personId);
	    args.putBoolean("transparentApp", transparentApp);
	    args.putInt("visibleCols", visibleCols);
	    args.putLong("week", week);

	    fragment.setArguments(args);
	    return fragment;
	}

	/** Ustawia sposób spisywania informacji o lekcjach, profilu, sposobie sformatowania wyświetlanych komórek */
	protected void prepDayListAdapter(View mainView) {
		Log.i(TAG, " prepDayListAdapter: "+person+" ");

		prepMainScreenForAdapter(mainView);

		// The day and week views share the periodList ListView and hide the month grid; the month
		// view does the reverse.
		ListView periodListView = (ListView) mainView.findViewById(R.id.periodList);
		GridView monthGridView = (GridView) mainView.findViewById(R.id.planMonthTableMonthGrid);
		monthGridView.setVisibility(View.GONE);
		periodListView.setVisibility(View.VISIBLE);
		periodListView.setScrollContainer(false);



		// Casting the host to Plan2 throws ClassCastException for any other activity.
		AdView weekAdview=(AdView) ((Plan2)getActivity()).getWeekAdView();

		Date date = new Date();
		// Builds a fresh Calendar from the stored timestamp; this.week holds the same instant.
		date.setTime(getArguments().getLong("week"));

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		BasePlanAdapter mainListAdapter = new PlanDayAdapter(
				((Plan2)getActivity()),
				weekAdview, this.person.getId(),
				getArguments().getInt("visibleCols"),
				cal);

		periodListView.setAdapter(mainListAdapter);		
	}

	/** Ustawia sposób spisywania informacji o lekcjach, profilu, sposobie sformatowania wyświetlanych komórek */
	protected void prepWeekListAdapter(View mainView) {
		// Requests landscape whenever the current orientation is not landscape, so the week table
		// is laid out wide.
		if(getResources().getConfiguration().orientation!=Configuration.ORIENTATION_LANDSCAPE) {
			getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		Log.i(TAG, " prepWeekListAdapter: "+person+" ");

		prepMainScreenForAdapter(mainView);

		ListView periodListView = (ListView) mainView.findViewById(R.id.periodList);
		GridView monthGridView = (GridView) mainView.findViewById(R.id.planMonthTableMonthGrid);
		monthGridView.setVisibility(View.GONE);
		periodListView.setVisibility(View.VISIBLE);
		periodListView.setScrollContainer(false);

		AdView weekAdview=(AdView) ((Plan2)getActivity()).getWeekAdView();

		Date date = new Date();
		date.setTime(getArguments().getLong("week"));

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		BasePlanAdapter mainListAdapter = new PlanWeekAdapter(
				((Plan2)getActivity()),
				weekAdview, this.person.getId(),
				getArguments().getInt("visibleCols"),
				cal);

		periodListView.setAdapter(mainListAdapter);		
	}

	/** Ustawia sposób spisywania informacji o lekcjach, profilu, sposobie sformatowania wyświetlanych komórek */
	private void prepMonthListAdapter(View mainView) {
		// The month grid requests landscape in the same way as the week view.
		if(getResources().getConfiguration().orientation!=Configuration.ORIENTATION_LANDSCAPE) {
			getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		Log.i(TAG, " prepMonthListAdapter: "+person+" ");

		prepMainScreenForAdapter(mainView);

		GridView monthGridView = (GridView) mainView.findViewById(R.id.planMonthTableMonthGrid);
		ListView periodListView = (ListView) mainView.findViewById(R.id.periodList);
		monthGridView.setVisibility(View.VISIBLE);
		periodListView.setVisibility(View.GONE);

		// Calendar.MONTH is zero-based, so January passes 0 to PlanMonthAdapter.
		int month = this.week.get(Calendar.MONTH);

		BasePlanAdapter mainListAdapter = new PlanMonthAdapter(
				getActivity(),
				month,
				person.getId(),
				this.week);

		monthGridView.setAdapter(mainListAdapter);

	}


	/**
	 * With transparency on, the current system wallpaper becomes the background; otherwise the
	 * person's background resource is used. The null check only matters for other callers, because
	 * onCreateView calls the prep methods only after a person was found.
	 */
	private void prepMainScreenForAdapter(View mainView) {
		this.transparentApp=getArguments().getBoolean("transparentApp");		
		if(this.transparentApp) {
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
			Drawable wallpaperDrawable = wallpaperManager.getDrawable();

			mainView.setBackgroundDrawable(wallpaperDrawable);
		} else if(this.person!=null){
			mainView.setBackgroundResource(this.person.getPersonBackgroundId());
		}
	}

}
