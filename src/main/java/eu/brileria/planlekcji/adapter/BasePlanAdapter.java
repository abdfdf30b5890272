/*
 * Shared base for the plan grid adapters. It holds the display state (visible rows and columns,
 * cell sizes, ad and action-row positions, the periods list, the shown week) and small helpers
 * that subclasses use while building cells. Helpers that need a context read from activity when it
 * is set and otherwise fall back to planActivity, so one of the two must be assigned before
 * calcMinRows or getHelper runs. isCurrentDay needs week to be set first.
 */
package eu.brileria.planlekcji.adapter;

import android.app.Activity;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.google.android.gms.ads.AdView;

import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.activity.Plan2;
import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.listener.TerminClickedListener;
import eu.brileria.planlekcji.listener.TerminLongClickedListener;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.ScreenTools;
import eu.brileria.planlekcji.view.ActionsView;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public abstract class BasePlanAdapter extends BaseAdapter implements MainListAdapter {

    private static final String TAG = "BasePlanAdapter";

    /**
     * -100 lies outside any adapter position, so no row counts as the ad row or the action row
     * until a setter assigns a real index.
     */
    int adViewPos = -100;
    int actionRowPos = -100;

    ActionsView actionsRow = null;

    Activity activity;

    Person person = null;
    int personId = -1;

    boolean showDates = true;

    int visibleColumns = 5;
    int visibleRows = 8;

    int tHeight = 0;
    int tWidht = 0;
    int iconSize = 0;
    boolean smallScreen = false;

    /**
     * Eight slots, so isFreeSpecialDay accepts day indices 0 to 7; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    protected boolean[] freeSpecialDays = new boolean[8];

    SparseIntArray bkgMap = null;

    List<Period> periods = new LinkedList<Period>();

    TerminClickedListener terminClickedListener;
    Plan2 planActivity;

    Calendar week;

    AdView adView;
    int currWeek = 0;

    static LayoutInflater inflater = null;

    TerminLongClickedListener terminLongClickedListener;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    int calcMinRows() {
        final int screenHeight, rowHeight;
        if (activity != null) {
            screenHeight = ScreenTools.calcScreenHeight(activity);
            rowHeight = (int) activity.getResources().getDimension(R.dimen.period_row_max_height);
        } else {
            screenHeight = ScreenTools.calcScreenHeight(planActivity);
            rowHeight = (int) planActivity.getResources().getDimension(R.dimen.period_row_max_height);
        }
        // Integer division drops a partly visible row, so one is added: a 1900 px screen with 200
        // px rows gives 9 + 1 = 10.
        int minRows = (screenHeight / rowHeight) + 1;
        Log.i(TAG, "calcMinRows() Obliczyłem że będzie co najmniej " + minRows + " wierszy. (" + screenHeight + "/" + rowHeight + ")");
        return minRows;
    }

    Termin createEmptyTermin(int periodId, int day) {
        Termin newTermin = new Termin();
        newTermin.setWeekdayNum(day);
        newTermin.setPerson(person);
        // The first period with a matching id wins; if none matches, the termin is returned with
        // no period set.
        for (Period p : periods)
            if (p.getId() == periodId) {
                newTermin.setPeriod(p);
                break;
            }
        return newTermin;
    }

    boolean isCurrentDay(int dayOfWeek) {
        Calendar cal = Calendar.getInstance();

        // Weekday and week-of-year must both match today, and the check that the two are less than
        // one week apart rules out the same week number in another year.
        return (dayOfWeek == cal.get(Calendar.DAY_OF_WEEK)) && (week.get(Calendar.WEEK_OF_YEAR) == cal.get(Calendar.WEEK_OF_YEAR))
                && Math.abs(cal.getTimeInMillis() - week.getTimeInMillis()) < DateUtils.WEEK_IN_MILLIS;
    }

    protected boolean isFreeSpecialDay(int day) {
        return freeSpecialDays[day];
    }

    DatabaseHelper getHelper() {
        if (activity != null) {
            return DatabaseHelper.getHelper(activity, false);
        } else return DatabaseHelper.getHelper(planActivity, false);
    }

    public int getAdViewPos() {
        return adViewPos;
    }

    public void setAdViewPos(int adViewPos) {
        this.adViewPos = adViewPos;
    }

    public ActionsView getActionsRow() {
        return actionsRow;
    }
}
