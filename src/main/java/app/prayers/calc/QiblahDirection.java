/*
 * Computes once, at construction, two values: the initial great-circle bearing from a given
 * position to a fixed point at latitude 21.4225 and longitude 39.8262, and the magnetic
 * declination at that position. The bearing is in degrees clockwise from true north, normalized to
 * [0, 360). Both values are kept as floats and exposed through getters. The constructor arguments
 * are stored in final fields.
 */
package app.prayers.calc;

import android.hardware.GeomagneticField;

import app.util2.AppConfig;
import app.util2.LogFileManager;

public class QiblahDirection {
  
  private final int altitude;
  private final double latitude;
  private final double longitude;
  private final float declination;
  private final float qiblahAngle;
  
  public QiblahDirection(int altitude, double latitude, double longitude) {
    this.qiblahAngle=findQiblahAngle(latitude, longitude);
    this.altitude=altitude;
    this.longitude=longitude;
    this.latitude=latitude;
    // The field is evaluated at altitude 0 and the current system time, so the declination depends
    // on when the object is created.
    GeomagneticField geomag = new GeomagneticField((float) latitude, (float) longitude, 0, System.currentTimeMillis());
    // Declination of the magnetic field at the given location
    this.declination = geomag.getDeclination();
    if (AppConfig.debug) {
      LogFileManager.logDebug("Qiblah: Qiblah(), Declination=" + declination);
    }
  }
  
  private float findQiblahAngle(double latitude, double longitude) {
    // Find the value A 
    double part1=Math.sin(Math.toRadians(39.8262) - Math.toRadians(longitude));
    if (AppConfig.debug) {
      LogFileManager.logVerbose("Qiblah: findQiblahAngle(), calculateQiblah.A=" + part1);
    }
    
    // Find the value B
    double part2=Math.cos(Math.toRadians(latitude)) * Math.tan(Math.toRadians(21.4225));
    if (AppConfig.debug) {
      LogFileManager.logVerbose("Qiblah: findQiblahAngle(), calculateQiblah.B=" + part2);
    }
    // Find the value C
    double part3=Math.sin(Math.toRadians(latitude)) * Math.cos(Math.toRadians(39.8262) - Math.toRadians(longitude));
    if (AppConfig.debug) {
      LogFileManager.logVerbose("Qiblah: findQiblahAngle(), calculateQiblah.C=" + part3);
    }
    
    // A is the sine of the longitude difference and B - C the matching north component. This is
    // the usual initial-bearing formula divided through by the cosine of the target latitude, and
    // atan2 returns a value from -180 to 180 degrees.
    float nQiblahAngle=(float) Math.toDegrees(Math.atan2(part1, (part2 - part3)));
    
    if (AppConfig.debug) {
      LogFileManager.logVerbose("Qiblah: findQiblahAngle(), calculateQiblah.nQiblahAngle=" + nQiblahAngle);
    }
    
    // fixAngle moves negative bearings into [0, 360), so -45 becomes 315.
    float fixedQiblahAngle=(float) AstroMath.fixAngle(nQiblahAngle);
    if (AppConfig.debug) {
      LogFileManager.logDebug("Qiblah: findQiblahAngle(), fixed QiblahAngle=" + fixedQiblahAngle);
    }
    return fixedQiblahAngle;
  }
  
  public float getDeclination() {
    return declination;
  }
  
  /**
   * The location id given as the constructor's first argument, widened to long.
   */
  public long getLocationId() {
    return altitude;
  }
  
  public float getQiblahAngle() {
    return qiblahAngle;
  }
}
