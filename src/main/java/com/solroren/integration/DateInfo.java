/*
 * Carries a set of dates as parallel arrays, along with a calendar type, so they can be sent
 * through an Android Parcel. The arrays hold day, month and year numbers, day names, month names
 * and date strings. writeToParcel and readFromParcel move the fields in one fixed order, and
 * CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.solroren.integration;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class DateInfo  implements Parcelable {
    
    /**
     * Entry i of m_nDays, m_nMonths and m_nYears together make one date, so getTimeInMillisByIndex
     * needs all three arrays to cover the same indexes.
     */
    private int[] m_nDays;
    private int m_nCalendarType;
    private String[] m_sDaysNames;
    private int[] m_nMonths;
    private String[] m_sMonthsNames;
    private int[] m_nYears;
    private String[] m_sDates;
    
    public DateInfo(){
        
    }
    
    public DateInfo(Parcel in){
        this();
        readFromParcel(in);
    }
    
    /**
     * The arrays are kept by reference, so later changes the caller makes to them show through
     * here.
     */
    public DateInfo(int days[], int months[], int years[]) {
        this.m_nDays = days;
        this.m_nMonths = months;
        this.m_nYears = years;
    }

    public void setCalendarType(int calendarType) {
        this.m_nCalendarType = calendarType;
    }

    public  int getCalendarType() {
        return m_nCalendarType;
    }

    public void setDay(int[] days) {
        this.m_nDays = days;
    }

    private int[] getDays() {
        return m_nDays;
    }

    public void setDaysNames(String[] daysNames) {
        this.m_sDaysNames = daysNames;
    }

    public String[] getDaysNames() {
        return m_sDaysNames;
    }

    public void setMonths(int[] months) {
        this.m_nMonths = months;
    }

    private int[] getMonths() {
        return m_nMonths;
    }

    
    public void setMonthsNames(String[] monthsNames) {
        this.m_sMonthsNames = monthsNames;
    }

    public String[] getMonthsNames() {
        return m_sMonthsNames;
    }

    public void setYears(int[] years) {
        this.m_nYears = years;
    }

    private int[] getYears() {
        return m_nYears;
    }

  
    public void setDates(String[] dates) {
        this.m_sDates = dates;
    }

    public String[] getDates() {
        return m_sDates;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int arg1) {
        // A Parcel has no field names, so this write order must match the read order in
        // readFromParcel; a new field goes at the same position in both.
        out.writeInt(m_nCalendarType);

        out.writeIntArray(m_nDays);
        out.writeStringArray(m_sDaysNames);
        
        out.writeIntArray(m_nMonths);
        out.writeStringArray(m_sMonthsNames);
        
        out.writeIntArray(m_nYears);
        out.writeStringArray(m_sDates);
    }
    
    private void readFromParcel(Parcel in){
        m_nCalendarType = in.readInt();
        
        // A null array written by writeIntArray or writeStringArray comes back as null, so unset
        // fields stay null after the round trip.
        m_nDays = in.createIntArray();
        m_sDaysNames = in.createStringArray();
        
        m_nMonths = in.createIntArray();
        m_sMonthsNames = in.createStringArray();
        
        m_nYears = in.createIntArray();
        m_sDates = in.createStringArray();
    }
    
    
   
    public static final Parcelable.Creator<DateInfo> CREATOR = new Parcelable.Creator<DateInfo>() {

                public DateInfo createFromParcel(Parcel in) {
                    return new DateInfo(in);
                }

                public DateInfo[] newArray(int size) {
                    return new DateInfo[size];
                }
    };

    public long getTimeInMillisByIndex(int index) {
        // Calendar.getInstance starts at the current moment, and set(year, month, day) leaves the
        // time-of-day fields as they are, so the result keeps the current time of day. Calendar
        // months are zero-based: 0 is January. An index past any of the three arrays throws
        // ArrayIndexOutOfBoundsException.
        Calendar calendar = Calendar.getInstance();
        calendar.set(getYears()[index], getMonths()[index], getDays()[index]);
        
        return calendar.getTimeInMillis();
    }
}
