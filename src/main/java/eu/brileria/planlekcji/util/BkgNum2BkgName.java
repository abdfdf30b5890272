/*
 * Converts the numeric background values stored on older Lesson and Person records into drawable
 * names. A static initializer reads every field of the nested drawable194 class by reflection and
 * builds a read-only map from each field's int value to that field's name, once, when the outer
 * class loads. bkgNameFromNumber looks a number up in that map. The two upgrade methods pass a
 * record's stored number through it, write the resulting name back onto the record and log each
 * conversion. A null or unknown number becomes a null name rather than an error.
 */
package eu.brileria.planlekcji.util;

import android.util.Log;

import eu.brileria.planlekcji.R;
import eu.brileria.planlekcji.dto.Lesson;
import eu.brileria.planlekcji.dto.Person;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static-only helper whose whole state is the map built during class initialization, so the first
 * call to any of its methods also pays for the single reflection pass over drawable194.
 */
public class BkgNum2BkgName {

    /**
     * Tag passed to Log.i for the conversion messages written by both upgrade methods.
     */
    private static final String TAG = "BkgNum2BkgName";


    /**
     * Keyed by the resource id held in a drawable194 field, with that field's name as the value;
     * for example the id of R.drawable.abc_btn_borderless_material, which bkg0 holds, maps to the
     * string "bkg0". It is assigned once by the static block below and holds an unmodifiable view,
     * so any later put or remove on it throws UnsupportedOperationException.
     */
    static Map<Integer,String> bkgs = null;
    static {
        // Entries go into a plain HashMap first and are wrapped only after the loop has finished,
        // so the published map is complete and cannot be changed by callers.
        Map<Integer,String> temp = new HashMap<>();
        // getDeclaredFields gives the fields in no guaranteed order, and put replaces on a
        // repeated key, so if two fields held the same id, whichever was visited later would
        // decide the name; ids must stay distinct for lookups to be predictable.
        for(Field f : drawable194.class.getDeclaredFields()){
            try {
                // Passing null as the instance works only because every field here is static; the
                // int value becomes the key and the declared field name the value.
                temp.put(f.getInt(null), f.getName());
            } catch (IllegalAccessException e) {
                // A field that cannot be read is reported by a stack trace and skipped, so class
                // loading still succeeds and later lookups of its id simply return null.
                e.printStackTrace();
            }
        }
        // Only this unmodifiable view is kept; the temp map is not referenced anywhere else, so
        // nothing else can change its contents.
        bkgs = Collections.unmodifiableMap(temp);
    }

    /**
     * Moves a lesson from its numeric colour field to a named background: the stored number is
     * looked up, logged, written as the background name and only then cleared. When the number is
     * null or not among the map's keys, backgroundName is set to null and colorNum is still
     * cleared, so the old number is dropped either way.
     */
    public static void upgradeLessonTo195(Lesson lesson){
        // The lookup has to happen before the setColorNum(null) call below, because that call
        // discards the number this name is derived from.
        String bkgName = bkgNameFromNumber(lesson.getColorNum());
        // getColorNum is read again for the message instead of reusing a local; string
        // concatenation prints a missing name as "null", which makes failed lookups visible in the
        // log.
        Log.i(TAG,"upgradeLessonTo195 "+lesson.getName()+" bkgNum: "+lesson.getColorNum()+" name: "+bkgName);
        // The derived name, possibly null, replaces whatever backgroundName held before.
        lesson.setBackgroundName(bkgName);
        // Cleared last, after the name has been derived and logged; from here on this method keeps
        // no copy of the original number.
        lesson.setColorNum(null);
    }

    /**
     * Same lookup for a person, using personBackgroundId as the number and storing the result
     * through setPersonColorName. Unlike the lesson upgrade, nothing here clears the numeric id,
     * so a second call repeats the lookup with whatever getPersonBackgroundId returns then.
     */
    public static void upgradePersonTo195(Person person){
        String bkgName = bkgNameFromNumber(person.getPersonBackgroundId());
        Log.i(TAG,"upgradePersonTo195 "+person.getPersonName()+" bkgNum: "+person.getPersonBackgroundId()+" name: "+bkgName);
        // Only the name is written; it is null when the id was null or matched no field.
        person.setPersonColorName(bkgName);
    }

    /**
     * Returns the drawable194 field name whose value equals numValue, or null. A null argument
     * short-circuits to null without touching the map, and a number that no field holds also
     * yields null because Map.get returns null for a missing key. Matching is by exact int value,
     * so a number is found only if it equals one of the R.drawable ids read when the class loaded.
     */
    public static String bkgNameFromNumber(Integer numValue){
        return (numValue != null) ? bkgs.get(numValue) : null;
    }

    // Field names and values are read by reflection to build the bkgs map
    static final class drawable194 {
        /**
         * Each field contributes one entry: its name is the string a lookup returns, and its value
         * is the R.drawable id read at class load. The two are independent, so here the lookup
         * answer is "arrow_next_tab" while the key is the id of
         * R.drawable.abc_ab_share_pack_mtrl_alpha.
         */
        public static final int arrow_next_tab = R.drawable.abc_ab_share_pack_mtrl_alpha;
        public static final int arrow_prev_tab = R.drawable.abc_action_bar_item_background_material;
        public static final int bkg0 = R.drawable.abc_btn_borderless_material;
        public static final int bkg1 = R.drawable.abc_btn_check_material;
        public static final int bkg10 = R.drawable.abc_btn_check_to_on_mtrl_000;
        public static final int bkg11 = R.drawable.abc_btn_check_to_on_mtrl_015;
        public static final int bkg12 = R.drawable.abc_btn_colored_material;
        public static final int bkg13 = R.drawable.abc_btn_default_mtrl_shape;
        public static final int bkg14 = R.drawable.abc_btn_radio_material;
        public static final int bkg15 = R.drawable.abc_btn_radio_to_on_mtrl_000;
        public static final int bkg16 = R.drawable.abc_btn_radio_to_on_mtrl_015;
        public static final int bkg17 = R.drawable.abc_btn_rating_star_off_mtrl_alpha;
        public static final int bkg18 = R.drawable.abc_btn_rating_star_on_mtrl_alpha;
        public static final int bkg19 = R.drawable.abc_btn_switch_to_on_mtrl_00001;
        public static final int bkg2 = R.drawable.abc_btn_switch_to_on_mtrl_00012;
        public static final int bkg20 = R.drawable.abc_cab_background_internal_bg;
        public static final int bkg21 = R.drawable.abc_cab_background_top_material;
        public static final int bkg22 = R.drawable.abc_cab_background_top_mtrl_alpha;
        public static final int bkg23 = R.drawable.abc_control_background_material;
        public static final int bkg24 = R.drawable.abc_dialog_material_background_dark;
        public static final int bkg25 = R.drawable.abc_dialog_material_background_light;
        public static final int bkg26 = R.drawable.abc_edit_text_material;
        public static final int bkg27 = R.drawable.abc_ic_ab_back_mtrl_am_alpha;
        public static final int bkg28 = R.drawable.abc_ic_clear_mtrl_alpha;
        public static final int bkg29 = R.drawable.abc_ic_commit_search_api_mtrl_alpha;
        public static final int bkg3 = R.drawable.abc_ic_go_search_api_mtrl_alpha;
        public static final int bkg30 = R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
        public static final int bkg31 = R.drawable.abc_ic_menu_cut_mtrl_alpha;
        public static final int bkg32 = R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha;
        public static final int bkg33 = R.drawable.abc_ic_menu_paste_mtrl_am_alpha;
        public static final int bkg34 = R.drawable.abc_ic_menu_selectall_mtrl_alpha;
        public static final int bkg35 = R.drawable.abc_ic_menu_share_mtrl_alpha;
        public static final int bkg36 = R.drawable.abc_ic_search_api_mtrl_alpha;
        public static final int bkg37 = R.drawable.abc_ic_voice_search_api_mtrl_alpha;
        public static final int bkg38 = R.drawable.abc_item_background_holo_dark;
        public static final int bkg39 = R.drawable.abc_item_background_holo_light;
        public static final int bkg4 = R.drawable.abc_list_divider_mtrl_alpha;
        public static final int bkg40 = R.drawable.abc_list_focused_holo;
        public static final int bkg41 = R.drawable.abc_list_longpressed_holo;
        public static final int bkg42 = R.drawable.abc_list_pressed_holo_dark;
        public static final int bkg43 = R.drawable.abc_list_pressed_holo_light;
        public static final int bkg44 = R.drawable.abc_list_selector_background_transition_holo_dark;
        public static final int bkg45 = R.drawable.abc_list_selector_background_transition_holo_light;
        public static final int bkg46 = R.drawable.abc_list_selector_disabled_holo_dark;
        public static final int bkg47 = R.drawable.abc_list_selector_disabled_holo_light;
        public static final int bkg48 = R.drawable.abc_list_selector_holo_dark;
        public static final int bkg49 = R.drawable.abc_list_selector_holo_light;
        public static final int bkg5 = R.drawable.abc_menu_hardkey_panel_mtrl_mult;
        public static final int bkg50 = R.drawable.abc_popup_background_mtrl_mult;
        public static final int bkg51 = R.drawable.abc_ratingbar_full_material;
        public static final int bkg52 = R.drawable.abc_spinner_mtrl_am_alpha;
        public static final int bkg53 = R.drawable.abc_spinner_textfield_background_material;
        public static final int bkg54 = R.drawable.abc_switch_thumb_material;
        public static final int bkg55 = R.drawable.abc_switch_track_mtrl_alpha;
        public static final int bkg56 = R.drawable.abc_tab_indicator_material;
        public static final int bkg57 = R.drawable.abc_tab_indicator_mtrl_alpha;
        public static final int bkg58 = R.drawable.abc_text_cursor_material;
        public static final int bkg59 = R.drawable.abc_textfield_activated_mtrl_alpha;
        public static final int bkg6 = R.drawable.abc_textfield_default_mtrl_alpha;
        public static final int bkg60 = R.drawable.abc_textfield_search_activated_mtrl_alpha;
        public static final int bkg61 = R.drawable.abc_textfield_search_default_mtrl_alpha;
        public static final int bkg62 = R.drawable.abc_textfield_search_material;
        public static final int bkg63 = R.drawable.arrow_next_tab;
        public static final int bkg64 = R.drawable.arrow_prev_tab;
        /**
         * Lookup compares values, not names: a stored number equal to R.drawable.bkg0 resolves to
         * "bkg65", the name of this field, and not to "bkg0".
         */
        public static final int bkg65 = R.drawable.bkg0;
        public static final int bkg66 = R.drawable.bkg1;
        public static final int bkg67 = R.drawable.bkg10;
        public static final int bkg68 = R.drawable.bkg11;
        public static final int bkg69 = R.drawable.bkg12;
        public static final int bkg7 = R.drawable.bkg13;
        public static final int bkg70 = R.drawable.bkg14;
        public static final int bkg71 = R.drawable.bkg15;
        public static final int bkg72 = R.drawable.bkg16;
        public static final int bkg73 = R.drawable.bkg17;
        public static final int bkg74 = R.drawable.bkg18;
        public static final int bkg75 = R.drawable.bkg19;
        public static final int bkg76 = R.drawable.bkg2;
        public static final int bkg77 = R.drawable.bkg20;
        public static final int bkg78 = R.drawable.bkg21;
        public static final int bkg79 = R.drawable.bkg22;
        public static final int bkg8 = R.drawable.bkg23;
        public static final int bkg80 = R.drawable.bkg24;
        public static final int bkg81 = R.drawable.bkg25;
        public static final int bkg82 = R.drawable.bkg26;
        public static final int bkg83 = R.drawable.bkg27;
        public static final int bkg84 = R.drawable.bkg28;
        public static final int bkg85 = R.drawable.bkg29;
        public static final int bkg86 = R.drawable.bkg3;
        public static final int bkg87 = R.drawable.bkg30;
        public static final int bkg88 = R.drawable.bkg31;
        public static final int bkg89 = R.drawable.bkg32;
        public static final int bkg9 = R.drawable.bkg33;
        public static final int bkg90 = R.drawable.bkg34;
        /**
         * From here the field names switch to the box prefix, so numbers matching this part of the
         * table come back as box names rather than bkg names.
         */
        public static final int box0 = R.drawable.bkg35;
        public static final int box1 = R.drawable.bkg36;
        public static final int box10 = R.drawable.bkg37;
        public static final int box11 = R.drawable.bkg38;
        public static final int box12 = R.drawable.bkg39;
        public static final int box13 = R.drawable.bkg4;
        public static final int box14 = R.drawable.bkg40;
        public static final int box15 = R.drawable.bkg41;
        public static final int box16 = R.drawable.bkg42;
        public static final int box17 = R.drawable.bkg43;
        public static final int box18 = R.drawable.bkg44;
        public static final int box19 = R.drawable.bkg45;
        public static final int box2 = R.drawable.bkg46;
        public static final int box20 = R.drawable.bkg47;
        public static final int box21 = R.drawable.bkg48;
        public static final int box22 = R.drawable.bkg49;
        public static final int box23 = R.drawable.bkg5;
        public static final int box24 = R.drawable.bkg50;
        public static final int box25 = R.drawable.bkg51;
        public static final int box26 = R.drawable.bkg52;
        public static final int box27 = R.drawable.bkg53;
        public static final int box28 = R.drawable.bkg54;
        public static final int box29 = R.drawable.bkg55;
        public static final int box3 = R.drawable.bkg56;
        public static final int box30 = R.drawable.bkg57;
        public static final int box31 = R.drawable.bkg58;
        public static final int box32 = R.drawable.bkg59;
        public static final int box33 = R.drawable.bkg6;
        public static final int box34 = R.drawable.bkg60;
        public static final int box35 = R.drawable.bkg61;
        public static final int box36 = R.drawable.bkg62;
        public static final int box37 = R.drawable.bkg63;
        public static final int box38 = R.drawable.bkg64;
        public static final int box39 = R.drawable.bkg65;
        public static final int box4 = R.drawable.bkg66;
        public static final int box40 = R.drawable.bkg67;
        public static final int box41 = R.drawable.bkg68;
        public static final int box42 = R.drawable.bkg69;
        public static final int box43 = R.drawable.bkg7;
        public static final int box44 = R.drawable.bkg70;
        public static final int box45 = R.drawable.bkg71;
        public static final int box46 = R.drawable.bkg72;
        public static final int box47 = R.drawable.bkg73;
        public static final int box48 = R.drawable.bkg74;
        public static final int box49 = R.drawable.bkg75;
        public static final int box5 = R.drawable.bkg76;
        public static final int box50 = R.drawable.bkg77;
        public static final int box51 = R.drawable.bkg78;
        public static final int box52 = R.drawable.bkg79;
        public static final int box53 = R.drawable.bkg8;
        public static final int box54 = R.drawable.bkg80;
        public static final int box55 = R.drawable.bkg81;
        public static final int box56 = R.drawable.bkg82;
        public static final int box57 = R.drawable.bkg83;
        public static final int box58 = R.drawable.bkg84;
        public static final int box59 = R.drawable.bkg85;
        public static final int box6 = R.drawable.bkg86;
        public static final int box60 = R.drawable.bkg87;
        public static final int box61 = R.drawable.bkg88;
        public static final int box62 = R.drawable.bkg89;
        public static final int box63 = R.drawable.bkg9;
        public static final int box64 = R.drawable.bkg90;
        /**
         * The id of R.drawable.bkg_default is among the keys too; a lookup of it yields "box65".
         */
        public static final int box65 = R.drawable.bkg_default;
        public static final int box66 = R.drawable.box0;
        public static final int box67 = R.drawable.box1;
        public static final int box68 = R.drawable.box10;
        public static final int box69 = R.drawable.box11;
        public static final int box7 = R.drawable.box12;
        public static final int box70 = R.drawable.box13;
        public static final int box71 = R.drawable.box14;
        public static final int box72 = R.drawable.box15;
        public static final int box73 = R.drawable.box16;
        public static final int box74 = R.drawable.box17;
        public static final int box75 = R.drawable.box18;
        public static final int box76 = R.drawable.box19;
        public static final int box77 = R.drawable.box2;
        public static final int box78 = R.drawable.box20;
        public static final int box79 = R.drawable.box21;
        public static final int box8 = R.drawable.box22;
        public static final int box80 = R.drawable.box23;
        public static final int box81 = R.drawable.box24;
        public static final int box82 = R.drawable.box25;
        public static final int box83 = R.drawable.box26;
        public static final int box84 = R.drawable.box27;
        public static final int box85 = R.drawable.box28;
        public static final int box86 = R.drawable.box29;
        public static final int box87 = R.drawable.box3;
        public static final int box88 = R.drawable.box30;
        public static final int box89 = R.drawable.box31;
        public static final int box9 = R.drawable.box32;
        public static final int box90 = R.drawable.box33;
        /**
         * The remaining fields have names without a bkg or box prefix and are mapped like all the
         * others, so a lookup can also return such a name, for example "box_period_bg" for the id
         * of R.drawable.box34.
         */
        public static final int box_period_bg = R.drawable.box34;
        public static final int common_signin_btn_icon_dark = R.drawable.box35;
        public static final int common_signin_btn_icon_disabled_dark = R.drawable.box36;
        public static final int common_signin_btn_icon_disabled_focus_dark = R.drawable.box37;
        public static final int common_signin_btn_icon_disabled_focus_light = R.drawable.box38;
        public static final int common_signin_btn_icon_disabled_light = R.drawable.box39;
        public static final int common_signin_btn_icon_focus_dark = R.drawable.box4;
        public static final int common_signin_btn_icon_focus_light = R.drawable.box40;
        public static final int common_signin_btn_icon_light = R.drawable.box41;
        public static final int common_signin_btn_icon_normal_dark = R.drawable.box42;
        public static final int common_signin_btn_icon_normal_light = R.drawable.box43;
        public static final int common_signin_btn_icon_pressed_dark = R.drawable.box44;
        public static final int common_signin_btn_icon_pressed_light = R.drawable.box45;
        public static final int common_signin_btn_text_dark = R.drawable.box46;
        public static final int common_signin_btn_text_disabled_dark = R.drawable.box47;
        public static final int common_signin_btn_text_disabled_focus_dark = R.drawable.box48;
        public static final int common_signin_btn_text_disabled_focus_light = R.drawable.box49;
        public static final int common_signin_btn_text_disabled_light = R.drawable.box5;
        public static final int common_signin_btn_text_focus_dark = R.drawable.box50;
        public static final int common_signin_btn_text_focus_light = R.drawable.box51;
        public static final int common_signin_btn_text_light = R.drawable.box52;
        public static final int common_signin_btn_text_normal_dark = R.drawable.box53;
        public static final int common_signin_btn_text_normal_light = R.drawable.box54;
        public static final int common_signin_btn_text_pressed_dark = R.drawable.box55;
        public static final int common_signin_btn_text_pressed_light = R.drawable.box56;
        public static final int ic_action_back = R.drawable.box57;
        public static final int ic_action_collapse = R.drawable.box58;
        public static final int ic_action_delete = R.drawable.box59;
        public static final int ic_action_discard = R.drawable.box6;
        public static final int ic_action_done = R.drawable.box60;
        public static final int ic_action_edit = R.drawable.box61;
        public static final int ic_action_expand = R.drawable.box62;
        public static final int ic_action_forward = R.drawable.box63;
        public static final int ic_action_go_to_today = R.drawable.box64;
        public static final int ic_action_new = R.drawable.box65;
        public static final int ic_action_next_item = R.drawable.box66;
        public static final int ic_action_previous_item = R.drawable.box67;
        public static final int ic_launcher = R.drawable.box68;
        public static final int ic_plusone_medium_off_client = R.drawable.box69;
        public static final int ic_plusone_small_off_client = R.drawable.box7;
        public static final int ic_plusone_standard_off_client = R.drawable.box70;
        public static final int ic_plusone_tall_off_client = R.drawable.box71;
        public static final int ico1 = R.drawable.box72;
        public static final int line_bg = R.drawable.box73;
        public static final int pause_bg = R.drawable.box74;
        public static final int period_bg = R.drawable.box75;
        public static final int period_bg_without_pause = R.drawable.box76;
        public static final int powered_by_google_dark = R.drawable.box77;
        public static final int powered_by_google_light = R.drawable.box78;
        public static final int radio_drawable = R.drawable.box79;
        public static final int termin_bg = R.drawable.box8;
        public static final int transparent_bg = R.drawable.box80;
        public static final int vertical_divider_1 = R.drawable.box81;
        public static final int widget_preview = R.drawable.box82;
        /**
         * Last entry. Adding or removing a field in this class changes the keys of bkgs without
         * any other edit, because the map is built from getDeclaredFields and not from a fixed
         * list; every new field must be static and of int type for getInt(null) to read it.
         */
        public static final int widget_shape_drw = R.drawable.box83;
    }
}
