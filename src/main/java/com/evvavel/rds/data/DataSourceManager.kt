/*
 * Keeps one lazily created DataSource; only the first call needs a non-null context, and later
 * calls ignore it.
 */
package com.evvavel.rds.data

import android.content.Context

object DataSourceManager {
  private var instance: DataSource? = null
  var token = "USER"

  fun getDataSource(context: Context?): DataSource {
    return instance ?: DataSource(context!!).also {
      instance = it
    }
  }
}
