/*
 * Maps color names to Android color resource ids, as non-final static ints whose values readers
 * fetch at run time.
 */
package app.res2;

public abstract class ColorResources {
    /**
     * 2131099675 is 0x7F06001B, type 0x06 and entry 27; the field is an id, not a color, so
     * resolve it with Context.getColor or Resources.getColor before handing it to a call such as
     * setTextColor, which would read the raw id as an ARGB value.
     */
    public static int almoazin_dark_green = 2131099675;
    public static int almoazin_light_green = 2131099676;
    public static int background_dark = 2131099679;
    public static int background_light = 2131099682;
    public static int background_span = 2131099685;
    public static int blue_light = 2131099686;
    public static int bright_foreground_disabled_light = 2131099687;
    public static int bright_foreground_light = 2131099692;
    /**
     * The twelve cellColor fields run 0x7F06003B to 0x7F060046 without a gap in name order, four
     * each for Greg, Hijri and Persian.
     */
    public static int cellColorGreg = 2131099707;
    public static int cellColorGregDim = 2131099708;
    public static int cellColorGregNext = 2131099709;
    public static int cellColorGregToday = 2131099710;
    public static int cellColorHijri = 2131099711;
    public static int cellColorHijriDim = 2131099712;
    public static int cellColorHijriNext = 2131099713;
    public static int cellColorHijriToday = 2131099714;
    public static int cellColorPersian = 2131099715;
    public static int cellColorPersianDim = 2131099716;
    public static int cellColorPersianNext = 2131099717;
    public static int cellColorPersianToday = 2131099718;
    public static int dark_gold_beige = 2131099730;
    public static int dark_green = 2131099731;
    public static int foreground_dark = 2131099779;
    public static int foreground_dark_inverse = 2131099780;
    public static int foreground_span = 2131099783;
    public static int gold_beige = 2131099784;
    public static int gotoHdr = 2131099785;
    public static int light_green = 2131099788;
    /**
     * The numbers jump here from entry 140 at light_green to entry 911, so neighbouring fields
     * need not have neighbouring ids and no id can be found by adding an offset to another.
     */
    public static int monthDaysHdrColor = 2131100559;
    public static int monthDaysHdrLiteColor = 2131100560;
    public static int monthHdrColor = 2131100561;
    public static int prayer_item_foreground = 2131100629;
    public static int primary_text_light = 2131100639;
    public static int purple_higlight_prayer_title = 2131100640;
    public static int semi_white = 2131100649;
    public static int transp_white = 2131100658;
    public static int white_light = 2131100659;
    public static int widgetGreDay = 2131100660;
    public static int widgetGreMonth = 2131100661;
    public static int widgetHijriDay = 2131100662;
    public static int widgetHijriMonth = 2131100663;
    public static int widgetPerDay = 2131100664;
    public static int widgetPerMonth = 2131100665;
}
