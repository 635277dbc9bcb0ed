package com.evvavel.rds

import android.app.Application
import device.AndroidKeyStoreProvider

/** The tests' application: registers the device stand-ins a phone has from boot. */
class DeviceTestApplication : Application() {
    override fun onCreate() {
        AndroidKeyStoreProvider.install()
        super.onCreate()
    }
}
