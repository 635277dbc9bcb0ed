/*
 * Opens RoadbookDetail the way a library row does, with roadbookId and userId extras after signing
 * in and loading the library. It then checks how the screen treats each roadbook the local backend
 * serves: one it can download, one expired, one not yet open, one for sale and one with a recorded
 * run waiting. The download helper waits for the button to offer a download, records the click
 * time in clickedAt, then clicks. Results are awaited by polling views, toasts, cache files or
 * backend documents with TestSupport.idleUntil, because the screen finishes its work on later
 * turns.
 */
package com.evvavel.rds

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.evvavel.rds.encryption.EncryptionEngine
import com.evvavel.rds.storage.RoadbookResult
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import java.io.FileInputStream
import localbackend.Backend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RoadbookDetailTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Signs in, loads the library, and opens the detail screen with the intent a library row sends. */
    private fun openFromLibrary(rbId: String, before: (uid: String) -> Unit = {}): RoadbookDetail {
        val uid = TestSupport.signIn()
        TestSupport.loadLibrary(uid)
        // before runs after the library has loaded and before the activity is built, so any file
        // or row it writes is in place when the screen first looks.
        before(uid)
        val intent = Intent(app, RoadbookDetail::class.java)
        intent.putExtra("roadbookId", rbId)
        intent.putExtra("userId", uid)
        return Robolectric.buildActivity(RoadbookDetail::class.java, intent).setup().get()
    }

    private fun RoadbookDetail.status() = findViewById<TextView>(R.id.tvNoRbFound).text.toString()

    /**
     * The wall-clock time of the latest download click, which the downloaded file's modification
     * time is compared against.
     */
    private var clickedAt = 0L

    private fun RoadbookDetail.download(): Button {
        val button = findViewById<Button>(R.id.btnOpenRB)
        // The click is made only once the button offers a download.
        TestSupport.idleUntil { button.text == getString(R.string.btnDownloadOpenRB) }
        clickedAt = System.currentTimeMillis()
        button.performClick()
        return button
    }

    @Test
    fun downloadedRoadbookShowsOpenAndItsFileDecryptsToTheServedGpx() {
        val detail = openFromLibrary("rb-serra-loop")
        val button = detail.download()
        TestSupport.idleUntil { button.text == detail.getString(R.string.btnOpenRB) }

        // The cached file is named after the roadbook id with _alpha added. It is stored
        // encrypted, so it is compared with the served GPX after EncryptionEngine.decrypt.
        val file = File(detail.cacheDir, "rb-serra-loop_alpha")
        val gpx = File("stubs/backend/Organizers/OrgLusitania01/serra-loop.gpx").readText()
        assertEquals(gpx, runBlocking { EncryptionEngine.decrypt(FileInputStream(file)) })
        // stamped with the server time the download started at, not the time the file was written
        assertTrue(file.lastModified() <= clickedAt)
    }

    @Test
    fun expiredRoadbookSaysSoAndItsCachedFileIsDeleted() {
        val file = File(app.cacheDir, "rb-winter-rally_alpha")
        // The earlier file is written before the screen opens, so the test shows that an expired
        // roadbook's cached download is removed.
        val detail = openFromLibrary("rb-winter-rally") { file.writeText("an earlier download") }
        TestSupport.idleUntil { detail.status() == "This Roadbook has expired." }

        assertFalse(file.exists())
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnOpenRB).visibility)
    }

    @Test
    fun roadbookOpeningTomorrowShowsTheCountdownAndDoesNotOpen() {
        val detail = openFromLibrary("rb-night-stage")
        val button = detail.download()
        TestSupport.idleUntil { button.text.startsWith(detail.getString(R.string.open_in)) }

        // A leading 2 followed by any digit matches 20 to 29 hours, the range for a roadbook
        // opening tomorrow, followed by minutes and seconds.
        assertTrue(button.text.toString(), Regex("Opens in 2\\d:\\d\\d:\\d\\d").matches(button.text))
        button.performClick()
        // Clicking the button while it counts down starts no activity.
        assertNull(shadowOf(detail).nextStartedActivity)
    }

    @Test
    fun paidRoadbookIsNotOfferedWithoutThePlayStore() {
        val detail = openFromLibrary("rb-dunes-market")
        // The test waits for the status view to show the billing disconnection before checking
        // that nothing is offered or cached.
        TestSupport.idleUntil { detail.status() == "Service disconnected" }

        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnOpenRB).visibility)
        assertFalse(File(detail.cacheDir, "rb-dunes-market_alpha").exists())
    }

    @Test
    fun purchaseTheBackendRefusesIsNotSaved() {
        var uid = ""
        val detail = openFromLibrary("rb-dunes-market") { uid = it }
        TestSupport.idleUntil { detail.status() == "Service disconnected" }
        // A purchase for the roadbook's product with purchaseState 0 is handed to
        // onPurchasesUpdated with response code 0, as the billing client would deliver it.
        val json = "{\"orderId\":\"o1\",\"productId\":\"rb_dunes_48h\",\"purchaseToken\":\"t1\",\"purchaseState\":0,\"acknowledged\":false}"
        detail.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), listOf(Purchase(json, "sig")))
        TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("Purchase could not be validated.", ShadowToast.getTextOfLatestToast())
        val saved = runBlocking(Dispatchers.IO) {
            ConfigurationManager.getConfiguration().getDatabase(app).localRoadbookDao().findByIdAndUserUid("rb-dunes-market", uid)
        }
        // A refused purchase leaves rentalEndda at 0, so no rental end is set.
        assertEquals(0L, saved!!.rentalEndda)
    }

    @Test
    fun recordedRunResultsReachTheBackend() {
        var uid = ""
        val detail = openFromLibrary("rb-serra-loop") {
            uid = it
            // A cached run file and two penalty rows exist before the screen opens, so it offers
            // to resume the run.
            File(app.cacheDir, "rb-serra-loop_run").writeText("<gpx/>")
            runBlocking(Dispatchers.IO) {
                ConfigurationManager.getConfiguration().getDatabase(app).roadbookResultDao().insertAll(
                    listOf(RoadbookResult(roadbookId = "rb-serra-loop", type = "wp2", value = 1),
                        RoadbookResult(roadbookId = "rb-serra-loop", type = "speed", value = 3))
                )
            }
        }
        val upload = detail.findViewById<Button>(R.id.btnUploadRun)
        TestSupport.idleUntil { upload.visibility == View.VISIBLE }
        assertEquals(detail.getString(R.string.btnResumeRun), upload.text)
        upload.performClick()

        val runs = FirebaseFirestore.getInstance().documents
        TestSupport.idleUntil { runs.containsKey("Runs/rb-serra-loop_$uid") }
        val run = runs["Runs/rb-serra-loop_$uid"]!!
        // Penalties are sent as a map from result type to value.
        assertEquals(mapOf("wp2" to 1, "speed" to 3), run["penalties"])
        assertEquals("ev-serra", run["eventId"])
        assertEquals("OrgLusitania01", run["orgId"])
        val uploaded = File(Backend.dir, "uploads/OrgLusitania01/rb-serra-loop/$uid.gpx")
        try {
            // The cached run file's removal marks the upload as done, and the file's contents must
            // arrive unchanged.
            TestSupport.idleUntil { !File(app.cacheDir, "rb-serra-loop_run").exists() }
            assertEquals("<gpx/>", uploaded.readText())
            // The upload button hides once there is nothing left to send.
            TestSupport.idleUntil { upload.visibility == View.GONE }
        } finally {
            File(Backend.dir, "uploads").deleteRecursively()
        }
    }
}
