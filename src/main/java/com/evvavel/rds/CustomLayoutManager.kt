/*
 * Vertical list layout that refuses vertical scrolling while the shared configuration is in
 * highlight mode, unless its bypass-scroll flag is set.
 */
package com.evvavel.rds

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class CustomLayoutManager(context: Context) : LinearLayoutManager(context, VERTICAL, false) {
    private var isScrollEnabled = true

    private val config = ConfigurationManager.getConfiguration()

    override fun canScrollVertically(): Boolean {
        return super.canScrollVertically() && (config.isHighlightMode == false || config.isBypassScroll)
    }
}
