/*
 * Backs the lesson management list. An extra first row opens the editor for a new lesson, and each
 * following row shows a stored lesson with its background, icon, name and a delete button. Lessons
 * are loaded from the database, sorted by name and reloaded whenever notifyDataSetChanged is
 * called, so edits and deletions show up after that call. Tapping a lesson's icon or name opens
 * EditLesson for its id; tapping delete asks for confirmation, deletes through DatabaseHelper and
 * refreshes the list. Lesson ids travel from row to listener as view tags.
 */
package eu.brileria.planlekcji.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.activity.EditLesson;
import eu.brileria.planlekcji.dto.Lesson;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.LessonComparatorByName;
import eu.brileria.planlekcji.util.ScreenTools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LessonListAdapter extends BaseAdapter {

    List<Lesson> lessons;
    Activity activity;
    DatabaseHelper dbHelper;
    /**
     * Static, so all instances share one inflater; each constructor replaces it with one from its
     * own activity.
     */
    private static LayoutInflater inflater = null;

    public LessonListAdapter(Activity activity, DatabaseHelper dbHelper) {
        this.activity = activity;
        this.dbHelper = dbHelper;
        initializeValues();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void initializeValues() {
        try {
            lessons = dbHelper.getLessonDao().queryBuilder().orderBy("name", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            // On SQLException the list falls back to empty, so the adapter still shows the add
            // row.
            lessons = new ArrayList<Lesson>();
        }

        // The list is sorted again with LessonComparatorByName after the query's name ordering, so
        // the comparator decides the final order.
        Collections.sort(lessons, new LessonComparatorByName());
    }

    @Override
    public int getCount() {
        // One more than the lesson count because position 0 is the add row; with no lessons stored
        // there is still one row.
        return lessons.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Lesson getLesson(int position) {
        return lessons.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so listeners and
        // removed child views from an earlier row cannot carry over.
        ViewGroup vi = (ViewGroup) inflater.inflate(R.layout.manage_lesson_row, null);

        if (position > 0) {
            // Lesson rows are shifted by one: position 1 shows lessons.get(0).
            final Lesson lesson = lessons.get(position - 1);
            prepLessonRow(vi, lesson);
        } else prepAddRow(vi);

        return vi;

    }


    private void prepAddRow(ViewGroup vi) {
        final ImageView lessonIcon = ((ImageView) vi.findViewById(R.id.lessonListIcon));
        lessonIcon.setOnClickListener(newLessonListener);
        final TextView lessonTitle = ((TextView) vi.findViewById(R.id.lessonListLessonName));
        lessonTitle.setText(R.string.newLessonString);
        lessonTitle.setOnClickListener(newLessonListener);
        final ImageView lessonListDelete = ((ImageView) vi.findViewById(R.id.lessonListDelete));
        // The add row has nothing to delete, so its delete icon is removed from the layout.
        vi.removeView(lessonListDelete);
    }

    private void prepLessonRow(ViewGroup vi, Lesson lesson) {
        if (lesson.getBackgroundNum() != null) {
            vi.setBackgroundResource(lesson.getBackgroundNum());
        } else vi.setBackgroundResource(R.drawable.termin_bg);

        final ImageView lessonIcon = ((ImageView) vi.findViewById(R.id.lessonListIcon));
        // For lessons, the separate icon view is hidden and the icon is drawn beside the name as a
        // compound drawable.
        lessonIcon.setVisibility(View.GONE);
        final TextView lessonTitle = ((TextView) vi.findViewById(R.id.lessonListLessonName));
        lessonTitle.setText(lesson.getName());
        lessonTitle.setOnClickListener(editLessonListener);
        // editLessonListener reads this tag back to know which lesson to open.
        lessonTitle.setTag(lesson.getId());
        if (lesson.getIconName() != null) {
            Drawable orgIcon = ScreenTools.smallImageFromPath(activity,
                    lesson.getIconName(), Const.iconW, Const.iconH);
            lessonTitle.setCompoundDrawables(orgIcon, null, null, null);
        } else {
            Drawable orgIcon = activity.getResources().getDrawable(R.drawable.ic_launcher);
            // setCompoundDrawables draws nothing without bounds, so the launcher icon is sized to
            // Const.iconW by Const.iconH, the size also requested for custom icons.
            orgIcon.setBounds(0, 0, Const.iconW, Const.iconH);
            lessonTitle.setCompoundDrawables(orgIcon, null, null, null);
        }
        lessonIcon.setOnClickListener(editLessonListener);
        lessonIcon.setTag(lesson.getId());

        final ImageView lessonListDelete = ((ImageView) vi.findViewById(R.id.lessonListDelete));
        lessonListDelete.setOnClickListener(deleteLessonListener);
        // deleteLessonListener reads this id; the lesson is deleted only after the dialog's
        // positive button is pressed.
        lessonListDelete.setTag(lesson.getId());
    }


    private View.OnClickListener newLessonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editLesson(-1);
        }
    };

    private View.OnClickListener editLessonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer lessonId = (Integer) v.getTag();
            editLesson(lessonId);
        }
    };

    private View.OnClickListener deleteLessonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer lessonId = (Integer) v.getTag();
            confirmDeletion(lessonId);
        }

        private void confirmDeletion(final Integer lessonId) {
            final AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            Resources res = activity.getResources();

            adb.setTitle(R.string.deleteLesson);
            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setPositiveButton(res.getString(R.string.delete),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteLesson(lessonId);
                        }
                    }
            );
            adb.setNegativeButton(res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // po prostu powrot
                }
            });
            adb.show();
        }
    };

    @Override
    public void notifyDataSetChanged() {
        // Reloading before notifying makes the rows reflect the database, because lessons is only
        // replaced here and not edited in memory.
        initializeValues();
        super.notifyDataSetChanged();
    }

    private void editLesson(int rowId) {
        Intent editLessonActivity = new Intent(activity.getBaseContext(), EditLesson.class);
        editLessonActivity.putExtra("edit", rowId > 0); // bo na -1 klikamy  w celu DODANIA nowej lekcji
        editLessonActivity.putExtra("rowId", rowId);
        // The EDIT_LESSON request code lets the hosting activity recognise the editor's result.
        activity.startActivityForResult(editLessonActivity, Const.EDIT_LESSON);
    }

    private void deleteLesson(int rowId) {
        Log.i("LessonListAdapter", "Usuwan zajecie nr: " + rowId);
        dbHelper.deleteLesson(rowId);
        // Refreshes from the database so the deleted lesson's row disappears.
        notifyDataSetChanged();
    }
}
