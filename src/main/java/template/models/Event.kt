package template.models

import java.io.Serializable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * An event (type "E") or a news item (any other type). Dates come as yyyy-MM-dd and times as
 * HH:mm:ss, read in the device's time zone; the date texts are written in the device locale and
 * are null when there is no start date.
 */
class Event : Serializable {
    var headline: String? = null
    var body: String? = null
    var type: String? = null
    var image: String? = null
    var thumbnail: String? = null
    var location: String? = null
    var startdate: String? = null
    var enddate: String? = null
    var starttime: String? = null
    var endtime: String? = null

    fun calDate(date: String): Date {
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)!!
    }

    fun calDateAndTime(date: String, time: String): Date {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("$date $time")!!
    }

    // e.g. "Jun 14, 2030"
    fun startDateConverted(): String? {
        return startdate?.let { dateText(it) }
    }

    // e.g. "Jun 14, 2030, 6:00 PM"
    fun startDateStartTime(): String? {
        return startdate?.let { dateTimeText(it, starttime!!) }
    }

    // e.g. "Sep 10, 2030 – 5:00 PM"
    fun startDateEndTime(): String? {
        return startdate?.let { "${dateText(it)} – ${timeText(it, endtime!!)}" }
    }

    // e.g. "Jun 14, 2030, 6:00 PM – 8:30 PM"
    fun startDateStartTimeEndTime(): String? {
        return startdate?.let { "${dateTimeText(it, starttime!!)} – ${timeText(it, endtime!!)}" }
    }

    // e.g. "Dec 24, 2030 – Dec 27, 2030"
    fun startEndDate(): String? {
        return startdate?.let { "${dateText(it)} – ${dateText(enddate!!)}" }
    }

    // e.g. "Jul 20, 2030, 10:00 AM – Jul 22, 2030, 4:00 PM"; a missing time leaves its date alone.
    fun startEndDateStartEndTime(): String? {
        return startdate?.let { "${dateOrDateTimeText(it, starttime)} – ${dateOrDateTimeText(enddate ?: it, endtime)}" }
    }

    private fun dateOrDateTimeText(date: String, time: String?): String {
        return if (time.isNullOrEmpty()) dateText(date) else dateTimeText(date, time)
    }

    private fun dateText(date: String): String {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(calDate(date))
    }

    private fun dateTimeText(date: String, time: String): String {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(calDateAndTime(date, time))
    }

    private fun timeText(date: String, time: String): String {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(calDateAndTime(date, time))
    }
}
