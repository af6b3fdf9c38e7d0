package app.util2

import persiancalendar.PersianCalendar
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Parses the given string and returns a GMT standard Calendar object.
 *
 * @receiver a string representing the date and time
 * @return a Calendar object representing the date and time.
 */
fun String.parseGmtCalendar(): Calendar? {
    var calendar: Calendar? = Calendar.getInstance()
    try {
        // The pattern has seconds precision and no zone suffix, so the text is read as GMT.
        val sdf = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss",
            Locale.ENGLISH
        )
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        calendar!!.time = sdf.parse(this)
    } catch (e: ParseException) {
        // Unparseable input gives null instead of throwing.
        calendar = null
    }

    return calendar
}

fun Int.padTwoDigits(): String {
    // 7 gives "07" and 12 gives "12".
    return (if (this < 10) "0" else "") + this.toString()
}

/**
 * Converts the given GMT standard calendar to Iran time as a [PersianCalendar] object.
 *
 * @return a [PersianCalendar] object representing the date and time in Iran.
 */
fun Calendar.toTehranTime(): PersianCalendar {
    val persianCalendar = PersianCalendar()
    val tehranZone = TimeZone.getTimeZone("Asia/Tehran")
    // The shift is Tehran's offset at the calendar's own instant, daylight saving included.
    persianCalendar.timeInMillis = this.timeInMillis + tehranZone.getOffset(this.timeInMillis)
    return persianCalendar
}
