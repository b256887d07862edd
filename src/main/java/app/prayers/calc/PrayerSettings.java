/*
 * Mutable holder for per-prayer angle and time values, a location given as address, latitude and
 * longitude, and a free-text note. It has no logic of its own, and every field keeps its Java
 * default of 0 or null until its setter is called.
 */
package app.prayers.calc;

public class PrayerSettings {
  
  private double fajrAngle;
  private double ishaAngle;
  private double asrAngle;
  private double maghribAngle;
  
  /**
   * Times are kept as longs, separate from the matching angle fields. Nothing in this class ties a
   * time to its angle or derives one from the other.
   */
  private long ishaTime;
  private long asrTime;
  private long fajrTime;
  private long maghribTime;
  
  private String address;
  private double latitude;
  private double longitude;
  private String note;
  
  private double[] angles;
  
  public long getIshaTime() {
    return ishaTime;
  }
  
  public double getIshaAngle() {
    return ishaAngle;
  }
  
  public long getAsrTime() {
    return asrTime;
  }
  
  public double getAsrAngle() {
    return asrAngle;
  }
  
  public long getFajrTime() {
    return fajrTime;
  }
  
  public double getFajrAngle() {
    return fajrAngle;
  }
  
  public long getMaghribTime() {
    return maghribTime;
  }
  
  public double getMaghribAngle() {
    return maghribAngle;
  }
  
  public String getAddress() {
    return address;
  }
  
  public double getLatitude() {
    return latitude;
  }
  
  public double getLongitude() {
    return longitude;
  }
  
  public String getNote() {
    return note;
  }
  
  public double[] getAngles() {
    return angles;
  }
  
  public void setIshaTime(long ishaTime) {
    this.ishaTime=ishaTime;
  }
  
  public void setIshaAngle(double ishaAngle) {
    this.ishaAngle=ishaAngle;
  }
  
  public void setAsrTime(long asrTime) {
    this.asrTime=asrTime;
  }
  
  public void setAsrAngle(double asrAngle) {
    this.asrAngle=asrAngle;
  }
  
  public void setFajrTime(long fajrTime) {
    this.fajrTime=fajrTime;
  }
  
  public void setFajrAngle(double fajrAngle) {
    this.fajrAngle=fajrAngle;
  }
  
  public void setMaghribTime(long maghribTime) {
    this.maghribTime=maghribTime;
  }
  
  public void setMaghribAngle(double maghribAngle) {
    this.maghribAngle=maghribAngle;
  }
  
  public void setAddress(String address) {
    this.address=address;
  }
  
  public void setLatitude(double latitude) {
    this.latitude=latitude;
  }
  
  public void setLongitude(double longitude) {
    this.longitude=longitude;
  }
  
  public void setNote(String note) {
    this.note=note;
  }
  
  /**
   * The array is stored by reference: this setter keeps the caller's array and getAngles returns
   * that same array, so a change made through either side is seen by both.
   */
  public void setAngles(double[] angles) {
    this.angles=angles;
  }
}
