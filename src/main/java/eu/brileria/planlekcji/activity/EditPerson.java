/*
 * Edits one Person record. onCreate loads the row whose id comes in the "rowId" intent extra, or
 * starts a blank Person if the lookup fails or finds nothing, and valuesToGUI shows its name, icon
 * and background. Icon and background choices come back from the SelectIcon and
 * SelectLessonBackground activities through onActivityResult, which updates both the image and the
 * view tag. The tags, not the images, are what valuesFromGUI reads when saving. Saving persists
 * with createOrUpdate, deleting asks for confirmation first, and the lazily opened DatabaseHelper
 * is closed in onDestroy.
 */
package eu.brileria.planlekcji.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.ResUtil;
import eu.brileria.planlekcji.util.ScreenTools;
import eu.brileria.planlekcji.util.ThemeChanger;

import java.sql.SQLException;

public class EditPerson extends Activity {

    private static final String TAG = EditPerson.class.getName();

    /**
     * Opened lazily by getHelper and closed in onDestroy. The delete confirmation handler reads
     * this field directly, relying on onCreate having already called getHelper.
     */
    private DatabaseHelper dbHelper = null;
    /**
     * Never null after onCreate, because an empty or failed lookup is replaced by a new Person.
     * valuesFromGUI writes into this same instance unless the name field carries a Person tag.
     */
    private Person person;
    /**
     * The button save path reports RESULT_OK, while the action-bar save uses the person's id as
     * the result code.
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (save()) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    };
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener deleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            delete();
        }
    };
    /**
     * Request code 0 identifies the icon picker's result in onActivityResult.
     */
    private View.OnClickListener iconListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent selectIconIntent = new Intent(getBaseContext(),
                    SelectIcon.class);
            startActivityForResult(selectIconIntent, SelectIcon.SELECT_ICON);
        }
    };
    /**
     * onActivityResult expects a Const.TAG_BKG_NAME extra back from the background picker.
     */
    private View.OnClickListener backgroundListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent selectBackgroundIntent = new Intent(getBaseContext(),
                    SelectLessonBackground.class);
            startActivityForResult(selectBackgroundIntent, SelectLessonBackground.SELECT_ACTION);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeChanger.setPreferredTheme(this);
        setContentView(R.layout.edit_person);

        Button zapiszButton = (Button) findViewById(R.id.newPlanBtn);
        zapiszButton.setOnClickListener(saveListener);
        Button wrocButton = (Button) findViewById(R.id.cancelPerson);
        wrocButton.setOnClickListener(cancelListener);
        Button deleteButton = (Button) findViewById(R.id.deletePersonButton);
        deleteButton.setOnClickListener(deleteListener);
        ImageButton imageButton = (ImageButton) findViewById(R.id.personIconIB);
        imageButton.setOnClickListener(iconListener);

        ImageButton bgButton = (ImageButton) findViewById(R.id.personBkgIB);
        bgButton.setOnClickListener(backgroundListener);

        // get ID of row which we want to edit
        Bundle bundle = getIntent().getExtras();
        // getInt yields 0 when the extra is absent. The null check below covers any id that has no
        // matching row, since the DAO's queryForId returns null then.
        int rowId = bundle.getInt("rowId");

        Person p = null;
        try {
            // A SQLException is only printed, which leaves p null so that the blank Person below
            // is used.
            p = getHelper().getPersonDao().queryForId(rowId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (p == null) {
            p = new Person();
        }
        person = p;

        valuesToGUI(p);
    }

    /**
     * Tworzenie ActionBar - menu
     */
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
                if (!save())
                    break;
                // The result code carries the person's id rather than RESULT_OK, so a caller sees
                // a different code than it gets from the save button.
                setResult((person != null ? person.getId() : 0));
                finish();
                break;
            case R.id.deleteButton:
                delete();
                break;
            default:
                break;
        }

        // Every item, including unrecognised ones, is reported as handled.
        return true;
    }

    /**
     * Get a helper for this action.
     */
    private DatabaseHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getHelper(this, false);
        }
        return dbHelper;
    }

    /**
     * Returns false when the write fails; both callers then keep the activity open.
     */
    private boolean save() {
        Person p = valuesFromGUI();
        try {
            getHelper().getPersonDao().createOrUpdate(p);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The target is the Person tagged on the name field if there is one, otherwise the loaded
     * person. Icon and background come from the ImageButtons' tags, so a picker that was never
     * used keeps whatever valuesToGUI tagged, or null if nothing was tagged.
     */
    private Person valuesFromGUI() {
        EditText pName = (EditText) findViewById(R.id.personNameET);
        ImageButton personIcon = (ImageButton) findViewById(R.id.personIconIB);
        ImageButton personBkg = (ImageButton) findViewById(R.id.personBkgIB);

        Person p = (Person) pName.getTag();
        if (p == null) {
            p = person;
        }

        p.setPersonName(pName.getText().toString());
        p.setPersonIconName((String) personIcon.getTag());
        p.setPersonColorName((String) personBkg.getTag());

        return p;
    }

    private void valuesToGUI(Person p) {
        EditText pName = (EditText) findViewById(R.id.personNameET);

        // A null icon or colour name leaves that button with its layout default and no tag.
        String personColorName = p.getPersonColorName();
        String personIconName = p.getPersonIconName();
        initPersonIconButton(personIconName);
        initBackground(personColorName);

        pName.setText(p.getPersonName());
    }

    /**
     * The tag holds the path so valuesFromGUI can store it. The image is scaled to Const.iconW by
     * Const.iconH.
     */
    private void initPersonIconButton(String personIconName) {
        ImageButton personIcon = (ImageButton) findViewById(R.id.personIconIB);
        if (personIconName != null) {
            personIcon.setImageDrawable(ScreenTools.smallImageFromPath(
                    this, personIconName, Const.iconW, Const.iconH));
            personIcon.setTag(personIconName);
        }
    }

    /**
     * The tag is set only when ResUtil resolves the name to a drawable id, so an unresolved name
     * leaves the tag unset.
     */
    private void initBackground(String personColorName) {
        if (personColorName != null) {
            ImageButton personBkg = (ImageButton) findViewById(R.id.personBkgIB);

            Integer resourceId = ResUtil.getDrawableId(personColorName);
            if (resourceId != null) {
                personBkg.setBackgroundResource(resourceId);
                personBkg.setTag(personColorName);
            }
        }
    }

    /**
     * Deletes only from the dialog's OK button, which then finishes with RESULT_OK. Cancel just
     * closes the dialog and leaves the activity open.
     */
    private void delete() {
        if (person != null) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_delete)
                    .setTitle(getString(R.string.confirmDeletePlan))
                    .setMessage(
                            getString(R.string.confirmDeletePlan) + " "
                                    + person.getPersonName())
                    .setPositiveButton(getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dbHelper.deletePerson(person);
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            })
                    .setNegativeButton(getString(android.R.string.cancel), null)
                    .show();
        }
    }

    /**
     * Only RESULT_OK results are applied; any other result keeps the previous icon or background
     * and its tag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handling of returned result from SelectIcon activity
        if (requestCode == SelectIcon.SELECT_ICON && resultCode == RESULT_OK) {
            String path = data.getExtras().getString("path");
            ImageButton imageButton = (ImageButton) findViewById(R.id.personIconIB);
            if (imageButton != null) {
                System.out.println("ustawiam obrazek osoby: " + path);

                imageButton.setImageDrawable(ScreenTools.smallImageFromPath(
                        this, path, Const.iconW, Const.iconH));
                imageButton.setTag(path);
            }
        }

        if (requestCode == SelectLessonBackground.SELECT_ACTION && resultCode == RESULT_OK) {
            String backgroundName = data.getExtras().getString(Const.TAG_BKG_NAME);
            // ustaw tło dla osoby

            ImageButton imageButton = (ImageButton) findViewById(R.id.personBkgIB);
            if (imageButton != null && backgroundName != null) {
                // The returned name is resolved with ResUtil.getId against R.drawable, while
                // loading resolves it with ResUtil.getDrawableId.
                Integer imageId = ResUtil.getId(backgroundName, R.drawable.class);
                Log.i(TAG, "ustawiam tło :" + imageId);
                imageButton.setBackgroundResource(imageId);
                imageButton.setTag(backgroundName);
            }

        }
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
