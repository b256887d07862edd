/*
 * Maps layout names to int identifiers, one public static int per layout, for other code to read
 * by field name. The class is abstract and has only static fields, so it is used through its name
 * and never instantiated. No field is final, so any code can reassign one, and later reads then
 * see the new value.
 */
package app.res2;

/**
 * Because no field here is final, none is a constant expression, so Java rejects these fields as
 * switch case labels or annotation values; compare them with == in if checks instead.
 */
public abstract class LayoutResources {
    /**
     * Values rise with the names but are not contiguous: 2131558430 is skipped between this field
     * and ad_layout, so no identifier can be computed by adding one to its neighbour.
     */
    public static int about_screen = 2131558428;
    public static int accepted_delay_azan_period_dialog = 2131558429;
    public static int ad_layout = 2131558431;
    public static int add_location_screen = 2131558432;
    public static int asr_reminder_settings = 2131558434;
    public static int audio_bottom_bar = 2131558435;
    public static int audio_gallery_list_title = 2131558436;
    public static int audio_gallery_spinner_drop_down = 2131558437;
    public static int audio_list_screen = 2131558438;
    public static int audio_list_title = 2131558439;
    public static int azan_screen = 2131558440;
    public static int bubble_view = 2131558443;
    public static int calendar_about = 2131558444;
    public static int calendar_all_date_picker = 2131558445;
    public static int calendar_date_picker = 2131558446;
    public static int calendar_help_activity = 2131558447;
    public static int calendar_main = 2131558448;
    public static int calendar_month_head = 2131558449;
    public static int calendar_month_view = 2131558450;
    /**
     * The nine calendar_widget layouts take 2131558451 through 2131558459 with no gap, three for
     * each name stem (all, layout, small) across the gre, hijri and per/persian endings.
     */
    public static int calendar_widget_all_gre = 2131558451;
    public static int calendar_widget_all_hijri = 2131558452;
    public static int calendar_widget_all_per = 2131558453;
    public static int calendar_widget_gre_layout = 2131558454;
    public static int calendar_widget_hijri_layout = 2131558455;
    public static int calendar_widget_persian_layout = 2131558456;
    public static int calendar_widget_small_gre = 2131558457;
    public static int calendar_widget_small_hijri = 2131558458;
    public static int calendar_widget_small_per = 2131558459;
    public static int countries_list_item = 2131558460;
    public static int custom_fajr_ishaa_calc_settings = 2131558462;
    public static int date_picker = 2131558463;
    public static int day_prayers_view = 2131558464;
    public static int dayindicator_item_view = 2131558465;
    public static int dayindicator_view = 2131558466;
    /**
     * The reminder settings layouts for asr, dhuhr, fajr, ishaa, jumuah, maghrib, shurooq and
     * wakeup are spread out by name order, from 2131558434 to 2131558602, so their values form no
     * pattern to loop over.
     */
    public static int dhuhr_reminder_settings = 2131558482;
    public static int dialog_compass_warning = 2131558483;
    public static int fajr_reminder_settings = 2131558485;
    public static int faq_item_layout = 2131558486;
    public static int faq_list_screen = 2131558487;
    public static int faq_list_title = 2131558488;
    public static int faq_question_screen = 2131558489;
    public static int home_month_layout = 2131558490;
    public static int home_prayers_layout = 2131558491;
    public static int home_week_layout = 2131558492;
    public static int html_message = 2131558493;
    public static int ishaa_reminder_settings = 2131558497;
    public static int jumuah_reminder_settings = 2131558498;
    public static int location_list_item = 2131558499;
    public static int locations_list_screen = 2131558500;
    public static int maghrib_reminder_settings = 2131558508;
    public static int month_row_layout = 2131558523;
    public static int new_prayer_screen = 2131558556;
    public static int not_simple_list_item_single_choice = 2131558557;
    public static int notification_period_dialog = 2131558561;
    public static int prayer_item_view = 2131558569;
    public static int prayers_widget = 2131558570;
    /**
     * prayers_widget (2131558570) and prayers_widget_old (2131558571) are separate identifiers, so
     * each one selects a different layout.
     */
    public static int prayers_widget_old = 2131558571;
    public static int preference_category = 2131558573;
    public static int preference_information_holo = 2131558579;
    public static int scrubber_view = 2131558590;
    public static int seekbar_dialog = 2131558591;
    public static int seekbar_view = 2131558592;
    public static int select_dialog_singlechoice = 2131558595;
    public static int settings_preference = 2131558597;
    public static int shurooq_reminder_settings = 2131558598;
    public static int simple_list_item_2_single_choice = 2131558599;
    public static int time_picker = 2131558601;
    public static int wakeup_reminder_settings = 2131558602;
    public static int wakeup_screen = 2131558603;
    public static int week_row_layout = 2131558604;
}
