package app.compass;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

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

import java.time.Duration;

import app.data.LocationsDataProvider;
import app.res2.ViewIdResources;
import app.settings.Settings2;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class QiblahManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static float angle(View v) {
        Animation a = v.getAnimation();
        if (a == null) return Float.NaN;
        Transformation t = new Transformation();
        a.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    @Test
    public void explore() {
        Host.install();
        Settings2.getInstance(context).saveLocation(LocationsDataProvider.getInstance(context).getLocation2(1, false));
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager ssm = shadowOf(sm);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        ssm.addSensor(acc);
        ssm.addSensor(mag);
        PrayersScreen screen = Robolectric.buildActivity(PrayersScreen.class).setup().get();
        View group = screen.findViewById(ViewIdResources.lytQiblahGroup);
        View needle = screen.findViewById(ViewIdResources.imgQiblah);
        System.out.println("listeners " + ssm.getListeners());
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("needle anim " + needle.getAnimation());
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("needle anim ended " + (needle.getAnimation() == null ? null : needle.getAnimation().hasEnded()));
        double a = Math.toRadians(90);
        ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{0, 0, 9.81f}).build());
        ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag).setValues(new float[]{(float) (-30 * Math.sin(a)), (float) (30 * Math.cos(a)), -30}).build());
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("group anim " + group.getAnimation() + " " + group.getAnimation().hasEnded() + " " + angle(group) + " needle " + angle(needle));
    }
}
