/*
 * Holds an on/off flag that starts on and can only be turned off.
 */
package com.evvavel.rds.util

class Verbose {
    private var active: Boolean = true

    fun deactivate() {
        this.active = false
    }
}
