package host;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The device clock as the app reads it (new Date(), Calendar.getInstance()): the device's time
 * zone is set so that its wall clock shows the given time of day, on today's date give or take a
 * day. restore() gives the machine's own zone back.
 */
public final class Clock {
    private static final TimeZone MACHINE = TimeZone.getDefault();

    private Clock() {
    }

    public static void at(int hour, int minute) {
        int utc = (int) (System.currentTimeMillis() / 60000 % 1440);
        int offset = Math.floorMod(hour * 60 + minute - utc + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    public static void restore() {
        TimeZone.setDefault(MACHINE);
    }
}
