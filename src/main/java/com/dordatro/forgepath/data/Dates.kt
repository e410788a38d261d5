/*
 * Converts between Calendar values and zero-padded year-month-day strings in the default time
 * zone, and parses those strings back to local midnight for the weekday, day-span and short-label
 * helpers.
 */
package com.dordatro.forgepath.data

import java.util.Calendar
import kotlin.math.max

object Dates {
    fun todayIso(): String = format(Calendar.getInstance())

    /**
     * Adding to DAY_OF_YEAR rolls over month and year boundaries.
     */
    fun offsetIso(days: Int): String = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, days)
    }.let(::format)

    fun format(c: Calendar): String {
        val y = c.get(Calendar.YEAR)
        // Calendar months are zero-based; parse subtracts this one again.
        val m = c.get(Calendar.MONTH) + 1
        val d = c.get(Calendar.DAY_OF_MONTH)
        return "%04d-%02d-%02d".format(y, m, d)
    }

    fun parse(iso: String): Calendar {
        // Fewer than three parts or non-numeric text throws.
        val parts = iso.split("-").map { it.toInt() }
        return Calendar.getInstance().apply {
            clear()
            set(parts[0], parts[1] - 1, parts[2], 0, 0, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    /** Zero-based day of week: 0 = Sunday .. 6 = Saturday. */
    fun dayOfWeek(iso: String): Int = parse(iso).get(Calendar.DAY_OF_WEEK) - 1

    /**
     * An end before the start yields zero, not a negative count.
     */
    fun daysBetween(start: String, end: String): Int {
        val a = parse(start).timeInMillis
        val b = parse(end).timeInMillis
        // Rounded to whole days so DST shifts don't drop a day.
        return max(0, Math.round((b - a) / 86_400_000.0).toInt())
    }

    fun pretty(iso: String): String {
        val c = parse(iso)
        val months = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
        val days = arrayOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
        // DAY_OF_WEEK runs 1 to 7 from Sunday, hence the minus one for the index.
        return "${days[c.get(Calendar.DAY_OF_WEEK) - 1]}, ${months[c.get(Calendar.MONTH)]} ${c.get(Calendar.DAY_OF_MONTH)}"
    }
}
