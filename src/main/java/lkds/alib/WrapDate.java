/*
 * Converts between a calendar date-time and its OLE Automation day count, keeping both forms in
 * the fields.
 */
package lkds.alib;

// Дата в формате OLE Automation (DATE Windows): дни от 30.12.1899, время суток - дробная часть
class WrapDate
{
  private static final long s_Epoch = java.time.LocalDate.of(1899, 12, 30).toEpochDay();

  double m_dt;
  int m_yr, m_mon, m_day, m_hour, m_min, m_sec; // m_mon: 1-12

  WrapDate(int yr, int mon, int day, int hour, int min, int sec)
  {
    m_yr = yr; m_mon = mon; m_day = day; m_hour = hour; m_min = min; m_sec = sec;
    // 2000-01-01 18:00:00 gives 36526 days plus 64800 / 86400, that is 36526.75.
    m_dt = java.time.LocalDate.of(yr, mon, day).toEpochDay() - s_Epoch
        + (hour * 3600 + min * 60 + sec) / 86400.0;
  }

  WrapDate(double dt)
  {
    m_dt = dt;
    long days = (long) Math.floor(dt);
    long secs = Math.round((dt - days) * 86400.0);
    // Rounding can reach a whole day, e.g. 86399.9999 s rounds to 86400 and is carried into the
    // next day at 0:00:00; floor also puts negative values on the earlier day.
    if (secs >= 86400) { days++; secs -= 86400; }
    java.time.LocalDate d = java.time.LocalDate.ofEpochDay(days + s_Epoch);
    m_yr = d.getYear(); m_mon = d.getMonthValue(); m_day = d.getDayOfMonth();
    m_hour = (int) (secs / 3600); m_min = (int) (secs / 60 % 60); m_sec = (int) (secs % 60);
  }
}
