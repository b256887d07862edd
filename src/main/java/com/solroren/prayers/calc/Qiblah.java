package com.solroren.prayers.calc;

import android.hardware.GeomagneticField;

import com.solroren.prayers.provider.LocationInfo;
import com.solroren.prayers.util.Constants;
import com.solroren.update.utils.Logger;

/**
 * Initial great-circle bearing from a location to fixed Makkah coordinates, plus the magnetic
 * declination there when it was built.
 */
public class Qiblah
{
   private static final double MAKKAH_LATITUDE = 21.4225;
   private static final double MAKKAH_LONGITUDE = 39.8262;
   private final float m_fQiblahAngle;
   private final int m_nLocationId;
   private final double m_dblLatitude;
   private final double m_dblLongitude;
   private final float m_fDeclination;
   
   public Qiblah(LocationInfo location)
   {
      this(location.getCityId(), location.getLatitude(),
            location.getLongitude());
   }
   
   public Qiblah(int locationId, double lat, double lng)
   {
      m_fQiblahAngle = findQiblahAngle(lat, lng);
      m_nLocationId = locationId;
      m_dblLongitude = lng;
      m_dblLatitude = lat;
      // Sea-level altitude and the current time; the declination is fixed at construction and is
      // not refreshed later.
      GeomagneticField curMagField = new GeomagneticField((float)lat, (float)lng, 0.0f,
            System.currentTimeMillis());
      m_fDeclination = curMagField.getDeclination();
      if (Constants.LOG_COMPASS)
      {
         Logger.d("Qiblah: Qiblah(), Declination="+m_fDeclination);
      }

   }

   public float getQiblahAngle()
   {
      return m_fQiblahAngle;
   }

   public double getLatitude()
   {
      return m_dblLatitude;
   }

   public double getLongitude()
   {
      return m_dblLongitude;
   }

   public long getLocationId()
   {
      return m_nLocationId;
   }

   public float getDeclination()
   {
      return m_fDeclination;
   }

   /**
    * Finds the x,y offset of the Qiblah marker on the compass drawing
    * for the given azimuth.
    * @return int[0] = x offset, int[1] = y offset
    */
   public int[] findQiblahPosition(int x0, int y0, float nAzimuthAngle)
   {
      int[] pos = new int[2];
      // Bearing relative to the current azimuth. Example: azimuth equal to the Qiblah angle gives
      // angle 0, so the offset is (0, y0).
      double qiblah_rad_angle = Math.toRadians(nAzimuthAngle - m_fQiblahAngle);
              
     double xd = x0 * Math.sin(qiblah_rad_angle);
     double yd = y0 * Math.cos(qiblah_rad_angle);
     // The casts truncate toward zero.
     pos[0] = (int) xd;
     pos[1] = (int) (yd);
     return pos;
   }
   
   /**
    * Gets angle towards Qiblah
    * @param degreesLatitude latitude of the location in degrees
    * @param degreesLongitude longitude of the location in degrees
    * @return Qiblah angle in degrees, within [0, 360)
    */
   private float findQiblahAngle(double degreesLatitude,
                                   double degreesLongitude)
   {
      double B = Math.toRadians(MAKKAH_LATITUDE);
      double long2rad = Math.toRadians(MAKKAH_LONGITUDE);
      double longrad = Math.toRadians(degreesLongitude);
      // sin of the longitude difference; it is also sin_l0l1 below.
      double A = Math.sin(long2rad - longrad);
      if (Constants.LOG_COMPASS)
      {
         Logger.v("Qiblah: findQiblahAngle(), calculateQiblah.A="+A);
      }
      double tanBK = Math.tan(B);
      double b0_rad = Math.toRadians(degreesLatitude);
      double l0_rad = long2rad;
      double l1_rad = longrad;
      tanBK = tanBK * Math.cos(b0_rad);
      if (Constants.LOG_COMPASS)
      {
         Logger.v("Qiblah: findQiblahAngle(), calculateQiblah.B="+tanBK);
      }
      double sin_l0l1 = A;
      double cos_l0l1 = Math.cos(l0_rad - l1_rad);
      double C = Math.sin(b0_rad) * cos_l0l1;
      if (Constants.LOG_COMPASS)
      {
         Logger.v("Qiblah: findQiblahAngle(), calculateQiblah.C="+C);
      }
      // atan2(sin dL, cos lat * tan latK - sin lat * cos dL), with the result in (-180, 180]. At
      // Makkah itself both parts are about zero and the result depends on rounding.
      float nQiblahAngle = (float)Math.toDegrees(Math.atan2(sin_l0l1, tanBK - C));
      if (Constants.LOG_COMPASS)
      {
         Logger.v("Qiblah: findQiblahAngle(), calculateQiblah.nQiblahAngle="+nQiblahAngle);
      }
      // Moves a negative bearing such as -45 to 315.
      nQiblahAngle = (float) Utils.fixangle(nQiblahAngle);
      if (Constants.LOG_COMPASS)
      {
         Logger.d("Qiblah: findQiblahAngle(), fixed QiblahAngle="+nQiblahAngle);
      }
      return nQiblahAngle;
   }

   /** 
    * Gets angle towards Qiblah, rounded to whole degrees
    * @param phi latitude of the location in degrees
    * @param lambda longitude of the location in degrees
    * @return Qiblah angle in degrees
    */
   public double findQiblahAngle2(double phi, double lambda)
   {
       double phiK = MAKKAH_LATITUDE * Math.PI / 180.0;
       double lambdaK = MAKKAH_LONGITUDE * Math.PI / 180.0;
       double lambdaP = lambda * Math.PI / 180.0;
       double phiP = phi * Math.PI / 180.0;
       double deltaL = lambdaK - lambdaP;
       double qiblat = Math.atan2(Math.sin(deltaL),
               Math.cos(phiP) * Math.tan(phiK) - Math.sin(phiP) * Math.cos(deltaL));

       // round the returned value and convert it into degrees
       long qibla = Math.round((180.0 / Math.PI) * qiblat);

       return qibla;
   }

}
