package com.solroren.prayers.calc;

/**
 * Plain mutable holder with no validation; unset fields stay 0 or null. Fajr and Ishaa each carry
 * a time and date for the day before the first invalid value and the day after the last one.
 * Nothing here keeps each time matched with its date.
 */
public class MWLHighLatitudeInfo {
    private double dblLatitude;
    private double dblLongitude;
    private String sCalcTimesOptions;
    private double[] dblYearAverageShiftPercentages;
    private double dblBeforeFirstInvalidFajrTime;
    private long lBeforeFirstInvalidFajrDate;
    private double dblAfterLastInvalidFajrTime;
    private long lAfterLastInvalidFajrDate;
    private double dblBeforeFirstInvalidIshaaTime;
    private long lBeforeFirstInvalidIshaaDate;
    private double dblAfterLastInvalidIshaaTime;
    private long lAfterLastInvalidIshaaDate;
    private String sVersion;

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

    public String getCalcTimesOptions() {
        return sCalcTimesOptions;
    }

    public void setCalcTimesOptions(String sValue) {
        sCalcTimesOptions = sValue;
    }

    /**
     * Returns the stored array itself, so changes made through it alter this object.
     */
    public double[] getYearAverageShiftPercentages() {
        return dblYearAverageShiftPercentages;
    }

    /**
     * Stores the caller's array reference without copying it; later changes by the caller show
     * through.
     */
    public void setYearAverageShiftPercentages(double[] dblValue) {
        dblYearAverageShiftPercentages = dblValue;
    }

    public double getBeforeFirstInvalidFajrTime() {
        return dblBeforeFirstInvalidFajrTime;
    }

    public void setBeforeFirstInvalidFajrTime(double dblValue) {
        dblBeforeFirstInvalidFajrTime = dblValue;
    }

    public long getBeforeFirstInvalidFajrDate() {
        return lBeforeFirstInvalidFajrDate;
    }

    public void setBeforeFirstInvalidFajrDate(long lValue) {
        lBeforeFirstInvalidFajrDate = lValue;
    }

    public double getAfterLastInvalidFajrTime() {
        return dblAfterLastInvalidFajrTime;
    }

    public void setAfterLastInvalidFajrTime(double dblValue) {
        dblAfterLastInvalidFajrTime = dblValue;
    }

    public long getAfterLastInvalidFajrDate() {
        return lAfterLastInvalidFajrDate;
    }

    public void setAfterLastInvalidFajrDate(long lValue) {
        lAfterLastInvalidFajrDate = lValue;
    }

    public double getBeforeFirstInvalidIshaaTime() {
        return dblBeforeFirstInvalidIshaaTime;
    }

    public void setBeforeFirstInvalidIshaaTime(double dblValue) {
        dblBeforeFirstInvalidIshaaTime = dblValue;
    }

    public long getBeforeFirstInvalidIshaaDate() {
        return lBeforeFirstInvalidIshaaDate;
    }

    public void setBeforeFirstInvalidIshaaDate(long lValue) {
        lBeforeFirstInvalidIshaaDate = lValue;
    }

    public double getAfterLastInvalidIshaaTime() {
        return dblAfterLastInvalidIshaaTime;
    }

    public void setAfterLastInvalidIshaaTime(double dblValue) {
        dblAfterLastInvalidIshaaTime = dblValue;
    }

    public long getAfterLastInvalidIshaaDate() {
        return lAfterLastInvalidIshaaDate;
    }

    public void setAfterLastInvalidIshaaDate(long lValue) {
        lAfterLastInvalidIshaaDate = lValue;
    }

    public String getVersion() {
        return sVersion;
    }

    public void setVersion(String sValue) {
        sVersion = sValue;
    }
}
