package com.imanoweb.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for the imanoweb CustomCalendarView library's calendar: a month grid drawn in code. A
 * title bar with the month and year and "<" / ">" to change month, a row of weekday names, then
 * six weeks of days; days of the neighbouring months are drawn disabled, today in
 * {@link #currentDayOfMonth}, the tapped day on {@link #selectedDayBackground}. The public colour
 * fields are read at each draw; {@link #refreshCalendar} shows the month of the given calendar.
 */
public class CustomCalendarView extends View {

    public int calendarBackgroundColor = 0xFFFFFFFF;
    public int calendarTitleBackgroundColor = 0xFFFFFFFF;
    public int calendarTitleTextColor = 0xFF000000;
    public int weekLayoutBackgroundColor = 0xFFFFFFFF;
    public int dayOfWeekTextColor = 0xFF000000;
    public int dayOfMonthTextColor = 0xFF000000;
    public int disabledDayBackgroundColor = 0xFFEEEEEE;
    public int disabledDayTextColor = 0xFF999999;
    public int selectedDayBackground = 0xFF4FC3F7;
    public int currentDayOfMonth = 0xFFE53935;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Calendar month = Calendar.getInstance(Locale.getDefault());
    private Calendar selected;
    private CalendarListener listener;

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        refreshCalendar(Calendar.getInstance(Locale.getDefault()));
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    /** Shows the month of the given calendar. */
    public void refreshCalendar(Calendar calendar) {
        month = (Calendar) calendar.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        invalidate();
    }

    private float titleHeight() {
        return 48 * density;
    }

    private float weekHeight() {
        return 32 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (320 * density), widthMeasureSpec);
        int height = resolveSize((int) (titleHeight() + weekHeight() + 6 * 40 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /** The first day shown in the grid: the first day of the week holding the 1st. */
    private Calendar firstCell() {
        Calendar first = (Calendar) month.clone();
        int offset = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
        first.add(Calendar.DAY_OF_MONTH, -offset);
        return first;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float cellW = w / 7;
        float top = titleHeight() + weekHeight();
        float cellH = (getHeight() - top) / 6;
        paint.setTextSize(16 * density);

        paint.setColor(calendarTitleBackgroundColor);
        canvas.drawRect(0, 0, w, titleHeight(), paint);
        paint.setColor(calendarTitleTextColor);
        float titleBase = titleHeight() / 2 + 6 * density;
        String title = month.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + month.get(Calendar.YEAR);
        canvas.drawText(title, w / 2, titleBase, paint);
        canvas.drawText("<", cellW / 2, titleBase, paint);
        canvas.drawText(">", w - cellW / 2, titleBase, paint);

        paint.setColor(weekLayoutBackgroundColor);
        canvas.drawRect(0, titleHeight(), w, top, paint);
        paint.setColor(dayOfWeekTextColor);
        paint.setTextSize(12 * density);
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            int day = (month.getFirstDayOfWeek() - 1 + i) % 7 + 1;
            canvas.drawText(names[day].toUpperCase(Locale.getDefault()), cellW * i + cellW / 2,
                    titleHeight() + weekHeight() / 2 + 4 * density, paint);
        }

        paint.setColor(calendarBackgroundColor);
        canvas.drawRect(0, top, w, getHeight(), paint);
        paint.setTextSize(14 * density);
        Calendar today = Calendar.getInstance();
        Calendar cell = firstCell();
        for (int i = 0; i < 42; i++) {
            float left = cellW * (i % 7);
            float cellTop = top + cellH * (i / 7);
            boolean inMonth = cell.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            int background = !inMonth ? disabledDayBackgroundColor
                    : sameDay(cell, selected) ? selectedDayBackground : calendarBackgroundColor;
            paint.setColor(background);
            canvas.drawRect(left, cellTop, left + cellW, cellTop + cellH, paint);
            paint.setColor(!inMonth ? disabledDayTextColor : sameDay(cell, today) ? currentDayOfMonth : dayOfMonthTextColor);
            canvas.drawText(String.valueOf(cell.get(Calendar.DAY_OF_MONTH)), left + cellW / 2,
                    cellTop + cellH / 2 + 5 * density, paint);
            cell.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float cellW = getWidth() / 7f;
        float top = titleHeight() + weekHeight();
        if (event.getY() < titleHeight()) {
            if (event.getX() < cellW || event.getX() > getWidth() - cellW) {
                month.add(Calendar.MONTH, event.getX() < cellW ? -1 : 1);
                invalidate();
                if (listener != null) {
                    listener.onMonthChanged(month.getTime());
                }
            }
        } else if (event.getY() >= top) {
            int col = Math.min((int) (event.getX() / cellW), 6);
            int row = Math.min((int) ((event.getY() - top) / ((getHeight() - top) / 6)), 5);
            Calendar day = firstCell();
            day.add(Calendar.DAY_OF_MONTH, row * 7 + col);
            if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                selected = day;
                invalidate();
                if (listener != null) {
                    listener.onDateSelected(day.getTime());
                }
            }
        }
        return true;
    }
}
