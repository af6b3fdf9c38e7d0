/*
 * Formats GMT time strings and Persian calendar dates as display text.
 */
package app.util2

import persiancalendar.PersianCalendar
import java.util.Calendar

/**
 * A GMT time ("yyyy-MM-dd'T'HH:mm:ss") as its Tehran date, day, month name and year; unreadable text
 * gives "".
 */
fun String.toPersianDate(): String {
    val date = parseGmtCalendar()?.toTehranTime() ?: return ""
    // Day, month name and year, separated by single spaces, with day and year unpadded.
    return "${date.day} ${date.monthName()} ${date.year}"
}

/** The date and time as shown in the event lists, e.g. 1399/1/5 14:05. */
fun PersianCalendar.toDateTimeText(): String =
    "$year/${month + 1}/$day ${get(Calendar.HOUR_OF_DAY).padTwoDigits()}:${get(Calendar.MINUTE).padTwoDigits()}"
