/*
 * Maps symbolic names to fixed int identifiers for text entries, so other code refers to a piece
 * of text by a field such as menu_about rather than by its number. The class is abstract and
 * declares only public static int fields, so it is used without an instance: callers read
 * StringResources.name and pass the int to whatever lookup turns it into text. The fields are not
 * final, so they are not compile-time constants. Each read goes through this class at run time,
 * the first read runs class initialization that assigns every value below, and any code can
 * reassign a field. Fields are grouped by feature, not by numeric value.
 */
package app.res2;

/**
 * String resource IDs.
 */
public abstract class StringResources {

    // **************************************** Strings ****************************************

    public static int about_menu_title = 2131951645;
    /**
     * Every value in this class is a plain literal and none is computed from another field. A
     * caller should read the field it needs rather than add to or subtract from a neighbour, even
     * where two values differ by one, as about_menu_title 2131951645 and this 2131951646 do.
     */
    public static int about_title = 2131951646;
    public static int activity_label_audio = 2131951649;
    public static int activity_label_audio_external = 2131951650;
    public static int activity_label_custom_locations = 2131951651;
    public static int activity_label_faq = 2131951652;
    public static int activity_label_location = 2131951653;
    public static int activity_label_locations_list = 2131951654;
    public static int activity_label_reminders = 2131951656;
    public static int activity_label_settings = 2131951657;
    /**
     * Declaration order here does not follow the values. This field is 2131951655 and
     * activity_label_About below is 2131951648, yet both come after activity_label_settings at
     * 2131951657. Code that walks these fields in source order therefore sees a different sequence
     * than sorting by value would give.
     */
    public static int activity_label_manualtuning = 2131951655;
    public static int activity_label_timesoptions = 2131951658;
    /**
     * Java field names are case-sensitive, so a reference must match this capital A exactly. A
     * lowercase spelling is a different, undeclared name and fails to compile.
     */
    public static int activity_label_About = 2131951648;
    public static int activity_label_update = 2131951659;

    /**
     * The ag toasts are the only group here with four entries. For ag the brief value is two above
     * no_updates_available (2131952337 to 2131952339) because start_downloading takes 2131952338
     * between them, while download_complete is declared last but holds the lowest value,
     * 2131952336.
     */
    public static int toast_ag_no_updates_available = 2131952337;
    public static int toast_ag_start_downloading = 2131952338;
    public static int toast_ag_updates_brief = 2131952339;
    public static int toast_ag_download_complete = 2131952336;

    /**
     * In the ctru, cu, faq, mt and uaq pairs, updates_brief is exactly one above
     * no_updates_available. For example, 2131952340 becomes 2131952341 here and 2131952355 becomes
     * 2131952356 for uaq. Nothing in the class relies on that gap.
     */
    public static int toast_ctru_no_updates_available = 2131952340;
    public static int toast_ctru_updates_brief = 2131952341;

    public static int toast_cu_no_updates_available = 2131952342;
    public static int toast_cu_updates_brief = 2131952343;

    public static int toast_faq_no_updates_available = 2131952344;
    public static int toast_faq_updates_brief = 2131952345;

    /**
     * menu_about sits among the toast groups, but its value 2131951836 runs on into menu_goto
     * 2131951837 through menu_update_umalqura 2131951841 further down. Moving a declaration within
     * the class changes no value, because each field has its own literal initializer.
     */
    public static int menu_about = 2131951836;

    public static int toast_mt_no_updates_available = 2131952351;
    public static int toast_mt_updates_brief = 2131952352;
    /**
     * mt has two extra brief variants, 2131952353 and 2131952354, beyond the usual pair. A caller
     * that picks one of the three mt brief messages must name the field directly, since no shared
     * index ties them together.
     */
    public static int toast_mt_updates_city_shifts_brief = 2131952353;
    public static int toast_mt_updates_year_times_brief = 2131952354;

    public static int toast_uaq_no_updates_available = 2131952355;
    public static int toast_uaq_updates_brief = 2131952356;

    public static int menu_help = 2131951838;
    public static int menu_settings = 2131951839;
    public static int menu_goto = 2131951837;
    public static int menu_today = 2131951840;
    /**
     * btn_today and menu_today are separate fields with separate values, 2131951685 and
     * 2131951840. They can resolve to different text even though both names end in today.
     */
    public static int btn_today = 2131951685;
    public static int menu_update_umalqura = 2131951841;

    /**
     * Whatever this entry resolves to, the field holds only an int identifier. Any text, including
     * a package name, has to come from resolving that number and is not stored here.
     */
    public static int solroren_calendar_package = 2131951983;
    public static int persian_calendar_menu = 2131951989;
    public static int gregorain_calendar_menu = 2131951752;
    public static int hijri_calendar_menu = 2131951755;
    public static int summary_calendar_app_not_installed = 2131952180;
    public static int msg_solroren_calendar = 2131951878;

    public static int calendar_app_name = 2131951686;
    public static int calendar_menu_title = 2131951687;
    /**
     * Calendar_Settings holds 2131951616, the lowest value in the class, which puts it below
     * about_menu_title at 2131951645. Its leading capital is part of the name and must be matched
     * exactly.
     */
    public static int Calendar_Settings = 2131951616;

    // DatePicker
    public static int dialog_go = 2131951728;
    public static int title_datepicker = 2131952262;
    public static int select_date = 2131952144;
    public static int btn_ok = 2131951684;
    public static int dialog_date_hdr = 2131951726;
    /**
     * Each date part has two fields: a title and a dialog entry, with year at 2131952265 and
     * 2131951733. The three titles are declared year, month, day, but their values fall
     * (2131952265, 2131952264, 2131952263). Code that needs year-month-day order must follow the
     * field names, not the numbers.
     */
    public static int title_datepicker_year = 2131952265;
    public static int dialog_year = 2131951733;
    public static int title_datepicker_month = 2131952264;
    public static int dialog_month = 2131951731;
    public static int title_datepicker_day = 2131952263;
    public static int dialog_day = 2131951727;
    public static int dialog_time_hdr = 2131951732;
    public static int dialog_hour = 2131951729;
    public static int dialog_minute = 2131951730;

    public static int preference_date = 2131952061;

    public static int key_cat_main_calendar_type = 2131951778;
    /**
     * A setting here is described by up to three separate IDs: a key, a title and a summary. For
     * the calendar type these are 2131951776, 2131952256 and 2131952155. Renaming or reassigning
     * one leaves the other two untouched, so a caller that shows a setting reads each field on its
     * own.
     */
    public static int key_calendar_type = 2131951776;
    public static int title_calendar_type = 2131952256;
    public static int smry_calendar_type = 2131952155;
    /**
     * Like the IsSelectedDefault fields, this stores only the identifier of a default, not the
     * default itself. The actual default comes from resolving 2131952117.
     */
    public static int primaryCalendarDefault = 2131952117;
    public static int key_hijri_correction = 2131951779;
    public static int title_hijri_correction = 2131952281;
    public static int smry_hijri_correction = 2131952156;
    public static int key_cat_hijri_correction = 2131951777;
    public static int title_cat_hijri_correction = 2131952257;
    public static int key_start_day_in_week = 2131951785;
    public static int title_start_day_in_week = 2131952324;
    public static int smry_start_day_in_week = 2131952158;
    /**
     * The weekday fields are declared starting from sat, but their values sort as fri 2131951748,
     * mon 2131951863, sat 2131952136, sun 2131952204, thr 2131952206, tue 2131952357, wed
     * 2131952375. That is name order, not week order. A week list should therefore be built from
     * the fields in an explicit order and never by sorting values.
     */
    public static int sat = 2131952136;
    public static int sun = 2131952204;
    public static int mon = 2131951863;
    public static int tue = 2131952357;
    public static int wed = 2131952375;
    public static int thr = 2131952206;
    public static int fri = 2131951748;

    // Second Calendar
    public static int key_second_calendar = 2131951784;
    /**
     * key_second_calendar (2131951784) and key_pref_active_second (2131951781) are distinct
     * values. A lookup keyed on one will not find data stored under the other.
     */
    public static int title_second_calendar = 2131952317;
    public static int smry_second_calendar = 2131952157;
    public static int secondaryIsSelectedDefault = 2131952143;

    // Third Calendar
    public static int key_pref_active_third = 2131951782;
    /**
     * The first, second and third calendar summaries are 2131952152, 2131952153 and 2131952154,
     * but they are declared in different places: first and second in the alphabetical block near
     * the end, third here.
     */
    public static int smry_calendar_third = 2131952154;
    public static int thirdIsSelectedDefault = 2131952205;

    /**
     * The seven prayer-name fields are declared asr, dhuhr, maghrib, fajr, ishaa, sunset, shurooq.
     * Their values rise in a different order: asr 2131951990, dhuhr 2131951992, fajr 2131951994,
     * ishaa 2131951996, maghrib 2131951998, shurooq 2131952002, sunset 2131952003. Any mapping
     * from a prayer index to a name must be written out field by field.
     */
    public static int prayer_asr_name = 2131951990;
    public static int prayer_dhuhr_name = 2131951992;
    public static int prayer_maghrib_name = 2131951998;
    public static int prayer_fajr_name = 2131951994;
    public static int prayer_ishaa_name = 2131951996;
    public static int prayer_sunset_name = 2131952003;
    public static int prayer_shurooq_name = 2131952002;
    /**
     * prayer_link_market (2131951997) and market_search_link (2131951813) are separate entries, so
     * changing what one resolves to has no effect on the other.
     */
    public static int prayer_link_market = 2131951997;
    public static int prayer_buy = 2131951991;
    public static int prayer_dont_show_again = 2131951993;
    public static int prayer_hdr = 2131951995;
    public static int prayer_msg = 2131951999;
    public static int prayer_package = 2131952001;
    public static int prayer_ok = 2131952000;
    public static int market_search_link = 2131951813;

    public static int key_pref_key_um_alqura_calc_with_observation = 2131951783;
    public static int title_um_alqura_calc_with_observation = 2131952328;
    /**
     * The three key_pref_active fields hold consecutive values: first 2131951780, second
     * 2131951781, third 2131951782. They are declared in three places, with first two lines below,
     * second here and third under the Third Calendar heading.
     */
    public static int key_pref_active_second = 2131951781;
    public static int key_um_alqura_calc = 2131951786;
    public static int title_um_alqura_calc = 2131952327;
    /**
     * This ag help toast (2131952346) sits directly below the other toast_help values, 2131952347
     * to 2131952350, even though it is declared in a different group.
     */
    public static int toast_help_ag_limited_downloading = 2131952346;
    public static int key_pref_active_first = 2131951780;
    public static int title_silent_period = 2131952321;

    public static int toast_help_audio_file_too_long = 2131952349;
    public static int toast_help_audio_change_volume = 2131952348;
    public static int toast_help_audio_change_min_reached = 2131952347;
    public static int toast_help_location_long_tap_list = 2131952350;

    public static int title_specs_dialog = 2131952323;
    /**
     * The five msg_invalid_input fields run from 2131951869 to 2131951873. A validator that
     * reports different failures (empty, country, and out-of-range latitude, longitude or
     * timezone) has to pick the matching field for each case.
     */
    public static int msg_invalid_input_empty = 2131951870;
    public static int msg_invalid_input_country = 2131951869;
    public static int msg_invalid_input_latitude_out_of_range = 2131951871;
    public static int msg_invalid_input_longitude_out_of_range = 2131951872;
    public static int msg_invalid_input_timezone_out_of_range = 2131951873;
    /**
     * msg_db_transaction_error (2131951866) and msg_db_transaction_failure (2131951867) are two
     * distinct entries. Callers reporting a database problem choose between them explicitly.
     */
    public static int msg_db_transaction_error = 2131951866;
    public static int msg_location_update_none = 2131951876;
    public static int msg_location_exists = 2131951874;
    public static int msg_db_transaction_failure = 2131951867;
    public static int msg_location_too_close_to = 2131951875;
    /**
     * There are six hint_location fields (2131951756 to 2131951761) and seven label_location
     * fields (2131951787 to 2131951793). label_location_calc_method has no hint counterpart, so a
     * form that pairs every label with a hint must handle that one alone.
     */
    public static int hint_location_name = 2131951760;
    public static int hint_location_country_name = 2131951757;
    public static int hint_location_latitude = 2131951758;
    public static int hint_location_longitude = 2131951759;
    public static int hint_location_altitude = 2131951756;
    public static int hint_location_timezone = 2131951761;
    public static int label_location_name = 2131951792;
    public static int label_location_country_name = 2131951789;
    public static int label_location_latitude = 2131951790;
    public static int label_location_longitude = 2131951791;
    public static int label_location_altitude = 2131951787;
    public static int label_location_timezone = 2131951793;
    public static int label_location_calc_method = 2131951788;
    public static int hint_search_word = 2131951762;
    public static int ticker_unknown_location_changes = 2131952220;
    /**
     * unknown_city_in_country (2131952366) and unknown_city (2131952365) are separate entries.
     * Code that has a country but no city would pick the first.
     */
    public static int unknown_city_in_country = 2131952366;
    public static int unknown_city = 2131952365;
    public static int title_prayerwakeup = 2131952300;
    public static int ticker_prayerwakeup = 2131952208;
    public static int summary_prayerwakeup_reminder = 2131952198;
    public static int txt_snooze = 2131952364;
    public static int title_prayerwakeup_snooze = 2131952303;
    public static int ticker_prayerwakeup_snooze = 2131952209;
    /**
     * The send_usage group has four entries, message, send, later and ignore, with values
     * 2131951859, 2131952147, 2131951794 and 2131951770. A prompt built from them reads each by
     * name.
     */
    public static int message_send_usage = 2131951859;
    public static int send_send_usage = 2131952147;
    public static int later_send_usage = 2131951794;
    public static int ignore_send_usage = 2131951770;
    public static int user_suffix_text = 2131952369;

    public static int txt_dismiss = 2131952358;
    public static int txt_report_sendto = 2131952362;
    public static int txt_report_subject = 2131952363;
    public static int txt_report_body = 2131952360;
    public static int txt_report_msg_progress = 2131952361;
    public static int share = 2131952149;

    public static int rate = 2131952121;
    public static int moreapp = 2131951864;
    public static int searchMarket = 2131952138;
    /**
     * versionDbg (2131952373) and version (2131952372) differ. Whichever one a caller reads
     * decides which text it shows.
     */
    public static int versionDbg = 2131952373;
    public static int version = 2131952372;

    public static int title_privacy_policy = 2131952304;
    public static int privacy_policy = 2131952118;
    public static int back_ground_location_prominent_disclosure_title = 2131951677;
    public static int back_ground_location_prominent_disclosure = 2131951676;

    public static int title_compass_warning = 2131952259;

    public static int preference_about = 2131952007;
    public static int preference_audio_external_wakeup = 2131952036;
    public static int preference_use_arabic_numbers = 2131952112;
    /**
     * These three follow a preference, title, summary naming scheme, with values 2131952113,
     * 2131952334 and 2131952203. The key, title, smry scheme used for the calendar settings above
     * is a different scheme, and both are plain int fields.
     */
    public static int preference_use_system_calendar = 2131952113;
    public static int title_use_system_calendar = 2131952334;
    public static int summary_use_system_calendar = 2131952203;

    public static int preference_audio_mute_sounds = 2131952040;
    public static int summary_audio_mute_sounds = 2131952172;

    public static int mute_sound = 2131951945;
    /**
     * mute_sound and unmute_sound are two entries, 2131951945 and 2131952367. A toggle shows one
     * or the other based on its own state; nothing here links them.
     */
    public static int unmute_sound = 2131952367;

    public static int linkToFullVersion = 2131951795;

    public static int ok = 2131951982;
    public static int send_audio = 2131952145;

    public static int btn_close = 2131951683;

    public static int summary_background_location_done = 2131952179;
    /**
     * app_widget_nameOld (2131951668) and app_widget_name (2131951667) both remain declared. Each
     * resolves on its own, so code that still reads the Old field keeps getting its own entry.
     */
    public static int app_widget_nameOld = 2131951668;
    public static int txt_download_calendar = 2131952359;
    public static int app_widget_name = 2131951667;
    public static int fix_prayer_time_description = 2131951747;

    /**
     * This API16Plus variant (2131951849) sits next to message_prayerwakeup_snooze (2131951848),
     * which is declared in the block below. The class holds both, and the caller decides which one
     * applies.
     */
    public static int message_prayerwakeup_snooze_API16Plus = 2131951849;
    public static int message_prayerwakeup_ended = 2131951847;

    public static int cancel = 2131951695;
    public static int title_audio_general = 2131952242;

    public static int message_reminder_silent = 2131951856;
    /**
     * Silent reminders come in three message forms: plain 2131951856, API16Plus 2131951857 and end
     * 2131951858. There are also two titles, 2131952310 and 2131952311.
     */
    public static int message_reminder_silent_API16Plus = 2131951857;
    public static int message_reminder_silent_end = 2131951858;
    public static int title_reminder_silent = 2131952310;
    public static int title_reminder_silent_end = 2131952311;
    public static int reminder_slip_title = 2131952123;
    public static int reminder_slip_message = 2131952122;
    /**
     * Each message_reminder field here has ticker and title partners declared further down. For
     * example, before_azan is 2131951854 as a message, 2131952214 as a ticker and 2131952308 as a
     * title. Adding a new reminder kind means adding all three.
     */
    public static int message_reminder_after_azan = 2131951850;
    public static int message_reminder_after_shurooq = 2131951851;
    public static int message_reminder_azan = 2131951852;
    public static int message_reminder_azan_late = 2131951853;
    public static int message_reminder_before_azan = 2131951854;
    public static int message_reminder_before_shurooq = 2131951855;
    public static int message_azan_city = 2131951842;

    /**
     * The late-azan notice exists in three distinct forms: this azan_screen field 2131951675,
     * message_reminder_azan_late 2131951853 and ticker_reminder_azan_late 2131952213.
     */
    public static int azan_screen_message_reminder_azan_late = 2131951675;

    public static int faq_menu_title = 2131951744;

    public static int message_debug_mode = 2131951843;

    /**
     * Despite the key in its name, this is an int identifier like every other field here. A
     * preference key string would come from resolving it.
     */
    public static int pref_prev_detect_time_key = 2131952006;

    /**
     * app_name is 2131951666, one below app_widget_name at 2131951667. These are neighbouring
     * numbers, but one is not derived from the other.
     */
    public static int app_name = 2131951666;

    public static int update_menu_title = 2131952368;

    public static int remove_menu_title = 2131952124;
    public static int properties_menu_title = 2131952120;

    /**
     * From here to the end of the class, fields are declared in name order and their values rise
     * with that order, from accept at 2131951647 up to widget_perisan at 2131952379. Placing a new
     * field by name in this block keeps the block sorted both ways only if its value also fits
     * between its neighbours.
     */
    public static int accept = 2131951647;
    public static int add = 2131951660;
    public static int apply = 2131951670;
    public static int audio_email_body = 2131951671;
    public static int audio_email_msg_progress = 2131951672;
    public static int audio_email_sendto = 2131951673;
    public static int audio_email_subject = 2131951674;
    public static int city_not_found = 2131951699;
    public static int close = 2131951701;
    public static int copyrights = 2131951722;
    public static int copyrightsAzan = 2131951723;
    public static int decline = 2131951724;
    public static int delete = 2131951725;
    public static int enableAds = 2131951734;
    public static int fast_scroll_alphabet = 2131951745;
    /**
     * firstIsSelectedDefault (2131951746) is declared here, while secondaryIsSelectedDefault
     * (2131952143) and thirdIsSelectedDefault (2131952205) sit under the calendar headings above.
     * The three share no common naming form.
     */
    public static int firstIsSelectedDefault = 2131951746;
    public static int message_location_altitude_changes = 2131951844;
    public static int message_location_changes = 2131951845;
    public static int message_location_changes_same_city = 2131951846;
    public static int message_prayerwakeup_snooze = 2131951848;
    public static int message_timezone_changes = 2131951860;
    public static int message_unknown_location_changes = 2131951861;
    public static int message_usage_sender = 2131951862;
    public static int msg_altitude_modified_times = 2131951865;
    public static int msg_ensure_remove = 2131951868;
    public static int msg_no_media = 2131951877;
    public static int pref_paynow_latest_notify_count = 2131952004;
    public static int pref_paynow_latest_notify_minutes = 2131952005;
    public static int preference_accepted_delay_period_for_azan = 2131952008;
    public static int preference_adjustments_category = 2131952009;
    /**
     * There are seven preference_after reminders (asr, azan_wakeup, dhuhr, fajr, ishaa, maghrib,
     * shurooq) and eight preference_before reminders, the eighth being jumuah. jumuah has a before
     * field at 2131952053 but no after field, so per-prayer loops over after-reminders must skip
     * it.
     */
    public static int preference_after_asr_reminder = 2131952010;
    public static int preference_after_azan_wakeup_reminder = 2131952011;
    public static int preference_after_dhuhr_reminder = 2131952012;
    public static int preference_after_fajr_reminder = 2131952013;
    public static int preference_after_ishaa_reminder = 2131952014;
    public static int preference_after_maghrib_reminder = 2131952015;
    public static int preference_after_shurooq_reminder = 2131952016;
    public static int preference_asr_adjustment = 2131952017;
    public static int preference_asr_method = 2131952018;
    /**
     * Silent-period and visual-reminder fields cover asr, dhuhr, fajr, ishaa, jumuah and maghrib,
     * but not shurooq. Adjustment and time fields cover asr, dhuhr, fajr, ishaa, maghrib and
     * shurooq, but not jumuah. Code that iterates prayers for one setting type must use that
     * type's own list.
     */
    public static int preference_asr_silent_period = 2131952019;
    public static int preference_asr_time = 2131952020;
    public static int preference_asr_visual_reminder = 2131952021;
    public static int preference_audio = 2131952022;
    public static int preference_audio_after_azan = 2131952023;
    public static int preference_audio_azan = 2131952024;
    /**
     * Per-prayer azan audio has five entries each in the preference, summary and title groups
     * (asr, dhuhr, fajr, ishaa, maghrib), for example asr at 2131952025, 2131952165 and
     * 2131952233. There is none for shurooq or jumuah.
     */
    public static int preference_audio_azan_asr = 2131952025;
    public static int preference_audio_azan_category = 2131952026;
    public static int preference_audio_azan_dhuhr = 2131952027;
    public static int preference_audio_azan_fajr = 2131952028;
    public static int preference_audio_azan_ishaa = 2131952029;
    public static int preference_audio_azan_maghrib = 2131952030;
    public static int preference_audio_before_azan = 2131952031;
    public static int preference_audio_category = 2131952032;
    public static int preference_audio_external_after_azan = 2131952033;
    public static int preference_audio_external_azan = 2131952034;
    public static int preference_audio_external_before_azan = 2131952035;
    public static int preference_audio_follow_ringermode = 2131952037;
    public static int preference_audio_gallery = 2131952038;
    public static int preference_audio_general = 2131952039;
    public static int preference_audio_silent_azan_flipped = 2131952041;
    public static int preference_audio_stream_type = 2131952042;
    public static int preference_audio_unified_azan = 2131952043;
    public static int preference_audio_vibrate_in_silent = 2131952044;
    public static int preference_audio_vibrate_with_audio = 2131952045;
    public static int preference_audio_wakeup = 2131952046;
    public static int preference_background_location = 2131952047;
    public static int preference_before_asr_reminder = 2131952048;
    public static int preference_before_azan_wakeup_reminder = 2131952049;
    public static int preference_before_dhuhr_reminder = 2131952050;
    public static int preference_before_fajr_reminder = 2131952051;
    public static int preference_before_ishaa_reminder = 2131952052;
    public static int preference_before_jumuah_reminder = 2131952053;
    public static int preference_before_maghrib_reminder = 2131952054;
    public static int preference_before_shurooq_reminder = 2131952055;
    public static int preference_calculations_category = 2131952056;
    public static int preference_calendar = 2131952057;
    /**
     * Custom calculation is split across preference_custom_calc 2131952059,
     * preference_custom_calc_enabled 2131952060, summary_custom_calc 2131952182, title_custom_calc
     * 2131952260 and title_enable_custom_calc 2131952270.
     */
    public static int preference_custom_calc = 2131952059;
    public static int preference_custom_calc_enabled = 2131952060;
    public static int preference_daylight_saving = 2131952062;
    public static int preference_dhuhr_adjustment = 2131952063;
    public static int preference_dhuhr_silent_period = 2131952064;
    public static int preference_dhuhr_time = 2131952065;
    public static int preference_dhuhr_visual_reminder = 2131952066;
    public static int preference_disable_azan_visual_reminder = 2131952067;
    public static int preference_enable_prayer_time_notification = 2131952068;
    public static int preference_enable_reminders = 2131952069;
    public static int preference_fajr_adjustment = 2131952070;
    /**
     * Only fajr and ishaa have calc_angle fields, at 2131952071 and 2131952079. Their matching
     * titles are title_fajr_custom_calc 2131952276 and title_ishaa_custom_calc 2131952283.
     */
    public static int preference_fajr_calc_angle = 2131952071;
    public static int preference_fajr_silent_period = 2131952072;
    public static int preference_fajr_time = 2131952073;
    public static int preference_fajr_visual_reminder = 2131952074;
    public static int preference_follow_me = 2131952075;
    public static int preference_force_arabic_ui = 2131952076;
    public static int preference_higher_latitudes_method = 2131952077;
    public static int preference_ishaa_adjustment = 2131952078;
    public static int preference_ishaa_calc_angle = 2131952079;
    public static int preference_ishaa_silent_period = 2131952080;
    public static int preference_ishaa_time = 2131952081;
    public static int preference_ishaa_visual_reminder = 2131952082;
    public static int preference_jumuah_reminder = 2131952083;
    public static int preference_jumuah_silent_period = 2131952084;
    public static int preference_jumuah_visual_reminder = 2131952085;
    public static int preference_location = 2131952086;
    public static int preference_lock_calc_method_for_country = 2131952087;
    public static int preference_maghrib_adjustment = 2131952088;
    public static int preference_maghrib_silent_period = 2131952089;
    public static int preference_maghrib_time = 2131952090;
    public static int preference_maghrib_visual_reminder = 2131952091;
    public static int preference_manual_location = 2131952092;
    public static int preference_manual_location_category = 2131952093;
    public static int preference_manual_times_adjustment = 2131952094;
    public static int preference_manual_tuning_category = 2131952095;
    public static int preference_methods = 2131952096;
    public static int preference_my_location_category = 2131952097;
    public static int preference_notification_period = 2131952098;
    public static int preference_numbers_style = 2131952099;
    public static int preference_reminders = 2131952100;
    public static int preference_reminders_category = 2131952101;
    public static int preference_reminders_general_category = 2131952102;
    public static int preference_reminders_special_category = 2131952103;
    public static int preference_reset_tuning = 2131952104;
    public static int preference_shurooq_adjustment = 2131952105;
    public static int preference_shurooq_time = 2131952106;
    public static int preference_snooze_period = 2131952107;
    public static int preference_times_options = 2131952108;
    public static int preference_times_options_update = 2131952109;
    public static int preference_ummalqura_no_ramadhan = 2131952110;
    public static int preference_use_altitude = 2131952111;
    public static int preference_wakeup_relative_prayer_index = 2131952114;
    public static int preference_wakeup_reminder = 2131952115;
    public static int preference_wakeup_reminder_enabled = 2131952116;
    public static int save = 2131952137;
    public static int send_log = 2131952146;
    public static int smry_calendar_first = 2131952152;
    public static int smry_calendar_second = 2131952153;
    public static int smry_um_alqura_calc = 2131952159;
    public static int smry_um_alqura_calc_with_observation = 2131952160;
    public static int summary_asr_time = 2131952162;
    public static int summary_audio_after_azan = 2131952163;
    public static int summary_audio_azan = 2131952164;
    public static int summary_audio_azan_asr = 2131952165;
    public static int summary_audio_azan_dhuhr = 2131952166;
    public static int summary_audio_azan_fajr = 2131952167;
    public static int summary_audio_azan_ishaa = 2131952168;
    public static int summary_audio_azan_maghrib = 2131952169;
    public static int summary_audio_before_azan = 2131952170;
    public static int summary_audio_follow_ringermode = 2131952171;
    public static int summary_audio_prayerwakeup = 2131952173;
    public static int summary_audio_silent_azan_flipped = 2131952174;
    public static int summary_audio_unified_azan = 2131952175;
    public static int summary_audio_vibrate_in_silent = 2131952176;
    public static int summary_audio_vibrate_with_audio = 2131952177;
    public static int summary_background_location = 2131952178;
    public static int summary_custom_calc = 2131952182;
    public static int summary_dhuhr_time = 2131952183;
    public static int summary_disable_azan_visual_reminder = 2131952184;
    public static int summary_enable_prayer_time_notification = 2131952185;
    public static int summary_enable_reminders = 2131952186;
    public static int summary_fajr_time = 2131952187;
    public static int summary_follow_me = 2131952188;
    public static int summary_ishaa_time = 2131952189;
    public static int summary_jumuah_reminder = 2131952190;
    public static int summary_location_info = 2131952191;
    public static int summary_lock_calc_method_for_country = 2131952192;
    public static int summary_maghrib_time = 2131952193;
    public static int summary_manual_location = 2131952194;
    /**
     * summary_minute (2131952195) and summary_minutes (2131952196) are separate entries. Choosing
     * singular or plural for a count is left to the caller.
     */
    public static int summary_minute = 2131952195;
    public static int summary_minutes = 2131952196;
    public static int summary_numbers_style = 2131952197;
    public static int summary_reset_tuning = 2131952199;
    public static int summary_shurooq_time = 2131952200;
    public static int summary_ummalqura_no_ramadhan = 2131952201;
    public static int summary_use_altitude = 2131952202;
    public static int ticker_location_changes = 2131952207;
    public static int ticker_reminder_after_azan = 2131952210;
    public static int ticker_reminder_after_shurooq = 2131952211;
    public static int ticker_reminder_azan = 2131952212;
    public static int ticker_reminder_azan_late = 2131952213;
    public static int ticker_reminder_before_azan = 2131952214;
    public static int ticker_reminder_before_shurooq = 2131952215;
    public static int ticker_reminder_silent = 2131952216;
    public static int ticker_reminder_silent_end = 2131952217;
    public static int ticker_reminder_wakeup = 2131952218;
    public static int ticker_timezone_changes = 2131952219;
    public static int ticker_usage_sender = 2131952221;
    /**
     * The title block is the largest group of fields here, running from 2131952222 to 2131952335.
     * Its values have gaps, for example 2131952256 to 2131952258 and 2131952262 to 2131952265, and
     * those gaps are filled by title fields declared in the feature groups above.
     */
    public static int title_accepted_delay_notification_period = 2131952222;
    public static int title_adjustments_category = 2131952223;
    public static int title_after_azan_reminder = 2131952224;
    public static int title_after_shurooq_reminder = 2131952225;
    public static int title_after_time_prayerwakeup_reminder = 2131952226;
    public static int title_asr_adjustment = 2131952227;
    public static int title_asr_method = 2131952228;
    public static int title_asr_time = 2131952229;
    public static int title_audio = 2131952230;
    public static int title_audio_after_azan = 2131952231;
    public static int title_audio_azan = 2131952232;
    public static int title_audio_azan_asr = 2131952233;
    public static int title_audio_azan_category = 2131952234;
    public static int title_audio_azan_dhuhr = 2131952235;
    public static int title_audio_azan_fajr = 2131952236;
    public static int title_audio_azan_ishaa = 2131952237;
    public static int title_audio_azan_maghrib = 2131952238;
    public static int title_audio_before_azan = 2131952239;
    public static int title_audio_follow_ringermode = 2131952240;
    public static int title_audio_gallery = 2131952241;
    public static int title_audio_mute_sounds = 2131952243;
    public static int title_audio_notification_category = 2131952244;
    public static int title_audio_prayerwakeup = 2131952245;
    public static int title_audio_silent_azan_flipped = 2131952246;
    public static int title_audio_stream_type = 2131952247;
    public static int title_audio_unified_azan = 2131952248;
    public static int title_audio_vibrate_in_silent = 2131952249;
    public static int title_audio_vibrate_with_audio = 2131952250;
    public static int title_background_location = 2131952251;
    public static int title_before_azan_reminder = 2131952252;
    public static int title_before_shurooq_reminder = 2131952253;
    public static int title_before_time_prayerwakeup_reminder = 2131952254;
    public static int title_calculations_category = 2131952255;
    public static int title_cat_main_calendar_type = 2131952258;
    public static int title_custom_calc = 2131952260;
    public static int title_date = 2131952261;
    public static int title_daylight_saving = 2131952266;
    public static int title_dhuhr_adjustment = 2131952267;
    public static int title_dhuhr_time = 2131952268;
    public static int title_disable_azan_visual_reminder = 2131952269;
    public static int title_enable_custom_calc = 2131952270;
    public static int title_enable_prayer_time_notification = 2131952271;
    public static int title_enable_prayerwakeup_reminders = 2131952272;
    public static int title_enable_reminders = 2131952273;
    /**
     * title_ensure_remove (2131952274) pairs with msg_ensure_remove (2131951868) in the block
     * above. A removal confirmation needs both fields.
     */
    public static int title_ensure_remove = 2131952274;
    public static int title_fajr_adjustment = 2131952275;
    public static int title_fajr_custom_calc = 2131952276;
    public static int title_fajr_time = 2131952277;
    public static int title_follow_me = 2131952278;
    public static int title_force_arabic_ui = 2131952279;
    public static int title_higher_latitudes_method = 2131952280;
    public static int title_ishaa_adjustment = 2131952282;
    public static int title_ishaa_custom_calc = 2131952283;
    public static int title_ishaa_time = 2131952284;
    public static int title_jumuah_reminder = 2131952285;
    public static int title_jumuah_silent_period = 2131952286;
    public static int title_location = 2131952287;
    public static int title_location_changes = 2131952288;
    public static int title_lock_calc_method_for_country = 2131952289;
    public static int title_maghrib_adjustment = 2131952290;
    public static int title_maghrib_time = 2131952291;
    public static int title_manual_location = 2131952292;
    public static int title_manual_location_category = 2131952293;
    public static int title_manual_times_adjustment = 2131952294;
    public static int title_manual_tuning_category = 2131952295;
    public static int title_methods = 2131952296;
    public static int title_my_location_category = 2131952297;
    public static int title_numbers_style = 2131952298;
    public static int title_prayer_time_notifcation = 2131952299;
    public static int title_prayerwakeup_relative_to = 2131952301;
    public static int title_prayerwakeup_reminder = 2131952302;
    public static int title_reminder_after_azan = 2131952305;
    public static int title_reminder_after_shurooq = 2131952306;
    public static int title_reminder_azan = 2131952307;
    public static int title_reminder_before_azan = 2131952308;
    public static int title_reminder_before_shurooq = 2131952309;
    public static int title_reminders = 2131952312;
    public static int title_reminders_category = 2131952313;
    public static int title_reminders_general_category = 2131952314;
    public static int title_reminders_special_category = 2131952315;
    public static int title_reset_tuning = 2131952316;
    public static int title_set_notification_period = 2131952318;
    public static int title_shurooq_adjustment = 2131952319;
    public static int title_shurooq_time = 2131952320;
    public static int title_snooze_period = 2131952322;
    public static int title_times_options = 2131952325;
    public static int title_timezone_changes = 2131952326;
    public static int title_ummalqura_no_ramadhan = 2131952329;
    public static int title_unknown_location_changes = 2131952330;
    public static int title_usage_sender = 2131952331;
    public static int title_use_altitude = 2131952332;
    public static int title_use_arabic_numbers = 2131952333;
    public static int title_visual_reminder = 2131952335;
    /**
     * The four widget fields hold consecutive values from 2131952376 to 2131952379, and
     * widget_perisan's 2131952379 is the largest value in the class.
     */
    public static int widget_all = 2131952376;
    public static int widget_gregorian = 2131952377;
    public static int widget_hijri = 2131952378;
    public static int widget_perisan = 2131952379;

}
