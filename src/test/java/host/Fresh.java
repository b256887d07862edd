package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

import com.solroren.protection.ProtectionChecker;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.TimeZone;

/**
 * Robolectric keeps one class loader for every test, so the app's singletons and static caches
 * would carry one test's state into the next. Fresh.process() lets the work the app left running
 * end (its worker thread's queue, the threads it started), then clears them, as a newly started
 * process would have them.
 */
public final class Fresh {
    private static final String[][] STATICS = {
            {"app.settings.SettingsBase", "dataStore", "prefs", "locale"},
            {"app.settings.Settings2", "instance"},
            {"app.settings.MiniSettings", "instance"},
            {"app.settings.RemindersMiniSettings", "instance"},
            {"app.settings.Protection", "instance"},
            {"app.prayers.calc.PrayerTimes", "instance"},
            {"app.reminder.ReminderManager", "instance"},
            {"app.util2.NotificationHelper", "instance"},
            {"app.util2.MediaHelper", "instance"},
            {"com.solroren.prayers.PrayersManager", "instance"},
            {"app.location.FusedLocator", "instance"},
            {"app.ui.AdManager", "prayersInstance", "calendarInstance"},
            {"app.data.SynoTroDbHelper", "instance", "database"},
            {"app.data.LocationsDataProvider", "instance", "database"},
            {"app.data.PrayerTimesDatabase", "instance", "database"},
            {"app.usage.UsageManager", "instance", "context"},
            {"usage.UsageDatabase", "instance", "database"},
            {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", "sDefaultInstance"},
    };

    private Fresh() {
    }

    /**
     * A rule that starts each test as a newly started process and ends it with the machine's
     * own time zone back (tests move the device clock through the zone).
     */
    public static ExternalResource processRule() {
        return new ExternalResource() {
            private final TimeZone zone = TimeZone.getDefault();

            @Override
            protected void before() throws Throwable {
                process();
                Host.install();
            }

            @Override
            protected void after() {
                TimeZone.setDefault(zone);
                try {
                    process();
                } catch (ReflectiveOperationException | InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** The calendar singletons, which keep the first context they saw. */
    public static void calendars() throws ReflectiveOperationException {
        field(Class.forName("app.calendar.UserSettings"), "instance").set(null, null);
        field(Class.forName("com.solroren.calendar.hijri.umalqura.UmAlQuraDataProvider"), "ms_Instance").set(null, null);
        field(Class.forName("app.hijri2.HijriCalendar"), "converter").set(null, null);
    }

    public static void process() throws ReflectiveOperationException, InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "PrayersManager_WorkerThread".equals(thread.getName())
                    && ((HandlerThread) thread).getLooper() != null) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().matches("Thread-\\d+")) {
                thread.join(5_000);
            }
        }
        if (ProtectionChecker.getInstance() != null) {
            ProtectionChecker.getInstance().close();
        }
        Object dataStore = field(Class.forName("app.settings.SettingsBase"), "dataStore").get(null);
        if (dataStore != null) { // a new process holds no DataStore on the settings file
            Object store = field(dataStore.getClass(), "delegate").get(dataStore); // the Preferences store
            store = field(store.getClass(), "delegate").get(store); // the file's store
            CoroutineScopeKt.cancel((CoroutineScope) field(store.getClass(), "scope").get(store), null);
        }
        for (String[] statics : STATICS) {
            Class<?> owner = Class.forName(statics[0]);
            for (int i = 1; i < statics.length; i++) {
                field(owner, statics[i]).set(null, null);
            }
        }
        for (String widget : new String[] {"com.solroren.prayers.ui.widget.PrayersWidgetProvider",
                "com.solroren.prayers.ui.widget.PrayersWidgetProviderOld"}) {
            Class<?> provider = Class.forName(widget);
            field(provider, "initialized").setBoolean(null, false);
            field(provider, "lastUpdateMinute").setInt(null, 0);
            field(provider, "timeTickReceiver").set(null, null);
        }
        field(Class.forName("com.solroren.prayers.PrayersManager"), "firstTimeLocation").setBoolean(null, true);
        Class<?> settings = Class.forName("app.settings.SettingsBase");
        for (String cache : new String[] {"boolCache", "intCache", "stringCache", "longCache"}) {
            ((Map<?, ?>) field(settings, cache).get(null)).clear();
        }
        Arrays.fill((Object[]) field(settings, "prayerNames").get(null), null);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
