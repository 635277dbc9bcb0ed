/*
 * Checks that OpenRallyTagParser skips empty extension elements, and waypoints with no extensions,
 * without losing the waypoints that follow them.
 */
package com.evvavel.rds.ort

import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenRallyTagParserTest {
    private fun parse(wpts: String) = OpenRallyTagParser().parse(ByteArrayInputStream("<gpx creator='t'>$wpts</gpx>".toByteArray()))

    private fun wpt(km: String, extra: String = "") = "<wpt lat='41.1' lon='-8.6'><extensions><openrally:distance>$km</openrally:distance>$extra</extensions></wpt>"

    @Test
    fun emptyElementsAndWaypointsWithoutExtensionsKeepTheWaypointsThatFollow() {
        for (empty in listOf("<openrally:stop></openrally:stop>", "<openrally:notes/>", "<openrally:tulip></openrally:tulip>", "<openrally:reset/>")) {
            // The empty element is the assertion message, so a failure names the tag that caused
            // it.
            assertEquals(empty, listOf(1.5, 3.0), parse(wpt("1.5", empty + "<openrally:fuel/>") + wpt("3.0")).map { it.distance })
        }
        val notes = parse("<wpt lat='41.0' lon='-8.5'><name>start</name></wpt>" + wpt("1.5") + wpt("3.0"))
        assertEquals(listOf(1.5, 3.0), notes.map { it.distance })
        // The waypoint with no extensions gives no note, and ordinals count from 1 over the notes
        // that remain.
        assertEquals(listOf(1, 2), notes.map { it.ordinal })
    }
}
