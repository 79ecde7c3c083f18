/*
 * Attached to a view, each tap asks the given RecentStudiosAdapter to show this fixed message in
 * the given context, replacing that adapter's earlier dialog.
 */
package com.dranorex.fitness.ui

import android.content.Context
import android.view.View

class StudioMessageClickListener internal constructor(
        private val adapter: RecentStudiosAdapter,
        private val context: Context,
        private val message: String
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.showMessage(context, message)
    }
}
