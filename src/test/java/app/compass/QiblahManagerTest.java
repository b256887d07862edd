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
        LocationInfo cairo = LocationsDataProvider.getInstance(context).getLocation(1, false);
        PrayersScreen screen = compassAt(cairo);

        // lying flat, its top 90 degrees east of magnetic north
        lieFlat(-30, 0);

        QiblahDirection qiblah = new QiblahDirection(cairo.getCode(), cairo.getLatitude(), cairo.getLongitude());
        float heading = 90 + qiblah.getDeclination();
        View rose = screen.findViewById(ViewIdResources.lytQiblahGroup);
        View needle = screen.findViewById(ViewIdResources.imgQiblah);
        assertAngle(-heading, rotation(rose));                   // true north stays north
        assertAngle(qiblah.getQiblahAngle(), rotation(needle));  // the needle at the bearing from north
    }

    @Test
    public void aHeadingAcrossNorthFromTheQiblahFocusesTheNeedleAndVibrates() {
        LocationInfo malindi = new LocationInfo(1, 99999, 1, "Kenya", "Malindi", 40.12, -3.22, 10, 300);
        PrayersScreen screen = compassAt(malindi); // Mecca lies just west of north

        // lying flat, its top 4 degrees east of the qiblah, on the other side of north
        QiblahDirection qiblah = new QiblahDirection(malindi.getCode(), malindi.getLatitude(), malindi.getLongitude());
        double azimuth = Math.toRadians(qiblah.getQiblahAngle() + 4 - qiblah.getDeclination());
        lieFlat((float) (-30 * Math.sin(azimuth)), (float) (30 * Math.cos(azimuth)));

        ImageView needle = screen.findViewById(ViewIdResources.imgQiblah);
        assertTrue(StateSet.stateSetMatches(new int[]{android.R.attr.state_focused}, needle.getDrawableState()));
        assertEquals(300, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    private ShadowSensorManager sensors;
    private Sensor gravity;
    private Sensor magnetic;

    /** Opens the prayers screen at the place, on a device with an accelerometer and a magnetometer. */
    private PrayersScreen compassAt(LocationInfo place) {
        Host.install();
        Settings2.getInstance(context).saveLocation(place);
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(gravity);
        sensors.addSensor(magnetic);
        PrayersScreen screen = Robolectric.buildActivity(PrayersScreen.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the compass turns on after 2 s
        return screen;
    }

    /** The device lies flat in a magnetic field with these horizontal components. */
    private void lieFlat(float magneticX, float magneticY) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
                .setValues(new float[]{0, 0, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic)
                .setValues(new float[]{magneticX, magneticY, -30}).build());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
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
