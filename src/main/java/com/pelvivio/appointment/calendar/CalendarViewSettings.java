/*
 * Holds four calendar display options with value equality.
 */
package com.pelvivio.appointment.calendar;

import java.util.Objects;

public class CalendarViewSettings {
  public int defaultZoomMode = 0;
  public boolean showAppointments = false;
  public boolean showSchedulers = false;
  public boolean showFullSlot = true;

  @Override
  public boolean equals(Object object) {
    // instanceof is false for null, so equals(null) returns false.
    if (! (object instanceof CalendarViewSettings)) return false;
    CalendarViewSettings otherSettings = (CalendarViewSettings)object;
    return otherSettings.defaultZoomMode == defaultZoomMode && otherSettings.showAppointments == showAppointments && otherSettings.showSchedulers == showSchedulers && otherSettings.showFullSlot == showFullSlot;
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields equals compares, so equal settings hash alike and work as map
    // keys.
    return Objects.hash(defaultZoomMode, showAppointments, showSchedulers, showFullSlot);
  }
}
