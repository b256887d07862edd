/*
 * Turns raw sensor events into a compass heading and hands it to a NorthListener.
 * registerListeners subscribes this object, on the main looper, to every available source: the
 * rotation vector, the magnetometer and accelerometer as a pair, and the orientation sensor.
 * onSensorChanged passes only the first event of each sensor type per wall-clock second.
 * Accelerometer and magnetometer readings feed updateOrientation, which needs both, while
 * rotation-vector and orientation readings count only while that pair is incomplete. Every source
 * ends in maybeNotify, which adds the declination and calls the listener.
 */
package app.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import app.util2.AppConfig;
import app.util2.LogFileManager;

import java.util.List;
import java.util.Locale;

public class CompassSensor implements SensorEventListener {

    /**
     * Each instance keeps its own once-per-second limit. seenTypes is indexed by sensor type,
     * which must be below 32.
     */
    private long last_sec = 0;
    /**
     * An entry of 1 marks a type already passed in the current second, and the array is replaced
     * whenever the second changes.
     */
    private int[] seenTypes = new int[32];

    private final SensorManager sensorManager;
    private final Context context;
    private NorthListener listener;
    /**
     * Added to the magnetic azimuth in maybeNotify to give the heading reported to the listener.
     */
    private final float declination;
    /**
     * Latest gravity and magnetic readings. Each stays null until its first event, and
     * updateOrientation does nothing until both are set.
     */
    private float[] accelerometerValues = null;
    private float[] magneticValues = null;
    private final float[] rotationMatrix = new float[9];
    private final float[] inclinationMatrix = new float[9];
    /**
     * Shared by both paths: updateOrientation writes radians into it from getOrientation, and the
     * rotation-vector branch writes degrees.
     */
    private final float[] orientation = new float[3];
    /**
     * Time of the last notification, used for the one-second resend in maybeNotify.
     */
    private long lastChangeTime = 0;
    private Handler handler;
    private boolean registered;
    /**
     * Last notified heading, pitch and roll, null until the first notification, so the first
     * reading always goes out.
     */
    private Double lastAzimuth;
    private Double lastPitch;
    private Double lastRoll;
    /**
     * Set by the first rotation-vector event; after that, orientation-sensor events are ignored.
     */
    private boolean booRotationVectorSeen = false;

    public interface NorthListener {
        void onNorthChanged(float angle);
    }

    public CompassSensor(Context ctx, float declination, NorthListener listener) {
        this.context = ctx;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.declination = declination;
        this.listener = listener;
    }

    /**
     * Folds the platform accuracy levels into 0 for unreliable or low, 1 for medium or high, and
     * -1 for anything else.
     */
    private int mapAccuracy(int sensorAccuracy) {

        switch (sensorAccuracy) {
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                return 0;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Builds the rotation matrix from the stored gravity and magnetic readings and converts it to
     * azimuth, pitch and roll in degrees. The method is synchronized, so calls never overlap while
     * writing the shared matrices.
     */
    private synchronized void updateOrientation() {
        if (accelerometerValues == null || magneticValues == null) {
            return;
        }

        boolean status = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix,
                accelerometerValues, magneticValues);

        // getRotationMatrix reports failure when it cannot build a matrix, for example in free
        // fall; the previous heading then stays in effect.
        if (!status) {
            return;
        }

        SensorManager.getOrientation(rotationMatrix, orientation);
        SensorManager.getInclination(inclinationMatrix);

        double alpha;
        double beta;
        double gamma;

        alpha = Math.toDegrees(orientation[0]);
        // Pitch is negated before wrapping.
        beta = Math.toDegrees(-orientation[1]);
        gamma = Math.toDegrees(orientation[2]);

        // Azimuth is brought into [0, 360), so -30 becomes 330; pitch is lifted above -180 and
        // roll above -90, and values are only ever raised.
        while (alpha < 0)
            alpha = alpha + 360D;
        while (beta < -180)
            beta = beta + 360D;
        while (gamma < -90)
            gamma = gamma + 360D;

        if (AppConfig.debug) {
            LogFileManager.logDebug("CompassListener: getOrientationUsingGetRotationMatrix(), North(" + String.format(Locale.US, "%3.3f", alpha) + ")");
        }

        maybeNotify(alpha, beta, gamma);

    }

    /**
     * Notifies on the first reading, when the azimuth moved more than 5 degrees, or when over 1000
     * ms passed since the last notification; any other reading is dropped. The difference is not
     * wrapped, so a move from 359 to 1 counts as 358 degrees and notifies.
     */
    private void maybeNotify(double result, double pitch, double roll) {
        long now = System.currentTimeMillis();
        if (lastAzimuth == null ||
                lastPitch == null ||
                lastRoll == null ||
                ((Math.abs(result - lastAzimuth)) > 5) ||
                (now - lastChangeTime > 1000))  {

            lastChangeTime = now;
            lastAzimuth = result;
            lastPitch = pitch;
            lastRoll = roll;

            // The sum is not wrapped, so azimuth 358 with declination 5 reports 363.
            float true_north = (float) (declination + result);
            if (AppConfig.debug) {
                LogFileManager.logDebug("CompassListener: maybeSendChange(), alpha(N): " + String.format(Locale.US, "%3.3f", result) + "  true North: " + String.format(Locale.US, "%3.3f", true_north));
            }
            if (listener != null) {
                listener.onNorthChanged(true_north);
            }
        }
    }


    /**
     * Registers this object for the first sensor of the type at UI rate, with callbacks on the
     * handler's looper. Returns false when the device has no sensor of that type or registration
     * fails.
     */
    private boolean registerSensor(int sensorType) {
        LogFileManager.logDebug("CompassListener: registerASensor(), IN:" + sensorType);
        List<Sensor> sensors = this.sensorManager.getSensorList(sensorType);
        if (!sensors.isEmpty()) {
            boolean b = this.sensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_UI, handler);
            LogFileManager.logDebug("CompassListener: registerASensor(), " + sensors.get(0).getName() + ", status:" + b);
            return b;
        }
        return false;
    }

    /**
     * Called only right after registering this type succeeded, so the list has at least one entry.
     */
    private void unregisterSensor(int sensorType) {
        List<Sensor> sensors = this.sensorManager.getSensorList(sensorType);
        LogFileManager.logDebug("CompassListener: unregisterASensor(), " + sensors.get(0).getName());
        this.sensorManager.unregisterListener(this, sensors.get(0));
    }

    public void registerListeners() {
        LogFileManager.logDebug("CompassListener: registerListeners(), IN");
        // The registered flag keeps a second call from subscribing twice.
        if (null != sensorManager && !registered) {
            if (this.handler == null) {
                // Created once and reused, so sensor callbacks arrive on the main thread.
                this.handler = new Handler(Looper.getMainLooper());
            }

            if (registerSensor(Sensor.TYPE_ROTATION_VECTOR)) {
                registered = true;
            }
            // updateOrientation needs both readings, so the magnetometer is dropped again when no
            // accelerometer can be registered.
            if (registerSensor(Sensor.TYPE_MAGNETIC_FIELD)) {
                if (registerSensor(Sensor.TYPE_ACCELEROMETER)) {
                    registered = true;
                } else {
                    unregisterSensor(Sensor.TYPE_MAGNETIC_FIELD);
                }
            }
            if(registerSensor(Sensor.TYPE_ORIENTATION)) {
                registered = true;
            }
            if(!registered) {
                unregisterListeners();
            }
        }
    }


    public void unregisterListeners() {
        if (null != sensorManager && registered) {
            registered = false;
            // Removes this listener from every sensor at once.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        mapAccuracy(accuracy);
        if (AppConfig.debug) {
            LogFileManager.logDebug("CompassListener: onAccuracyChanged(), Acc:" + accuracy);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        boolean newtime;
        int type = event.sensor.getType();
        final long sec = System.currentTimeMillis() / 1000;
        // With magnetometer events at 10.1 s and 10.6 s and an accelerometer event at 10.4 s, the
        // first two events pass, and the second magnetometer event is dropped because second 10
        // already saw that type.
        if (last_sec == sec) {
            if (seenTypes[type] == 1) {
                newtime = false;
            } else {
                seenTypes[type] = 1;
                newtime = true;
            }
        } else {
            newtime = true;
            // A new second starts with a fresh array in which only the current type is marked.
            seenTypes = new int[32];
            seenTypes[type] = 1;
            last_sec = sec;
        }
        if (AppConfig.debug) {

            StringBuilder ev = new StringBuilder(64).append(String.format(Locale.US, "%3.3f", event.values[0]));
            for (int i = 1; i < 3; ++i) {
                ev.append(",").append(String.format(Locale.US, "%3.3f", event.values[i]));
            }
            LogFileManager.logDebug("CompassListener: onSensorChanged(), Type: " + type + "[" + newtime + "], event: " + event.values.length + "(" + ev + ")-Acc:" + event.accuracy);
        }
        if (!newtime) {
            return;
        }

        if (type == Sensor.TYPE_ACCELEROMETER) {
            if (AppConfig.debug) {
                LogFileManager.logDebug("CompassListener: onSensorChanged(), TYPE_ACCELEROMETER");
            }
            if (accelerometerValues == null) {
                // Allocated once and overwritten in place; the event's own array is not kept.
                accelerometerValues = new float[3];
            }
            accelerometerValues[0] = event.values[0];
            accelerometerValues[1] = event.values[1];
            accelerometerValues[2] = event.values[2];
            updateOrientation();

        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            if (AppConfig.debug) {
                LogFileManager.logDebug("CompassListener: onSensorChanged(), TYPE_MAGNETIC_FIELD");
            }
            if (magneticValues == null) {
                magneticValues = new float[3];
            }
            magneticValues[0] = event.values[0];
            magneticValues[1] = event.values[1];
            magneticValues[2] = event.values[2];
            updateOrientation();

        } else if (type == Sensor.TYPE_ROTATION_VECTOR) {

            // A 4x4 matrix; this local shadows the 3x3 field used by updateOrientation.
            float[] rotationMatrix = new float[16];
            try {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            } catch (IllegalArgumentException ie) {
                if (AppConfig.debug) {
                    LogFileManager.logWarning("CompassListener: onSensorChanged(), IllegalArgumentException");
                }
                if (event.values.length > 3) {
                    float[] truncatedRotationVector = new float[]{event.values[0], event.values[1], event.values[2]};
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, truncatedRotationVector);
                } else {
                    if (AppConfig.debug) {
                        LogFileManager.logWarning("CompassListener: onSensorChanged(), Unhandled IllegalArgumentException");
                    }
                }
            }
            if (AppConfig.debug) {
                StringBuilder rm = new StringBuilder(64).append(String.format(Locale.US, "%3.3f", rotationMatrix[0]));
                for (int i = 1; i < rotationMatrix.length; ++i) {
                    rm.append(",").append(String.format(Locale.US, "%3.3f", rotationMatrix[i]));
                }
                LogFileManager.logDebug("CompassListener: onSensorChanged(), TYPE_ROTATION_VECTOR: RotVec1: (" + rm + ")");
            }
            float[] remapedRotationMatrix = new float[16];
            // Mapping X to X and Y to Y keeps the device axes, so the result matches the input;
            // the debug block below logs only entries that differ.
            SensorManager.remapCoordinateSystem(rotationMatrix,
                    SensorManager.AXIS_X, SensorManager.AXIS_Y,
                    remapedRotationMatrix);
            if (AppConfig.debug) {
                StringBuilder rm = new StringBuilder(64);
                for (int i = 0; i < remapedRotationMatrix.length; ++i) {
                    if (remapedRotationMatrix[i] != rotationMatrix[i]) {
                        rm.append(i).append(",").append(String.format(Locale.US, "%3.3f", remapedRotationMatrix[i]));
                    }
                }
                if (rm.length() > 0) {
                    LogFileManager.logDebug("CompassListener: onSensorChanged(), TYPE_ROTATION_VECTOR: RotVec2: (" + rm + ")");
                }
            }

            float[] orientationVector = new float[3];
            SensorManager.getOrientation(remapedRotationMatrix, orientationVector);

            // North
            orientation[0] = (float) Math.toDegrees(orientationVector[0]);
            // Azimuth -30 becomes 330; pitch and roll stay in degrees as returned.
            while (orientation[0] < 0)
                orientation[0] = orientation[0] + 360f;
            // Pitch
            orientation[1] = (float) Math.toDegrees(orientationVector[1]);
            // Roll
            orientation[2] = (float) Math.toDegrees(orientationVector[2]);
            if (!booRotationVectorSeen) {
                booRotationVectorSeen = true;
            }
            if (AppConfig.debug) {
                LogFileManager.logDebug("CompassListener: onSensorChanged(), TYPE_ROTATION_VECTOR: North(" + String.format(Locale.US, "%3.3f", orientation[0]) + ")");
            }

            // The accelerometer-magnetometer pair takes precedence: once both have reported, this
            // branch only updates the shared array.
            if (accelerometerValues == null || magneticValues == null)
                maybeNotify(orientation[0], orientation[1], orientation[2]);

        } else if (type == Sensor.TYPE_ORIENTATION) {
            // Reports only while neither of the other paths supplies a heading.
            if (!booRotationVectorSeen && (accelerometerValues == null || magneticValues == null))
                maybeNotify(event.values[0], event.values[1], event.values[2]);
        }

    }
}
