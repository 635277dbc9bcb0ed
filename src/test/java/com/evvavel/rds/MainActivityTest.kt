/*
 * Robolectric tests of the reader screen. Each test opens the reader through TestSupport, drives
 * it with simulated GPS fixes, button clicks, the odometer keypad dialog or remote-key broadcasts,
 * then checks odometer values, text views, the first visible note or the shared configuration.
 * After each input the main looper is idled so posted callbacks and smooth scrolls finish before
 * the asserts. Expected distances and list positions come from the downloaded roadbook's notes.
 */
package com.evvavel.rds

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.evvavel.rds.ort.OpenRallyTagAdapter
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A getter, so each use reads the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Signed in, library loaded, Serra Loop downloaded, and the reader opened as the detail screen opens it. */
    private fun openReader(): MainActivity = TestSupport.openReader().get()

    /** Two GPS fixes 0.009° of latitude (about a kilometre) and two seconds apart; returns their distance in km. */
    private fun driveOneKilometre(): Double {
        val first = fix(38.798, 0)
        val second = fix(38.807, 2)
        // The shadow LocationManager delivers simulated fixes to listeners registered with the
        // real service.
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        gps.simulateLocation(first)
        gps.simulateLocation(second)
        // Runs the location callbacks queued on the main looper before the distance is returned
        // and compared.
        shadowOf(Looper.getMainLooper()).idle()
        // distanceTo gives metres; dividing by 1000 gives km, the unit the odometers hold.
        return first.distanceTo(second) / 1000.0
    }

    private fun fix(latitude: Double, seconds: Long) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        longitude = -9.388
        // Wall time and elapsed realtime both advance by the same seconds, so the reader sees the
        // same gap whichever clock it reads.
        time = System.currentTimeMillis() + seconds * 1000
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() + seconds * 1_000_000_000
    }

    @Test
    fun notesOfTheGpxAreListedInOrder() {
        val activity = openReader()
        val adapter = activity.recyclerView.adapter as OpenRallyTagAdapter
        // Each row is created and bound by hand, so every note is read without a layout pass or
        // scrolling.
        val distances = (0 until activity.dsOrt.getNoteCount()).map { position ->
            val row = adapter.onCreateViewHolder(activity.recyclerView, 0)
            adapter.onBindViewHolder(row, position)
            row.getOdometer().text.toString()
        }
        assertEquals(listOf("0.00", "1.35", "3.80", "5.10", "6.25", "8.40", "10.05", "12.60"), distances)
    }

    @Test
    fun gpsFixesMoveBothOdometersByTheirDistance() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = openReader()

        val km = driveOneKilometre()

        assertEquals(1.0, km, 0.01)
        // Both odometers start at zero, so after one leg each must equal the measured distance,
        // within rounding.
        assertEquals(km, activity.odo, 1e-9)
        assertEquals(km, activity.partialOdo, 1e-9)
        assertEquals(String.format("%.2f", km), activity.findViewById<TextView>(R.id.tvOdo).text.toString())
    }

    @Test
    fun plusMinusAndTheKeypadSetTheOdometer() {
        val activity = openReader()

        activity.findViewById<View>(R.id.btnOdoPlus).performClick()
        activity.findViewById<View>(R.id.btnOdoPlus).performClick()
        activity.findViewById<View>(R.id.btnOdoMinus).performClick()
        // Two plus presses and one minus leave one net step, 0.01 km.
        assertEquals(0.01, activity.odo, 1e-9)
        assertEquals(3, activity.lock)
        // each press's hold on the display falls back after twice odoAdjustmentSpeed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(0, activity.lock)

        activity.findViewById<View>(R.id.tvOdo).performLongClick()
        val keypad = ShadowDialog.getLatestDialog() as AlertDialog
        // Typing 1, 2, ., 5, 7 and then delete leaves 12.5, which the positive button applies.
        for (key in listOf(R.id.keypad1, R.id.keypad2, R.id.keypadDot, R.id.keypad5, R.id.keypad7, R.id.keypadDelete)) {
            keypad.findViewById<View>(key)!!.performClick()
        }
        keypad.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(12.5, activity.odo, 1e-9)
        assertEquals("12.50", activity.findViewById<TextView>(R.id.tvOdo).text.toString())
    }

    @Test
    fun resetPartialZeroesOnlyThePartial() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = openReader()
        val km = driveOneKilometre()

        activity.findViewById<View>(R.id.btnResetPartial).performClick()

        // A delta of 0.0 demands an exact zero, not a value merely close to it.
        assertEquals(0.0, activity.partialOdo, 0.0)
        assertEquals(km, activity.odo, 1e-9)
        assertEquals("0.00", activity.findViewById<TextView>(R.id.tvPartialOdo).text.toString())
    }

    /** The remote's key [extra] pressed, and two seconds for the list's smooth scroll; returns the note now at the top. */
    private fun remoteKey(activity: MainActivity, extra: String): Int {
        // The reader listens for this action; the key is named by a boolean extra set to true.
        app.sendBroadcast(Intent("evvavel.broadcast.keypress").putExtra(extra, true))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return (activity.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }

    @Test
    fun keypressBroadcastScrollsTheList() {
        val activity = openReader()
        val layoutManager = activity.recyclerView.layoutManager as LinearLayoutManager
        assertEquals(0, layoutManager.findFirstVisibleItemPosition())

        // One scroll_down moves the top note from 0 to 1.
        assertEquals(1, remoteKey(activity, "scroll_down"))
    }

    @Test
    fun reverseScrollingSwapsTheScrollKeys() {
        val activity = openReader()
        activity.findViewById<View>(R.id.btnSettings).performClick()
        activity.findViewById<SwitchCompat>(R.id.revScroll).performClick()

        // With revScroll on, scroll_up moves down to note 1 and scroll_down brings the list back
        // to note 0.
        assertEquals(1, remoteKey(activity, "scroll_up"))
        assertEquals(0, remoteKey(activity, "scroll_down"))
    }

    @Test
    fun theGpsAccuracySwitchTurnsCompensationOn() {
        val activity = openReader()
        activity.findViewById<View>(R.id.btnSettings).performClick()
        activity.findViewById<SwitchCompat>(R.id.compensateForGpsAccuracy).performClick()

        assertTrue(ConfigurationManager.getConfiguration().isCompensateForBadAccuracy)
    }

    @Test
    fun iScrollBringsTheNoteTheOdometerPassedToTheTop() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = openReader()
        activity.findViewById<View>(R.id.btnSettings).performClick()
        activity.findViewById<SwitchCompat>(R.id.iScroll).performClick()

        // 1.55 km: past the second note (1.35 km), short of the third (3.80 km)
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        gps.simulateLocation(fix(38.798, 0))
        // 0.014° of latitude from the start, against 0.009° for one kilometre.
        gps.simulateLocation(fix(38.812, 2))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // iScroll leaves the last note passed, index 1 at 1.35 km, at the top.
        assertEquals(1, (activity.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }
}
