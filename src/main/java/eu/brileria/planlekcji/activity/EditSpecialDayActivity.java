/*
 * Edits or creates a SpecialDay for one calendar date. onCreate loads the row named by the "rowId"
 * extra when "edit" is true; otherwise it builds a new day from the "cal" millisecond timestamp.
 * valuesToGUI fills the name, description, free-day switch and one generated checkbox per Person.
 * Saving reads the views back, encodes the chosen people as "all" or as concatenated ";id#"
 * tokens, and writes with createOrUpdate, while delete removes the loaded row. Every save or
 * delete path ends with finish, and the lazily created DatabaseHelper is closed in onDestroy.
 */
package eu.brileria.planlekcji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Switch;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.dto.DayTypeEnum;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.SpecialDay;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.ThemeChanger;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Aktywność obsługująca edycję dnia specjalnego.
 */
public class EditSpecialDayActivity extends Activity {

    private static final String TAG = "EditLesson";

    /**
     * Set in onCreate; save reads the views into this same instance and writes it.
     */
    SpecialDay specialDay = null;
    private DatabaseHelper dbHelper = null;

    /**
     * Deletes at once with no confirmation dialog, then closes the screen.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            delete();
            finish();
        }
    };
    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            save();
            finish();
        }
    };
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * Hides the person grid while the "all users" box is checked and shows it otherwise.
     */
    private View.OnClickListener allusersListener = new View.OnClickListener() {

        @Override
        public void onClick(View allUsers) {
            GridLayout personsLauoyt = (GridLayout) EditSpecialDayActivity.this
                    .findViewById(R.id.userListLayout);

            personsLauoyt.setVisibility(View.GONE);
            if (((CompoundButton) allUsers).isChecked()) {
                personsLauoyt.setVisibility(View.GONE);
            } else {
                personsLauoyt.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeChanger.setPreferredTheme(this);

        setContentView(R.layout.edit_special_days);

        Button zapiszButton = (Button) findViewById(R.id.saveSpDay);
        zapiszButton.setOnClickListener(saveListener);
        Button wrocButton = (Button) findViewById(R.id.cancelEditSpDay);
        wrocButton.setOnClickListener(cancelListener);
        Button deleteButton = (Button) findViewById(R.id.deleteEditSpDay);
        deleteButton.setOnClickListener(deleteListener);

        // get the special day which we want to edit
        Bundle bundle = getIntent().getExtras();

        // getBoolean defaults to false, so a missing "edit" extra also creates a new day.
        if (bundle.getBoolean("edit")) {
            int rowId = bundle.getInt("rowId");
            SpecialDay p;
            try {
                p = getHelper().getSpDayDao().queryForId(rowId);
            } catch (SQLException e) {
                // A query failure falls back to a fresh day for the passed date, so the screen
                // still opens.
                p = createEmptySpDay(bundle);
                e.printStackTrace();
            }
            specialDay = p;
        } else {
            specialDay = createEmptySpDay(bundle);
        }

        setAppTitle(specialDay);
        valuesToGUI(specialDay);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.action_bar_save_delete, menu);

        return result;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.saveButton:
                save();
                finish();
                break;
            case R.id.deleteButton:
                delete();
                finish();
                break;
        }

        // Every item, including unrecognised ones, is reported as handled.
        return true;
    }

    private SpecialDay createEmptySpDay(Bundle bundle) {

        // przelicz datę wybranego dnia
        Calendar cal = Calendar.getInstance();
        // "cal" is read as epoch milliseconds; getLong gives 0 when the extra is absent.
        cal.setTime(new Date(bundle.getLong("cal")));
        SpecialDay p = new SpecialDay();
        p.setDay(cal);

        return p;
    }

    private DatabaseHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getHelper(this, false);
        }
        return dbHelper;
    }

    /**
     * Copies the views into p and also persists it with createOrUpdate here, before save makes its
     * own createOrUpdate call.
     */
    private void valuesFromGUI(SpecialDay p) {

        EditText pName = (EditText) findViewById(R.id.spDayNameET);
        EditText pDesc = (EditText) findViewById(R.id.spDayDescET);
        CheckBox allUsers = (CheckBox) findViewById(R.id.allUsersCB);
        GridLayout personsLauoyt = (GridLayout) EditSpecialDayActivity.this
                .findViewById(R.id.userListLayout);
        Switch isFreeDaySwitch = (Switch) findViewById(R.id.isFreeDaySwitch);
        if (isFreeDaySwitch.isChecked()) {
            p.setDayType(DayTypeEnum.FREE_DAY);
        } else {
            p.setDayType(DayTypeEnum.WORKING);
        }

        p.setDayName(pName.getText().toString());
        p.setDayDesc(pDesc.getText().toString());

        // Example: with the people whose ids are 3 and 7 ticked, the string becomes ";3#;7#". The
        // delimiters let prepUsersCheckBoxes test membership with contains(";3#") without id 3
        // matching 13 or 31.
        if (allUsers.isChecked()) {
            p.setPersons("all");
        } else {
            String personsString = "";
            for (int i = 0; i < personsLauoyt.getChildCount(); i++) {
                CheckBox cb = (CheckBox) personsLauoyt.getChildAt(i);
                if (cb.isChecked()) {
                    personsString += cb.getTag();
                }
            }
            p.setPersons(personsString);
        }

        // Copies the loaded day's id so createOrUpdate targets that row. Because save passes
        // specialDay itself, this reassigns the same id.
        if (specialDay != null) {
            p.setId(specialDay.getId());
        }

        try {
            getHelper().getSpDayDao().createOrUpdate(p);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private void valuesToGUI(SpecialDay l) {
        EditText pName = (EditText) findViewById(R.id.spDayNameET);
        pName.setText(l.getDayName());

        EditText pDesc = (EditText) findViewById(R.id.spDayDescET);
        pDesc.setText(l.getDayDesc());

        Switch isFreeDaySwitch = (Switch) findViewById(R.id.isFreeDaySwitch);
        if (l.getDayType().equals(DayTypeEnum.FREE_DAY)) {
            isFreeDaySwitch.setChecked(true);
        } else {
            isFreeDaySwitch.setChecked(false);
        }

        CheckBox allUsers = (CheckBox) findViewById(R.id.allUsersCB);
        // The stored persons string decides the checkbox. The visibility branch below mirrors what
        // allusersListener does on later clicks.
        allUsers.setChecked(l.getPersons().contains("all"));
        allUsers.setOnClickListener(allusersListener);
        GridLayout personsLauoyt = (GridLayout) EditSpecialDayActivity.this
                .findViewById(R.id.userListLayout);
        // Must run before the visibility branch, because prepUsersCheckBoxes hides the grid and
        // the branch below sets its final state.
        prepUsersCheckBoxes();

        if (allUsers.isChecked()) {
            personsLauoyt.setVisibility(View.GONE);
        } else {
            personsLauoyt.setVisibility(View.VISIBLE);
        }

        prepAppTitle(l);
    }

    /**
     * The title is the short weekday, two spaces, the day of month and the short month name, with
     * the day name in parentheses when it is non-empty. It runs after setAppTitle in onCreate, so
     * this action-bar text is what remains shown.
     */
    private void prepAppTitle(SpecialDay t) {
        if (t != null && t.getDay() != null) {
            Calendar currDay = t.getDay();
            String dateString = currDay.get(Calendar.DAY_OF_MONTH) + " "
                    + currDay.getDisplayName(Calendar.MONTH, Calendar.SHORT,
                    Locale.getDefault());

            String weekday = currDay.getDisplayName(Calendar.DAY_OF_WEEK,
                    Calendar.SHORT, Locale.getDefault());

            if (t.getDayName() != null && !t.getDayName().isEmpty()) {
                getActionBar().setTitle(
                        weekday + "  " + dateString + " (" + t.getDayName()
                                + ")");
            } else {
                getActionBar().setTitle(weekday + "  " + dateString);
            }
        }

    }

    /**
     * Adds one checkbox per Person from queryForAll. A box starts checked when specialDay is null
     * or its persons string contains that person's tag.
     */
    private void prepUsersCheckBoxes() {
        GridLayout personsLauoyt = (GridLayout) EditSpecialDayActivity.this
                .findViewById(R.id.userListLayout);

        personsLauoyt.setVisibility(View.GONE);

        List<Person> persons = null;
        try {
            persons = getHelper().getPersonDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (Person p : persons) {
            CheckBox cb = new CheckBox(this);
            cb.setText(p.getPersonName());

            if (p.getPersonColorName() != null) {
                cb.setBackgroundResource(p.getPersonBackgroundId());
            }
            cb.setWidth(Const.CB_PLAN_SIZE);

            // This is the same token that valuesFromGUI concatenates for checked boxes, so stored
            // strings and tags match.
            String tagString = Const.prepPersonTag(p.getId());
            cb.setTag(tagString);

            if ((specialDay == null) || specialDay.getPersons().contains(tagString)) {
                cb.setChecked(true);
            }

            cb.setVisibility(View.VISIBLE);
            Log.i(TAG, " dodaje cb dla osoby: " + p.getPersonName());
            personsLauoyt.addView(cb);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * dbHelper is already set here because prepUsersCheckBoxes, run from onCreate, opened it
     * through getHelper.
     */
    private void delete() {
        if (specialDay != null) {
            dbHelper.deleteSpecialDay(specialDay);
        }
    }

    private void save() {
        SpecialDay p = specialDay;
        valuesFromGUI(p);

        // getDay is non-null here, since it comes from the loaded row or from createEmptySpDay.
        Log.i(TAG, "Zapisywanie SPDAY: " + p.getDayName() + " "
                + p.getDay().getTime());
        try {
            dbHelper.getSpDayDao().createOrUpdate(p);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Ignores its argument; the window title is always the app name followed by the edit label.
     */
    protected void setAppTitle(SpecialDay sp) {
        setTitle(getString(R.string.app_name) + ": "
                + getString(R.string.editSpecialDay));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper only if getHelper ever opened it.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
}
