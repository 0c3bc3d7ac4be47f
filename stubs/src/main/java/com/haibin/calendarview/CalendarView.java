// Stand-in for the haibin CalendarView library (not served by Maven Central): a month grid
// (Sunday first) with marked days, a selected day, tap to select and horizontal fling to change month.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CalendarView extends View {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    public interface OnCalendarSelectListener {
        /**
         * Never called by this stub, which has no selectable range; the library calls it when a
         * chosen day falls outside the range set on it.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private static final int ROWS = 6;
    private final Calendar today;
    private int year;
    private int month;
    private Calendar selected;
    private Map<String, Calendar> schemes = Collections.emptyMap();
    private OnMonthChangeListener monthChangeListener;
    /**
     * Stored but never called, because this stub has no week view; the library reports switches
     * between its month and week views through it.
     */
    private OnViewChangeListener viewChangeListener;
    private OnCalendarSelectListener calendarSelectListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        today = day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DATE));
        year = today.getYear();
        month = today.getMonth();
        selected = day(year, month, today.getDay());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int col = (int) (e.getX() * 7 / Math.max(getWidth(), 1));
                int row = (int) (e.getY() * ROWS / Math.max(getHeight(), 1));
                int d = row * 7 + col - firstOffset() + 1;
                // Cells before the 1st and after the last day stay blank, and taps on them are
                // ignored, whereas the library by default shows the neighbouring months' days in
                // those cells.
                if (d < 1 || d > daysInMonth()) return false;
                selected = day(year, month, d);
                invalidate();
                if (calendarSelectListener != null) calendarSelectListener.onCalendarSelect(selected, true);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) <= Math.abs(vy)) return false;
                int m = month + (vx < 0 ? 1 : -1);
                int y = year;
                if (m > 12) { m = 1; y++; }
                if (m < 1) { m = 12; y--; }
                boolean current = y == today.getYear() && m == today.getMonth();
                scrollToCalendar(y, m, current ? today.getDay() : 1);
                return true;
            }
        });
    }

    private static Calendar day(int y, int m, int d) {
        Calendar c = new Calendar();
        c.setYear(y);
        c.setMonth(m);
        c.setDay(d);
        return c;
    }

    private java.util.Calendar firstOfMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c;
    }

    private int firstOffset() {
        // The week always starts on Sunday here; the library can be set to start it on Monday or
        // Saturday.
        return firstOfMonth().get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    private int daysInMonth() {
        return firstOfMonth().getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        viewChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        calendarSelectListener = listener;
    }

    /** Shows the month of the given day (month 1-based) and selects that day. */
    public void scrollToCalendar(int y, int m, int d) {
        boolean monthChanged = y != year || m != month;
        year = y;
        month = m;
        selected = day(y, m, d);
        invalidate();
        if (monthChanged && monthChangeListener != null) monthChangeListener.onMonthChange(y, m);
        if (calendarSelectListener != null) calendarSelectListener.onCalendarSelect(selected, false);
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** Marks the days whose yyyyMMdd key is in the map. */
    public void setSchemeDate(Map<String, Calendar> schemeDate) {
        schemes = schemeDate == null ? Collections.<String, Calendar>emptyMap() : schemeDate;
        invalidate();
    }

    /** The days of the month shown. */
    public List<Calendar> getCurrentMonthCalendars() {
        List<Calendar> list = new ArrayList<>();
        for (int d = 1; d <= daysInMonth(); d++) {
            Calendar c = day(year, month, d);
            Calendar marked = schemes.get(c.toString());
            if (marked != null) {
                for (Calendar.Scheme s : marked.getSchemes()) c.addScheme(s);
            }
            list.add(c);
        }
        return list;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rowHeight = (int) (44 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, resolveSize(ROWS * rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f;
        float ch = getHeight() / (float) ROWS;
        int offset = firstOffset();
        int days = daysInMonth();
        for (int d = 1; d <= days; d++) {
            int i = d + offset - 1;
            float cx = (i % 7 + 0.5f) * cw;
            float cy = (i / 7 + 0.5f) * ch;
            Calendar c = day(year, month, d);
            boolean isSelected = c.equals(selected);
            if (isSelected) {
                paint.setColor(Color.rgb(0x1E, 0xB3, 0x6B));
                canvas.drawCircle(cx, cy, Math.min(cw, ch) * 0.4f, paint);
            }
            paint.setColor(isSelected ? Color.WHITE : c.equals(today) ? Color.rgb(0x1E, 0xB3, 0x6B) : Color.DKGRAY);
            canvas.drawText(String.valueOf(d), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            if (schemes.containsKey(c.toString())) {
                paint.setColor(isSelected ? Color.WHITE : Color.rgb(0xFF, 0x9A, 0x2C));
                canvas.drawCircle(cx, cy + ch * 0.28f, ch * 0.05f, paint);
            }
        }
    }
}
