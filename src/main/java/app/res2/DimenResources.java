/*
 * Lists Android dimension resource ids as non-final static ints; each is a key into the resource
 * table and carries no size itself.
 */
package app.res2;

public abstract class DimenResources {
    /**
     * 2131165266 is 0x7F070052, type 0x07 and entry 82; Resources.getDimension turns such an id
     * into a float pixel value, and getDimensionPixelSize turns it into a rounded int.
     */
    public static int asr_margin_top = 2131165266;
    /**
     * Any size here that reaches TextView.setTextSize after getDimension is already in pixels, so
     * pass TypedValue.COMPLEX_UNIT_PX; the one-argument form reads the number as sp.
     */
    public static int baseTextSize = 2131165267;
    public static int button_bar_height = 2131165270;
    public static int cal_font_size = 2131165271;
    public static int city_font_size = 2131165275;
    public static int compass_indicator_padding_top = 2131165277;
    public static int conf = 2131165285;
    public static int datePickerFlipperHeight = 2131165286;
    public static int datePickerScrollers = 2131165287;
    public static int dayNameSize = 2131165288;
    public static int fajr_margin_bottom = 2131165342;
    public static int fragment_margin_bottom = 2131165346;
    public static int fragment_margin_top = 2131165347;
    public static int home_month_week_margin_top = 2131165355;
    public static int home_month_week_title_font_size = 2131165356;
    public static int margin_1 = 2131165974;
    public static int margin_2 = 2131165975;
    public static int margin_top = 2131165976;
    /**
     * match_parent holds a resource id, not the -1 of ViewGroup.LayoutParams.MATCH_PARENT, so it
     * must be resolved through Resources before it can size a view; wrap_content below works the
     * same way.
     */
    public static int match_parent = 2131165977;
    public static int month_time_font_size = 2131166016;
    public static int month_week_header_font_size = 2131166017;
    public static int mute_font_size = 2131166215;
    public static int otherTextSize = 2131166231;
    public static int prayer_font_size = 2131166232;
    public static int preference_icon_minWidth = 2131166234;
    public static int preference_item_padding_inner = 2131166235;
    public static int preference_item_padding_side = 2131166236;
    public static int settings_btn_margin = 2131166242;
    public static int speaker_margin_top = 2131166243;
    public static int tab_indicator_height = 2131166244;
    public static int widgetHijriMonthSize = 2131166253;
    public static int widgetSingleDay = 2131166254;
    /**
     * Each _old field sits directly after its unsuffixed twin, one entry higher, as with
     * 0x7F07042F here and 0x7F070430 on the next line; the same holds for the margin, counter and
     * text margin pairs below.
     */
    public static int widget_hour_glass_image_width = 2131166255;
    public static int widget_hour_glass_image_width_old = 2131166256;
    public static int widget_hour_glass_inner_margin_bottom = 2131166257;
    public static int widget_hour_glass_inner_margin_top = 2131166258;
    public static int widget_hour_glass_inner_width = 2131166259;
    public static int widget_hour_glass_margin_bottom = 2131166260;
    public static int widget_hour_glass_margin_bottom_old = 2131166261;
    public static int widget_hour_glass_margin_top = 2131166262;
    public static int widget_hour_glass_margin_top_old = 2131166263;
    public static int widget_margin = 2131166264;
    public static int widget_prayer_counter_right = 2131166265;
    public static int widget_prayer_counter_right_old = 2131166266;
    public static int widget_prayers_text_margin_left = 2131166267;
    public static int widget_prayers_text_margin_left_old = 2131166268;
    public static int widget_prayers_text_margin_right = 2131166269;
    public static int widget_progress_corner_radius = 2131166270;
    public static int widget_text_size_large = 2131166271;
    public static int widget_text_size_small = 2131166272;
    public static int wrap_content = 2131166273;
}
