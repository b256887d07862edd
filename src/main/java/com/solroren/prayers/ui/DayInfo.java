/*
 * Holds one weekday name together with that day's prayer-time array. The constructor stores the
 * array and the getter returns it as the same reference, not a copy.
 */
package com.solroren.prayers.ui;

import app.prayers.calc.PrayerTime;

public class DayInfo {
  private final String m_sWeekDayName;
  private final PrayerTime[] m_Prayers;

  public DayInfo(String sWeekDayName, PrayerTime[] Prayers) {
    m_sWeekDayName = sWeekDayName;
    m_Prayers = Prayers;
  }

  public String getWeekDayName() {
    return m_sWeekDayName;
  }

  public PrayerTime[] getPrayers() {
    return m_Prayers;
  }
}
