package com.dranorex.fitness.workout

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.ui.activity.ongoing.OnGoingLandscapeActivity
import com.dranorex.fitness.ui.activity.ongoing.casting.PresentationView
import com.dranorex.fitness.ui.activity.scheduling.detail.ClassDetailActivity
import com.dranorex.fitness.ui.home.onDemand.detail.OnDemandDetailsActivity
import com.dranorex.fitness.utill.Utility
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.logIn
import com.dranorex.fitness.startedUntil
import com.dranorex.fitness.storeMember
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager
import android.view.Display
import android.app.Service

/** What the workout tests share: the host's part of opening screens and the workout's views. */
object Workouts {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the live class "Morning Ride" from its detail screen and taps Join; the detail screen. */
    fun joinFromClassDetail(): ClassDetailActivity {
        val detail = Robolectric.buildActivity(
            ClassDetailActivity::class.java,
            ClassDetailActivity.getIntent(Robolectric.setupActivity(Activity::class.java), "act-ride-soon")
        ).setup().get()
        val join = detail.findViewById<View>(R.id.tvJoinButton)
        idleUntil { join.isShown && join.isEnabled }
        join.performClick()
        return detail
    }

    /** Opens an on-demand workout ("Core Blast" unless named) from its details screen and taps Start; the details screen. */
    fun startFromOnDemandDetails(id: String = "act-od-core", name: String = "Core Blast"): OnDemandDetailsActivity {
        val details = Robolectric.buildActivity(
            OnDemandDetailsActivity::class.java,
            Intent(app, OnDemandDetailsActivity::class.java).putExtra("EXTRA_ON_DEMAND_DATA", id)
        ).setup().get()
        idleUntil { name in texts(details.window.decorView) }
        details.findViewById<View>(R.id.tvStartNow).performClick()
        return details
    }

    /** Waits for the next activity of this type the app starts and opens it. */
    fun <A : Activity> openNext(type: Class<A>): A = Robolectric.buildActivity(type, startedUntil(type)).setup().get()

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
fun joinStartedLiveClass(): OnGoingLandscapeActivity {
    storeMember("sam@example.com")
    StubBackend.admin("activity", "activity_id" to "act-ride-soon", "status" to "STARTED")
    Workouts.joinFromClassDetail()
    return Workouts.openNext(OnGoingLandscapeActivity::class.java)
}

/** The cast button's menu, "TV". */
fun castToTvMenu(ongoing: Activity) {
    ongoing.findViewById<View>(R.id.ivCastOngoing).performClick()
    Workouts.clickInDialog(R.id.btnCastToTv)
}

/** A TV plugged in, then the cast menu's "TV": the presentation shown on it. */
fun castToTv(ongoing: Activity): PresentationView {
    ShadowDisplayManager.addDisplay("w960dp-h540dp", Display.TYPE_EXTERNAL)
    castToTvMenu(ongoing)
    return shownPresentation()
}

fun shownPresentation(): PresentationView {
    var p: PresentationView? = null
    idleUntil { p = ShadowDialog.getShownDialogs().filterIsInstance<PresentationView>().lastOrNull { it.isShowing }; p != null }
    return p!!
}

/** A click past the app's one-second click throttle (its last time outlives a test's clock). */
fun tap(view: View) {
    Utility::class.java.getDeclaredField("mLastClickTime").apply { isAccessible = true }.setLong(null, 0)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    view.performClick()
}

/** Another member's phone: joins the live class over the API and its socket, hears video events. */
class OtherMember(email: String) {
    private val token = logIn(email).access_token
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
fun startOnDemand(email: String): OnGoingLandscapeActivity {
    storeMember(email)
    Workouts.startFromOnDemandDetails()
    return Workouts.openNext(OnGoingLandscapeActivity::class.java)
}

/** Waits for a board row whose member video switch shows (laid out as frames pass). */
fun shownVideoSwitch(board: RecyclerView): View {
    var switch: View? = null
    idleUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        switch = (0 until board.childCount).map { board.getChildAt(it).findViewById<View>(R.id.ivVideoSwitch) }.firstOrNull { it.isShown }
        switch != null
    }
    return switch!!
}
