/*
 * Static helpers that open the app's screens from a given activity, each building an explicit
 * intent against that activity's base context. Only the persons screen is started for a result,
 * using Const.EDIT_PERSONS, so the caller's onActivityResult learns when it closes. The others are
 * started without a result.
 */
package eu.brileria.planlekcji.actions;

import android.app.Activity;
import android.content.Intent;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.activity.ManageLessons;
import eu.brileria.planlekcji.activity.ManagePeriods;
import eu.brileria.planlekcji.activity.ManagePersons;
import eu.brileria.planlekcji.activity.Plan2;
import eu.brileria.planlekcji.activity.PrefsPLanLekcji;

/**
 * Klasa zawiera występujące menu zakażdej z aktywności.
 * 
 */

public class Actions
{
	
	/**
	 * Funkcja uruchamia aktywność edycji okresów lekcyjnych
	 */
	public static void startManagePeriods(Activity context)
	{
		Intent editPeriodActivity = new Intent(context.getBaseContext(), ManagePeriods.class);
		context.startActivity(editPeriodActivity);
	}
	
	/**
	 * Funkcja uruchamia aktywność edycji przedmiotów
	 */
	public static void startManageLessons(Activity context)
	{
		Intent editLessonActivity = new Intent(context.getBaseContext(), ManageLessons.class);
		context.startActivity(editLessonActivity);
	}
	
	/**
	 * Funkcja uruchamia aktywność edycji użytkowników
	 */
	public static void startManagePersons(Activity context)
	{
		Intent editPersonActivity = new Intent(context.getBaseContext(), ManagePersons.class);
		// The calling activity receives the result in onActivityResult under Const.EDIT_PERSONS.
		context.startActivityForResult(editPersonActivity, Const.EDIT_PERSONS);
	}
	
	/**
	 * Funcka uruchamia okno preferencji aplikacji
	 */
	public static void pokazPreferencje(Activity context)
	{
		Intent preferencjeActivity = new Intent(context.getBaseContext(), PrefsPLanLekcji.class);
		context.startActivity(preferencjeActivity);
	}
	
	/**
	 * Funkcja uruchamia okno preferencji aplikacji
	 */
	public static void startDisableAds(Activity context)
	{
		// Opens the same preferences screen as pokazPreferencje. No separate ads screen is
		// started.
		Intent preferencjeActivity = new Intent(context.getBaseContext(), PrefsPLanLekcji.class);
		context.startActivity(preferencjeActivity);
	}
	
	public static void removeAds(Plan2 activity)
	{
		// Delegates to Plan2, so it can only be called with that activity.
		activity.removeAds();
	}
	
	
	
}
