// Stand-in for com.ptrstovka.calendarview2.DayViewFacade: what a decorator may change on a day: spans over its label,
// and whether it can be tapped.
package com.ptrstovka.calendarview2;

import java.util.ArrayList;
import java.util.List;

public final class DayViewFacade {
    private final List<Object> spans = new ArrayList<>();
    private boolean daysDisabled;

    DayViewFacade() {
    }

    public void addSpan(Object span) {
        if (span != null) {
            spans.add(span);
        }
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }

    List<Object> getSpans() {
        return spans;
    }

    boolean areDaysDisabled() {
        return daysDisabled;
    }
}
