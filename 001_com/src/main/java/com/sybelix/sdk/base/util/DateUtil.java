/*
 * Keeps the US locale as a shared constant and shifts a date by whole hours with a
 * default-time-zone Calendar; negative hours move the date back.
 */
package com.sybelix.sdk.base.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil
{
  public static final Locale usLocale;
  
  static
  {
    Locale locale = Locale.US;
    usLocale = locale;
  }
  
  public static Date addHours(int hours, Date date)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    // 10 == Calendar.HOUR
    calendar.add(10, hours);
    return calendar.getTime();
  }
}
