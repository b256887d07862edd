/*
 * Mutable holder for one location's high-latitude data: coordinates, an option string, an array of
 * yearly shift values, a version string, and for each of Fajr and Ishaa a before-first and an
 * after-last entry, each a double time plus a long date. Every accessor only reads or writes one
 * field, with no validation.
 */
package com.solroren.prayers.calc;

public class MWLHighLatitudeInfo {
    private double dblLatitude;
    private double dblLongitude;
    private String sCalcTimesOptions;
    /**
     * The setter and getter pass this array reference through unchanged, so edits a caller makes
     * to the array show up in this object.
     */
    private double[] dblYearAverageShiftPercentages;
    /**
     * Accessor names differ from these fields: getFirstFajrOrgValue and getFirstFajrStart read the
     * before-first pair, while getLastFajrOrgValue and getLastFajrEnd read the after-last pair.
     */
    private double dblBeforeFirstInvalidFajrTime;
    private long lBeforeFirstInvalidFajrDate;
    private double dblAfterLastInvalidFajrTime;
    private long lAfterLastInvalidFajrDate;
    /**
     * Same mapping for Ishaa, whose accessors are spelled Isha.
     */
    private double dblBeforeFirstInvalidIshaaTime;
    private long lBeforeFirstInvalidIshaaDate;
    private double dblAfterLastInvalidIshaaTime;
    private long lAfterLastInvalidIshaaDate;
    private String sVersion;

    /**
     * Numeric fields start at 0 and the strings and array at null until set.
     */
    public MWLHighLatitudeInfo() {
    }

    public double getLatitude() {
        return dblLatitude;
    }

    public void setLatitude(double dblValue) {
        dblLatitude = dblValue;
    }

    public double getLongitude() {
        return dblLongitude;
    }

    public void setLongitude(double dblValue) {
        dblLongitude = dblValue;
    }

    /**
     * Reads sCalcTimesOptions; the accessor name does not match the field name.
     */
    public String getOptionStr() {
        return sCalcTimesOptions;
    }

    public void setOptionStr(String sValue) {
        sCalcTimesOptions = sValue;
    }

    public double[] getFajrIshaaAverageShift() {
        return dblYearAverageShiftPercentages;
    }

    public void setFajrIshaaAverageShift(double[] dblValue) {
        dblYearAverageShiftPercentages = dblValue;
    }

    public double getFirstFajrOrgValue() {
        return dblBeforeFirstInvalidFajrTime;
    }

    public void setFirstFajrOrgValue(double dblValue) {
        dblBeforeFirstInvalidFajrTime = dblValue;
    }

    public long getFirstFajrStart() {
        return lBeforeFirstInvalidFajrDate;
    }

    public void setFirstFajrStart(long lValue) {
        lBeforeFirstInvalidFajrDate = lValue;
    }

    public double getLastFajrOrgValue() {
        return dblAfterLastInvalidFajrTime;
    }

    public void setLastFajrOrgValue(double dblValue) {
        dblAfterLastInvalidFajrTime = dblValue;
    }

    public long getLastFajrEnd() {
        return lAfterLastInvalidFajrDate;
    }

    public void setLastFajrEnd(long lValue) {
        lAfterLastInvalidFajrDate = lValue;
    }

    public double getFirstIshaOrgValue() {
        return dblBeforeFirstInvalidIshaaTime;
    }

    public void setFirstIshaOrgValue(double dblValue) {
        dblBeforeFirstInvalidIshaaTime = dblValue;
    }

    public long getFirstIshaStart() {
        return lBeforeFirstInvalidIshaaDate;
    }

    public void setFirstIshaStart(long lValue) {
        lBeforeFirstInvalidIshaaDate = lValue;
    }

    public double getLastIshaOrgValue() {
        return dblAfterLastInvalidIshaaTime;
    }

    public void setLastIshaOrgValue(double dblValue) {
        dblAfterLastInvalidIshaaTime = dblValue;
    }

    public long getLastIshaEnd() {
        return lAfterLastInvalidIshaaDate;
    }

    public void setLastIshaEnd(long lValue) {
        lAfterLastInvalidIshaaDate = lValue;
    }

    public String getVersion() {
        return sVersion;
    }

    public void setVersion(String sValue) {
        sVersion = sValue;
    }
}
