/*
 * Spinner of EditTermin listing all periods in time order (DatabaseHelper.getAllPeriods), each
 * row showing the period title with its start and end time.
 */
package eu.brileria.planlekcji.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.brileria.planlekcji.dto.Period;
import eu.brileria.planlekcji.util.DatabaseHelper;

import java.util.List;

/**
 * Shows periods in a spinner from a list read once from DatabaseHelper.getAllPeriods in the
 * constructor. Positions index that list, getItemId returns the period's database id, and getView
 * inflates the platform's simple_spinner_item and fills it with Period.periodTitle. The list is
 * not reloaded, so periods changed after construction are not seen.
 */
public class PeriodSpinnerAdapter extends BaseAdapter {

    List<Period> periods;
    private LayoutInflater inflater;

    public PeriodSpinnerAdapter(Activity activity, DatabaseHelper dbHelper) {
        periods = dbHelper.getAllPeriods();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return periods.size();
    }

    @Override
    public Object getItem(int position) {
        return periods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because ids are database ids, Spinner.getSelectedItemId yields a Period id rather than a
        // position, and tests compare it with getAllPeriods().get(n).getId().
        return periods.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView vi = (TextView) inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        vi.setText(periods.get(position).periodTitle());
        return vi;
    }
}
