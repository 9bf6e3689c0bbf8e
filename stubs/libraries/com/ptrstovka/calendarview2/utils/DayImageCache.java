// Stand-in for the calendarview2 fork's per-day image store (utils): the image (a URL) each calendar shows on a day,
// such as a guest's photo on the first day of a stay.
package com.ptrstovka.calendarview2.utils;

import com.ptrstovka.calendarview2.CalendarDay;

import java.util.HashMap;
import java.util.Map;

public final class DayImageCache {
    private static final Map<CalendarDay, String> IMAGES = new HashMap<>();

    private DayImageCache() {
    }

    /** A null or empty URL removes the day's image. */
    public static synchronized void put(CalendarDay day, String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            IMAGES.remove(day);
        } else {
            IMAGES.put(day, imageUrl);
        }
    }

    public static synchronized String get(CalendarDay day) {
        return IMAGES.get(day);
    }

    public static synchronized void clear() {
        IMAGES.clear();
    }
}
