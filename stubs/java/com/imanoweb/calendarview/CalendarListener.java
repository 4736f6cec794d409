package com.imanoweb.calendarview;

import java.util.Date;

/**
 * Stand-in for the imanoweb CustomCalendarView library's CalendarListener: told when a day is
 * tapped and when the shown month changes.
 */
public interface CalendarListener {

    void onDateSelected(Date date);

    void onMonthChanged(Date time);
}
