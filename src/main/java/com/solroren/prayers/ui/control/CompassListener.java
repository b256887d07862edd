/*
 * Turns raw Android sensor events into a compass heading and reports it through
 * CompassCallback.onNorthChanged. registerListeners subscribes this object on the main looper to a
 * rotation-vector sensor, an accelerometer plus magnetometer pair, and the orientation sensor,
 * whichever exist. onSensorChanged lets each sensor type through at most once per wall-clock
 * second and routes it to one of three heading paths. Every path ends in maybeSendChange, which
 * adds the declination and suppresses small or rapid repeats. Once both vectors are stored, the
 * accelerometer and magnetometer pair takes precedence over the rotation vector, which in turn
 * silences the orientation sensor.
 */
package com.solroren.prayers.ui.control;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.solroren.prayers.util.Constants;
import com.solroren.update.utils.Logger;

import java.util.List;
import java.util.Locale;

public class CompassListener implements SensorEventListener
{
   /**
    * Change in heading, in degrees, that must be exceeded before maybeSendChange reports again
    * within the same second.
    */
   private static final double DELTA_DEGREES = 5;
   /**
    * Flags indexed by sensor type and kept separately by each instance. A
    * type's entry is 1 once an event of that type has been processed during the current wall-clock
    * second. Type values must stay below 32 to index it.
    */
   private final int[] m_nLastTypeArray = new int[32];
   /**
    * Wall-clock second (milliseconds divided by 1000) in which m_nLastTypeArray was last cleared.
    * It starts at 0, so the first event always clears the flags.
    */
   private long m_lLastLogSeconds;

   private final Context m_Context;
   /**
    * Added unchanged to every heading reported, so the value passed to onNorthChanged is the
    * azimuth plus this offset.
    */
   private final float m_fDeclination;
   private final SensorManager m_SensorMgr;
   /**
    * Latest magnetometer and accelerometer readings. Each stays null until its first event is
    * processed, and while either is null the rotation-vector and orientation paths are allowed to
    * report.
    */
   private float[] m_fMagneticFieldVector = null;
   private float[] m_fGravityVector = null;
   private final float[] m_fRotationMatrix = new float[9];
   private final float[] m_fInclinationMatrix = new float[9];
   /**
    * Shared orientation buffer: the matrix path writes radians here, while the rotation-vector
    * path overwrites it with degrees.
    */
   private final float[] m_fOrientation = new float[3];
   private boolean m_bSensorRegistered;
   private Handler m_Handler;
   private CompassCallback m_CompassCallback;
   /**
    * Last values sent to the callback. They are null until the first send, which makes that first
    * send go through unconditionally.
    */
   private Double m_dblAlpha;
   private Double m_dblBeta;
   private Double m_dblGamma;
   /**
    * Time in milliseconds of the last send, used to force a resend after more than one second.
    */
   private long m_lLastTime = 0;
   /**
    * Set on the first rotation-vector event and never cleared here. Once true, orientation-sensor
    * events no longer report.
    */
   private boolean m_bRotationMessagesReceived = false;

   public interface CompassCallback
   {
      void onNorthChanged(float north);

      void onCompassInvalid();
   }

   /**
    * fDelc is the offset in degrees added to each heading. The callback may be null, in which case
    * headings are computed but not delivered.
    */
   public CompassListener(Context context, float fDelc,
                          CompassCallback compassCallback)
   {
      this.m_Context = context;
      this.m_SensorMgr =
            (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
      this.m_fDeclination = fDelc;
      this.m_CompassCallback = compassCallback;
   }

   public CompassListener(Context context, CompassCallback compassCallback)
   {
      this(context, 0.0f, compassCallback);
   }

   public void setCompassCallback(CompassCallback compassCallback)
   {
      this.m_CompassCallback = compassCallback;
   }


   /**
    * Computes the device's orientation from the latest gravity and magnetic
    * field vectors and passes it on to maybeSendChange(). Does nothing until
    * both vectors are available or when no rotation matrix can be derived.
    */
   private synchronized void getOrientationUsingGetRotationMatrix()
   {
      boolean bGotRotationMatrix = false;

      if (m_fGravityVector != null && m_fMagneticFieldVector != null)
      {
         // When getRotationMatrix returns false, the method returns below without reporting, so no
         // heading is derived from this event.
         bGotRotationMatrix = SensorManager.getRotationMatrix(
               m_fRotationMatrix, m_fInclinationMatrix,
               m_fGravityVector, m_fMagneticFieldVector);

         if (!bGotRotationMatrix)
         {
            return;
         }

         SensorManager.getOrientation(m_fRotationMatrix, m_fOrientation);

         SensorManager.getInclination(m_fInclinationMatrix);

         /*
          * Convert to degrees and shift negative angles up into the
          * expected ranges.
          */
         double dblAlpha = Math.toDegrees(m_fOrientation[0]);
         // getOrientation gives the azimuth in radians within plus or minus pi, so a single
         // addition of 360 is enough; for example -0.5 rad is -28.65 degrees and becomes 331.35.
         while (dblAlpha < 0)
         {
            dblAlpha += 360.0;
         }
         double dblBeta = Math.toDegrees(-m_fOrientation[1]);
         while (dblBeta < -180.0)
         {
            dblBeta += 360.0;
         }
         // Roll below -90 degrees is moved up by 360, giving a range of -90 to 270; for example
         // -120 becomes 240.
         double dblGamma = Math.toDegrees(m_fOrientation[2]);
         while (dblGamma < -90.0)
         {
            dblGamma += 360.0;
         }

         if (Constants.LOG_COMPASS)
         {
            Logger.d("CompassListener: getOrientationUsingGetRotationMatrix(), "
                  + "North(" + String.format(Locale.US,
                  "%3.3f", dblAlpha) + ")");
         }

         maybeSendChange(dblAlpha, dblBeta, dblGamma);
      }
   }

   /**
    * Reports when there is no previous value, when alpha differs from the last sent alpha by more
    * than DELTA_DEGREES, or when more than 1000 ms have passed; beta and gamma are stored but
    * never compared. With 10 sent under a second ago, 14 is dropped and 16 is sent. The result is
    * declination plus alpha without wrapping, so declination 4 and alpha 358 give 362.
    */
   private void maybeSendChange(double dblAlpha, double dblBeta,
                                double dblGamma)
   {
      long lCurrentTime = System.currentTimeMillis();
      if (m_dblAlpha == null || m_dblBeta == null || m_dblGamma == null ||
            Math.abs(dblAlpha - m_dblAlpha) > DELTA_DEGREES ||
            (lCurrentTime - m_lLastTime) > 1000)
      {
         m_lLastTime = lCurrentTime;
         this.m_dblAlpha = dblAlpha;
         this.m_dblBeta = dblBeta;
         this.m_dblGamma = dblGamma;

         float fTrueNorth = (float) (m_fDeclination + dblAlpha);

         if (Constants.LOG_COMPASS)
         {
            Logger.d("CompassListener: maybeSendChange(), alpha(N): " +
                  String.format(Locale.US,
                        "%3.3f", dblAlpha) + "  true North: " + String.format(
                  Locale.US, "%3.3f", fTrueNorth));
         }

         if (m_CompassCallback != null)
         {
            m_CompassCallback.onNorthChanged(fTrueNorth);
         }
      }
   }

   /**
    * Gates each sensor type to one processed event per wall-clock second, then dispatches by type.
    * A gated event is still logged with its flag false, but it changes no state.
    */
   @Override
   public void onSensorChanged(SensorEvent event)
   {
      boolean bToBeProcessed = true;
      int nType = event.sensor.getType();

      // Entering a new second clears every type's flag, so the first event of each type in that
      // second passes and later ones of that type wait for the next second. nType indexes the
      // array directly.
      long lCurrentSeconds = System.currentTimeMillis() / 1000;
      if (m_lLastLogSeconds == lCurrentSeconds)
      {
         if (m_nLastTypeArray[nType] == 1)
         {
            bToBeProcessed = false;
         }
         else
         {
            m_nLastTypeArray[nType] = 1;
         }
      }
      else
      {
         m_lLastLogSeconds = lCurrentSeconds;
         for (int i = 0; i < m_nLastTypeArray.length; i++)
         {
            m_nLastTypeArray[i] = 0;
         }
         m_nLastTypeArray[nType] = 1;
      }

      // For debugging
      if (Constants.LOG_COMPASS)
      {
         StringBuilder strBuffer = new StringBuilder(64);
         strBuffer.append(String.format(Locale.US,
               "%3.3f", event.values[0]));
         for (int nIdx = 1; nIdx < 3; nIdx++)
         {
            strBuffer.append(",").
                  append(String.format(Locale.US,
                        "%3.3f", event.values[nIdx]));
         }
         Logger.d("CompassListener: onSensorChanged(), Type: " + nType + "[" +
               bToBeProcessed + "], event: " + event.values.length + "(" +
               strBuffer + ")" + "-Acc:" + event.accuracy);
      }

      if (bToBeProcessed)
      {
         switch (nType)
         {
            case Sensor.TYPE_ACCELEROMETER:
               if (Constants.LOG_COMPASS)
               {
                  Logger.d("CompassListener: onSensorChanged(), " +
                        "TYPE_ACCELEROMETER");
               }
               // The array is allocated on first use, so a null vector means this sensor has not
               // reported yet.
               if (m_fGravityVector == null)
               {
                  m_fGravityVector = new float[3];
               }
               m_fGravityVector[0] = event.values[0];
               m_fGravityVector[1] = event.values[1];
               m_fGravityVector[2] = event.values[2];
               getOrientationUsingGetRotationMatrix();
               break;
            case Sensor.TYPE_MAGNETIC_FIELD:
               if (Constants.LOG_COMPASS)
               {
                  Logger.d("CompassListener: onSensorChanged(), " +
                        "TYPE_MAGNETIC_FIELD");
               }
               if (m_fMagneticFieldVector == null)
               {
                  m_fMagneticFieldVector = new float[3];
               }
               m_fMagneticFieldVector[0] = event.values[0];
               m_fMagneticFieldVector[1] = event.values[1];
               m_fMagneticFieldVector[2] = event.values[2];
               getOrientationUsingGetRotationMatrix();
               break;
            case Sensor.TYPE_ROTATION_VECTOR:
               // A 16-element buffer makes getRotationMatrixFromVector fill a 4x4 matrix, which
               // getOrientation also accepts.
               float[] r = new float[16];
               try
               {
                  SensorManager.getRotationMatrixFromVector(r, event.values);
               }
               catch (IllegalArgumentException iaEx)
               {
                  if (Constants.LOG_COMPASS)
                  {
                     Logger.w("CompassListener: onSensorChanged(), " +
                           "IllegalArgumentException");
                  }
                  // The retry passes only the x, y and z components. With three or fewer values
                  // the exception is only logged and r stays all zeros.
                  if (event.values.length > 3)
                  {
                     SensorManager.getRotationMatrixFromVector(r,
                           new float[]
                                 {
                                       event.values[0],
                                       event.values[1],
                                       event.values[2]
                                 });
                  }
                  else
                  {
                     if (Constants.LOG_COMPASS)
                     {
                        Logger.w("CompassListener: onSensorChanged(), " +
                              "Unhandled IllegalArgumentException");
                     }
                  }
               }

               if (Constants.LOG_COMPASS)
               {
                  StringBuilder strBuffer = new StringBuilder(64);
                  strBuffer.append(String.format(Locale.US,
                        "%3.3f", r[0]));
                  for (int nIdx = 1; nIdx < 16; nIdx++)
                  {
                     strBuffer.append(",").
                           append(String.format(Locale.US,
                                 "%3.3f", r[nIdx]));
                  }
                  Logger.d("CompassListener: onSensorChanged(), " +
                        "TYPE_ROTATION_VECTOR: RotVec1: (" + strBuffer + ")");
               }

               float[] r2 = new float[16];
               // AXIS_X and AXIS_Y keep the device axes unchanged, so r2 matches r; the logging
               // below prints only the entries that differ.
               SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X,
                     SensorManager.AXIS_Y, r2);

               if (Constants.LOG_COMPASS)
               {
                  StringBuilder strBuffer = new StringBuilder(64);
                  for (int nIdx = 0; nIdx < 16; nIdx++)
                  {
                     if (r2[nIdx] != r[nIdx])
                     {
                        strBuffer.append(nIdx).append(",").
                              append(String.format(Locale.US,
                                    "%3.3f", r2[nIdx]));
                     }
                  }
                  if (strBuffer.length() > 0)
                  {
                     Logger.d("CompassListener: onSensorChanged(), " +
                           "TYPE_ROTATION_VECTOR: RotVec2: (" +
                           strBuffer + ")");
                  }
               }

               float[] fOrientation = new float[3];
               SensorManager.getOrientation(r2, fOrientation);
               // Converted to degrees and the azimuth moved into 0 to 360, so maybeSendChange gets
               // values on the same scale as the matrix path.
               m_fOrientation[0] = (float) Math.toDegrees(fOrientation[0]);
               while (m_fOrientation[0] < 0)
               {
                  m_fOrientation[0] += 360.0f;
               }
               m_fOrientation[1] = (float) Math.toDegrees(fOrientation[1]);
               m_fOrientation[2] = (float) Math.toDegrees(fOrientation[2]);

               if (!m_bRotationMessagesReceived)
               {
                  m_bRotationMessagesReceived = true;
               }

               if (Constants.LOG_COMPASS)
               {
                  Logger.d("CompassListener: onSensorChanged(), " +
                        "TYPE_ROTATION_VECTOR: " + "North(" + String.format(
                        Locale.US, "%3.3f",
                        m_fOrientation[0]) + ")");
               }

               // Reports only while the accelerometer and magnetometer pair is incomplete, so that
               // pair becomes the heading source once both vectors exist.
               if (m_fGravityVector == null || m_fMagneticFieldVector == null)
               {
                  maybeSendChange(m_fOrientation[0], m_fOrientation[1],
                        m_fOrientation[2]);
               }
               break;
            case Sensor.TYPE_ORIENTATION:
               // Reports only while neither of the other paths supplies a heading.
               if (!m_bRotationMessagesReceived &&
                     (m_fGravityVector == null || m_fMagneticFieldVector == null))
               {
                  maybeSendChange(event.values[0], event.values[1],
                        event.values[2]);
               }
               break;
         }
      }
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy)
   {
      checkValidAccuracy(accuracy);

      if (Constants.LOG_COMPASS)
      {
         Logger.d("CompassListener: onAccuracyChanged(), Acc:" + accuracy);
      }
   }

   /**
    * Does nothing when already registered. Sensor events are delivered through a Handler on the
    * main looper, which is created once and reused.
    */
   public void registerListeners()
   {
      Logger.d("CompassListener: registerListeners(), IN");

      if ((m_SensorMgr != null) && (!m_bSensorRegistered))
      {
         if (m_Handler == null)
         {
            m_Handler = new Handler(Looper.getMainLooper());
         }

         if (registerASensor(Sensor.TYPE_ROTATION_VECTOR))
         {
            m_bSensorRegistered = true;
         }
         // The magnetometer is kept only if an accelerometer also registers, because the matrix
         // path needs both vectors; otherwise it is unregistered again.
         if (registerASensor(Sensor.TYPE_MAGNETIC_FIELD))
         {
            if (registerASensor(Sensor.TYPE_ACCELEROMETER))
            {
               m_bSensorRegistered = true;
            }
            else
            {
               unregisterASensor(Sensor.TYPE_MAGNETIC_FIELD);
            }
         }
         if (registerASensor(Sensor.TYPE_ORIENTATION))
         {
            m_bSensorRegistered = true;

         }
         if (!m_bSensorRegistered)
         {
            unregisterListeners();
         }
      }
   }

   /**
    * Registers this listener for the first sensor listed under the type, at SENSOR_DELAY_UI and
    * delivering on m_Handler. Returns false when the device lists no such sensor or registration
    * fails.
    */
   private boolean registerASensor(int sensorType)
   {
      boolean bStatus = false;
      Logger.d("CompassListener: registerASensor(), IN:" + sensorType);
      List<Sensor> list = m_SensorMgr.getSensorList(sensorType);
      if (!list.isEmpty())
      {
         bStatus = m_SensorMgr.registerListener(this, list.get(0),
               SensorManager.SENSOR_DELAY_UI, m_Handler);
         Logger.d("CompassListener: registerASensor(), " +
               list.get(0).getName() + ", status:" + bStatus);
      }
      return bStatus;
   }

   /**
    * Removes only the first sensor of the type, matching the one registerASensor registered.
    */
   private void unregisterASensor(int sensorType)
   {
      List<Sensor> list = m_SensorMgr.getSensorList(sensorType);
      Logger.d("CompassListener: unregisterASensor(), " +
            list.get(0).getName());
      m_SensorMgr.unregisterListener(this, list.get(0));
   }

   /**
    * unregisterListener(this) drops every sensor this object is registered for, so one call undoes
    * all the registrations made in registerListeners.
    */
   public void unregisterListeners()
   {
      if ((m_SensorMgr != null) && (m_bSensorRegistered))
      {
         // First mark released then unregister
         m_bSensorRegistered = false;
         m_SensorMgr.unregisterListener(this);
      }
   }

   /*
    * Maps a sensor accuracy to 0 (unreliable or low), 1 (medium or high)
    * or -1 (unknown).
    */
   private int checkValidAccuracy(int nAccuracy)
   {
      int nMappedStatus;
      switch (nAccuracy)
      {
         case SensorManager.SENSOR_STATUS_UNRELIABLE:
         case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
            nMappedStatus = 0;
            break;
         case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
         case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
            nMappedStatus = 1;  // Treat it good
            break;
         default:
            nMappedStatus = -1;
            break;
      }

      return nMappedStatus;
   }
}
