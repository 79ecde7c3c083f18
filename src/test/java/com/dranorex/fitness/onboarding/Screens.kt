package com.dranorex.fitness.onboarding

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.dranorex.fitness.R
import com.dranorex.fitness.data.db.AppDatabase
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.onIo
import com.dranorex.fitness.ui.ControllerActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** What the onboarding tests share: a stored member, the controller screen and its views. */
object Screens {
    val app get() = RuntimeEnvironment.getApplication()

    /** A fresh backend (and with it an empty local store) and the app's service. */
    fun fresh() {
        com.dranorex.fitness.StubBackend.startFresh()
        com.dranorex.fitness.Host.runProviderService()
    }

    /** The latest dialog once it is showing and passes [test] (the loader is a dialog too). */
    fun awaitDialog(test: (android.app.Dialog) -> Boolean): android.app.Dialog {
        idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.let { it.isShowing && test(it) } == true }
        return org.robolectric.shadows.ShadowDialog.getLatestDialog()
    }

    fun dialogMessage(id: Int = R.id.tvMessage) =
        awaitDialog { it.findViewById<TextView>(id) != null }.findViewById<TextView>(id).text.toString()

    fun post(path: String, token: String?, vararg fields: Pair<String, String>): String {
        val conn = java.net.URL("http://127.0.0.1:3100/$path").openConnection() as java.net.HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        conn.outputStream.use { out ->
            out.write(fields.joinToString("&") { (k, v) -> k + "=" + java.net.URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        check(conn.responseCode < 400) { "$path: ${conn.responseCode}" }
        return conn.inputStream.bufferedReader().readText()
    }

    fun storedMember(): UserData? = onIo { kotlinx.coroutines.runBlocking { AppDatabase.getInstance(app).userDataDao.getUserData() as UserData? } }

    /** The controller screen as the app opens it to [destination]. */
    fun openAt(destination: Int, extras: android.os.Bundle? = null): ControllerActivity = open(
        Intent(app, ControllerActivity::class.java).apply {
            extras?.let { putExtras(it) }
            putExtra(ControllerActivity.KEY_NAVIGATE_TO, destination)
        })

    fun open(intent: Intent): ControllerActivity {
        val activity = Robolectric.buildActivity(ControllerActivity::class.java, intent).setup().get()
        idleUntil { nav(activity).currentDestination != null }
        return activity
    }

    fun nav(activity: ControllerActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /** Waits until [id] is the destination and its screen is up. */
    fun awaitDestination(activity: ControllerActivity, id: Int) = idleUntil {
        val destination = nav(activity).currentDestination
        destination?.id == id && currentOrNull(activity)?.let {
            // The destination changes at once, its fragment a moment later.
            it.javaClass.name == (destination as? androidx.navigation.fragment.FragmentNavigator.Destination)?.className &&
                it.isResumed && it.view != null
        } == true
    }

    fun current(activity: ControllerActivity): Fragment = currentOrNull(activity)!!

    private fun currentOrNull(activity: ControllerActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /** A view of the current screen (a leaving screen may have one with the same id). */
    fun <T : View> Activity.view(id: Int): T =
        (this as? ControllerActivity)?.let { currentOrNull(it)?.view?.findViewById<T>(id) } ?: findViewById(id)
}
