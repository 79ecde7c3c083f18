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

/** Sam joins the live class already started, from its detail screen: the ongoing screen. */
fun joinStartedLiveClass(): com.dranorex.fitness.ui.activity.ongoing.OnGoingLandscapeActivity {
    Workouts.signIn("sam@example.com")
    com.dranorex.fitness.StubBackend.admin("activity", "activity_id" to "act-ride-soon", "status" to "STARTED")
    val detail = Robolectric.buildActivity(
        com.dranorex.fitness.ui.activity.scheduling.detail.ClassDetailActivity::class.java,
        com.dranorex.fitness.ui.activity.scheduling.detail.ClassDetailActivity.getIntent(Robolectric.setupActivity(Activity::class.java), "act-ride-soon")
    ).setup().get()
    val join = detail.findViewById<View>(com.dranorex.fitness.R.id.tvJoinButton)
    idleUntil { join.isShown && join.isEnabled }
    join.performClick()
    return Workouts.openNext(com.dranorex.fitness.ui.activity.ongoing.OnGoingLandscapeActivity::class.java)
}

/** The cast button's menu, "TV". */
fun castToTvMenu(ongoing: Activity) {
    ongoing.findViewById<View>(com.dranorex.fitness.R.id.ivCastOngoing).performClick()
    Workouts.clickInDialog(com.dranorex.fitness.R.id.btnCastToTv)
}

fun shownPresentation(): com.dranorex.fitness.ui.activity.ongoing.casting.PresentationView {
    var p: com.dranorex.fitness.ui.activity.ongoing.casting.PresentationView? = null
    idleUntil { p = ShadowDialog.getShownDialogs().filterIsInstance<com.dranorex.fitness.ui.activity.ongoing.casting.PresentationView>().lastOrNull { it.isShowing }; p != null }
    return p!!
}

/** A click past the app's one-second click throttle (its last time outlives a test's clock). */
fun tap(view: View) {
    com.dranorex.fitness.utill.Utility::class.java.getDeclaredField("mLastClickTime").apply { isAccessible = true }.setLong(null, 0)
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    view.performClick()
}

/** Another member's phone: joins the live class over the API and its socket, hears video events. */
class OtherMember(email: String) {
    private val token = com.dranorex.fitness.logIn(email).access_token
    private val session = join().getJSONObject("new_user").getString("user_activity_session_id")
    val heard = java.util.concurrent.CopyOnWriteArrayList<String>()
    private val socket = io.socket.client.IO.socket("http://127.0.0.1:3100",
        io.socket.client.IO.Options().apply { query = "access_token=$token"; transports = arrayOf("websocket") }).apply {
        listOf("publish_stream_started", "publish_stream_stopped").forEach { e -> on(e) { heard.add(e) } }
        connect()
        emit("subscribe_activity", org.json.JSONObject().put("activity_id", "act-ride-soon"))
    }

    fun emit(event: String) {
        socket.emit(event, org.json.JSONObject().put("user_activity_session_id", session))
    }

    private fun join(): org.json.JSONObject {
        val conn = java.net.URL("http://127.0.0.1:3100/v3/member/join-activity").openConnection() as java.net.HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Authorization", "Bearer $token")
        conn.outputStream.use { it.write("activity_id=act-ride-soon".toByteArray()) }
        return org.json.JSONObject(conn.inputStream.bufferedReader().readText()).getJSONObject("data")
    }
}

/** The member starts the on-demand "Core Blast" from its details screen: the ongoing screen. */
fun startOnDemand(email: String): com.dranorex.fitness.ui.activity.ongoing.OnGoingLandscapeActivity {
    Workouts.signIn(email)
    val details = Robolectric.buildActivity(
        com.dranorex.fitness.ui.home.onDemand.detail.OnDemandDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), com.dranorex.fitness.ui.home.onDemand.detail.OnDemandDetailsActivity::class.java)
            .putExtra("EXTRA_ON_DEMAND_DATA", "act-od-core")
    ).setup().get()
    idleUntil { "Core Blast" in Workouts.texts(details.window.decorView) }
    details.findViewById<View>(com.dranorex.fitness.R.id.tvStartNow).performClick()
    return Workouts.openNext(com.dranorex.fitness.ui.activity.ongoing.OnGoingLandscapeActivity::class.java)
}

/** Waits for a board row whose member video switch shows (laid out as frames pass). */
fun shownVideoSwitch(board: androidx.recyclerview.widget.RecyclerView): View {
    var switch: View? = null
    idleUntil {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        switch = (0 until board.childCount).map { board.getChildAt(it).findViewById<View>(com.dranorex.fitness.R.id.ivVideoSwitch) }.firstOrNull { it.isShown }
        switch != null
    }
    return switch!!
}
