/*
 * Holds fixed per-method parameter rows and the night-portion values used for high-latitude
 * handling, exposed through two static lookups. getParam picks the row for a CALC_METHOD_* id and
 * returns the column named by FAJR_ANGLE through ISHAA_VALUE, while getNightPortion maps a method
 * key to a fraction. The two lookups use separate key sets whose numbers overlap, e.g. 4 is both
 * CALC_METHOD_MWL and MWL, and 3 is both CALC_METHOD_ISNA and ANGLE_BASED.
 */
package com.solroren.prayers.calc;

public class CalculationMethods {
    public static final int CALC_METHOD_MAKKAH = 0;
    public static final int CALC_METHOD_EGYPT = 1;
    public static final int CALC_METHOD_KARACHI = 2;
    public static final int CALC_METHOD_ISNA = 3;
    public static final int CALC_METHOD_MWL = 4;
    public static final int CALC_METHOD_TEHRAN = 5;
    public static final int CALC_METHOD_JAFARI = 6;
    public static final int CALC_METHOD_MAX = 100;

    public static final int NONE = 0;
    public static final int MWL = 4;

    public static final int ASR_JURISTIC_SHAFII = 1;
    public static final int ASR_JURISTIC_HANAFI = 2;

    /**
     * Each row has CALC_METHOD_PARAM_COUNT (5) entries in the column order FAJR_ANGLE,
     * MAGHRIB_SELECTOR, MAGHRIB_VALUE, ISHAA_SELECTOR, ISHAA_VALUE.
     */
    private static final float CALC_METHOD_MAKKAH_PARAMS[] = { 18.5f, 1, 0, 1, 90 };
    private static final float CALC_METHOD_EGYPT_PARAMS[] = { 19.5f, 1, 0, 0, 17.5f };
    private static final float CALC_METHOD_MWL_PARAMS[] = { 18, 1, 0, 0, 17 };
    private static final float CALC_METHOD_KARACHI_PARAMS[] = { 18, 1, 0, 0, 18 };
    private static final float CALC_METHOD_ISNA_PARAMS[] = { 15, 1, 0, 0, 15 };
    private static final float CALC_METHOD_JAFARI_PARAMS[] = { 16, 0, 4, 0, 14 };
    private static final float CALC_METHOD_TEHRAN_PARAMS[] = { 17.7f, 0, 4.5f, 0, 14 };
    private static final int CALC_METHOD_PARAM_COUNT = 5;
    public static final int FAJR_ANGLE = 0;
    public static final int MAGHRIB_SELECTOR = 1;
    public static final int MAGHRIB_VALUE = 2;
    public static final int ISHAA_SELECTOR = 3;
    public static final int ISHAA_VALUE = 4;

    /**
     * ANGLE_BASED and the private fraction keys below are keys for getNightPortion only.
     */
    public static final int ANGLE_BASED = 3;

    private static final int MID_NIGHT = 1;
    private static final int ONE_SEVENTH = 2;
    private static final int ONE_SIXTH = 6;
    private static final int ONE_FIFTH = 5;

    public static float getParam(int calcMethodId, int param)
            throws IllegalStateException, IndexOutOfBoundsException {
        // Only the upper bound is checked here; a negative param fails on the array access with
        // ArrayIndexOutOfBoundsException, itself an IndexOutOfBoundsException.
        if (param >= CALC_METHOD_PARAM_COUNT)
            throw new IndexOutOfBoundsException(
                    "No calculation method parameter called " + param);
        switch (calcMethodId) {
            case CALC_METHOD_MAKKAH:
                return CALC_METHOD_MAKKAH_PARAMS[param];
            case CALC_METHOD_EGYPT:
                return CALC_METHOD_EGYPT_PARAMS[param];
            case CALC_METHOD_KARACHI:
                return CALC_METHOD_KARACHI_PARAMS[param];
            case CALC_METHOD_ISNA:
                return CALC_METHOD_ISNA_PARAMS[param];
            case CALC_METHOD_MWL:
                return CALC_METHOD_MWL_PARAMS[param];
            case CALC_METHOD_TEHRAN:
                return CALC_METHOD_TEHRAN_PARAMS[param];
            case CALC_METHOD_JAFARI:
                return CALC_METHOD_JAFARI_PARAMS[param];
        }
        // Any method id outside 0 to 6, including CALC_METHOD_MAX, returns 0 instead of throwing.
        return 0;
    }

    public static double getNightPortion(int method, double ishaaInterval)
            throws IllegalStateException {
        // ishaaInterval is used only for ANGLE_BASED, e.g. 18 gives 18 / 60.0 = 0.3; every other
        // key returns a fixed fraction, 0.14286 being about 1/7 and 0.16667 about 1/6.
        switch (method) {
            case NONE:
            case ONE_SEVENTH:
                return 0.14286;
            case MID_NIGHT:
                return 0.5;
            case ANGLE_BASED:
                return ishaaInterval / 60.0;
            case MWL:
                return 0.14286;
            case ONE_FIFTH:
                return 0.2;
            case ONE_SIXTH:
                return 0.16667;
        }
        // Keys other than 0 to 6, such as 7, reach here.
        throw new IllegalStateException(
                "No support for higher latitudes method " + method);
    }

}
