package com.solroren.prayers.ui;

import com.solroren.prayers.calc.Prayer;

public class DayInfo {
  private final String m_sWeekDayName;
  private final Prayer[] m_Prayers;

  public DayInfo(String sWeekDayName, Prayer[] Prayers) {
    m_sWeekDayName = sWeekDayName;
    // The array is kept as passed, not copied, so the caller and this object share it.
    m_Prayers = Prayers;
  }

  public String getWeekDayName() {
    return m_sWeekDayName;
  }

  public Prayer[] getPrayers() {
    return m_Prayers;
  }
}
