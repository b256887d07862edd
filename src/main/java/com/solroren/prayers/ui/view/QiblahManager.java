/*
 * Turns accelerometer and magnetometer readings into a heading and animates a compass view and a
 * Qiblah pointer view to match. Readings arrive only between registerListeners and
 * unregisterListeners. They are dropped while sensor accuracy is low, when a warning dialog is
 * shown, and while a rotation animation plays, because this object's animation callbacks toggle
 * m_bUseSensorEvents. The last end angle of each view is kept so that each rotation starts where
 * the previous one stopped and takes the shorter way round.
 */
package com.solroren.prayers.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.solroren.prayers.calc.Qiblah;
import com.solroren.prayers.calc.Utils;
import com.solroren.prayers.lite.R;
import com.solroren.update.utils.Logger;

public class QiblahManager
    implements SensorEventListener, android.view.animation.Animation.AnimationListener
{

    private final ViewGroup m_QiblahGroup;
    private final View m_QiblahView;
    private final View m_CompassView;
    private final SensorManager m_SensorMgr;
    /**
     * Latest accelerometer and magnetometer vectors; each reading replaces one of them, and both
     * feed getRotationMatrix.
     */
    private final float m_fGData[] = new float[3];
    private final float m_fMData[] = new float[3];
    /**
     * Rotation and inclination matrices in 4×4 form, filled by getRotationMatrix; m_fR is then
     * remapped.
     */
    private final float m_fR[] = new float[16];
    private final float m_fI[] = new float[16];
    private final float m_fOrientation[] = new float[3];
    private final Activity m_ParentActivity;
    private Qiblah m_Qiblah;
    /**
     * Last end angles of the two views in degrees, -1 until the first rotation; each new animation
     * starts from them.
     */
    private double m_dblLastQiblahAngle;
    private double m_dblLastNorthAngle;
    private Dialog m_WarningDialog;
    /**
     * Gate for onSensorChanged: cleared on low accuracy and while an animation runs, and set on
     * good accuracy, when an animation ends and on registration.
     */
    private boolean m_bUseSensorEvents;
    /**
     * Computed once in the constructor from the Qiblah's latitude and longitude at altitude 0 and
     * the current time; setQiblah doesn't recompute it.
     */
    private final float m_fDeclination;
    /**
     * Counts readings between view updates.
     */
    private int m_nCount;
    private Animation m_Animation;
    private boolean m_bSensorRegistered;

    /**
     * Builds a non-cancelable dialog whose only button dismisses it.
     */
    private Dialog getCompassWarningDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_ParentActivity);
        builder.getContext();
        View view = View.inflate(m_ParentActivity.getApplicationContext(), R.layout.dialog_compass_warning, null);
        builder.setView(view);
        AlertDialog.Builder builder1 = builder.setIcon(R.drawable.ic_launcher_prayers).setTitle(R.string.title_compass_warning).setCancelable(false);
        android.content.DialogInterface.OnClickListener onclicklistener = new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }

        };
        builder1.setPositiveButton(m_ParentActivity.getApplicationContext().getString(R.string.btn_close), onclicklistener);
        return builder.create();
    }

    public QiblahManager(Activity activity, ViewGroup qiblahGroup, View compassView, View qiblahView, Qiblah qiblah)
    {
        m_SensorMgr = (SensorManager)activity.getApplicationContext().getSystemService("sensor");
        m_QiblahGroup = qiblahGroup;
        m_QiblahView = qiblahView;
        m_CompassView = compassView;
        m_ParentActivity = activity;
        m_Qiblah = qiblah;
        GeomagneticField geomagneticField = new GeomagneticField(Double.valueOf(m_Qiblah.getLatitude()).floatValue(), Double.valueOf(m_Qiblah.getLongitude()).floatValue(), 0.0F, System.currentTimeMillis());
        m_fDeclination = geomagneticField.getDeclination();
        m_dblLastNorthAngle = -1D;
        m_dblLastQiblahAngle = -1D;
    }

    /**
     * 2 and 3 are SensorManager's medium and high accuracy levels; any lower level is rejected.
     */
    private boolean isValidAccuracy(int nAccuracy)
    {
        return nAccuracy == 2 || nAccuracy == 3;
    }

    /**
     * Replaces the previous animation with a linear one about the given pivot, held at its end
     * angle by fill-after so the view stays rotated, and reports start and end back to this
     * object.
     */
    private Animation getAnimation(float fDegFrom, float fDegTo, float fPivotX, float fPivotY, long lDuration)
    {
        if(m_Animation != null)
        {
            m_Animation = null;
            System.gc();
        }
        m_Animation = new RotateAnimation(Double.valueOf(fDegFrom).floatValue(), fDegTo, fPivotX, fPivotY);
        m_Animation.setRepeatCount(0);
        m_Animation.setDuration(lDuration);
        m_Animation.setInterpolator(new LinearInterpolator());
        m_Animation.setFillEnabled(true);
        m_Animation.setFillAfter(true);
        m_Animation.setAnimationListener(this);
        return m_Animation;
    }

    /**
     * Low accuracy stops view updates and shows the warning dialog, which is built once and
     * reused; medium or high accuracy resumes updates and dismisses it.
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        if(isValidAccuracy(accuracy))
        {
            m_bUseSensorEvents = true;
            if(m_WarningDialog != null && m_WarningDialog.isShowing())
            {
                m_WarningDialog.dismiss();
                m_WarningDialog = null;
                System.gc();
            }
        } else
        {
            m_bUseSensorEvents = false;
            if(m_WarningDialog == null)
                m_WarningDialog = getCompassWarningDialog();
            m_WarningDialog.show();
        }
    }

    /**
     * Only while registered, so an animation finishing after unregisterListeners doesn't reopen
     * the gate.
     */
    public void onAnimationEnd(Animation animation)
    {
        if(m_bSensorRegistered)
            m_bUseSensorEvents = true;
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    /**
     * Readings are ignored while a rotation plays, so the next update starts from settled angles.
     */
    public void onAnimationStart(Animation animation)
    {
        if(m_bSensorRegistered)
            m_bUseSensorEvents = false;
    }

    public void onSensorChanged(SensorEvent event)
    {
        // Each event is also checked against its own accuracy, separately from onAccuracyChanged.
        if(!isValidAccuracy(event.accuracy) || !m_bUseSensorEvents)
            return;
        float afDegToRotate[];
        switch(event.sensor.getType())
        {
        // Type 1 is the accelerometer and type 2 the magnetic field sensor; other types are
        // ignored.
        case 1:
            afDegToRotate = m_fGData;
            break;

        case 2:
            afDegToRotate = m_fMData;
            break;

        default:
            return;
        }
        System.arraycopy(event.values, 0, afDegToRotate, 0, 3);
        SensorManager.getRotationMatrix(m_fR, m_fI, m_fGData, m_fMData);
        // Remaps the axes as (X, Z) and then (Y, minus X) before getOrientation, which fills yaw,
        // pitch and roll in radians.
        SensorManager.remapCoordinateSystem(m_fR, 1, 3, m_fR);
        SensorManager.remapCoordinateSystem(m_fR, 2, 129, m_fR);
        SensorManager.getOrientation(m_fR, m_fOrientation);
        // Only act on every 51st reading to limit animation updates
        if(m_nCount++ > 50)
        {
            // Because of the post-increment the block runs when the count read is 51; after a
            // reset, readings at counts 0–50 are skipped, so one reading in 52 updates the views.
            m_nCount = 0;
            // 57.29578 converts radians to degrees.
            double dblYaw = m_fOrientation[0] * 57.29578F * 1D;
            double dblAngleY = m_fOrientation[1] * 57.29578F * 1D;
            int iPitch = 1;
            if(dblAngleY < -45D)
                iPitch = -1;
            else
            if(dblAngleY == -45D)
                iPitch = 0;
            // Heading in degrees is the declination plus yaw, less 90; the compass is turned to
            // its negative.
            double dblNewNorth = m_fDeclination + dblYaw - 90D;
            Logger.v((new StringBuilder("QiblahManager: onSensorChanged(), yaw angle=")).append(String.valueOf(dblYaw)).append(", new north=").append(String.valueOf(dblNewNorth)).toString());
            // The views move on the first reading, or once the new compass angle differs from the
            // last one by at least 3 degrees after Utils.fixangle.
            if(m_dblLastNorthAngle == -1D || isChangeEnough(-dblNewNorth, m_dblLastNorthAngle))
            {
                if(m_dblLastNorthAngle == -1D)
                    m_dblLastNorthAngle = 0.0D;
                if(m_dblLastQiblahAngle == -1D)
                    m_dblLastQiblahAngle = 0.0D;
                double dblOldDegrees = m_dblLastQiblahAngle;
                double dblNewDegrees = -dblNewNorth;
                double dblNewDegToRotate;
                // When the pointer's last angle differs from the Qiblah angle, the target is the
                // Qiblah angle plus the compass's previous angle; otherwise it is the Qiblah angle
                // plus the new compass angle. On the first pass the last angle is 0, so a Qiblah
                // angle of 45 gives 45 + 0 = 45.
                if(dblOldDegrees != m_Qiblah.getQiblahAngle())
                    dblNewDegToRotate = m_Qiblah.getQiblahAngle() + m_dblLastNorthAngle;
                else
                    dblNewDegToRotate = m_Qiblah.getQiblahAngle() + dblNewDegrees;
                m_dblLastQiblahAngle = rotateView(m_QiblahView, dblOldDegrees, dblNewDegToRotate);
                Logger.v((new StringBuilder("QiblahManager: sensorChanged(), Qiblah from=")).append(String.valueOf(dblOldDegrees)).append(", to=").append(String.valueOf(dblNewDegToRotate)).toString());
                double dblOldNorth = m_dblLastNorthAngle;
                Logger.v((new StringBuilder("QiblahManager: sensorChanged(), North from=")).append(String.valueOf(dblOldNorth)).append(", to=").append(String.valueOf(dblNewDegrees)).toString());
                m_dblLastNorthAngle = rotateView(m_CompassView, dblOldNorth, dblNewDegrees);
            }
        }
    }

    /**
     * Takes the shorter way round; e.g. from 350 to 10 the difference is -340, shortened to 20,
     * the duration is 2000 × 20 / 360 = 111 ms, and the method returns (350 + 20) % 360 = 10.
     * Java's % keeps the dividend's sign, so angles stay within (-360, 360).
     */
    private float rotateView(View v, double from, double to)
    {
        Logger.v((new StringBuilder("QiblahManager: rotateView(), raw from=")).append(String.valueOf(from)).append(", raw to=").append(String.valueOf(to)).toString());
        double dblFrom = from % 360D;
        double dblTo = to % 360D;
        Logger.v((new StringBuilder("QiblahManager: rotateView(), fixed from=")).append(String.valueOf(dblFrom)).append(", fixed to=").append(String.valueOf(dblTo)).toString());
        double dblRotationDegree = (dblTo - dblFrom) % 360D;
        Logger.v((new StringBuilder("QiblahManager: rotateView(), raw rotationDegree=")).append(String.valueOf(dblRotationDegree)).toString());
        if(dblRotationDegree > 180D)
            dblRotationDegree -= 360D;
        else
        if(dblRotationDegree < -180D)
            dblRotationDegree += 360D;
        Logger.v((new StringBuilder("QiblahManager: rotateView(), shrotest rotationDegree=")).append(String.valueOf(dblRotationDegree)).toString());
        // 2000 ms per full turn, scaled by the size of the rotation.
        long lImgDuration = Double.valueOf((2000D * Math.abs(dblRotationDegree)) / 360D).longValue();
        Logger.v((new StringBuilder("QiblahManager: rotateView(), animation duration=")).append(String.valueOf(lImgDuration)).toString());
        double to_check = (dblFrom + dblRotationDegree) % 360D;
        float float1 = Double.valueOf(dblFrom).floatValue();
        float float2 = Double.valueOf(to_check).floatValue();
        Logger.v((new StringBuilder("QiblahManager: rotateView(), modified to = from + rotationDegree=")).append(String.valueOf(to_check)).toString());
        // Both views turn about the centre of the group.
        Animation efAnim = getAnimation(float1, float2, (float)m_QiblahGroup.getWidth() / 2.0F, (float)m_QiblahGroup.getHeight() / 2.0F, lImgDuration);
        v.startAnimation(efAnim);
        Logger.v((new StringBuilder("QiblahManager: rotateView(), rotating image from degree:")).append(String.valueOf(float1)).append(" degree to rotate: ").append(String.valueOf(dblRotationDegree)).append(" ImageView: ").append(String.valueOf(v.getId())).toString());
        return float2;
    }

    /**
     * Both registrations are attempted, since & doesn't short-circuit, at rate 1
     * (SENSOR_DELAY_GAME). If either fails, all of this listener's registrations are removed and
     * both flags stay false.
     */
    public void registerListeners()
    {
        if(m_SensorMgr != null && !m_bSensorRegistered)
        {
            Sensor accelSensor = m_SensorMgr.getDefaultSensor(1);
            Sensor magneticSensor = m_SensorMgr.getDefaultSensor(2);
            m_bUseSensorEvents = m_bSensorRegistered = m_SensorMgr.registerListener(this, accelSensor, 1) & m_SensorMgr.registerListener(this, magneticSensor, 1);
            if(!m_bSensorRegistered)
                m_SensorMgr.unregisterListener(this);
        }
    }

    /**
     * Clearing the registration flag also stops the animation callbacks from changing
     * m_bUseSensorEvents.
     */
    public void unregisterListeners()
    {
        if(m_SensorMgr != null && m_bSensorRegistered)
        {
            Sensor accelSensor = m_SensorMgr.getDefaultSensor(1);
            Sensor magneticSensor = m_SensorMgr.getDefaultSensor(2);
            m_SensorMgr.unregisterListener(this, accelSensor);
            m_SensorMgr.unregisterListener(this, magneticSensor);
            m_bSensorRegistered = false;
        }
    }

    /**
     * A change counts once it reaches 3 degrees.
     */
    private boolean isChangeEnough(double dblNewAngle, double dblLastAngle)
    {
        return Utils.fixangle(Math.abs(dblNewAngle - dblLastAngle)) >= 3D;
    }

    /**
     * Changes the Qiblah angle used by later readings.
     */
    public void setQiblah(Qiblah qiblah)
    {
        m_Qiblah = qiblah;
    }

}
