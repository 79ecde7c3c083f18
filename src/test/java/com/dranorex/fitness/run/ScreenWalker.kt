package com.dranorex.fitness.run

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Does the host's part of a start: begins at the launcher, opens each activity the app starts, and
 * prints every screen it passes (activity, its fragments, title, visible texts) until the app rests
 * on a screen that waits for the user.
 */
object ScreenWalker {

    fun walk(first: Intent, restSeconds: Long = 8): Activity {
        var activity = open(first)
        var shown = ""
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < restSeconds * 1000) {
            // the app's clock moves with the walk, so its delayed steps run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) {
                activity = open(next)
                quietSince = System.currentTimeMillis()
            }
            val screen = describe(activity)
            if (screen != shown) {
                println(screen)
                shown = screen
                quietSince = System.currentTimeMillis()
            }
            Thread.sleep(50)
        }
        println("rests on: " + activity.javaClass.simpleName)
        return activity
    }

    private fun open(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun describe(activity: Activity): String {
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
            .flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filter(Fragment::isVisible).map { it.javaClass.simpleName }
        val texts = ArrayList<String>()
        collectTexts(activity.window.decorView, texts)
        return "screen: " + activity.javaClass.simpleName +
            (if (fragments.isEmpty()) "" else " " + fragments) +
            " | title: " + activity.title + " | texts: " + texts
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }
}
