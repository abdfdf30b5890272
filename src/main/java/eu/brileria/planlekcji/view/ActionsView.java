/*
 * Builds the row of action buttons for the Plan2 activity. It inflates the actions_line layout
 * into this view, then wires each button to a static Actions call that receives the activity. The
 * ads-removed flag is read from default shared preferences before the buttons are wired, because
 * that flag decides whether the disable-ads button is shown.
 */
package eu.brileria.planlekcji.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.actions.Actions;
import eu.brileria.planlekcji.activity.Plan2;

public class ActionsView extends LinearLayout {

	private static final String TAG = "ActionsView";

	private final LayoutInflater inflater;

	private final Plan2 activity;

	private View actionsLine;

	/**
	 * Set from the "adsRemoved" preference each time init runs, and stays false when the key is
	 * absent.
	 */
	private boolean adsRemoved = false;

	public ActionsView(Plan2 context) {
		super(context);
		activity = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.actions_line, this, true);
		init();
	}

	// Konstruktor deprecated - nie usuwać! nie wywoływać!
	@Deprecated
	public ActionsView(Plan2 context, AttributeSet attrs) {
		super(context, attrs);
		activity = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.actions_line, this, true);
		init();
	}

	private void init()
	{
		// Must run before the disable-ads button below is configured. The button state is decided
		// once here, so a later change of the preference only shows up in a newly built view.
		getIsAdsRemovedFromPrefs();

		View newPeriod = findViewById(R.id.newPeriodButton);
		newPeriod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Actions.startManagePeriods(activity);
			}
		});

		View newLesson = findViewById(R.id.newLessonButton);
		newLesson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Actions.startManageLessons(activity);
			}
		});

		View newPerson = findViewById(R.id.newPersonButton);
		newPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Actions.startManagePersons(activity);
			}
		});

		View showOptions = findViewById(R.id.optionsButton);
		showOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Actions.pokazPreferencje(activity);
			}
		});

		View disableAdsButton = findViewById(R.id.disableAdsButton);
		// GONE also frees the button's space in the row, and no click listener is attached in that
		// case.
		if(adsRemoved)
			disableAdsButton.setVisibility(GONE);
		else
		{
			disableAdsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Actions.removeAds(activity);
				}
			});

			disableAdsButton.setVisibility(VISIBLE);
		}
	}

	protected void getIsAdsRemovedFromPrefs()
	{
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
		adsRemoved = sharedPrefs.getBoolean("adsRemoved", false);
	}
}
