/*
 * The preferences screen built from res/xml/preferences.xml. Values go to the default shared
 * preferences, where the plan views and ThemeChanger read them.
 */
package eu.brileria.planlekcji.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.util.ThemeChanger;

public class PrefsPLanLekcji extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeChanger.setPreferredTheme(this);
		addPreferencesFromResource(R.xml.preferences);
	}
}
