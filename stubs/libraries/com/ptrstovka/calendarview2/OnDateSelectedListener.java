// Stand-in for com.ptrstovka.calendarview2.OnDateSelectedListener: told when the user taps a day.
package com.ptrstovka.calendarview2;

public interface OnDateSelectedListener {
    void onDateSelected(CalendarView2 widget, CalendarDay date, boolean selected);
}
