/*
 * Pairs int arrays with int index fields: each array, such as Odometer, holds a set of
 * identifiers, and each field named Array_item holds the position of one entry in that array.
 * Reading Array[Array_item] gives that item's entry, so an array and its index fields must be
 * changed together. Neither the arrays nor their elements are final, so an assignment anywhere
 * changes what every index lookup returns.
 */
package app.res2;

public abstract class StyleableResources {
    public static int[] AppTheme = {2130969396};
    public static int AppTheme_listPreferredItemHeightSmall = 0;
    public static int[] CustomTitleTheme = {2130969394};
    public static int CustomTitleTheme_listPreferredItemHeight = 0;
    /**
     * For example, Odometer_textSize is 6 and Odometer[6] is 2130969919, the last of seven
     * entries, while Odometer_maxDigit is 0 and selects 2130969471.
     */
    public static int[] Odometer = {2130969471, 2130969485, 2130969736, 2130969896, 2130969913, 2130969915, 2130969919};
    public static int Odometer_maxDigit = 0;
    public static int Odometer_minDigit = 1;
    public static int Odometer_spinnerSize = 2;
    public static int Odometer_textColor = 3;
    public static int Odometer_textPaddingBottom = 4;
    public static int Odometer_textPaddingTop = 5;
    public static int Odometer_textSize = 6;
    /**
     * OdometerX has its own three-entry array, so its indexes 0 to 2 must be used only with
     * OdometerX; at the same positions, Odometer holds other values.
     */
    public static int[] OdometerX = {2130969899, 2130969914, 2130969916};
    public static int OdometerX_textColorX = 0;
    public static int OdometerX_textPaddingBottomX = 1;
    public static int OdometerX_textPaddingTopX = 2;
    public static int[] QiblahView = {2130968909, 2130969632};
    public static int QiblahView_compass_core = 0;
    public static int QiblahView_qiblah_indicator = 1;
    public static int[] RingtonePreference = {2130969070, 2130969071, 2130969116, 2130970035};
    public static int RingtonePreference_entries = 0;
    public static int RingtonePreference_entryValues = 1;
    public static int RingtonePreference_externalTonesKey = 2;
    public static int RingtonePreference_volumeControl = 3;
    /**
     * With twelve entries, the valid ScrubberView indexes run from 0 to 11; ScrubberView_value is
     * 11 and reads the last entry, 2130970024.
     */
    public static int[] ScrubberView = {2130968771, 2130968773, 2130969056, 2130969057, 2130969239, 2130969292,
            2130969550, 2130969601, 2130969666, 2130969751, 2130969752, 2130970024};
    public static int ScrubberView_checkable = 0;
    public static int ScrubberView_checked = 1;
    public static int ScrubberView_end = 2;
    public static int ScrubberView_endDbg = 3;
    public static int ScrubberView_inc = 4;
    public static int ScrubberView_key = 5;
    public static int ScrubberView_multiplier = 6;
    public static int ScrubberView_pftitle = 7;
    public static int ScrubberView_scrubberControl = 8;
    public static int ScrubberView_start = 9;
    public static int ScrubberView_startDbg = 10;
    public static int ScrubberView_value = 11;
}
