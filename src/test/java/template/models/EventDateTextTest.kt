/*
 * Unit tests for Event's date-text methods, each of which joins the event's date and time strings
 * into text in the device locale. The test sets the JVM's default locale and time zone to fixed
 * values so results do not depend on the machine. The @After method restores the values captured
 * when the test object was built.
 */
package template.models

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class EventDateTextTest {
    /**
     * Captured at construction, before any test changes them, so restoreDevice can put them back.
     */
    private val deviceLocale = Locale.getDefault()
    private val deviceZone = TimeZone.getDefault()

    @After
    fun restoreDevice() {
        Locale.setDefault(deviceLocale)
        TimeZone.setDefault(deviceZone)
    }

    /**
     * Only startdate may be null here; the other fields default to empty strings.
     */
    private fun event(startdate: String?, enddate: String = "", starttime: String = "", endtime: String = "") = Event().apply {
        this.startdate = startdate
        this.enddate = enddate
        this.starttime = starttime
        this.endtime = endtime
    }

    // Newer JDKs put a narrow no-break space before AM/PM.
    private fun String?.plain() = this!!.replace('\u202f', ' ')

    @Test
    fun eachDateTextFormatsTheFieldsItsNameSaysInTheDeviceLocale() {
        Locale.setDefault(Locale.US)
        // A fixed zone makes calDate and calDateAndTime comparable with GregorianCalendar values
        // built in that same zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Winnipeg"))

        assertEquals("Jun 14, 2030", event("2030-06-14").startDateConverted().plain())
        assertEquals("Jun 14, 2030, 6:00 PM", event("2030-06-14", starttime = "18:00:00").startDateStartTime().plain())
        // With no start time, the end time alone follows the start date after a dash.
        assertEquals("Sep 10, 2030 – 5:00 PM", event("2030-09-10", endtime = "17:00:00").startDateEndTime().plain())
        assertEquals("Jun 14, 2030, 6:00 PM – 8:30 PM",
                event("2030-06-14", starttime = "18:00:00", endtime = "20:30:00").startDateStartTimeEndTime().plain())
        assertEquals("Dec 24, 2030 – Dec 27, 2030", event("2030-12-24", "2030-12-27").startEndDate().plain())
        assertEquals("Jul 20, 2030, 10:00 AM – Jul 22, 2030, 4:00 PM",
                event("2030-07-20", "2030-07-22", "10:00:00", "16:00:00").startEndDateStartEndTime().plain())
        // the callers' last branch also takes an end date with only one of the times
        assertEquals("Jul 20, 2030 – Jul 22, 2030, 4:00 PM",
                event("2030-07-20", "2030-07-22", endtime = "16:00:00").startEndDateStartEndTime().plain())
        // A null start date yields null rather than an exception.
        assertNull(event(null).startDateConverted())

        Locale.setDefault(Locale.GERMANY)
        // The German locale gives day.month.year and 24-hour times, with no AM/PM marker to
        // normalise.
        assertEquals("14.06.2030, 18:00 – 20:30",
                event("2030-06-14", starttime = "18:00:00", endtime = "20:30:00").startDateStartTimeEndTime())

        // calDate and calDateAndTime read the device time zone
        assertEquals(GregorianCalendar(2030, Calendar.JULY, 22).time, Event().calDate("2030-07-22"))
        // GregorianCalendar reads the same default zone, so both sides name the same instant;
        // calDate gives midnight of that day.
        assertEquals(GregorianCalendar(2030, Calendar.JULY, 22, 12, 0, 0).time, Event().calDateAndTime("2030-07-22", "12:00:00"))
    }
}
