// Stand-in for com.ptrstovka.calendarview2.CalendarView2 (the fork the app uses): a month calendar. A header with the
// month and arrows (shown while paging is enabled), a row of weekday names and a 6 x 7 grid of days. It draws the
// selected day, ranges added with addRange (first and last days in one colour, the days between in another, see
// setRangeColors), each day's image from DayImageCache, and decorator spans; days outside the minimum/maximum dates
// or disabled by a decorator can't be tapped.
package com.ptrstovka.calendarview2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ptrstovka.calendarview2.format.DayFormatter;
import com.ptrstovka.calendarview2.utils.DayImageCache;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarView2 extends LinearLayout {
    /** Taps are reported but no day stays selected. */
    public static final int SELECTION_MODE_NONE = 0;
    /** A tapped day becomes the one selected day. */
    public static final int SELECTION_MODE_SINGLE = 1;

    private static final int WEEKS = 6;

    private final TextView title;
    private final TextView previous;
    private final TextView next;
    private final FrameLayout[][] cells = new FrameLayout[WEEKS][7];
    private final List<Range> ranges = new ArrayList<>();
    private final List<DayViewDecorator> decorators = new ArrayList<>();

    private CalendarDay shownMonth;
    private CalendarDay selectedDate;
    private CalendarDay minimumDate;
    private CalendarDay maximumDate;
    private int selectionMode = SELECTION_MODE_SINGLE;
    private boolean pagingEnabled = true;
    private int selectionColor = Color.rgb(0x33, 0x66, 0xCC);
    private int rangeEdgeColor = Color.rgb(0x33, 0x66, 0xCC);
    private int rangeInnerColor = Color.argb(0x40, 0x33, 0x66, 0xCC);
    private DayFormatter dayFormatter = day -> String.valueOf(day.getDay());
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public CalendarView2(Context context) {
        this(context, null);
    }

    public CalendarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        CalendarDay today = CalendarDay.today();
        shownMonth = CalendarDay.from(today.getYear(), today.getMonth(), 1);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        previous = headerButton("\u2039", -1);
        next = headerButton("\u203A", 1);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        header.addView(previous, new LayoutParams(dp(40), dp(40)));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(dp(40), dp(40)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekdays = new LinearLayout(context);
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(names[(firstDay - 1 + i) % 7 + 1]);
            weekdays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekdays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int week = 0; week < WEEKS; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                FrameLayout cell = new FrameLayout(context);
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(dp(36), dp(36), Gravity.CENTER));
                TextView label = new TextView(context);
                label.setGravity(Gravity.CENTER);
                cell.addView(label, new FrameLayout.LayoutParams(dp(36), dp(36), Gravity.CENTER));
                row.addView(cell, new LayoutParams(0, dp(44), 1f));
                cells[week][col] = cell;
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        render();
    }

    private TextView headerButton(String text, final int months) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        // Months change here only through these arrows; the library also pages by swiping, which
        // this stub does not.
        button.setOnClickListener(v -> {
            if (pagingEnabled) {
                Calendar month = shownMonth.getCalendar();
                month.add(Calendar.MONTH, months);
                showMonth(CalendarDay.from(month));
            }
        });
        return button;
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
        if (mode == SELECTION_MODE_NONE) {
            selectedDate = null;
        }
        render();
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
        render();
    }

    /** Shows the month holding the date. */
    public void setCurrentDate(CalendarDay date) {
        if (date != null) {
            showMonth(date);
        }
    }

    /** Selects the date and shows its month. */
    public void setSelectedDate(CalendarDay date) {
        selectedDate = date;
        if (date != null) {
            showMonth(date);
        }
        render();
    }

    public void clearSelection() {
        selectedDate = null;
        render();
    }

    public void setDayFormatter(DayFormatter formatter) {
        dayFormatter = formatter != null ? formatter : day -> String.valueOf(day.getDay());
        render();
    }

    public void addDecorator(DayViewDecorator decorator) {
        if (decorator != null) {
            decorators.add(decorator);
            render();
        }
    }

    /** Marks a range (a stay) on the calendar; earlier ranges stay marked. */
    public void addRange(Range range) {
        if (range != null) {
            ranges.add(range);
            render();
        }
    }

    /** Colours of the ranges: their first and last days, and the days between. */
    public void setRangeColors(int edgeColor, int innerColor) {
        rangeEdgeColor = edgeColor;
        rangeInnerColor = innerColor;
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public State state() {
        return new State();
    }

    /** The calendar's date limits; change them through edit() ... commit(). */
    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private CalendarDay minimum = minimumDate;
        private CalendarDay maximum = maximumDate;

        /**
         * This stub's builder takes only a Calendar; the library's also accepts a Date or a
         * CalendarDay.
         */
        public StateBuilder setMinimumDate(Calendar calendar) {
            minimum = CalendarDay.from(calendar);
            return this;
        }

        public StateBuilder setMaximumDate(Calendar calendar) {
            maximum = CalendarDay.from(calendar);
            return this;
        }

        /** Applies the limits, moving to the nearest allowed month when the shown one falls outside them. */
        public void commit() {
            minimumDate = minimum;
            maximumDate = maximum;
            showMonth(shownMonth);
            render();
        }
    }

    private void showMonth(CalendarDay date) {
        CalendarDay month = CalendarDay.from(date.getYear(), date.getMonth(), 1);
        if (minimumDate != null && month.isBefore(CalendarDay.from(minimumDate.getYear(), minimumDate.getMonth(), 1))) {
            month = CalendarDay.from(minimumDate.getYear(), minimumDate.getMonth(), 1);
        }
        if (maximumDate != null && month.isAfter(maximumDate)) {
            month = CalendarDay.from(maximumDate.getYear(), maximumDate.getMonth(), 1);
        }
        if (month.equals(shownMonth)) {
            return;
        }
        shownMonth = month;
        render();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, shownMonth);
        }
    }

    private boolean isAllowed(CalendarDay day) {
        return (minimumDate == null || !day.isBefore(minimumDate))
                && (maximumDate == null || !day.isAfter(maximumDate));
    }

    private void onDayTapped(CalendarDay day) {
        boolean selected = false;
        if (selectionMode == SELECTION_MODE_SINGLE) {
            selectedDate = day;
            selected = true;
            render();
        }
        if (dateListener != null) {
            dateListener.onDateSelected(this, day, selected);
        }
    }

    private void render() {
        if (title == null || cells[WEEKS - 1][6] == null) {
            return;
        }
        title.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(shownMonth.getDate()));
        Calendar firstOfNext = shownMonth.getCalendar();
        firstOfNext.add(Calendar.MONTH, 1);
        Calendar lastOfPrevious = shownMonth.getCalendar();
        lastOfPrevious.add(Calendar.DAY_OF_MONTH, -1);
        int pagingVisibility = pagingEnabled ? VISIBLE : INVISIBLE;
        previous.setVisibility(pagingVisibility);
        next.setVisibility(pagingVisibility);
        previous.setEnabled(minimumDate == null || !CalendarDay.from(lastOfPrevious).isBefore(minimumDate));
        next.setEnabled(maximumDate == null || !CalendarDay.from(firstOfNext).isAfter(maximumDate));

        Calendar cursor = shownMonth.getCalendar();
        int lead = (cursor.get(Calendar.DAY_OF_WEEK) - cursor.getFirstDayOfWeek() + 7) % 7;
        cursor.add(Calendar.DAY_OF_MONTH, -lead);
        for (int week = 0; week < WEEKS; week++) {
            for (int col = 0; col < 7; col++) {
                CalendarDay day = CalendarDay.from(cursor);
                bindCell(cells[week][col], day, day.getMonth() == shownMonth.getMonth());
                cursor.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    private void bindCell(FrameLayout cell, final CalendarDay day, boolean inMonth) {
        ImageView image = (ImageView) cell.getChildAt(0);
        TextView label = (TextView) cell.getChildAt(1);
        cell.setOnClickListener(null);
        cell.setClickable(false);
        label.setBackground(null);
        image.setImageDrawable(null);
        if (!inMonth) {
            label.setText("");
            cell.setTag(null);
            return;
        }
        cell.setTag(day);

        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                decorator.decorate(facade);
            }
        }
        SpannableString text = new SpannableString(dayFormatter.format(day));
        for (Object span : facade.getSpans()) {
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        label.setText(text);

        Integer background = null;
        for (Range range : ranges) {
            if (range.isInRange(day)) {
                boolean edge = day.equals(range.getFirst()) || day.equals(range.getLast());
                background = edge ? rangeEdgeColor : rangeInnerColor;
                if (edge) {
                    break;
                }
            }
        }
        if (day.equals(selectedDate)) {
            background = selectionColor;
        }
        if (background != null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(background);
            label.setBackground(circle);
        }

        String imageUrl = DayImageCache.get(day);
        if (imageUrl != null) {
            try {
                Glide.with(image).load(imageUrl).circleCrop().into(image);
            } catch (IllegalArgumentException destroyed) {
                // the activity is gone; nothing to show
            }
        }

        boolean enabled = isAllowed(day) && !facade.areDaysDisabled();
        label.setAlpha(enabled ? 1f : 0.4f);
        if (enabled) {
            cell.setOnClickListener(v -> onDayTapped(day));
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
