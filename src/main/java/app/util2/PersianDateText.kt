package app.util2

import persiancalendar.PersianCalendar
import java.util.Calendar

/** The date and time as shown in the event lists, e.g. 1399/1/5 14:05. */
fun PersianCalendar.toDateTimeText(): String =
    "$year/${month + 1}/$day ${get(Calendar.HOUR_OF_DAY).padTwoDigits()}:${get(Calendar.MINUTE).padTwoDigits()}"
