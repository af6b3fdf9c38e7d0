// Stand-in for the Persian calendar library that the app uses (no registry serves it): a Gregorian
// calendar whose Persian (solar hijri) date fields ICU4J computes.
package persiancalendar

import com.ibm.icu.text.SimpleDateFormat
import com.ibm.icu.util.ULocale
import java.util.GregorianCalendar

class PersianCalendar : GregorianCalendar() {
    private fun persian() = com.ibm.icu.util.PersianCalendar(ULocale("fa_IR")).also {
        it.timeZone = com.ibm.icu.util.TimeZone.getTimeZone(timeZone.id)
        it.timeInMillis = timeInMillis
    }

    val year: Int get() = persian().get(com.ibm.icu.util.Calendar.EXTENDED_YEAR)

    /** 0 for Farvardin to 11 for Esfand. */
    val month: Int get() = persian().get(com.ibm.icu.util.Calendar.MONTH)

    val day: Int get() = persian().get(com.ibm.icu.util.Calendar.DAY_OF_MONTH)

    fun monthName(): String = SimpleDateFormat("MMMM", ULocale("fa_IR@calendar=persian")).let {
        it.timeZone = com.ibm.icu.util.TimeZone.getTimeZone(timeZone.id)
        it.format(timeInMillis)
    }
}
