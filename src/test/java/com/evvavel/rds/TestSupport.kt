package com.evvavel.rds

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.evvavel.rds.data.DataSource
import com.evvavel.rds.encryption.EncryptionEngine
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.SignInActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** What a user does before a screen's job: sign in, and have the library list loaded. */
object TestSupport {
    /** Runs the main looper until [done] holds (background work posts back to it), or fails after [timeoutMs]. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // The deadline is wall-clock time, because background threads run on real time.
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep lets background threads post back to the looper before the next idle.
            Thread.sleep(20)
        }
    }

    /** Signs [email] in on the sign-in screen as a person would: the email typed, [button] (Google by default) pressed. */
    fun signIn(email: String = "rider@example.com", button: Int = R.id.stub_sign_in_google): String {
        // The Firebase app is initialized before AuthUI or FirebaseAuth is used.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val intent = AuthUI.getInstance().createSignInIntentBuilder()
            .setAvailableProviders(listOf(AuthUI.IdpConfig.GoogleBuilder().build(), AuthUI.IdpConfig.EmailBuilder().build())).build()
        val screen = Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
        screen.findViewById<EditText>(R.id.stub_sign_in_address).setText(email)
        screen.findViewById<android.view.View>(button).performClick()
        // Fails here if the button press did not sign anyone in.
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    /** The library's list for [uid], fetched from the backend and saved in Room by the app's own DataSource
     *  ([online] false: read from Room alone). */
    fun loadLibrary(uid: String, online: Boolean = true): Array<Roadbook> {
        var loaded: Array<Roadbook>? = null
        val app = RuntimeEnvironment.getApplication()
        DataSource(app).getRoadbookSet(uid, object : RoadbookCallback {
            override fun onRoadbooksLoaded(roadbooks: Array<Roadbook>) { loaded = roadbooks }
            override fun onIndexSelected(index: Int) {}
            override fun onMessage(message: String?) {}
        }, app.cacheDir, online, online, System.currentTimeMillis())
        // The callback arrives through the main looper, so the loop idles it until the list is
        // delivered.
        idleUntil { loaded != null }
        return loaded!!
    }

    /** The launcher as a user starts it: the permissions it asks for granted, then on the sign-in screen it opens
     *  [email] typed and [button] pressed (the stand-in's Google or Email button), the screen's result handed back. */
    fun openLibrary(email: String, button: Int = R.id.stub_sign_in_google): RoadbookLibrary {
        val library = Robolectric.buildActivity(RoadbookLibrary::class.java).setup().get()
        // asked only while not granted: a second start in one test finds them granted
        shadowOf(library).lastRequestedPermission?.let { asked ->
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
            // A new IntArray is all zeros, which is PERMISSION_GRANTED for each permission.
            library.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        }
        // This is the sign-in screen the library started for a result.
        val started = shadowOf(library).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(SignInActivity::class.java, started.intent).setup().get()
        screen.findViewById<EditText>(R.id.stub_sign_in_address).setText(email)
        screen.findViewById<android.view.View>(button).performClick()
        // The sign-in result is handed back to the library, as the system would deliver it.
        shadowOf(library).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        return library
    }

    /** Roadbook [rbId] downloaded as the detail screen does: the backend's getRoadbook URL fetched and encrypted into
     *  cacheDir/<rbId>_alpha, where the reader reads it. */
    fun downloadRoadbook(rbId: String): File {
        // The uid is null when nobody is signed in.
        val data = hashMapOf("geoStamp" to FirebaseAuth.getInstance().currentUser?.uid, "rbId" to rbId)
        val answer = FirebaseFunctions.getInstance("europe-west1").getHttpsCallable("getRoadbook").call(data).result.data
        val bytes = URL((answer as Map<*, *>)["url"] as String).readBytes()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, rbId + "_alpha")
        // The file is stored encrypted, as the app stores it; EncryptionEngine.decrypt reads it
        // back.
        FileOutputStream(file).use { EncryptionEngine.encryptStream(ByteArrayInputStream(bytes), it) }
        return file
    }

    /** The reader opened on [rbId] as the detail screen opens it, for the signed-in user (when nobody is, one signs in,
     *  has the library loaded and the roadbook downloaded first); returns once its notes are listed. */
    fun openReader(rbId: String = "rb-serra-loop"): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        // Signs in, loads the library and downloads the roadbook only when no user is signed in.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: signIn().also { loadLibrary(it); downloadRoadbook(rbId) }
        // The reader reads the roadbook id from "theRbId", while the detail screen reads
        // "roadbookId".
        val intent = Intent(app, MainActivity::class.java).putExtra("theRbId", rbId).putExtra("userId", uid)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idleUntil { controller.get().recyclerView.adapter != null }
        return controller
    }
}
