/*
 * Checks that TPConfiguration keeps its settings through saveSettings and loadSettings on the
 * Robolectric application, and that each OpenRally waypoint type maps to an icon and a code. Some
 * settings are set through SeekBar listeners and others by direct assignment, then saved. A
 * separate instance loaded from the same context must show the saved values. The waypoint test
 * builds one GPX from a list of tag combinations, parses it, and compares the icon and code of
 * each note in input order.
 */
package com.evvavel.rds

import android.widget.SeekBar
import com.evvavel.rds.ort.OpenRallyTagParser
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TPConfigurationTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * A new configuration that holds only what was saved in ctx, so an assertion on it fails if a
     * value was set but never saved.
     */
    private fun reloaded() = TPConfiguration().also { it.loadSettings(ctx) }

    @Test
    fun settingsChosenInSettingsSurviveSaveAndLoad() {
        val config = TPConfiguration()
        val blocks = SeekBar(ctx).apply { max = 4; setOnSeekBarChangeListener(ScrollBlockListener(config)) }
        val speeds = SeekBar(ctx).apply { max = 4; setOnSeekBarChangeListener(ScrollSpeedListener(config)) }
        val minSpeed = SeekBar(ctx).apply { max = 20; setOnSeekBarChangeListener(MinSpeedListener(config, ctx)) }
        // Setting progress fires each listener. With the values asserted below, progress 3 gives a
        // block size of 4 at position 3, progress 1 gives a scroll speed of 100 at position 1, and
        // progress 7 gives a minimum speed of 8.
        blocks.progress = 3
        speeds.progress = 1
        minSpeed.progress = 7
        config.mode = 5
        config.selectedCountry = "AR"
        config.wheelCircumference = 2.185
        config.saveSettings(ctx)

        val loaded = reloaded()
        // The order is block size, block position, speed, speed position, minimum speed, mode.
        assertEquals(listOf(4, 3, 100, 1, 8, 5), listOf(loaded.scrollBlockSize, loaded.scrollBlockSizePos, loaded.scrollSpeed, loaded.scrollSpeedPos, loaded.minSpeed, loaded.mode))
        assertEquals("AR", loaded.selectedCountry)
        assertEquals(2.185, loaded.wheelCircumference, 0.0)
    }

    @Test
    fun toggleFlipsAndPersists() {
        val config = TPConfiguration()
        // The default value does not matter: the test only requires that one toggle inverts it and
        // that the inverted value is the one saved.
        val before = config.isRevOdo
        config.toggleRevOdo()
        config.saveSettings(ctx)
        assertEquals(!before, reloaded().isRevOdo)
    }

    @Test
    fun everyParsedWaypointTypeHasItsIconAndCode() {
        // Twenty tag combinations, some of them paired, such as DZ with DT or a neutralization
        // with a value. Each one goes into its own waypoint at the same position.
        val tags = listOf("<openrally:dz/>", "<openrally:fz/>", "<openrally:checkpoint/>", "<openrally:wps/>",
            "<openrally:wpc/>", "<openrally:wpe/>", "<openrally:wpm/>", "<openrally:wpn/>", "<openrally:wpp/>",
            "<openrally:wpv/>", "<openrally:dt/>", "<openrally:dz/><openrally:dt/>", "<openrally:ft/>",
            "<openrally:fz/><openrally:ft/>", "<openrally:neutralization>5</openrally:neutralization>",
            "<openrally:dz/><openrally:neutralization>5</openrally:neutralization>", "<openrally:fn/>",
            "<openrally:fz/><openrally:fn/>", "<openrally:dss/>", "<openrally:ass/>")
        val gpx = "<gpx creator=\"test\">" +
            tags.joinToString("") { "<wpt lat=\"42.1\" lon=\"1.5\"><extensions>$it</extensions></wpt>" } + "</gpx>"
        val notes = OpenRallyTagParser().parse(ByteArrayInputStream(gpx.toByteArray()))

        // The shared configuration from ConfigurationManager maps the types, not the
        // TPConfiguration instances used above.
        val config = ConfigurationManager.getConfiguration()
        // The pairs follow the order of tags. A combined tag gives a combined code such as DT/DZ,
        // and a neutralization reads as DN. FT and FT/FZ share an icon, as do FN and FN/FZ.
        val expected = listOf(
            R.drawable.tulip_sz_start to "DZ", R.drawable.tulip_fz_start to "FZ", R.drawable.tulip_check to "CP",
            R.drawable.tulip_safety_segment to "WPS", R.drawable.tulip_wpc to "WPC", R.drawable.tulip_wpe to "WPE",
            R.drawable.tulip_wpm to "WPM", R.drawable.tulip_wpn to "WPN", R.drawable.tulip_wpp to "WPP",
            R.drawable.tulip_wpv to "WPV", R.drawable.tulip_transfer to "DT", R.drawable.tulip_transfer_sz to "DT/DZ",
            R.drawable.tulip_transfer_end to "FT", R.drawable.tulip_transfer_end to "FT/FZ", R.drawable.tulip_fz to "DN",
            R.drawable.tulip_sz to "DN/DZ", R.drawable.tulip_ffz to "FN", R.drawable.tulip_ffz to "FN/FZ",
            R.drawable.tulip_special_start to "DSS", R.drawable.tulip_special_end to "ASS")
        assertEquals(expected, notes.map { config.getWpTypeIconRes(it.wp) to config.getWpTypeCode(it.wp) })
        // Twenty distinct wp values, so the pairs that share an icon are still separate types.
        assertEquals(20, notes.map { it.wp }.toSet().size)
        // Each icon id must resolve to a drawable in the app's resources.
        assertTrue(notes.all { ctx.resources.getDrawable(config.getWpTypeIconRes(it.wp), null) != null })
    }
}
