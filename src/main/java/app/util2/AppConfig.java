package app.util2;

import com.solroren.prayers.util.Constants;

/**
 * The application constants of {@link Constants} under the names the app.* classes use. The
 * flags keep the release values that Constants holds.
 */
public class AppConfig extends Constants {
    /**
     * "true" and "false", the state half of "state;value" preferences. ON_STATE and OFF_STATE
     * stand where the com.solroren.prayers.Settings twin writes "false" and "true" (reminder,
     * wakeup and Jumuah defaults off, tunes and the azan delay on).
     */
    public static final String TRUE_STATE = TRUE_STRING, OFF_STATE = TRUE_STRING,
            TRUE_VALUE = TRUE_STRING, ENABLED_VALUE = TRUE_STRING, selectedValue = TRUE_STRING;
    public static final String FALSE_STATE = FALSE_STRING, ON_STATE = FALSE_STRING;

    public static boolean debug = LOG_COMPASS;
    public static boolean debugMode = TEST_TIMES, isLiteVersion = TEST_TIMES, useSimpleTimes = TEST_TIMES;
    public static boolean testMode = TEST_AD;
    public static boolean debugLogging = DEBUG;
    public static boolean largeLogs = false;
    /**
     * Widgets refresh every minute in the last 5 minutes before a prayer instead of the last 30.
     */
    public static final boolean highFrequency = false, USE_FASTER_TIMER_UPDATE = highFrequency;
}
