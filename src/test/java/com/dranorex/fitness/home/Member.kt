package com.dranorex.fitness.home

import android.app.Dialog
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dranorex.fitness.findText
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.nextStarted
import com.dranorex.fitness.ui.home.HomeActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The stored, onboarded member the area's tests start from, and view lookups they share. */
object Member {
    val app get() = RuntimeEnvironment.getApplication()

    /** Starts home as the app does and builds the screen from the intent it started. */
    fun startHome(): HomeActivity {
        HomeActivity.start(app)
        return Robolectric.buildActivity(HomeActivity::class.java, nextStarted(HomeActivity::class.java)).setup().get()
    }

    fun hasText(view: View, text: String) = findText(view, text) != null

    /** The list row that shows the text. */
    fun row(list: RecyclerView, text: String): View {
        var row: View? = null
        idleUntil { row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { hasText(it, text) }; row != null }
        return row!!
    }

    /** The dialog last shown, once it shows the text. */
    fun dialogWith(text: String): Dialog {
        var dialog: Dialog? = null
        idleUntil {
            dialog = ShadowDialog.getLatestDialog()
            dialog?.isShowing == true && hasText(dialog!!.window!!.decorView, text)
        }
        return dialog!!
    }

    fun tapInDialog(text: String, button: String) =
        findText(dialogWith(text).window!!.decorView, button)!!.performClick()

    /** Scrolls a list to its last row, as a member's fling does. */
    fun scrollToEnd(list: RecyclerView) {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        list.scrollBy(0, 10)
    }

    /** Opens a home tab by its bottom-nav icon; the tab's view. */
    fun tab(home: HomeActivity, nav: Int, fragment: String): View {
        home.findViewById<View>(nav).performClick()
        return home.supportFragmentManager.fragments.first { it.javaClass.simpleName == fragment }.requireView()
    }

    /** Picks a studio in the studio filter popup. */
    fun pickStudio(filter: View, name: String) {
        filter.performClick()
        var popup: android.widget.PopupWindow? = null
        idleUntil { popup = shadowOf(app).latestPopupWindow; popup?.isShowing == true }
        var row: View? = null
        idleUntil { row = findText(popup!!.contentView, name); row != null }
        (row!!.parent as View).performClick()
    }

    /** What a member's pull-down gesture ends in: the layout's refresh listener. */
    fun pullToRefresh(layout: SwipeRefreshLayout) {
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        layout.isRefreshing = true
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
