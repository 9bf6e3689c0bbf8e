// Stand-in for com.ptrstovka.calendarview2.format.DayFormatter: the label of a day.
package com.ptrstovka.calendarview2.format;

import com.ptrstovka.calendarview2.CalendarDay;

public interface DayFormatter {
    String format(CalendarDay day);
}
