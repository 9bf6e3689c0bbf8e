// Stand-in for com.ptrstovka.calendarview2.DayViewDecorator: changes how the days it picks look and behave.
package com.ptrstovka.calendarview2;

public abstract class DayViewDecorator {
    public abstract boolean shouldDecorate(CalendarDay day);

    public abstract void decorate(DayViewFacade view);
}
