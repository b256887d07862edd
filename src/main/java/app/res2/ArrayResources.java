/*
 * Holds Android resource ids for array resources as mutable static ints, which readers fetch at
 * run time through the class rather than as compile-time constants.
 */
package app.res2;

public abstract class ArrayResources {
    /**
     * 2130903040 is 0x7F030000, the package 0x7F, type 0x03 and entry 0 packed into one int; the
     * 28 fields here run 0x7F030000 to 0x7F03001B with no gap, ascending in name order.
     */
    public static int array_asr_juristic_methods_entries = 2130903040;
    public static int array_asr_juristic_methods_values = 2130903041;
    public static int array_audio_gallery_sort_by = 2130903042;
    public static int array_audio_stream_type_entries = 2130903043;
    public static int array_audio_stream_type_values = 2130903044;
    public static int array_calculation_methods_entries = 2130903045;
    public static int array_calculation_methods_values = 2130903046;
    public static int array_date_calendar_types_entries = 2130903047;
    public static int array_date_calendar_types_values = 2130903048;
    public static int array_daylight_saving_entries = 2130903049;
    public static int array_daylight_saving_values = 2130903050;
    public static int array_higher_latitude_methods_entries = 2130903051;
    public static int array_higher_latitude_methods_values = 2130903052;
    public static int array_lite_features_ad_messages = 2130903053;
    public static int array_lite_features_ad_titles = 2130903054;
    public static int array_numbers_style = 2130903055;
    public static int array_numbers_style_values = 2130903056;
    public static int array_tones_after_azan_entries = 2130903057;
    public static int array_tones_azan_entries = 2130903058;
    public static int array_tones_before_azan_entries = 2130903059;
    public static int array_tones_fajr_azan_entries = 2130903060;
    public static int array_tones_wakeup_entries = 2130903061;
    public static int calendar_type = 2130903062;
    public static int calendar_values = 2130903063;
    /**
     * hijri_month_labels is entry 24, 0x7F030018; Resources.getStringArray resolves such an id and
     * throws Resources.NotFoundException when the built package has no array under it.
     */
    public static int hijri_month_labels = 2130903064;
    public static int hijri_month_short_labels = 2130903065;
    public static int persian_month_labels = 2130903066;
    public static int persian_month_short_labels = 2130903067;
}
