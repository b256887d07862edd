/*
 * Starts the app the way the launcher does and reports its first screen. It builds and idles the
 * MAIN/LAUNCHER activity, then prints the city, weekday and date. Each of the six prayer titles
 * follows with its time, and the one drawn in the light-green colour is marked as next. The decor
 * view is then drawn into a bitmap with native graphics and written as a PNG.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.res2.ColorResources;
import app.res2.ViewIdResources;

/**
 * The start command (README): launches the activity the manifest names for MAIN/LAUNCHER, as
 * Android would, prints what its screen shows and saves a screenshot as target/screen.png.
 * Run it with `mvn -q test -Dtest=host.Start`; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Each name forms the view id names <prayer>_prayer_title and <prayer>_prayer_time, which are
     * looked up by reflection.
     */
    private static final String[] PRAYERS = {"fajr", "shurooq", "dhuhr", "asr", "maghrib", "ishaa"};

    @Test
    public void start() throws Exception {
        // Called directly because this class uses no Fresh rule, which would otherwise call it.
        Host.install();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        StringBuilder out = new StringBuilder();
        out.append(text(screen, ViewIdResources.txtCityName)).append('\n')
                .append(text(screen, ViewIdResources.txtTodayName)).append("  ")
                .append(text(screen, ViewIdResources.txtDate)).append('\n');
        // The next prayer is found by colour: a title whose current text colour equals light_green
        // is marked.
        int next = context.getColor(ColorResources.light_green);
        for (String prayer : PRAYERS) {
            TextView title = screen.findViewById(id(prayer + "_prayer_title"));
            // %-10s left-aligns the title in 10 columns and %8s right-aligns the time in 8, so the
            // rows line up.
            out.append(String.format("%-10s %8s%s%n", title.getText(), text(screen, id(prayer + "_prayer_time")),
                    title.getCurrentTextColor() == next ? "   <- next" : ""));
        }
        System.out.print(out);

        View root = screen.getWindow().getDecorView().getRootView();
        // Sized by the layout that setup() and idling ran on the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A path relative to the working directory.
        File png = new File("target/screen.png");
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static int id(String name) throws ReflectiveOperationException {
        // Reads the public static int constant of that name; an unknown name throws
        // NoSuchFieldException.
        return ViewIdResources.class.getField(name).getInt(null);
    }

    private static CharSequence text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText();
    }
}
