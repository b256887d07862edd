/*
 * Produces five formatted Hijri dates centred on the current date, with getValues giving the
 * matching offsets -2 to 2.
 */
package app.hijri;

import android.content.Context;

import app.calendar.DateFormatter;
import app.calendar.UserSettings;

import java.util.Calendar;

public class HijriDateLabels {

  private final Calendar cal;
  private final DateFormatter formatter;
  private final UserSettings preferences;

  public HijriDateLabels(final Context context) {
    preferences = UserSettings.getInstance(context);
    cal = new HijriCalendar(context);
    formatter = new DateFormatter(context, cal);
  }

  public String[] getLabels() {
    final String[] dates = new String[5];
    int hijriCorrection = 0;
    try {
      hijriCorrection = Integer.parseInt(preferences.getHijriCorrection());
      // The correction is negated and applied as days; a non-numeric setting leaves it at 0.
      hijriCorrection *= -1;
    } catch (final NumberFormatException e) {
    }
    cal.add(Calendar.DATE, hijriCorrection);
    cal.add(Calendar.DATE, -2);
    for (int i = 0; i < 5; i++) {
      dates[i] = formatter.formatDate(cal);
      cal.add(Calendar.DATE, 1);
    }
    // Undoes every move. With correction "1", hijriCorrection is -1: the steps -1, -2 and five +1
    // net +2, and -3 - (-1) = -2 returns cal to its start.
    cal.add(Calendar.DATE, -3 - hijriCorrection);
    return dates;
  }

  public String[] getValues() {
    return new String[]{"-2", "-1", "0", "1", "2"};
  }
}
