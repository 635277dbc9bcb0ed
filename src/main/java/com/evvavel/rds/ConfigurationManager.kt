/*
 * Creates one shared TPConfiguration on first request and returns that same instance afterwards.
 */
package com.evvavel.rds

object ConfigurationManager {
    private var instance: TPConfiguration? = null

    fun getConfiguration(): TPConfiguration {
        if (instance == null) {
            instance = TPConfiguration()
        }
        return instance!!
    }
}
