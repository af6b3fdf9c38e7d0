package app.util2

/**
 * A GMT time ("yyyy-MM-dd'T'HH:mm:ss") as its Tehran date, day, month name and year; unreadable text
 * gives "".
 */
fun String.toPersianDate(): String {
    val date = parseGmtCalendar()?.toTehranTime() ?: return ""
    return "${date.day} ${date.monthName()} ${date.year}"
}
