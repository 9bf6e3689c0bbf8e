// Stand-in for com.ptrstovka.calendarview2.OnMonthChangedListener: told when the calendar shows another month.
package com.ptrstovka.calendarview2;

public interface OnMonthChangedListener {
    void onMonthChanged(CalendarView2 widget, CalendarDay date);
}
