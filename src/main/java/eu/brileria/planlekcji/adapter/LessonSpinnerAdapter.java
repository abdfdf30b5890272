/*
 * Lists all stored lessons, sorted by name, as rows that act as a picker. Tapping a row returns
 * that lesson's id to the hosting activity as the rowId extra with RESULT_OK and finishes it; a
 * long press opens EditLesson on that lesson. The same row layout serves both the spinner face and
 * its drop-down list. Each row carries its lesson id as the tag on the row view itself, which both
 * listeners read back.
 */
package eu.brileria.planlekcji.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class LessonSpinnerAdapter extends BaseAdapter {

    List<Lesson> lessons;
    Activity activity;
    DatabaseHelper dbHelper;
    private static LayoutInflater inflater = null;

    public LessonSpinnerAdapter(Activity activity, DatabaseHelper dbHelper) {
        this.activity = activity;
        this.dbHelper = dbHelper;
        initializeValues();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void initializeValues() {
        try {
            lessons = dbHelper.getLessonDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            // On SQLException the list is empty, so the adapter shows no rows.
            lessons = new ArrayList<Lesson>();
        }

        Collections.sort(lessons, new LessonComparatorByName());
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; callers use getLesson to reach the Lesson itself.
        return null;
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
        ViewGroup vi = (ViewGroup) inflater.inflate(R.layout.manage_lesson_row, null);

        // A position outside the list gets an inflated row with no data or listeners.
        if (position < lessons.size()) {
            Lesson lesson = lessons.get(position);
            prepLessonRow(vi, lesson);
            vi.setOnClickListener(selectListenetr);
            vi.setOnLongClickListener(editListenetr);
        }

        return vi;
    }

    private void prepLessonRow(ViewGroup vi, Lesson lesson) {
        if (lesson.getBackgroundNum() != null) {
            vi.setBackgroundResource(lesson.getBackgroundNum());
        } else vi.setBackgroundResource(R.drawable.termin_bg);

        vi.findViewById(R.id.lessonListIcon).setVisibility(View.GONE);
        TextView lessonTitle = ((TextView) vi.findViewById(R.id.lessonListLessonName));
        Drawable orgIcon = ScreenTools.smallImageFromPath(activity,
                lesson.getIconName(), Const.iconW, Const.iconH);
        lessonTitle.setCompoundDrawables(orgIcon, null, null, null);

        lessonTitle.setText(lesson.getName());

        final ImageView lessonListDelete = ((ImageView) vi.findViewById(R.id.lessonListDelete));
        // The picker offers no delete action, so the delete icon is removed from the inflated row.
        vi.removeView(lessonListDelete);
        // The tag goes on the whole row, not on a child, because the click and long-click
        // listeners are attached to the row view.
        vi.setTag(lesson.getId());
    }

    View.OnClickListener selectListenetr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer rowId = (Integer) v.getTag();
            Intent result = new Intent();
            result.putExtra("rowId", rowId);
            // The chosen lesson id is passed back through setResult before finish, so it reaches
            // the caller's onActivityResult.
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    };

    View.OnLongClickListener editListenetr = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Integer lessonId = (Integer) v.getTag();
            editLesson(lessonId);
            // Returning true consumes the long press, so the ordinary click selection does not
            // also fire.
            return true;
        }
    };

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows reuse getView, so they look and react the same as the selected item.
        return getView(position, convertView, parent);
    }

    private void editLesson(Integer rowId) {
        Intent editLessonActivity = new Intent(activity, EditLesson.class);
        // A null id opens the editor in create mode, with edit set to false and no rowId extra.
        if (rowId != null) {
            editLessonActivity.putExtra("rowId", rowId);
            editLessonActivity.putExtra("edit", true);
        } else editLessonActivity.putExtra("edit", false);
        activity.startActivityForResult(editLessonActivity, Const.EDIT_LESSON);
    }

}
