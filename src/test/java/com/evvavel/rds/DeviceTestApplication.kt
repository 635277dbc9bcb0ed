package com.evvavel.rds

import android.app.Application
import com.evvavel.rds.data.DataSourceManager
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import device.AndroidKeyStoreProvider
import org.robolectric.Robolectric

/**
 * The tests' application. Each test is a fresh install on a fresh device: the device stand-ins a phone has from
 * boot are registered, and what the sandbox keeps between tests (statics) is cleared as a new process would find it.
 */
class DeviceTestApplication : Application() {
    override fun onCreate() {
        AndroidKeyStoreProvider.install()
        for (singleton in listOf(ConfigurationManager, DataSourceManager)) {
            // Nulls each singleton's instance field by reflection, so no instance from an earlier
            // test survives into this one.
            singleton.javaClass.getDeclaredField("instance").apply { isAccessible = true }.set(singleton, null)
        }
        DataSourceManager.token = "USER"
        FirebaseApp.clearInstancesForTest()
        FirebaseAuth.getInstance().signOut()
        // the manifest's content providers, which a device creates as the process starts (Picasso's gives it its context,
        // firebase-common's starts the default FirebaseApp)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        // Runs after the providers, matching a device, where content providers are created before
        // Application.onCreate.
        super.onCreate()
    }
}
