/*
 * Drives the reader, opened through TestSupport under Robolectric, through its tools and checks
 * what each leaves in views, stored settings and the saved roadbook row. Most tests click views,
 * then flush the main looper through the idle property or poll with TestSupport.idleUntil before
 * asserting, because the reader's work lands on later looper turns or on database threads. State
 * that must last is checked across an activity recreate or a destroy-and-reopen, and read back
 * through TPConfiguration.loadSettings and the roadbook data DAO for "rb-serra-loop". Tests that
 * write upload files or relay documents to the local backend remove them in a finally block, since
 * that store outlives one test.
 */
package com.evvavel.rds

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.evvavel.rds.ort.OpenRallyTagAdapter
import com.evvavel.rds.util.PaintView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import localbackend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The reader's settings, wheel calibration, highlighter, saved state, recorded run and SOS. */
@RunWith(RobolectricTestRunner::class)
class ReaderToolsTest {
    /**
     * A getter, so each access reads the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Also a getter: writing idle as a bare statement runs every queued main-looper task, flushing
     * posted UI work between a click and the asserts after it.
     */
    private val idle get() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A new TPConfiguration filled from storage, so asserts see what was persisted and not the
     * reader's in-memory copy.
     */
    private fun storedSettings() = TPConfiguration().apply { loadSettings(app) }

    /**
     * Blocks the test while the IO dispatcher reads the saved row. The result is null until a row
     * exists, which the safe calls in the polls below treat as not ready yet.
     */
    private fun savedState() = runBlocking(Dispatchers.IO) {
        ConfigurationManager.getConfiguration().getDatabase(app).roadbookDataDao().getById("rb-serra-loop")
    }

    /** A note's drawing surface ([surface], a new PaintView by default), laid out at a row's size, bound to note [position] of [reader]. */
    private fun noteSurface(reader: MainActivity, position: Int, surface: PaintView = PaintView(reader, null)) = surface.apply {
        // An exact 400 by 200 measure and layout give the surface a real size, so touch
        // coordinates fall inside it. A stroke ending at y 260 therefore runs past its 200-pixel
        // bottom edge.
        measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 400, 200)
        // Binding comes after layout and attaches the surface to that note position in the
        // reader's dsOrt, where its recorded strokes are read back.
        bindNote(position, reader.dsOrt)
    }

    /** A finger drawn across [view] from ([x1], [y1]) to ([x2], [y2]). */
    private fun stroke(view: View, x1: Float, y1: Float, x2: Float, y2: Float) {
        // All four events share one downTime, and their event times step by 50 ms: down, a move
        // through the midpoint, a move to the end, then up. For (10,10) to (120,60), the middle
        // move is at (65,35).
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x2, y2, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x2, y2, 0))
    }

    /**
     * The asserts check storage as well as the views: after recreate, both the new activity's
     * controls and a freshly loaded TPConfiguration must show the change.
     */
    @Test
    fun aSettingChangedInTheSheetIsKeptWhenTheReaderIsRecreated() {
        val first = TestSupport.openReader()
        first.get().findViewById<View>(R.id.btnSettings).performClick()

        // "Show odometer" off, then the scroll block size at its last step
        first.get().findViewById<SwitchCompat>(R.id.show3).performClick()
        assertEquals(View.GONE, first.get().findViewById<View>(R.id.tvOdo).visibility)
        // The asserts below expect slider progress 4 to be stored as scrollBlockSize 5.
        first.get().findViewById<SeekBar>(R.id.scrollBlockSize).progress = 4

        // recreate replaces the activity, so first.get() then returns the new instance. Its list
        // adapter is set later, which is why the poll follows.
        first.recreate()
        TestSupport.idleUntil { first.get().recyclerView.adapter != null }
        val second = first.get()
        assertFalse(second.findViewById<SwitchCompat>(R.id.show3).isChecked)
        assertEquals(View.GONE, second.findViewById<View>(R.id.tvOdo).visibility)
        assertFalse(storedSettings().isOdoVisible)
        assertEquals(4, second.findViewById<SeekBar>(R.id.scrollBlockSize).progress)
        assertEquals(5, storedSettings().scrollBlockSize)
    }

    @Test
    fun aPresetCalibratesTheWheelAndTicksMoveTheOdometerByIt() {
        // The wheel sensor switch is for RDS accounts only (disabled for this one): the device's stored settings
        // have the sensor on, as such an account leaves them.
        ConfigurationManager.getConfiguration().apply { toggleUseWheelSensor(); saveSettings(app) }
        val reader = TestSupport.openReader().get()
        reader.findViewById<View>(R.id.btnSettings).performClick()
        assertFalse(reader.findViewById<View>(R.id.orientationLock).isEnabled)

        reader.findViewById<View>(R.id.wheelButton).performClick()
        idle
        // The preset sets the circumference to 2.185 m. Stop then closes the calibration fragment,
        // which the null findFragmentById below confirms.
        reader.findViewById<View>(R.id.calibrate_preset_2185_button).performClick()
        reader.findViewById<View>(R.id.calibrate_stop_button).performClick()
        idle

        assertEquals(2.185, storedSettings().wheelCircumference, 1e-9)
        assertNull(reader.supportFragmentManager.findFragmentById(R.id.calibrateContainer))
        // Each broadcast of the wheel-tick action counts one revolution, and the ten are delivered
        // on the idle that follows.
        repeat(10) { app.sendBroadcast(Intent("com.carpe_iter.cicontrolapp.wheeltick")) }
        idle
        // Ten ticks at 2.185 m make 21.85 m. The odometer counts kilometres, so it reads 0.02185.
        assertEquals(0.02185, reader.odo, 1e-9)
    }

    @Test
    fun aCalibrationCancelledBeforeAnyTickKeepsTheCircumference() {
        val reader = TestSupport.openReader().get()
        reader.findViewById<View>(R.id.btnSettings).performClick()
        reader.findViewById<View>(R.id.wheelButton).performClick()
        idle
        val field = reader.findViewById<TextView>(R.id.calibrate_circumference_text)
        val shown = field.text.toString()
        // START, then CANCEL before the wheel turned
        repeat(2) { reader.findViewById<View>(R.id.calibrate_start_button).performClick() }
        // The second press acts as cancel. With no tick between the two presses, the field must
        // still show the text captured before.
        assertEquals(shown, field.text.toString())
    }

    /**
     * Tool and colour chosen in the panel must survive a recreate. The panel is reopened
     * afterwards and its selected states are read back.
     */
    @Test
    fun theHighlighterShowsTheToolAndColourItDrawsWith() {
        val reader = TestSupport.openReader()
        reader.get().findViewById<View>(R.id.btnHighlight).performClick()
        idle
        reader.get().findViewById<View>(R.id.highlighter).performClick()
        reader.get().findViewById<View>(R.id.color2).performClick()
        reader.get().findViewById<View>(R.id.exit).performClick()

        reader.recreate()
        TestSupport.idleUntil { reader.get().recyclerView.adapter != null }
        reader.get().findViewById<View>(R.id.btnHighlight).performClick()
        idle
        // Exactly one tool and one swatch are selected: the highlighter of the two tools, and
        // color2 of the six colours.
        assertEquals(listOf(false, true), listOf(R.id.brush, R.id.highlighter).map { reader.get().findViewById<View>(it).isSelected })
        assertEquals(listOf(false, true, false, false, false, false),
            listOf(R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5, R.id.color6).map { reader.get().findViewById<View>(it).isSelected })
    }

    @Test
    fun aNoteSurfaceReboundToAnotherNoteNoLongerHandsStrokesToItsOldNeighbour() {
        val reader = TestSupport.openReader().get()
        reader.findViewById<View>(R.id.btnHighlight).performClick()
        idle
        // the first row's surface bound as the adapter binds it for RDS accounts, with the second note's surface below it
        val row = noteSurface(reader, 0, reader.recyclerView.findViewHolderForLayoutPosition(0)!!.itemView.findViewById(R.id.userHighlights))
        // A surface bound to note 1 is created as the row's neighbour while the row is still bound
        // to note 0.
        noteSurface(reader, 1)
        // scrolled away, the row is bound to note 4: a stroke dragged past its bottom edge is not note 1's
        row.bindNote(4, reader.dsOrt)
        // From y 150 to y 260 on a 200-pixel-high view, the stroke crosses the bottom edge at y
        // 200. The asserts require the whole stroke to land on note 4 and leave note 1 without
        // tools.
        stroke(row, 10f, 150f, 10f, 260f)
        assertEquals(1, reader.dsOrt.getHighlightsFor(4).getTools().size)
        assertTrue(reader.dsOrt.getHighlightsFor(1).getTools().isEmpty())
    }

    @Test
    fun aStrokeOnANoteSurvivesAReloadAndUndoRemovesIt() {
        val first = TestSupport.openReader()
        first.get().findViewById<View>(R.id.btnHighlight).performClick()
        idle
        first.get().findViewById<View>(R.id.highlighter).performClick()
        first.get().findViewById<View>(R.id.color1).performClick()

        // The notes' own drawing surface shows for RDS accounts only, which the backend grants nobody here: the
        // rows keep it hidden, and a PaintView bound to the first note as such a row binds it takes the stroke.
        val adapter = first.get().recyclerView.adapter as OpenRallyTagAdapter
        // Creating and binding a holder outside the list shows what a row for note 0 does with its
        // own surface: for this account it stays GONE.
        val row = adapter.onCreateViewHolder(first.get().recyclerView, 0)
        adapter.onBindViewHolder(row, 0)
        assertEquals(View.GONE, row.getUserHighlights()!!.visibility)
        // The stroke therefore goes to a standalone surface bound to note 0.
        stroke(noteSurface(first.get(), 0), 10f, 10f, 120f, 60f)
        // getTools holds one entry for the single stroke, named after the tool selected above.
        assertEquals(listOf("highlighter"), first.get().dsOrt.getHighlightsFor(0).getTools())

        // After destroy, the poll waits until the saved row contains the stroke's tool. Only then
        // is a new reader opened, so it reads the stroke back.
        first.pause().stop().destroy()
        TestSupport.idleUntil { savedState()?.highlights?.contains("highlighter") == true }
        val second = TestSupport.openReader().get()
        val restored = second.dsOrt.getHighlightsFor(0)
        assertEquals(listOf("highlighter"), restored.getTools())
        // color1 was the selected swatch when the stroke was drawn, and its restored colour must
        // equal the red_generic resource.
        assertEquals(app.getColor(R.color.red_generic), restored.getColors()[0])

        stroke(noteSurface(second, 0), 20f, 80f, 150f, 90f)
        // One restored stroke plus one new stroke gives two splines. Undo removes the newer one
        // and leaves the restored highlighter stroke.
        assertEquals(2, second.dsOrt.getHighlightsFor(0).getSplines().size)
        second.findViewById<View>(R.id.undo).performClick()
        assertEquals(listOf("highlighter"), second.dsOrt.getHighlightsFor(0).getTools())
    }

    @Test
    fun theReopenedReaderResumesAtTheSavedOdometerAndWaypoint() {
        val first = TestSupport.openReader()
        // A long click on the odometer opens a keypad dialog. Keys 1, 2, dot and 5 enter 12.5,
        // which the positive button applies.
        first.get().findViewById<View>(R.id.tvOdo).performLongClick()
        val keypad = ShadowDialog.getLatestDialog() as AlertDialog
        for (key in listOf(R.id.keypad1, R.id.keypad2, R.id.keypadDot, R.id.keypad5)) keypad.findViewById<View>(key)!!.performClick()
        keypad.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle
        // the roadbook's waypoints as the waypoint code lists them: the first cleared, the second targeted
        val waypoints = first.get().waypoints
        for (number in 1..2) {
            // Latitudes step by number / 100.0, giving 38.81 for WP1 and 38.82 for WP2.
            waypoints.add(RoadbookWaypoint(speedLimit = 0, ordinal = number, number = number, lon = -9.388, lat = 38.8 + number / 100.0,
                wpName = "WP$number", type = "wpv", forceOpenCounter = 0, neutralization = 0, ssTime = 0, ssNumber = 0, stop = 0,
                danger = 0, beforeTripleDanger = false, fuel = false))
        }
        // Marking the first waypoint found and targeting the second sets up the progress the
        // reopened reader must restore.
        waypoints[0].found = true
        first.get().setNextTarget(waypoints[1])

        first.pause().stop().destroy()
        // Seeing 12.5 in the saved row means the save has landed. Reopening earlier could read an
        // older row.
        TestSupport.idleUntil { savedState()?.odo == 12.5 }
        val second = TestSupport.openReader().get()

        assertEquals(12.5, second.odo, 1e-9)
        // The odometer is shown with two decimals, so 12.5 appears as 12.50.
        assertEquals("12.50", second.findViewById<TextView>(R.id.tvOdo).text.toString())
        // Target number 2 and the found flags show that waypoint progress was saved along with the
        // odometer.
        assertEquals(2, second.NextWP!!.number)
        assertTrue(second.waypoints[0].found)
        assertFalse(second.waypoints[1].found)
    }

    @Test
    fun aRecordedTrackReachesTheBackendByPut() {
        // The permission is granted before the reader opens, so the reader finds it already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val reader = TestSupport.openReader().get()
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        // two fixes off the roadbook's waypoints (about 10 km west of its start), so nothing but the track records them
        for ((second, latitude) in listOf(38.798, 38.807).withIndex()) {
            // Each fix is two seconds after the one before, in both wall time and elapsed
            // realtime: indexes 0 and 1 give offsets of 0 and 2000 ms, or 0 and 2,000,000,000 ns.
            gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                this.latitude = latitude
                longitude = -9.5
                time = 1_700_000_000_000 + second * 2000L
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() + second * 2_000_000_000L
            })
        }
        val database = ConfigurationManager.getConfiguration().getDatabase(app)
        // The poll waits until both fixes are stored as track rows for this roadbook, so the
        // upload that follows includes both.
        TestSupport.idleUntil { runBlocking(Dispatchers.IO) { database.trackRecordingDao().getByRbId("rb-serra-loop") }.size == 2 }
        // The expected file sits under uploads, then the organizer id, then the roadbook id, and
        // is named by the user's uid with a .gpx ending.
        val uploaded = File(Backend.dir, "uploads/OrgLusitania01/rb-serra-loop/${FirebaseAuth.getInstance().currentUser!!.uid}.gpx")
        try {
            // Results opens a confirmation, and its positive button starts the upload.
            reader.findViewById<View>(R.id.btnResults).performClick()
            TestSupport.idleUntil { (ShadowDialog.getLatestDialog() as AlertDialog?)?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

            // The poll takes the removal of the cached run file as the end of the upload before
            // the GPX is read.
            TestSupport.idleUntil { !File(app.cacheDir, "rb-serra-loop_run").exists() }
            val gpx = uploaded.readText()
            // Each fix appears as a trkpt carrying the latitude and longitude exactly as they were
            // set.
            assertTrue(gpx.contains("<trkpt lat=\"38.798\" lon=\"-9.5\">"))
            assertTrue(gpx.contains("<trkpt lat=\"38.807\" lon=\"-9.5\">"))
        } finally {
            // Removing the uploads directory keeps this file out of other tests that read uploads.
            File(Backend.dir, "uploads").deleteRecursively()
        }
    }

    @Test
    fun sosIsSentAndCancelledThroughTheShakeToOpenConfirmation() {
        val reader = TestSupport.openReader().get()
        reader.findViewById<View>(R.id.btnSos).performClick()
        idle
        // a confirmation dismissed: the choices again
        reader.findViewById<View>(R.id.sos_help).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle
        // After the negative button, the SOS choices, including the mechanical option and close,
        // are visible again.
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.sos_mech).visibility)
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.sos_close).visibility)
        reader.findViewById<View>(R.id.sos_help).performClick()
        // relays is the backend's document map, keyed by collection and document id.
        val relays = FirebaseFirestore.getInstance().documents
        // The SOS document id joins the roadbook id, the user's uid and SOS.
        val sent = "Relays/rb-serra-loop_${FirebaseAuth.getInstance().currentUser!!.uid}_SOS"
        // Nothing is written until the confirmation's positive button is pressed.
        assertFalse(relays.containsKey(sent))

        try {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle
            val sos = relays[sent]!!
            // Choosing help writes an SOS whose wpType is medical.
            assertEquals("medical", sos["wpType"])
            assertEquals("SOS Sent, Please Standby", reader.findViewById<TextView>(R.id.sos_response).text.toString())
            assertEquals("ORGA +351 210 000 000", reader.findViewById<TextView>(R.id.sos_orga).text.toString())

            // Cancel asks for its own confirmation. Confirming it rewrites the same relay
            // document.
            reader.findViewById<View>(R.id.sos_cancel).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle
            // the SOS's relay is now its cancellation, not a second SOS
            assertEquals("cancel", relays[sent]!!["wpType"])
            assertEquals("SOS Cancelled", reader.findViewById<TextView>(R.id.sos_response).text.toString())
            // sos_close is shown again once the SOS is cancelled.
            assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.sos_close).visibility)
        } finally {
            // the backend's store outlives the test's process
            relays.remove(sent)
        }
    }
}
