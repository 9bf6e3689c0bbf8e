// Stand-in for com.ptrstovka.calendarview2.Range: the days from one day to another, both included.
package com.ptrstovka.calendarview2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public final class Range {
    private final CalendarDay first;
    private final CalendarDay last;

    private Range(CalendarDay first, CalendarDay last) {
        this.first = first;
        this.last = last;
    }

    /** The ends may come in either order. */
    public static Range range(CalendarDay from, CalendarDay to) {
        if (from == null || to == null) {
            throw new IllegalArgumentException("A range needs both ends");
        }
        return to.isBefore(from) ? new Range(to, from) : new Range(from, to);
    }

    /** Every day of the range, in order. */
    public List<CalendarDay> days() {
        List<CalendarDay> days = new ArrayList<>();
        Calendar cursor = first.getCalendar();
        CalendarDay day = first;
        while (!day.isAfter(last)) {
            days.add(day);
            cursor.add(Calendar.DAY_OF_MONTH, 1);
            day = CalendarDay.from(cursor);
        }
        return Collections.unmodifiableList(days);
    }

    public boolean isInRange(CalendarDay day) {
        return !day.isBefore(first) && !day.isAfter(last);
    }

    CalendarDay getFirst() {
        return first;
    }

    CalendarDay getLast() {
        return last;
    }
}
