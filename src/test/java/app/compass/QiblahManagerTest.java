package app.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.StateSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.solroren.prayers.ui.activity.PrayersScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.TimeUnit;

import app.data.LocationInfo;
import app.data.LocationsDataProvider;
import app.prayers.calc.QiblahDirection;
import app.res2.ViewIdResources;
import app.settings.Settings2;
import host.Host;

/** The qiblah compass of the launcher screen, fed by the accelerometer and magnetometer. */
@RunWith(RobolectricTestRunner.class)
public class QiblahManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sensorReadingsTurnTheNeedleToTheQiblahBearing() {
        Host.install();
        LocationInfo cairo = LocationsDataProvider.getInstance(context).getLocation(1, false);
        Settings2.getInstance(context).saveLocation(cairo);
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(gravity);
        sensors.addSensor(magnetic);
        PrayersScreen screen = Robolectric.buildActivity(PrayersScreen.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the compass turns on after 2 s

        // lying flat, its top 90 degrees east of magnetic north
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
                .setValues(new float[]{0, 0, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic)
                .setValues(new float[]{-30, 0, -30}).build());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        QiblahDirection qiblah = new QiblahDirection(cairo.getCode(), cairo.getLatitude(), cairo.getLongitude());
        float heading = 90 + qiblah.getDeclination();
        View rose = screen.findViewById(ViewIdResources.lytQiblahGroup);
        View needle = screen.findViewById(ViewIdResources.imgQiblah);
        assertAngle(-heading, rotation(rose));                   // true north stays north
        assertAngle(qiblah.getQiblahAngle(), rotation(needle));  // the needle at the bearing from north
    }

    @Test
    public void aHeadingAcrossNorthFromTheQiblahFocusesTheNeedleAndVibrates() {
        Host.install();
        LocationInfo malindi = new LocationInfo(1, 99999, 1, "Kenya", "Malindi", 40.12, -3.22, 10, 300);
        Settings2.getInstance(context).saveLocation(malindi); // Mecca lies just west of north
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(gravity);
        sensors.addSensor(magnetic);
        PrayersScreen screen = Robolectric.buildActivity(PrayersScreen.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // lying flat, its top 4 degrees east of the qiblah, on the other side of north
        QiblahDirection qiblah = new QiblahDirection(malindi.getCode(), malindi.getLatitude(), malindi.getLongitude());
        double azimuth = Math.toRadians(qiblah.getQiblahAngle() + 4 - qiblah.getDeclination());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
                .setValues(new float[]{0, 0, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic)
                .setValues(new float[]{(float) (-30 * Math.sin(azimuth)), (float) (30 * Math.cos(azimuth)), -30}).build());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        ImageView needle = screen.findViewById(ViewIdResources.imgQiblah);
        assertTrue(StateSet.stateSetMatches(new int[]{android.R.attr.state_focused}, needle.getDrawableState()));
        assertEquals(300, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /** The angle the view is drawn at, from its (filled-after) rotation animation. */
    private static float rotation(View view) {
        Transformation drawn = new Transformation();
        view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), drawn);
        float[] m = new float[9];
        drawn.getMatrix().getValues(m);
        return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    private static void assertAngle(float expected, float actual) {
        assertEquals(0, ((expected - actual) % 360 + 540) % 360 - 180, 0.5);
    }
}
