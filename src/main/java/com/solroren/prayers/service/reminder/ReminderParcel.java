/*
 * Carries reminder data across Parcel boundaries, including an int id that Reminder lacks.
 * writeToParcel and readFromParcel handle the fields in one fixed order, and CREATOR rebuilds an
 * instance through the private Parcel constructor.
 */
package com.solroren.prayers.service.reminder;

import android.os.Parcel;
import android.os.Parcelable;

public class ReminderParcel implements Parcelable {

    // Common reminder data
    private long mRemiderTime;
    private long mPrayerTime;
    private int mType;

    /**
     * Set only by the constructor or setId; it is the first value written to the parcel.
     */
    private int mId;
    private String mLabel;
    private String mAction;
    private int mPrayerId;

    public ReminderParcel(int id,
                          String label,
                          String action,
                          int prayerId,
                          long reminderTime,
                          long prayerTime,
                          int type){
        mId = id;
        mLabel = label;
        mAction = action;
        mPrayerId = prayerId;
        mRemiderTime = reminderTime;
        mPrayerTime = prayerTime;
        mType = type;
    }

    /**
     * Within this class only CREATOR calls this; it reads the fields in the order writeToParcel
     * wrote them.
     */
    private ReminderParcel(Parcel parcel) {
        readFromParcel(parcel);
    }

    public void setId(int id) { mId = id; }
    public int getId() { return mId; }

    public void setPrayer(int prayer) {
        mPrayerId = prayer;
    }
    public int getPrayer() {
        return mPrayerId;
    }
    public void setLabel(String label){
        mLabel = label;
    }
    public String getLabel(){
        return mLabel;
    }
    public void setAction(String action){
        mAction = action;
    }
    public String getAction(){
        return mAction;
    }
    public void setReminderTime(long time){
        mRemiderTime = time;
    }
    public long getReminderTime(){
        return mRemiderTime;
    }
    public void setPrayerTime(long time) { mPrayerTime = time; }
    public long getPrayerTime() {
        return mPrayerTime;
    }
    public void setType(int type) { mType = type; }
    public int getType() {
        return mType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel has no keys, so this order (id, type, prayer id, label, action, reminder time,
        // prayer time) must match readFromParcel exactly; swapping two ints would silently
        // exchange their values.
        dest.writeInt(mId);
        dest.writeInt(mType);
        dest.writeInt(mPrayerId);
        dest.writeString(mLabel);
        dest.writeString(mAction);

        dest.writeLong(mRemiderTime);
        dest.writeLong(mPrayerTime);
    }

    private void readFromParcel(Parcel parcel) {
        mId = parcel.readInt();
        mType = parcel.readInt();
        mPrayerId = parcel.readInt();
        // readString returns null for a string written as null, so a null label or action
        // round-trips.
        mLabel = parcel.readString();
        mAction = parcel.readString();


        mRemiderTime = parcel.readLong();
        mPrayerTime = parcel.readLong();
    }

    /**
     * Parcelable requires this public static CREATOR field so the platform can rebuild instances
     * and arrays.
     */
    public static final Creator<ReminderParcel> CREATOR = new Creator<ReminderParcel>() {
        @Override
        public ReminderParcel createFromParcel(Parcel in) {
            return new ReminderParcel(in);
        }

        @Override
        public ReminderParcel[] newArray(int size) {
            return new ReminderParcel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }
}
