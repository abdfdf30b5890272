/*
 * Fills an Android home-screen widget with one person's lessons for the displayed day and pushes
 * it to AppWidgetManager. configureWidgetViews first restores any ringer mode the widget silenced.
 * It then has prepWidgetView write the title, background, icon and up to 20 lesson rows into the
 * single RemoteViews built in the constructor, and prepWidgetActions attach the click
 * PendingIntents, before the whole RemoteViews is sent with updateAppWidget. The freeDay flag is
 * set while the person info is prepared and read afterwards for every row, so that step must come
 * before the list. A period happening now is drawn in red and, when the config asks for it,
 * silences the phone, with the previous ringer mode kept in the default SharedPreferences.
 */
package eu.brileria.planlekcji.adapter;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import eu.brileria.planlekcji.Const;
import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.activity.Plan2;
import eu.brileria.planlekcji.activity.SelectUserForWidget;
import eu.brileria.planlekcji.dto.Person;
import eu.brileria.planlekcji.dto.SpecialDay;
import eu.brileria.planlekcji.dto.Termin;
import eu.brileria.planlekcji.dto.WidgetConfig;
import eu.brileria.planlekcji.receiver.ToggleWidgetSize;
import eu.brileria.planlekcji.util.ScreenTools;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PlanWidgetUpdater {

    private static final String TAG = "PlanWidgetUpdater";
    private static final String RINGER_BEFORE_SILENT = "ringerBeforeSilent";
    WidgetConfig widgetConfig;
    /**
     * Also cast to Service in manageAudioProfile, so silent mode needs this updater to be created
     * with a Service as its context.
     */
    Context context;

    public PlanWidgetUpdater(Context c, WidgetConfig widgetConfig){
        this.context = c;
        this.widgetConfig = widgetConfig;
        this.remoteViews = new RemoteViews(c.getPackageName(), R.layout.widget_layout);
    }

    /**
     * Built once in the constructor from widget_layout. Every prep method only records changes on
     * it, and nothing reaches the screen until configureWidgetViews passes it to updateAppWidget.
     */
    RemoteViews remoteViews;


    /**
     * Set from the special day in prepPersonInfo. When no special day is found it keeps its
     * earlier value, which is false on a new instance. While true, displayTerminInWidget rejects
     * every entry.
     */
    private boolean freeDay;

    public void configureWidgetViews(@NonNull WidgetConfig widgetConfig){
        Log.w(TAG, "onUpdate: widget: " + widgetConfig);
        // The ringer the widget silenced goes back to its earlier mode on every update before the
        // list is scanned; processAudioProfile then silences it again if one of the shown periods
        // is now.
        if(widgetConfig.isSilentMode()){
            manageAudioProfile(AudioManager.RINGER_MODE_NORMAL);
        }
        // A null person is allowed here: prepWidgetView then returns before drawing, and
        // prepWidgetActions points the buttons at the user selection screen.
        Person person = widgetConfig.getPerson();
        prepWidgetView(widgetConfig, person);
        prepWidgetActions(widgetConfig, person);


        // Must come last, since the calls above only change the local RemoteViews.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        appWidgetManager.updateAppWidget(widgetConfig.getWidgetid(), remoteViews);
    }

    /**
     * Called with GONE, VISIBLE after a list is drawn, which hides the small layout and both grid
     * layouts and shows the long one.
     */
    private void manageWidgetViewsVisibility(int shortLayoutsVisibility, int longLayoutVisibility) {
        this.remoteViews.setViewVisibility(R.id.widgetSmallLayout, shortLayoutsVisibility);
        this.remoteViews.setViewVisibility(R.id.widgetGridLayout1, shortLayoutsVisibility);
        this.remoteViews.setViewVisibility(R.id.widgetGridLayout2, shortLayoutsVisibility);
        this.remoteViews.setViewVisibility(R.id.widgetLongLayout, longLayoutVisibility);

    }

    private void prepWidgetActions(@NonNull WidgetConfig widgetconfig,
                                   Person p
    ) {

        PendingIntent pi;

        pi = prepMainActionPendingIntent(p, widgetconfig);
        remoteViews.setOnClickPendingIntent(R.id.widgetLessonList, pi);
        remoteViews.setOnClickPendingIntent(R.id.widgetPersonName, pi);

        pi = prepConfgPendingIntent(p, widgetconfig);
        remoteViews.setOnClickPendingIntent(R.id.configureWidget,
                pi);

        // The next and previous buttons differ only in moveDay and the action suffix. The suffix
        // keeps their two PendingIntents apart, because Intent matching ignores extras.
        pi = prepMoveDispDayPendingIntent(p, widgetconfig, 1, "next");
        remoteViews.setOnClickPendingIntent(R.id.nextDayWidgetButton,
                pi );


        pi = prepMoveDispDayPendingIntent(p, widgetconfig, -1, "prev");
        remoteViews.setOnClickPendingIntent(R.id.previousDayWidgetButton, pi);

    }

    private void prepWidgetView(@NonNull WidgetConfig widgetconfig, @Nullable Person p) {

        Log.i(TAG, ("prepWidgetView dla ucznia: " + ((p != null) ? p.getId() : " Nie ma ucznia!")));

        // Without a person nothing is drawn and the layout visibility is left unchanged; only the
        // click actions are still set.
        if (p == null || widgetconfig == null) {
            Log.e(TAG, "nie ma konfiguracji: " + widgetconfig);
            return;
        }

        Log.i(TAG, "prepWidgetView dla ucznia: " + p.getPersonName());
        WidgetLessonUtils lessonProvider = new WidgetLessonUtils(this.context, p);

        // Must run before the list is processed, because it sets freeDay, which
        // displayTerminInWidget reads for every entry.
        prepPersonInfo(widgetconfig, p, lessonProvider);



        List<Termin> terminList = lessonProvider.getWidgetTerminList(widgetconfig);

        processTerminList(terminList, widgetConfig);

        manageWidgetViewsVisibility(View.GONE, View.VISIBLE);
    }

    private void clearTextViewsRange(int startIndex, int numberOfViews) {
        // Starts at startIndex + 1 and runs up to numberOfViews, so the last slot is cleared too.
        for (int i = startIndex + 1; i <= numberOfViews; i++) {
            clearTextView(i);
        }
    }

    private void processAudioProfile(boolean isSilentMode, boolean isCurrent) {
        if (isCurrent) {
            if (isSilentMode) {
                manageAudioProfile(AudioManager.RINGER_MODE_SILENT);
            }
        }
    }

    /**
     * Returns false on a free day or for an entry without a period. Otherwise it shows the entry
     * if it has a lesson, or if the config asks for empty periods too. Example: no lesson with
     * showEmptyPeriods false gives false, so the row is hidden.
     */
    private boolean displayTerminInWidget(Termin termin) {
        boolean freeDay = isFreeDay();
        boolean showTermin = ! freeDay && (termin != null && termin.getPeriod() != null);
        if (showTermin) {
            boolean showEmptyPeriods = widgetConfig.isShowEmptyPeriods();
            showTermin = (termin.getLesson() != null) || showEmptyPeriods;
        }
        return showTermin;
    }

    /**
     * Writes one row with the configured size in sp, in red for a period happening now and in the
     * theme's secondary text colour otherwise. It then makes the row visible, which undoes an
     * earlier hideTextView on the same slot.
     */
    private void configTextView(Termin termin, int counter, boolean isTerminNow) {
        Resources r = context.getResources();
        int defaultColor = r.getColor(android.R.color.secondary_text_dark);
        int textviewId = getRemoteViewId(counter);

        if (displayTerminInWidget(termin)) {
            String wterminText = prepWidgetTerminText(termin, counter);
            remoteViews.setTextViewTextSize(textviewId, TypedValue.COMPLEX_UNIT_SP, widgetConfig.getTextSize());
            remoteViews.setTextViewText(textviewId, wterminText);
            int color = isTerminNow ? Color.RED : defaultColor;
            remoteViews.setTextColor(textviewId, color);
        } else {
            Log.e(TAG, " Proba wpisania zawartosci widgeta na podstawie blednego terminu: " + termin);
            remoteViews.setTextViewText(textviewId, "");

        }
        remoteViews.setViewVisibility(textviewId, View.VISIBLE);



    }

    @NonNull
    private String prepWidgetTerminText(Termin termin, int counter) {
        // An entry with no lesson gives an empty string, so an empty period shown through
        // showEmptyPeriods appears as a blank row. With counter 3 the text is "3." and three
        // spaces, the period's start-end string, four spaces and the lesson name, plus the
        // location in parentheses when it is not empty.
        String wterminText = "";
        if (termin.getLesson() != null) {
            wterminText = counter + ".   " + termin.getPeriod().getStartEndString() + "    " +
                    termin.getLesson().getName();

            if (termin.getLocationDesc() != null && termin.getLocationDesc().length() > 0)
                wterminText += "  (" + termin.getLocationDesc() + ")  ";


        }
        return wterminText;
    }

    /**
     * Resets the colour as well as the text, so a red row from an earlier update does not carry
     * over. Visibility is left as it was.
     */
    private void clearTextView(int counter) {
        Log.i(TAG, "clearTextView: " + counter);
        Resources r = context.getResources();
        int defaultColor = r.getColor(android.R.color.secondary_text_dark);
        int widgetEmptyViewId = getRemoteViewId(counter);
        remoteViews.setTextViewText(widgetEmptyViewId, "");
        remoteViews.setTextColor(widgetEmptyViewId, defaultColor);
    }

    /**
     * Maps slot numbers 1 to 20 to the row TextViews wtv1 to wtv20; any other number gives 0.
     */
    private int getRemoteViewId(int counter) {
        switch (counter) {
            case 1:
                return R.id.wtv1;
            case 2:
                return R.id.wtv2;
            case 3:
                return R.id.wtv3;
            case 4:
                return R.id.wtv4;
            case 5:
                return R.id.wtv5;
            case 6:
                return R.id.wtv6;
            case 7:
                return R.id.wtv7;
            case 8:
                return R.id.wtv8;
            case 9:
                return R.id.wtv9;
            case 10:
                return R.id.wtv10;
            case 11:
                return R.id.wtv11;
            case 12:
                return R.id.wtv12;
            case 13:
                return R.id.wtv13;
            case 14:
                return R.id.wtv14;
            case 15:
                return R.id.wtv15;
            case 16:
                return R.id.wtv16;
            case 17:
                return R.id.wtv17;
            case 18:
                return R.id.wtv18;
            case 19:
                return R.id.wtv19;
            case 20:
                return R.id.wtv20;
        }
        return 0;
    }


    /**
     * Each entry takes the next slot whether it is shown or not. A skipped entry leaves its slot
     * GONE rather than moving later entries up, and entries past the twentieth are never drawn.
     */
    private void processTerminList(@NonNull List<Termin> wterminList, @Nullable WidgetConfig wc) {

        boolean isSilentMode = wc != null && wc.isSilentMode();


        int counter = 0;
        int maxNumber = 20;
        for (Termin termin : wterminList) {

            counter++;
            if (!displayTerminInWidget(termin) || (counter > maxNumber)) {

                hideTextView(counter);
                continue;
            }

            // isNow is given the displayed day from the config, not a separate current date.
            boolean isTerminNow = termin.getPeriod().isNow(wc.getDisplayedDay());

            configTextView(termin, counter, isTerminNow);

            // Silent mode is only switched on when a current period is drawn. configureWidgetViews
            // sets the ringer back to its earlier mode first, so an update outside lesson time
            // restores sound.
            processAudioProfile(isSilentMode, isTerminNow);

        }

        // Blanks the slots after the last one used, starting at counter + 1. With 5 entries,
        // wtv6..wtv20 are cleared.
        clearTextViewsRange(counter, maxNumber);
    }

    private void hideTextView(int counter) {
        int wteminId = getRemoteViewId(counter);
        remoteViews.setViewVisibility(wteminId, View.GONE);
    }

    /**
     * Precondition: context must be a Service, or this cast throws ClassCastException.
     */
    private void manageAudioProfile(int audioProfile) {
        AudioManager audio = (AudioManager) ((Service) this.context).getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        // Silencing keeps the user's own mode, and only a ringer the widget silenced is set back,
        // to that mode.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (audioProfile == AudioManager.RINGER_MODE_SILENT) {
            // The earlier mode is saved only when none is saved yet. Repeated silencing across
            // updates therefore does not overwrite the user's mode with silent.
            if (!prefs.contains(RINGER_BEFORE_SILENT))
                prefs.edit().putInt(RINGER_BEFORE_SILENT, audio.getRingerMode()).commit();
            audio.setRingerMode(audioProfile);
        } else if (prefs.contains(RINGER_BEFORE_SILENT)) {
            // audioProfile is only the fallback for getInt, so the saved mode wins. The key is
            // then removed, so the next silencing saves the mode afresh. With no saved key, a
            // restore request changes nothing.
            audio.setRingerMode(prefs.getInt(RINGER_BEFORE_SILENT, audioProfile));
            prefs.edit().remove(RINGER_BEFORE_SILENT).commit();
        }
    }

    private void prepPersonInfo(WidgetConfig widgetconfig, Person p, WidgetLessonUtils lessonProvider) {
        if (p != null) {

            // The displayed day drives both the special day lookup and the weekday shown in the
            // title.
            Calendar cal = widgetconfig.getDisplayedDay();
            prepBackgroundColor(widgetconfig, p.getPersonBackgroundId());
            SpecialDay sp = lessonProvider.getSpecialDayForDay(p.getId(), cal);
            prepWidgetTitle(p, cal, sp);
            if (sp != null) freeDay = sp.isFreeDay();

            if (widgetconfig.isShowIcon()) {
                showUserIcon(p);
            } else {
                hideUserIcon();
            }
        }
    }

    private void hideUserIcon() {
        this.remoteViews.setViewVisibility(R.id.planWidgetIcon, View.GONE);
    }

    private void showUserIcon(Person p) {

        Log.i(TAG, "Ustawiam ikonę ucznia");
        int height = Const.iconH;
        int width = Const.iconW;
        // The image is scaled to Const.iconH by Const.iconW and turned into a Bitmap, which
        // setImageViewBitmap needs.
        Drawable drw = ScreenTools.smallImageFromPath(this.context, p.getPersonIconName(), height, width);
        Bitmap bitmap = ScreenTools.drawableToBitmap(drw);
        this.remoteViews.setImageViewBitmap(R.id.planWidgetIcon, bitmap);
        this.remoteViews.setViewVisibility(R.id.planWidgetIcon, View.VISIBLE);

    }

    /**
     * Example: a person with no special day gets the name, four spaces and the short weekday name
     * in the default locale in parentheses. A special day's name replaces the weekday.
     */
    private void prepWidgetTitle(Person p, Calendar cal, SpecialDay sp) {
        String title = p.getPersonName() + "    ";

        if (sp != null)
            title += "(" + sp.getDayName() + ")";
        else
            title += "(" + cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) + ")";


        remoteViews.setTextViewTextSize(R.id.widgetPersonName, TypedValue.COMPLEX_UNIT_SP, widgetConfig.getTextSize());
        remoteViews.setTextViewText(R.id.widgetPersonName, title);

    }

    /**
     * Uses the person's colour resource unless it is null or the config asks for transparency. In
     * those cases the widget_shape_drw drawable is used instead.
     */
    private void prepBackgroundColor(WidgetConfig widgetconfig, Integer colorId) {
        if( colorId != null && !widgetconfig.isTransparent() ) {
            this.remoteViews.setInt(R.id.widgetMainlayout, "setBackgroundResource", colorId);
        }
        else {
            Log.i(TAG, " ten uczen nie ma koloru");
            this.remoteViews.setInt(R.id.widgetMainlayout, "setBackgroundResource", R.drawable.widget_shape_drw);
        }
    }

    private PendingIntent prepConfgPendingIntent(@Nullable Person p, WidgetConfig wc){
        // Seeding with the config's hash makes nextInt return the same number for every config
        // with that hash. The action string, and so the PendingIntent it selects, then stays the
        // same across updates of one widget.
        Random r = new Random();
        r.setSeed(wc.hashCode());

        PendingIntent pi;
        Intent selectUserIntent = new Intent(context, SelectUserForWidget.class);
        selectUserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        selectUserIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,wc.getWidgetid());

        // The action keeps the Intent distinct per person or widget, since Intent matching ignores
        // extras. With no person it starts with "0 " followed by the widget id.
        selectUserIntent.setAction( (p != null) ? ( "" +p.getId()+r.nextInt()) : ("0 " +wc.getWidgetid()+"_" + r.nextInt()));


        // FLAG_UPDATE_CURRENT keeps the one PendingIntent that all buttons of an unconfigured widget
        // share, so the new widget id extra is the one that gets delivered.
        pi = PendingIntent.getActivity(context, 0, selectUserIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pi;
    }

    private PendingIntent prepShowPlanPendingIntent(@NonNull Person p, WidgetConfig wc){

        PendingIntent pi;
        Intent mainScreenIntent = new Intent(context, Plan2.class);
        mainScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mainScreenIntent.putExtra("personId", p.getId());

        // The action is the person id, a space and the widget id, so each widget gets its own
        // PendingIntent. FLAG_CANCEL_CURRENT replaces an earlier one with the same action, so the
        // new extras are used.
        mainScreenIntent.setAction(p.getId().toString() + " " + wc.getWidgetid());

        pi = PendingIntent.getActivity(context, 0, mainScreenIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        return pi;
    }

    /**
     * The lesson list and the name open the plan for the person, or the user selection screen when
     * there is no person.
     */
    private PendingIntent prepMainActionPendingIntent(@Nullable Person p, WidgetConfig wc){
        PendingIntent pi;
        if (p != null) {
            pi = prepShowPlanPendingIntent(p, wc);
        } else {
            pi = prepConfgPendingIntent(p, wc);
        }

        return pi;
    }

    private PendingIntent prepMoveDispDayPendingIntent(@Nullable Person p, WidgetConfig wc,
                                                       int moveDay,
                                                       String actionDesc){
        PendingIntent pi;
        if (p != null && wc != null) {

            Log.i(TAG, " prepMoveDispDayPendingIntent. WC: " + wc + " PERSON: " + p + " przesuniecie: " + moveDay);
            // Broadcasts to ToggleWidgetSize with the widget id and the day offset, +1 for next
            // and -1 for previous. Example: person 7 on widget 42 gets the actions "7 42next" and
            // "7 42prev".
            Intent toggleWidgetSize = new Intent(context, ToggleWidgetSize.class);
            toggleWidgetSize.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            toggleWidgetSize.putExtra("widgetId", wc.getWidgetid());
            toggleWidgetSize.putExtra("moveDay", moveDay);
            toggleWidgetSize.setAction(p.getId().toString() + " "
                    + wc.getWidgetid() + actionDesc);

            pi = PendingIntent.getBroadcast(context, 0, toggleWidgetSize, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            Log.i(TAG, " moveDayForward. BŁĄD KONFIGURACJI: WC: " + wc + " PERSON: " + p);
            // Without a person or a config, the day buttons open the selection screen instead.
            pi = prepConfgPendingIntent(p, wc);
        }

        return pi;
    }

    /**
     * Reports the flag from the last special day found by prepPersonInfo on this instance.
     */
    public boolean isFreeDay() {
        return freeDay;
    }
}
