/*
 * Gathers Android drawable resource ids as non-final static ints that readers fetch at run time;
 * every field holds a literal, so its value has to match the id that the built resource table
 * gives the same name, and nothing in this class checks that.
 */
package app.res2;

/**
 * Being abstract, the class cannot be created with new; all its state is these static fields,
 * shared by every reader in the process, so an assignment to one redirects every later lookup
 * through it.
 */
public abstract class DrawableResources {
    /**
     * 2131230842 is 0x7F08007A, the package 0x7F, type 0x08 and entry 122 packed into one int;
     * down the whole list the ids ascend in the same ASCII order as the names, so "app_" sorts
     * before "appw" and "tab_" before "table".
     */
    public static int about = 2131230842;
    public static int about_background = 2131230843;
    public static int about_icon = 2131230844;
    public static int app_icon = 2131230848;
    public static int app_widget_bg = 2131230849;
    public static int appwidget_bg_old = 2131230850;
    public static int appwidget_hourglass_old = 2131230851;
    public static int arabicnum = 2131230852;
    public static int audio = 2131230853;
    public static int audio_gallery = 2131230854;
    public static int audio_gallery_48 = 2131230855;
    public static int bg = 2131230858;
    public static int bg_about = 2131230859;
    public static int bg_dialog = 2131230860;
    public static int bg_indication_bar = 2131230861;
    public static int bg_prayer_item = 2131230862;
    public static int bg_prayer_item_focused = 2131230863;
    public static int black_line = 2131230864;
    public static int blue_line = 2131230865;
    public static int btn_add = 2131230866;
    public static int btn_fix_prayer_time = 2131230871;
    public static int btn_ok_back = 2131230872;
    public static int btn_version_info = 2131230877;
    public static int calculations = 2131230878;
    public static int calendar = 2131230879;
    public static int calendar_about_icon = 2131230880;
    public static int calendar_arrow_left = 2131230881;
    public static int calendar_arrow_right = 2131230882;
    public static int calendar_bg_day = 2131230883;
    public static int calendar_dimmed = 2131230884;
    public static int calendar_help = 2131230885;
    public static int calendar_help_ar = 2131230886;
    public static int calendar_help_fa = 2131230887;
    public static int calendar_launcher = 2131230888;
    public static int calendar_left = 2131230889;
    public static int calendar_left_cfixed = 2131230890;
    public static int calendar_left_next = 2131230891;
    public static int calendar_pre_greg = 2131230892;
    public static int calendar_pre_hijri = 2131230893;
    public static int calendar_pre_persian = 2131230894;
    public static int calendar_preview_all = 2131230895;
    public static int calendar_right = 2131230896;
    public static int calendar_right_cfixed = 2131230897;
    public static int calendar_right_next = 2131230898;
    public static int calendar_scroll_right = 2131230899;
    public static int calendar_scroll_up = 2131230900;
    public static int calendar_setting = 2131230901;
    public static int calendar_today = 2131230902;
    public static int calendar_top = 2131230903;
    public static int calendar_top_cfixed = 2131230904;
    public static int calendar_top_next = 2131230905;
    public static int calendar_widget_all_bg_l = 2131230906;
    public static int calendar_widget_all_bg_m = 2131230907;
    public static int calendar_widget_all_bg_r = 2131230908;
    public static int calendar_widget_all_c = 2131230909;
    public static int calendar_widget_all_frm = 2131230910;
    public static int calendar_widget_all_l = 2131230911;
    public static int calendar_widget_all_r = 2131230912;
    public static int calendar_widget_single_bg = 2131230913;
    public static int calendar_widget_single_blue_bg = 2131230914;
    public static int calendar_widget_single_gray_bg = 2131230915;
    public static int calendar_widget_single_grean_bg = 2131230916;
    public static int circle = 2131230917;
    public static int clouds = 2131230918;
    public static int clouds_night = 2131230919;
    /**
     * The numbers skip here from entry 199 at clouds_night to entry 219, so an id can never be
     * derived from its neighbour by adding one, even though most adjacent fields happen to differ
     * by one.
     */
    public static int compass_design = 2131230939;
    public static int date = 2131230940;
    public static int day_cell = 2131230941;
    public static int divider = 2131230947;
    public static int divider_dark = 2131230948;
    public static int dot = 2131230949;
    public static int download = 2131230950;
    public static int downloaded = 2131230951;
    public static int header = 2131230954;
    /**
     * ic_add, ic_add_normal and ic_add_pressed are entries 0xEB, 0xEC and 0xED;
     * Context.getDrawable resolves any of them and throws Resources.NotFoundException for an id
     * that the package does not contain.
     */
    public static int ic_add = 2131230955;
    public static int ic_add_normal = 2131230956;
    public static int ic_add_pressed = 2131230957;
    public static int ic_audio = 2131230960;
    public static int ic_calculations = 2131230961;
    /**
     * Java sees only int, so a color or dimension id from the sibling classes compiles wherever a
     * drawable id is asked for; the type byte, 0x08 for every field here, is the only mark of
     * kind, and a wrong one fails only at run time.
     */
    public static int ic_indication = 2131230972;
    public static int ic_indication_focused = 2131230973;
    public static int ic_indication_normal = 2131230974;
    public static int ic_launcher_prayers = 2131230976;
    public static int ic_launcher_prayers_transparent2 = 2131230977;
    public static int ic_location = 2131230978;
    public static int ic_logo_prayers = 2131230979;
    public static int ic_menu_properties = 2131230983;
    public static int ic_reminder = 2131230990;
    public static int ic_update = 2131230993;
    public static int ic_version_info_normal = 2131230994;
    public static int ic_version_info_pressed = 2131230995;
    public static int land_drop_shadow = 2131230996;
    public static int language = 2131230997;
    public static int lite = 2131230998;
    public static int location = 2131230999;
    public static int location_setting = 2131231001;
    public static int mosque = 2131231024;
    public static int mosque_night = 2131231025;
    public static int mute = 2131231063;
    public static int pin = 2131231080;
    public static int prayer_background = 2131231081;
    public static int radio_btn_active = 2131231083;
    public static int radio_btn_inactive = 2131231084;
    public static int ratingbar_custom = 2131231085;
    public static int reflaction = 2131231086;
    public static int refresh_48 = 2131231087;
    public static int reminder = 2131231088;
    public static int rounded_background = 2131231090;
    public static int rounded_rectangle_sides = 2131231092;
    public static int scroll_up = 2131231093;
    /**
     * The eight scrubber fields fill entries 0x176 through 0x17D without a gap, and
     * scrubber_control_selector is only an id, so what it draws in each state is set by the
     * resource file it names, not by this class.
     */
    public static int scrubber_control_disabled = 2131231094;
    public static int scrubber_control_focused = 2131231095;
    public static int scrubber_control_normal = 2131231096;
    public static int scrubber_control_pressed = 2131231097;
    public static int scrubber_control_selector = 2131231098;
    public static int scrubber_primary = 2131231099;
    public static int scrubber_progress_horizontal = 2131231100;
    public static int scrubber_secondary = 2131231101;
    public static int setting = 2131231116;
    public static int setting_arrow = 2131231117;
    public static int simple_line = 2131231118;
    public static int star_fill = 2131231119;
    public static int star_none = 2131231120;
    public static int tab_indicator_default = 2131231121;
    public static int tab_indicator_selected = 2131231122;
    public static int tab_selector = 2131231123;
    public static int table_cell = 2131231124;
    public static int tabs_drop_shadow = 2131231125;
    /**
     * The four thumbs fields are entries 0x197 to 0x19A, one step past an unused number after
     * tabs_drop_shadow at 0x195.
     */
    public static int thumbs_down = 2131231127;
    public static int thumbs_down_pressed = 2131231128;
    public static int thumbs_up = 2131231129;
    public static int thumbs_up_pressed = 2131231130;
    public static int top_background = 2131231133;
    public static int under_date = 2131231134;
    public static int unmute = 2131231135;
    public static int updatecalc = 2131231136;
    public static int vertical_progress_bar = 2131231138;
    public static int vertical_progress_bar_up = 2131231139;
    /**
     * widget_preview is 0x7F0801A4, entry 420 and the highest id in this class, with
     * widget_preview_old following at 0x7F0801A5.
     */
    public static int widget_preview = 2131231140;
    public static int widget_preview_old = 2131231141;
}
