/*
 * Checks DataSource's roadbook list against the stubbed backend. It covers which ids reach the
 * callback, what Room keeps, the organizer logo and banner copied into cacheDir, and what an
 * offline read returns after sign-out.
 */
package com.evvavel.rds.data

import com.evvavel.rds.ConfigurationManager
import com.evvavel.rds.TestSupport
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataSourceTest {
    @Test
    fun listComesFromTheBackendIsSavedAndLeavesOutTheExpiredOne() {
        val uid = TestSupport.signIn()
        val roadbooks = TestSupport.loadLibrary(uid)

        val ids = roadbooks.map { it.id }
        // The callback gets five ids in this order, and rb-winter-rally is not among them.
        assertEquals(listOf("rb-coast-run", "rb-own-loop", "rb-serra-loop", "rb-dunes-market", "rb-night-stage"), ids)
        val app = RuntimeEnvironment.getApplication()
        val saved = runBlocking(Dispatchers.IO) { ConfigurationManager.getConfiguration().getDatabase(app).localRoadbookDao().findAllByUserUid(uid) }
        // The expired roadbook is still saved in Room, even though the caller never receives it.
        assertTrue(saved.any { it.id == "rb-winter-rally" })

        val org = File("stubs/backend/Organizers/OrgLusitania01")
        val logo = File(app.cacheDir, "orgLogos/OrgLusitania01")
        val banner = File(app.cacheDir, "rbBanners/rb-serra-loop")
        // The image files may still be empty when the list arrives, so the test waits until both
        // have content.
        TestSupport.idleUntil { logo.length() > 0 && banner.length() > 0 }
        assertArrayEquals(File(org, "logo.png").readBytes(), logo.readBytes())
        assertArrayEquals(File(org, "banner.png").readBytes(), banner.readBytes())
    }

    @Test
    fun storedRoadbooksWithNobodySignedInStillAnswerTheCaller() {
        val uid = TestSupport.signIn()
        TestSupport.loadLibrary(uid)
        FirebaseAuth.getInstance().signOut()
        // Offline and signed out, the callback still runs, but with an empty array.
        assertEquals(0, TestSupport.loadLibrary(uid, online = false).size)
    }
}
