/*
 * Applies the theme chosen on the preferences screen (key "theme": "light" or "dark", light when
 * unset). Activities call it after super.onCreate and before setContentView.
 */
package eu.brileria.planlekcji.util;

import android.app.Activity;
import android.preference.PreferenceManager;

public class ThemeChanger {

	public static final String PREF_THEME = "theme";

	public static void setPreferredTheme(Activity activity) {
		String theme = PreferenceManager.getDefaultSharedPreferences(activity)
				.getString(PREF_THEME, "light");
		if ("dark".equals(theme)) {
			activity.setTheme(android.R.style.Theme_Holo);
		} else {
			activity.setTheme(android.R.style.Theme_Holo_Light);
		}
	}
}
