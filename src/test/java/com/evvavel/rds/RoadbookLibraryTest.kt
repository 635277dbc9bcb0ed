/*
 * Exercises RoadbookLibrary, opened signed in through TestSupport.openLibrary, covering the list
 * it shows, sign-out from another device, the country filter, row navigation and account deletion.
 * The rows helper forces a 1080 by 10000 layout so that every RecyclerView row becomes a child
 * view that can be read and clicked. The list comes from the local backend. The tests read names,
 * prices and visibility from the row views, and follow the activities each click starts through
 * Robolectric's started-activity queue.
 */
package com.evvavel.rds

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.android.internal.view.menu.MenuBuilder
import com.firebase.ui.auth.SignInActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class RoadbookLibraryTest {
    private fun RoadbookLibrary.list() = findViewById<RecyclerView>(R.id.rvRbList)

    /** The rows on screen, once the list has come. */
    private fun RoadbookLibrary.rows(): List<View> {
        // Waits for an adapter with at least one item; a null adapter counts as zero.
        TestSupport.idleUntil { (list().adapter?.itemCount ?: 0) > 0 }
        val rv = list()
        // The exact 10000-pixel height lets rows below a normal screen height be laid out as
        // children too.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 10000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun View.name() = findViewById<TextView>(R.id.rb_name).text.toString()

    @Test
    fun signedInUserSeesTheListFromTheBackendWithThePriceOnTheMarketplaceRowOnly() {
        val library = TestSupport.openLibrary("list@example.com")

        val rows = library.rows()
        // Night Stage opens tomorrow: it is listed only inside its download window, i.e. with the server time read
        assertEquals(listOf("Coast Run", "Own Loop", "Serra Loop", "Dunes", "Night Stage"), rows.map { it.name() })
        // Only the fourth row, Dunes, shows the marketplace badge. The others keep it INVISIBLE,
        // which still holds its space, not GONE.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE), rows.map { it.findViewById<View>(R.id.marketplace).visibility })
        assertEquals("9.99€", rows[3].findViewById<TextView>(R.id.marketplace_price).text.toString())
        assertEquals("list@example.com", library.findViewById<TextView>(R.id.tvUserEmail).text.toString())
    }

    @Test
    fun unverifiedEmailAccountGetsTheNoticeAndNoList() {
        // Signing in through the email stub gives an account whose address is not yet verified.
        val library = TestSupport.openLibrary("new.rider@example.com", R.id.stub_sign_in_email)

        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Please check your email to confirm your account.", library.findViewById<TextView>(R.id.tvLoginError).text.toString())
        // No adapter means the list is never loaded for this account.
        assertNull(library.list().adapter)
    }

    @Test
    fun anotherDeviceRegisteringSignsThisOneOut() {
        val library = TestSupport.openLibrary("twodevices@example.com")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        library.rows()

        // Calling registerSession for this uid with a different sessionId stands for another
        // device signing in. The poll then waits for this device to be signed out.
        Firebase.functions("europe-west1").getHttpsCallable("registerSession")
            .call(hashMapOf("geoStamp" to uid, "sessionId" to "the-other-device"))
        TestSupport.idleUntil { FirebaseAuth.getInstance().currentUser == null }

        assertEquals("You've sign in from another device.", library.findViewById<TextView>(R.id.tvUserEmail).text.toString())
        // The list adapter is dropped along with the session.
        assertNull(library.list().adapter)
    }

    @Test
    fun countryFilterOffersTheListedCountriesAndNarrowsTheList() {
        val library = TestSupport.openLibrary("spain@example.com")
        library.rows()

        // The country view opens a popup whose items are All, followed by each country in the
        // list.
        library.findViewById<View>(R.id.tvCountry).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        val items = (0 until menu.size()).map { menu.getItem(it) }
        assertEquals(listOf("All", "Spain", "Portugal"), items.map { it.title.toString() })
        (menu as MenuBuilder).performItemAction(items[1], 0)

        // Picking Spain narrows the rows to Dunes, shows the code ES and stores ES in the
        // configuration.
        assertEquals(listOf("Dunes"), library.rows().map { it.name() })
        assertEquals("ES", library.findViewById<TextView>(R.id.tvCountry).text.toString())
        assertEquals("ES", ConfigurationManager.getConfiguration().selectedCountry)
    }

    @Test
    fun aRowOpensTheDetailOrTheReaderWithTheIdsItReads() {
        val library = TestSupport.openLibrary("opener@example.com")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid

        // click_target is the row's clickable area. The started intent must carry the row's
        // roadbook id and the signed-in uid.
        library.rows().first { it.name() == "Serra Loop" }.findViewById<FrameLayout>(R.id.click_target).performClick()

        val opened = shadowOf(library).nextStartedActivity
        assertEquals("com.evvavel.rds.RoadbookDetail", opened.component!!.className)
        assertEquals("rb-serra-loop", opened.getStringExtra("roadbookId"))
        assertEquals(uid, opened.getStringExtra("userId"))

        // a row the rider claimed opens the reader itself, which finds the roadbook by the extras it is sent
        library.rows().first { it.name() == "Own Loop" }.findViewById<FrameLayout>(R.id.click_target).performClick()
        val reading = shadowOf(library).nextStartedActivity
        assertEquals("com.evvavel.rds.MainActivity", reading.component!!.className)
        // The roadbook is downloaded before the reader is built from the captured intent, so the
        // reader finds its file.
        TestSupport.downloadRoadbook("rb-own-loop")
        val reader = Robolectric.buildActivity(MainActivity::class.java, reading).setup().get()
        TestSupport.idleUntil { reader.recyclerView.adapter != null }
        assertEquals("rb-own-loop", reader.roadbook.id)
    }

    /** The account icon's dialog (its message returned), its DELETE ACCOUNT, then the confirmation's DELETE MY ACCOUNT. */
    private fun RoadbookLibrary.deleteAccount(): String {
        findViewById<View>(R.id.ivHardReset).performClick()
        TestSupport.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val account = ShadowDialog.getLatestDialog() as AlertDialog
        // The message is read before any button is pressed, because the confirmation then becomes
        // the latest dialog.
        val message = account.findViewById<TextView>(android.R.id.message)!!.text.toString()
        account.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Idling lets the confirmation show before ShadowDialog returns it as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return message
    }

    @Test
    fun accountDialogDeletesTheAccountAndRestartsTheLibrary() {
        val library = TestSupport.openLibrary("leaving@example.com")
        library.rows()

        // The message holds the signed-in address, and no verification line follows it for this
        // account.
        assertEquals("\nYour are logged in as leaving@example.com\n", library.deleteAccount())
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Deleting the account signs out and starts RoadbookLibrary again.
        assertEquals(RoadbookLibrary::class.java.name, shadowOf(library).nextStartedActivity.component!!.className)

        // an email account (its Email sign-in verified by a later Google one): its stored rows go with it
        TestSupport.signIn("leaving.email@example.com", R.id.stub_sign_in_email)
        val emailLibrary = TestSupport.openLibrary("leaving.email@example.com")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        emailLibrary.rows()

        // For the email account, the message adds a line saying the account is verified.
        assertEquals("\nYour are logged in as leaving.email@example.com\n\nVerified account: Yes", emailLibrary.deleteAccount())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(RoadbookLibrary::class.java.name, shadowOf(emailLibrary).nextStartedActivity.component!!.className)
        val app = RuntimeEnvironment.getApplication()
        // No local roadbook rows remain for the deleted uid.
        assertEquals(0, runBlocking(Dispatchers.IO) { ConfigurationManager.getConfiguration().getDatabase(app).localRoadbookDao().findAllByUserUid(uid) }.size)
    }

    @Test
    fun loginNowAfterDeniedPermissionsStartsTheSignInScreen() {
        // Built without signing in, so the library asks for permissions during setup.
        val library = Robolectric.buildActivity(RoadbookLibrary::class.java).setup().get()
        val asked = shadowOf(library).lastRequestedPermission
        // Every requested permission is answered with -1, a denial.
        library.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })

        library.findViewById<View>(R.id.ivHardReset).performClick()
        TestSupport.idleUntil { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // With permissions denied and nobody signed in, the dialog's positive button starts the
        // sign-in activity for a result.
        assertEquals(SignInActivity::class.java.name, shadowOf(library).nextStartedActivityForResult.intent.component!!.className)
    }
}
