/*
 * Shared constants and small static helpers used across the app. The constants cover preference
 * keys, view mode codes, activity request codes, sizes and export file names. The helpers build
 * the ';id#' person tag used to match plan rows, hash a string to lowercase MD5 hex, query
 * external storage, and write single values to the default shared preferences.
 */
package eu.brileria.planlekcji;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Const
{
	
	private static final String TAG = "Const";
	
	public static final String DAY_VIEW_DAY = "dayViewDay";
	
	public static final String PREF_CURR_VIEW = "currView";
	
	public static final String PREF_DEFAULT_VIEW = "defaultView";
	
	public final static String PREF_ADS_REMOVED = "adsRemoved";
	
	public final static String NEXT_AD_AFTER_EXP = "nextAdAfterExport";
	
	public static String SKU_REMOVE_ADS = "plan2_remove_ads";
	
	public static final int MAX_SMALL_SCREEN_SIZE = 400;
	
	public static final float MICRO_FONT_SIZE = 8;
	
	public static final int PAUSE_BETWEEN_ADS = 10;
	
	public static int iconW = 64;
	
	public static int iconH = 64;
	
	public static int spaceBelowIcon = 35;
	
	public static String nextWidgetRefresh = "nextWidgetRefresh";
	
	public static final int BACKGROUND_LIST_SIZE = 90;
	
	public static final int CB_PLAN_SIZE = 250;
	
	/**
	 * Tag używany przy przekazywaniu nazwy tła planu miedzy Activity np. przy zmianie tła planu
	 */
	public static final String TAG_BKG_NAME = "BKG_NAME";
	
	public static final int WEEK_VIEW = 2;
	
	public static final int DAY_VIEW = 1;
	
	public static final int MONTH_VIEW = 3;
	
	public static final int AUTO_VIEW = 0;
	
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult handlers match on these
	 * values. For example, Actions.startManagePersons uses EDIT_PERSONS.
	 */
	public static final int EDIT_PERSONS = 500;
	
	public static final int EDIT_PERSON = 501;
	
	public static final int EDIT_LESSON = 601;
	
	public static final int SELECT_LESSON = 600;
	
	public static final int SEND_TIMETABVLE_BY_EMAIL = 456;
	
	public static final int IMPORT_PLAN = 555;
	
	public static final String PROP_DIR = "fttable";
	
	public static final String EXPORT_EXT = ".ttable";
	
	/**
	 * Tworzenie mask persons do wykorzystania przezs zapytanie sql. Pozwala to na filtrowanie i liczenie które
	 * wpisy w tabeli plan pasują do danego periodu.
	 * 
	 * @param id - id osoby
	 * @return tag osoby w postaci ";id#"
	 */
	public static String prepPersonTag(Integer id)
	{
		// The leading ';' and trailing '#' fence each id. A contains check for id 1 looks for
		// ';1#' and so never matches inside ';11#'.
		return ";" + id + "#";
	}
	
	public final static String md5(final String s)
	{
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance(MD5);
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns the signed byte into 0..255. For example, byte -1
				// becomes 255 and prints as ff.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads single digits, so byte 10 gives a, which becomes 0a. Each of the 16 digest
				// bytes adds two characters, for 32 hex digits in all.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
			
		} catch (NoSuchAlgorithmException e) {
			Log.i(Const.TAG, e.getMessage());
		}
		// Reached only when MD5 is unavailable, in which case the caller gets an empty string
		// instead of an exception.
		return "";
	}
	
	
	public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();

        // True only for the fully mounted state. Read-only or removed media report other states.
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    public static String getSDCardPath() {
        File path = Environment.getExternalStorageDirectory();

        return path.getAbsolutePath();
    }
	
	
	/**
	 * All three setters write to the default shared preferences and commit synchronously, so the
	 * value is stored by the time the call returns.
	 */
	public static void setBoolPrefs(Context cont, String opt, boolean val)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(opt,val);
		editor.commit();
	}
	
	public static void saveIntPrefs(Context cont, String opt, int val)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(opt,val);
		editor.commit();
		Log.i(TAG, " zapisuje "+opt+" o wartosci "+val);
	}
	
	
	public static void saveStringPrefs(Context cont, String opt, String val)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(opt,val);
		editor.commit();
		Log.i(TAG, " zapisuje "+opt+" o wartosci "+val);
	}
}
