package com.dranorex.fitness.workout

import com.dranorex.fitness.logIn

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranorex.fitness.awaitValue
import com.dranorex.fitness.data.db.AppDatabase
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.idleUntil
import java.util.concurrent.Executors
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.app.Service

/** What the workout tests share: a signed-in member and the host's part of opening screens. */
object Workouts {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs the member in on the backend and stores them as the app does after login. */
    fun signIn(email: String): UserData {
        val member = logIn(email)
        onIo { AppDatabase.getInstance(app).userDataDao.insert(member) }
        return member
    }

    fun <T> onIo(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /** Waits for the next activity the app starts and opens it. */
    fun <A : Activity> openNext(type: Class<A>, seconds: Long = 20): A {
        var next: Intent? = null
        idleUntil(seconds) {
            next = shadowOf(app).nextStartedActivity
            next != null && next!!.component?.className == type.name
        }
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /** Clicks the view with this id in the dialog that shows it. */
    fun clickInDialog(id: Int) {
        var view: View? = null
        idleUntil {
            view = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.findViewById<View>(id) }.lastOrNull()
            view != null
        }
        view!!.performClick()
    }

    /** The host's part of startService: hands the intents the app sent to the running service. */
    fun deliverServiceIntents(service: Service) {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            service.onStartCommand(intent, 0, 1)
        }
    }

    fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view.isShown && view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }
}
