/*
 * Backs a widget's configuration activity. It lists every person as a row inflated in advance,
 * fills the activity's switches and font-size spinner from the stored config for the widget id,
 * and on a row tap saves those settings together with the chosen person. The constructor loads the
 * config and the persons first, builds the rows, and then pushes the config into the GUI. It calls
 * findViewById on the activity, so the activity's layout must already be set. After a successful
 * save, the activity returns RESULT_OK with the widget id, starts the widget update service and
 * finishes.
 */
package eu.brileria.planlekcji.adapter;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.activity.UpdateWidgetService;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.WidgetConfig;
import eu.brileria.planlekcji.util.DatabaseHelper;
import eu.brileria.planlekcji.util.ScreenTools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/*
 * Widget User Adapter
 */

public class WidgetUserAdapter extends BaseAdapter {

  private static final String TAG = "WidgetUserAdapter";

  /**
   * Static, so each new adapter replaces the inflater that every instance uses.
   */
  private static LayoutInflater inflater = null;
  private List<Person> persons = null;
  private Activity context;
  private DatabaseHelper dbHelper;
  private Integer widgetId;
  /**
   * Holds one row per person, in persons order; getView hands these rows out as they are.
   */
  private List<ViewGroup> viewList;
  /**
   * After loadWidgetConfig this holds either the stored row or a newly inserted empty one.
   */
  WidgetConfig widgetConfig = null;

  public WidgetUserAdapter(Activity mContext, Integer widgetId) {

    viewList = new ArrayList<ViewGroup>();
    context = mContext;

    this.widgetId = widgetId;
    inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    initData();

  }

  private void initData() {
    loadWidgetConfig();
    for (Person p:persons){
      ViewGroup vi = (ViewGroup) inflater.inflate(
          R.layout.select_user_row, null);
      prepPersonRow(vi, p);
      if (widgetConfig != null && widgetConfig.getPerson() != null && widgetConfig.getPerson().getId() == p.getId()){
        Log.i(TAG," Oznaczam przycisk usera "+widgetConfig.getPerson().getPersonName()+" o id: "+ widgetConfig.getPerson().getId());
        // The row of the person already assigned to the widget is disabled, which marks the
        // current choice.
        vi.setEnabled(false);
      }
      viewList.add(vi);
    }
    initGui(widgetConfig);

  }

  private void loadWidgetConfig() {
    try {
      // Takes the first config whose widgetid column equals this widget's id.
      widgetConfig = getHelper().getWidgetDao().queryBuilder().where().eq("widgetid", widgetId).queryForFirst();
      persons = getHelper().getPersonDao().queryForAll();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    if (widgetConfig == null) {
      // This branch is also reached when the query throws. createEmptyWidgetConfig uses dbHelper
      // directly and relies on getHelper having set it in the try block.
      widgetConfig = createEmptyWidgetConfig(widgetId);
    }
  }

  private void initGui(WidgetConfig wc) {
    if (wc != null) {
      Switch transparentApp = (Switch) context.findViewById(R.id.transparentApp);
      Switch showIconOnWidget = (Switch) context.findViewById(R.id.showIconOnWidget);
      Switch silentMode = (Switch) context.findViewById(R.id.silentMode);
      Switch showEmptyPeriods = (Switch) context.findViewById(R.id.showEmptyPeriods);

      //Widget 2
      CompoundButton widgetOnlyNextLessons = (CompoundButton) context.findViewById(R.id.widgetOnlyNextLessons);
      CompoundButton widgetAllLessonsNextLessons = (CompoundButton) context.findViewById(R.id.widgetAllLessonsNextLessons);

      Spinner fontSizeSpinner = (Spinner) context.findViewById(R.id.fontSizeSpinner);


      transparentApp.setChecked(wc.isTransparent());
      showIconOnWidget.setChecked(wc.isShowIcon());
      silentMode.setChecked(wc.isSilentMode());
      showEmptyPeriods.setChecked(wc.isShowEmptyPeriods());

      setTextSizeSpinnerValue(fontSizeSpinner, wc);

      // Size 0 checks the next-lessons-only option; any other value checks the all-lessons option.
      if (wc.getSize() == 0) {
        widgetOnlyNextLessons.setChecked(true);
      } else {
        widgetOnlyNextLessons.setChecked(false);
        widgetAllLessonsNextLessons.setChecked(true);
      }


    } else {
      Log.i(TAG, "jeszcze nie ma konfiguracji widgeta");
    }
  }

  /**
   * Each spinner item is parsed as a float and compared exactly with the stored size; if none is
   * equal, the spinner keeps its current selection.
   */
  private void setTextSizeSpinnerValue(Spinner fontSizeSpinner, WidgetConfig wc) {
    SpinnerAdapter adapter = fontSizeSpinner.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      float itemSize = Float.parseFloat((String) adapter.getItem(i));
      if (itemSize == wc.getTextSize()) {
        fontSizeSpinner.setSelection(i);
        break;
      }
    }
  }

  private View.OnClickListener selectUserListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // The tag holds the person id that prepPersonRow stored on the title and on the icon.
      Integer userId = (Integer) v.getTag();
      finishSelectUser(userId);
    }
  };


  /**
   * The switches are read before the user is chosen. A null rowId keeps the existing user, or
   * falls back to the person with the highest id. If no person exists at all, the config is saved
   * without one. The activity finishes only after a successful save, and then a
   * widget update is requested.
   */
  public void finishSelectUser(Integer rowId) {

    WidgetConfig newWidgetConfig = prepWidgetConfig();

    Person person = initPerson(rowId);

    // When a config was loaded, prepWidgetConfig returns that same object, so the switch values
    // are written into it even if the save fails.
    if (rowId != null || newWidgetConfig.getPerson() == null) {
      Log.i(TAG, "finishSelectUser ustawiam uzytkonika: " + person);
      newWidgetConfig.setPerson(person);
    }
    if (saveWidgetConfig(newWidgetConfig)) {

      Log.w(TAG, "finishSelectUser: widget: " + widgetId);

      Log.i(TAG, " Zapisałeś usera " + newWidgetConfig.getPerson());

      Intent resultValue = new Intent();

      // The appwidget configuration flow expects the widget id in the result; without RESULT_OK
      // the host does not add the widget.
      resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, newWidgetConfig.getWidgetid());
      context.setResult(Activity.RESULT_OK, resultValue);
      Intent newIntent = new Intent(context, UpdateWidgetService.class);
      newIntent.setAction("eu.brileria.planlekcji.activity.UPDATE_WIDGET");
      context.startService(newIntent);
      context.finish();
    }
  }

  @Nullable
  private Person initPerson(Integer rowId) {
    Person person = null;
    try {
      if (rowId == null) {
        // Sorting by id in descending order with a limit of 1 picks the highest id; for ids 1, 4
        // and 7 it picks 7. A query error leaves the person null.
        final List<Person> persons = getHelper().getPersonDao().queryBuilder().orderBy("id", false).limit(1L).query();
        if (persons.isEmpty()) {
          person = null;
        } else {
          person = persons.get(0);
        }
      } else {
        person = getHelper().getPersonDao().queryForId(rowId);
      }
    } catch (SQLException e) {
      Log.w(TAG, "finishSelectUser: Błąd podczas pobierania uzytkownika o id " + rowId + " z bazy dancyh");
      e.printStackTrace();
    }
    return person;
  }

  private boolean saveWidgetConfig(WidgetConfig newWidgetConfig) {
    try {
      // Inserts the row when its id is new, and otherwise updates the existing row.
      getHelper().getWidgetDao().createOrUpdate(newWidgetConfig);
      return true;
    } catch (SQLException e) {
      Log.w(TAG, "finishSelectUser: Błąd podczas zapisywania konfiguracji widgeta  " + newWidgetConfig + " do bazy dancyh");
      e.printStackTrace();
      return false;
    }
  }

  private WidgetConfig prepWidgetConfig() {
    WidgetConfig newWidgetConfig = new WidgetConfig();
    if (widgetConfig != null) {
      // The loaded config is edited in place rather than copied.
      newWidgetConfig = widgetConfig;
    } else {
      Log.w(TAG, " Nie ma starej configuracji widzeta! widgetId= " + widgetId);
      newWidgetConfig.setWidgetid(widgetId);
    }
    Switch transparentApp = (Switch) context.findViewById(R.id.transparentApp);
    Switch showIconOnWidget = (Switch) context.findViewById(R.id.showIconOnWidget);
    Switch silentMode = (Switch) context.findViewById(R.id.silentMode);
    Switch resetWidgetTimeshift = (Switch) context.findViewById(R.id.resetWidgetTimeshift);
    Switch showEmptyPeriods = (Switch) context.findViewById(R.id.showEmptyPeriods);

    //Widget 2
    CompoundButton widgetOnlyNextLessons = (CompoundButton) context.findViewById(R.id.widgetOnlyNextLessons);

    Spinner fontSizeSpinner = (Spinner) context.findViewById(R.id.fontSizeSpinner);


    newWidgetConfig.setTransparent(transparentApp.isChecked());
    newWidgetConfig.setShowIcon(showIconOnWidget.isChecked());
    newWidgetConfig.setSilentMode(silentMode.isChecked());
    newWidgetConfig.setShowEmptyPeriods(showEmptyPeriods.isChecked());
    if (fontSizeSpinner.getSelectedItem() != null) {
      newWidgetConfig.setTextSize(Float.parseFloat((String) fontSizeSpinner.getSelectedItem()));
    }

    // Only a checked reset switch changes dayOffset; when it is unchecked, the stored offset is
    // kept.
    if (resetWidgetTimeshift.isChecked()) {
      newWidgetConfig.setDayOffset(0);
    }

    // Stores 0 for the next-lessons mode and 1 for the full day, which matches the size check in
    // getWidgetTerminList.
    if (widgetOnlyNextLessons.isChecked()) {
      newWidgetConfig.setSize(0);
    } else {
      newWidgetConfig.setSize(1);
    }

    return newWidgetConfig;
  }

  @Override
  public int getCount() {
    // Counts persons, not viewList, so a list passed to setViewList must have the same length.
    return persons.size();
  }

  @Override
  public Object getItem(int position) {
    return persons.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row positions serve as ids because the adapter reports no stable database ids.
    return position;
  }

  private DatabaseHelper getHelper() {
    if (dbHelper == null) {
      dbHelper = DatabaseHelper.getHelper(context, false);
    }
    return dbHelper;
  }

  @NonNull
  private WidgetConfig createEmptyWidgetConfig(int widgetId) {
    Log.e(TAG, widgetId + " Nie ma konfiguracji! Zakladam nową ");
    WidgetConfig widgetconfig = new WidgetConfig();
    widgetconfig.setWidgetid(widgetId);
    try {
      dbHelper.getWidgetDao().create(widgetconfig);
    } catch (SQLException e1) {
      e1.printStackTrace();
    }
    return widgetconfig;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // Returns the row built in advance, ignoring convertView and parent, so rows are never
    // recycled.
    return viewList.get(position);

  }

  private void prepPersonRow(ViewGroup vi, Person person) {
    vi.setBackgroundResource(person.getPersonBackgroundId());
    ImageView lessonIcon = (ImageView) vi.findViewById(R.id.lessonListIcon);
    lessonIcon.setVisibility(View.GONE);

    TextView lessonTitle = (TextView) vi.findViewById(R.id.lessonListLessonName);
    lessonTitle.setText(person.getPersonName());
    lessonTitle.setOnClickListener(selectUserListener);
    lessonTitle.setTag(person.getId());

    Drawable orgIcon = context.getResources().getDrawable(R.drawable.ic_launcher);

    // The launcher icon, scaled to the icon bounds, is set first as a fallback, and the person's
    // own image replaces it only when one loads.
    lessonTitle.setCompoundDrawables(ScreenTools.scaleDrawableToMax(context, orgIcon, Const.iconW, Const.iconH), null, null, null);
    if (person.getPersonIconName() != null) {
      orgIcon = ScreenTools.smallImageFromPath(context, person.getPersonIconName(), Const.iconW, Const.iconH);
      if (orgIcon != null) {
        lessonTitle.setCompoundDrawables(orgIcon, null, null, null);
      }
    }
    lessonIcon.setOnClickListener(selectUserListener);

    lessonIcon.setTag(person.getId());
    // The title and the icon both carry the click listener and the person id, so a tap on either
    // one selects the person.
    vi.setTag(person.getId());
  }

  public List<ViewGroup> getViewList() {
    return viewList;
  }

  public void setViewList(List<ViewGroup> viewList) {
    this.viewList = viewList;
  }


}
