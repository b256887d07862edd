/*
 * Maps XML resource names, mostly preference and widget provider entries, to int identifiers held
 * in non-final public static fields.
 */
package app.res2;

public abstract class XmlResources {
    public static int audio_preference = 2132148224;
    public static int calendar_settings = 2132148225;
    public static int calendar_types_preference = 2132148226;
    public static int calendar_widget_all_info = 2132148227;
    public static int calendar_widget_gre_info = 2132148228;
    public static int calendar_widget_hijri_info = 2132148229;
    public static int calendar_widget_persian_info = 2132148230;
    public static int location_preference = 2132148233;
    public static int locations_list_preference = 2132148234;
    public static int manual_tuning_preference = 2132148239;
    public static int prayer_widget_provider = 2132148240;
    /**
     * Values skip from 2132148230 to 2132148233 and from 2132148234 to 2132148239, so these
     * identifiers cannot be walked by adding one.
     */
    public static int prayer_widget_provider_old = 2132148241;
    public static int provider_paths = 2132148242;
    public static int reminders_preference = 2132148243;
    public static int settings = 2132148245;
    public static int time_options_preference = 2132148246;
}
