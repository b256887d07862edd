/*
 * Holds the settings that drive a prayer-time calculation and encodes them into a fixed
 * 77-character key. The settings are the method, the custom Fajr and Ishaa angles, the Asr and
 * high-latitude rules, daylight saving, per-prayer minute tunings and the location. Setters store
 * values as given, and several getters fall back to CalculationMethods parameters of m_CalcMethod
 * when the stored custom value is 0, which stands for "none". The angle setters compare against
 * the method's own angles, so setCalcMethod should be called before them. buildOptionsString
 * writes the settings into one reused StringBuilder. equals and hashCode compare most of the same
 * settings, so two option sets can be tested for sameness.
 */
package com.solroren.prayers;

import com.solroren.prayers.calc.CalculationMethods;
import app.data.LocationInfo;
import app.settings.Settings2;
import com.solroren.update.utils.Logger;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public class TimesOptions
{
    /**
     * Method number for values up to 100; every CalculationMethods lookup in this class reads its
     * parameters through this one.
     */
    private int m_CalcMethod;
    /**
     * Zero means no custom angle, so getFajrAngle falls back to the method's parameter.
     */
    private float m_fCustomFajrAngle;
    private float m_fCustomIshaaAngle;
    /**
     * Receives methods above 100 from setCalcMethod; when nonzero it takes precedence over
     * m_CalcMethod, but only in the encoded key.
     */
    private int m_CalcMethodPrayerTimes;
    private int m_AsrJuristicMethod;
    private boolean m_bUseAltitude;
    private boolean m_bNoRamadhanForUmmAlQura;
    private int m_HigherLatsMethod;
    private LocationInfo m_LocationInfo;
    private Settings2.DaylightSavingState m_DaylightSavingState;
    private int m_nDaylightSavingShiftInHours;
    /**
     * One minute offset per prayer; buildOptionsString writes four characters per entry into the
     * 28-character block 14..41, which has room for seven entries.
     */
    private int[] m_nTimeTuneMinutesOffsetArray;
    /**
     * Cached and reused by buildOptionsString, which returns this same instance, so a later call
     * rewrites what an earlier caller still holds.
     */
    private StringBuilder m_sbCalcTimesOptions;
    private int m_DhuhrMinutes;
    private int m_TimeFormat;

    /**
     * Character positions in the encoded key; each _END constant is inclusive, e.g. latitude fills
     * 43..50, eight characters, with a separator just before and just after.
     */
    private static final int TO_SIG_INDEX = 0;
    private static final int TO_CALC_METHOD_INDEX = 1;
    private static final int TO_CALC_METHOD_FAJR = 2;
    private static final int TO_CALC_METHOD_ISHAA = 5;
    private static final int TO_ASR_METHOD_INDEX = 8;
    private static final int TO_HIGH_ALT_METHOD_INDEX = 9;
    private static final int TO_DAY_LIGHT_SAVING_INDEX = 10;
    private static final int TO_DAY_LIGHT_SAVING_SHIFT_INDEX = 11;
    private static final int TO_UMM_ALQURA_RAMADHAN_INDEX = 12;
    private static final int TO_TUNE_VALUES_INDEX = 14;
    private static final int TO_TUNE_VALUES_INDEX_END = 41;
    private static final int TO_LATITUDE_INDEX = 43;
    private static final int TO_LATITUDE_INDEX_END = 50;
    private static final int TO_LONGITUDE_INDEX = 52;
    private static final int TO_LONGITUDE_INDEX_END = 59;
    private static final int TO_TIMEZONE_INDEX = 61;
    private static final int TO_TIMEZONE_INDEX_END = 64;
    public static final int TO_DATE_INDEX = 66;
    public static final int TO_DATE_INDEX_END = 71;
    public static final int TO_BUILD_NUM_INDEX = 73;
    public static final int TO_BUILD_NUM_INDEX_END = 76;
    public static final int TO_SIZE = 77;

    /**
     * Preconditions: the daylight-saving state and the tuning array must be set, and the location
     * too unless bLocationOnly is true, or a NullPointerException follows.
     */
    public StringBuilder buildOptionsString(boolean bLocationOnly)
    {
        if (m_sbCalcTimesOptions == null) {
            m_sbCalcTimesOptions = new StringBuilder();
            m_sbCalcTimesOptions.setLength(TO_SIZE);
        }
        else {
            // A location-only call leaves the builder at 41 characters, so it is grown back to the
            // full size before the fixed positions are written.
            if (m_sbCalcTimesOptions.length() != TO_SIZE) {
                m_sbCalcTimesOptions.setLength(TO_SIZE);
            }
        }

        // 0: Signature letter
        // 1: calc method
        // 2/3/4: Fajr angle*10
        // 5/6/7: Ishaa angle*10
        // 8: AsrMethod
        // 9: high altitude settings
        // 10: daylight saving state
        // 11: daylight saving Shift in hours
        // 12 : Umm Al qura for Ramadhan  or not
        // 13: separator
        // 14-41: 4 digits for each prayer

        // 42: separator
        // 43-50: Latitude
        // 51: separator
        // 52-59: Longtitude
        // 60: separator
        // 61-64: Timezone
        // 65: separator
        m_sbCalcTimesOptions.setCharAt(TO_SIG_INDEX, 'c');  // first letter of Calculate
        // A method above 100, kept separately by setCalcMethod, wins over the basic method.
        int nCalcMethod = (m_CalcMethodPrayerTimes != 0) ? m_CalcMethodPrayerTimes : m_CalcMethod;
        char cCalcMethod = (char)('0' + nCalcMethod);
        // Methods past 9 become letters: 12 gives 'A'+12 = 'M', and 103 gives 'A'+3 = 'D'.
        if (nCalcMethod > 9) {
            int newMethodChar = 'A' + (nCalcMethod % 100);
            cCalcMethod = (char)newMethodChar;
        }

        m_sbCalcTimesOptions.setCharAt(TO_CALC_METHOD_INDEX, cCalcMethod);
        // The cast truncates toward zero: 18.5 becomes 185, written as "185"; with no custom
        // angle, 0 gives "000".
        int nDotTimes10 = (int)(m_fCustomFajrAngle * 10f);
        m_sbCalcTimesOptions.replace(TO_CALC_METHOD_FAJR, TO_CALC_METHOD_ISHAA, String.format(Locale.US,"%03d", nDotTimes10));
        nDotTimes10 = (int)(m_fCustomIshaaAngle * 10f);
        m_sbCalcTimesOptions.replace(TO_CALC_METHOD_ISHAA, TO_ASR_METHOD_INDEX, String.format(Locale.US, "%03d", nDotTimes10));
        char juristicMethodChar = (char)('0' + m_AsrJuristicMethod);  // assume max 10 methods for now
        m_sbCalcTimesOptions.setCharAt(TO_ASR_METHOD_INDEX, juristicMethodChar);
        char cHigherLatsChar = (char)('0' + m_HigherLatsMethod);
        m_sbCalcTimesOptions.setCharAt(TO_HIGH_ALT_METHOD_INDEX, cHigherLatsChar);
        // The enum ordinal is written as one digit, so the enum's declaration order is part of the
        // key format.
        char cDayLightSavingChar = (char)('0' + m_DaylightSavingState.ordinal());
        m_sbCalcTimesOptions.setCharAt(TO_DAY_LIGHT_SAVING_INDEX, cDayLightSavingChar);
        char cDayLightShiftChar = (char)('0' + m_nDaylightSavingShiftInHours);
        m_sbCalcTimesOptions.setCharAt(TO_DAY_LIGHT_SAVING_SHIFT_INDEX, cDayLightShiftChar);
        char cNoRamadhanForUmmAlQuraChar = m_bNoRamadhanForUmmAlQura ? '1' : '0';
        m_sbCalcTimesOptions.setCharAt(TO_UMM_ALQURA_RAMADHAN_INDEX, cNoRamadhanForUmmAlQuraChar);

        char tuneSeparator = '|';
        m_sbCalcTimesOptions.setCharAt(TO_TUNE_VALUES_INDEX-1, tuneSeparator);
        // %04d zero-pads and keeps the sign: 2 gives "0002" and -3 gives "-003".
        for (int i=0; i< m_nTimeTuneMinutesOffsetArray.length; i++) {
            m_sbCalcTimesOptions.replace(TO_TUNE_VALUES_INDEX+i*4, TO_TUNE_VALUES_INDEX+i*4+4, String.format(Locale.US, "%04d" , m_nTimeTuneMinutesOffsetArray[i]));
        }
        // Cuts the key to its first 41 characters, indices 0..40, so no latitude, longitude,
        // timezone, date or build field remains.
        if (bLocationOnly) {
            m_sbCalcTimesOptions.setLength(TO_LATITUDE_INDEX-2);
        } else {
            m_sbCalcTimesOptions.setCharAt(TO_LATITUDE_INDEX - 1, tuneSeparator);
            // Latitude 21.4225 gives "021.4225", eight characters that exactly fill 43..50.
            String latString = String.format(Locale.US, "%08.4f", m_LocationInfo.getLatitude());

            m_sbCalcTimesOptions.replace(TO_LATITUDE_INDEX, TO_LATITUDE_INDEX_END + 1, latString);
            m_sbCalcTimesOptions.setCharAt(TO_LATITUDE_INDEX_END + 1, tuneSeparator);
            // Longitude keeps three decimals: 39.826 gives "0039.826" for 52..59.
            String longString = String.format(Locale.US, "%08.3f", m_LocationInfo.getLongitude());
            m_sbCalcTimesOptions.replace(TO_LONGITUDE_INDEX, TO_LONGITUDE_INDEX_END + 1, longString);
            m_sbCalcTimesOptions.setCharAt(TO_LONGITUDE_INDEX_END + 1, tuneSeparator);
            int timezoneInt = m_LocationInfo.getTimeZone();
            // A timezone of 3 gives "0003" for 61..64.
            String timeZoneString = String.format(Locale.US, "%04d", timezoneInt);
            m_sbCalcTimesOptions.replace(TO_TIMEZONE_INDEX, TO_TIMEZONE_INDEX_END + 1, timeZoneString);
            m_sbCalcTimesOptions.setCharAt(TO_TIMEZONE_INDEX_END + 1, tuneSeparator);
        }
        return m_sbCalcTimesOptions;
    }

    /**
     * Values up to 100 replace the basic method and larger values go to the separate field; the
     * field not written keeps its earlier value.
     */
    public void setCalcMethod(int nMethod)
    {
        if (nMethod <= 100) {
            m_CalcMethod = nMethod;
        }
        else {
            m_CalcMethodPrayerTimes = nMethod;
        }
    }

    public int getCalcMethod()
    {
        return m_CalcMethod;
    }

    /**
     * Reads the method's angle from m_CalcMethod, so the method must be set first; an angle equal
     * to the method's is stored as 0, meaning no custom value.
     */
    public void setFajrAngle(float fFajrAngle)
    {
        if (fFajrAngle != getMethodFajrAngle()) {
            m_fCustomFajrAngle = fFajrAngle;
            if (fFajrAngle != 0) {
                Logger.d("TimesOptions: setFajrAngle(), custom value:"+fFajrAngle +", method angle:"+getMethodFajrAngle());
            }
        }
        else {
            m_fCustomFajrAngle = 0;
        }
    }
    /**
     * When the method's Ishaa type is not 0, the method angle reads as 0, so any nonzero value is
     * stored, though getIshaaValue ignores it for that type.
     */
    public void setIshaAngle(float fIshaaAngle)
    {
        if (fIshaaAngle != getMethodIshaaAngle()) {
            m_fCustomIshaaAngle = fIshaaAngle;
            if (fIshaaAngle != 0) {
                Logger.d("TimesOptions: setIshaAngle(), custom value:"+fIshaaAngle +", method angle:"+getMethodIshaaAngle());
            }
        }
        else {
            m_fCustomIshaaAngle = 0;
        }
    }


    /**
     * Returns only the above-100 method, which stays 0 until setCalcMethod receives a value above
     * 100.
     */
    public int getMethod()
    {
        return m_CalcMethodPrayerTimes;
    }
    public float getFajrAngle()
    {
        if (m_fCustomFajrAngle != 0) {
            return m_fCustomFajrAngle;
        }
        return CalculationMethods.getParam(m_CalcMethod, 0);
    }
    public float getMethodFajrAngle()
    {
        return CalculationMethods.getParam(m_CalcMethod, 0);
    }
    /**
     * Only Ishaa type 0 carries an angle, read from parameter 4; any other type gives 0 here.
     */
    public float getMethodIshaaAngle()
    {
        if (getIshaaType() == 0) {
            return CalculationMethods.getParam(m_CalcMethod, 4);
        }
        return 0;
    }
    public float getMaghribType()
    {
        return CalculationMethods.getParam(m_CalcMethod, 1);
    }
    public float getMaghribValue()
    {
        return CalculationMethods.getParam(m_CalcMethod, 2);
    }

    public float getIshaaType() {
        return CalculationMethods.getParam(m_CalcMethod, 3);
    }
    /**
     * A custom angle applies only to Ishaa type 0; otherwise parameter 4 of the method is returned
     * as is.
     */
    public float getIshaaValue()
    {
        if (getIshaaType() == 0 && m_fCustomIshaaAngle != 0) {
            return m_fCustomIshaaAngle;
        }
        return CalculationMethods.getParam(m_CalcMethod, 4);
    }
    public void setAsrJuristicMethod(int nAsrJuristicMethod)
    {
        m_AsrJuristicMethod = nAsrJuristicMethod;
    }
    public int getAsrFactor()
    {
        return m_AsrJuristicMethod;
    }

    public void setUseAltitude(boolean bUseAltitude)
    {
        m_bUseAltitude = bUseAltitude;
    }

    public boolean isElevationCorrected()
    {
        return m_bUseAltitude;
    }

    public void setUmmAlquraNoRamadhan(boolean bNoRamadhanForUmmAlQura)
    {
        m_bNoRamadhanForUmmAlQura = bNoRamadhanForUmmAlQura;
    }

    public boolean isRamadanIgnored()
    {
        return m_bNoRamadhanForUmmAlQura;
    }
    public void setHigherLatitudesMethod(int mHigherLatsMethod)
    {
        m_HigherLatsMethod = mHigherLatsMethod;
    }

    public int getHighLatitudeMethod()
    {
        return m_HigherLatsMethod;
    }

    /**
     * Delegates to CalculationMethods with the stored high-latitude method and the given angle.
     */
    public double getNightFraction(double angle)
    {
        return CalculationMethods.getNightPortion(m_HigherLatsMethod, angle);
    }

    public void setDaylightSavingOffset(int nShift) {
        m_nDaylightSavingShiftInHours = nShift;
    }

    public int getHourOffset() {
        return m_nDaylightSavingShiftInHours;
    }

    public void setDaylightSavingState(Settings2.DaylightSavingState nState)
    {
        m_DaylightSavingState = nState;
    }

    /**
     * Stores the caller's array without copying, so later changes made by the caller show up in
     * the key, equals and hashCode.
     */
    public void setAdjustments(int[] nMinutesOffsetArray)
    {
        m_nTimeTuneMinutesOffsetArray = nMinutesOffsetArray;
    }

    public int[] getTuning()
    {
        return m_nTimeTuneMinutesOffsetArray;
    }

    public void setTimeFormat(int nTimeFormat) {
        m_TimeFormat = nTimeFormat;
    }

    public int getTimeFormat() {
        return m_TimeFormat;
    }

    public void setCalcSettings(LocationInfo locationInfo) {
        m_LocationInfo = locationInfo;
    }

    public LocationInfo getLocation() {
        return m_LocationInfo;
    }

    /**
     * These getters require setCalcSettings to have been called, and they fail with a message instead
     * of a bare dereference.
     */
    public double getLatitude() throws NullPointerException {
        if (m_LocationInfo == null) {
            throw new NullPointerException("LocationInfo isn't created yet .. !!");
        }

        return m_LocationInfo.getLatitude();
    }
    public double getLongitude() throws NullPointerException {
        if (m_LocationInfo == null) {
            throw new NullPointerException("LocationInfo isn't created yet .. !!");
        }
        return m_LocationInfo.getLongitude();
    }

    public int getElevation() throws NullPointerException {
        if (m_LocationInfo == null) {
            throw new NullPointerException("LocationInfo isn't created yet .. !!");
        }
        return m_LocationInfo.getAltitude();
    }

    public int getTimezone() throws NullPointerException {
        if (m_LocationInfo == null) {
            throw new NullPointerException("LocationInfo isn't created yet .. !!");
        }
        return m_LocationInfo.getTimeZone();
    }

    public long getCityId() throws NullPointerException {
        if (m_LocationInfo == null) {
            throw new NullPointerException("LocationInfo isn't created yet .. !!");
        }
        return m_LocationInfo.getCode();
    }

    public long getCountryId() throws NullPointerException {
        if (m_LocationInfo == null) {
            throw new NullPointerException("LocationInfo isn't created yet .. !!");
        }
        return m_LocationInfo.getId();
    }

    @Override
    public int hashCode() {
        // Only fields that equals compares, so equal options always hash alike.
        return 31 * Objects.hash(m_CalcMethod, m_fCustomFajrAngle, m_fCustomIshaaAngle,
                m_bNoRamadhanForUmmAlQura, m_bUseAltitude, m_AsrJuristicMethod, m_HigherLatsMethod,
                m_nDaylightSavingShiftInHours, m_DhuhrMinutes)
                + Arrays.hashCode(m_nTimeTuneMinutesOffsetArray);
    }

    /**
     * m_CalcMethodPrayerTimes, the daylight-saving state, the time format and the location's code
     * and id are not compared; a null argument fails the instanceof test.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TimesOptions == false) {
            return false;
        }
        TimesOptions otherObject = (TimesOptions)o;

        if (otherObject.m_CalcMethod != m_CalcMethod
            || otherObject.m_fCustomFajrAngle != m_fCustomFajrAngle
            || otherObject.m_fCustomIshaaAngle != m_fCustomIshaaAngle
            || otherObject.m_bNoRamadhanForUmmAlQura != m_bNoRamadhanForUmmAlQura
            || otherObject.m_bUseAltitude != m_bUseAltitude
            || otherObject.m_AsrJuristicMethod != m_AsrJuristicMethod
            || otherObject.m_HigherLatsMethod != m_HigherLatsMethod
            || otherObject.m_nDaylightSavingShiftInHours != m_nDaylightSavingShiftInHours
            || otherObject.m_DhuhrMinutes != m_DhuhrMinutes) {
            return false;
        }
        // check the location
        if (m_LocationInfo == null || otherObject.m_LocationInfo == null) {
            return false;
        }
        if (otherObject.m_LocationInfo.getLatitude() != m_LocationInfo.getLatitude()
            || otherObject.m_LocationInfo.getLongitude() != m_LocationInfo.getLongitude()
            || otherObject.m_LocationInfo.getAltitude() != m_LocationInfo.getAltitude()
            || otherObject.m_LocationInfo.getTimeZone() != m_LocationInfo.getTimeZone()) {
            return false;
        }
        // Arrays.equals treats two null arrays as equal and otherwise compares length and each
        // element in order.
        if (!Arrays.equals(otherObject.m_nTimeTuneMinutesOffsetArray, m_nTimeTuneMinutesOffsetArray)) {
            return false;
        }
        return true;
    }
}
