/*
 * Creates one shared Verbose on the first request and returns that same one afterwards.
 */
package com.evvavel.rds.util

object VerboseManager {
    private var instance:Verbose? = null

    fun getInstance():Verbose {
        return instance ?: Verbose().apply  {
            instance = this
        }
    }
}
