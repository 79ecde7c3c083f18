package com.dranorex.fitness

import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.login.LoginFormModel
import com.dranorex.fitness.data.remote.login.LoginApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.data.retrofit.RestClient
import com.dranorex.fitness.data.db.AppDatabase
import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import java.net.URLEncoder
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the stand-in backend of stubs/backend once for the test run (stopped when the JVM ends),
 * points the app at it through the LOCAL mode, and puts it back to its seed before each test.
 */
object StubBackend {
    const val PORT = 3100
    private var process: Process? = null

    fun startFresh() {
        if (process == null && !isUp()) {
            val dir = File("stubs/backend")
            process = ProcessBuilder("node", "server.js").directory(dir)
                .redirectOutput(File("target/stub-backend.log")).redirectErrorStream(true)
                .also { it.environment()["PORT"] = PORT.toString() }.start()
            Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
            val deadline = System.currentTimeMillis() + 30_000
            while (!isUp()) {
                check(System.currentTimeMillis() < deadline) { "stub backend did not start" }
                Thread.sleep(100)
            }
        }
        admin("reset")
        Config.saveAppModeName(Config.AppMode.LOCAL.name)
        freshDatabase()
    }

    /**
     * The app keeps one database for the process, which outlives a test with its observers (screens
     * of earlier tests that Robolectric never destroyed): each test gets its own.
     */
    private fun freshDatabase() {
        val instance = AppDatabase::class.java.getDeclaredField("appDatabase").apply { isAccessible = true }
        (instance.get(null) as AppDatabase?)?.close()
        instance.set(null, null)
    }

    /** Stops the backend this run started (a test of what the app does when it is gone). */
    fun stop() {
        process?.destroy()
        process?.waitFor()
        process = null
    }

    private fun isUp() = try {
        Socket("127.0.0.1", PORT).close(); true
    } catch (e: Exception) {
        false
    }

    /** POSTs form fields to /_admin/<path> and returns the body. */
    fun admin(path: String, vararg fields: Pair<String, String>): String {
        val conn = URL("http://127.0.0.1:$PORT/_admin/$path").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        conn.outputStream.use { out ->
            out.write(fields.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        return (if (conn.responseCode < 400) conn.inputStream else conn.errorStream).bufferedReader().readText()
    }
}

/** Runs the main looper, as the app's main thread would, until the condition holds. */
fun idleUntil(seconds: Long = 20, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "not reached within $seconds s" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Waits for a callback, which the app delivers on the main thread. */
fun <T> awaitValue(seconds: Long = 20, block: ((T) -> Unit) -> Unit): T {
    val latch = CountDownLatch(1)
    var value: T? = null
    block { value = it; latch.countDown() }
    idleUntil(seconds) { latch.count == 0L }
    @Suppress("UNCHECKED_CAST")
    return value as T
}

/** Logs a seed member in through the app's own helper and returns the member it answers. */
fun logIn(email: String): UserData = awaitValue<ApiResponse> { done ->
    LoginApiHelperImpl().apiCallToLogin(
        LoginFormModel().apply { this.email = email; password = "secret12345" },
        object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) = done(apiResponse)
            override fun onApiFailure(apiError: ApiError) = throw AssertionError(apiError.message)
        })
}.toResponseModel(UserData::class.java)

/**
 * Waits until the app's requests in flight have answered, so that no answer reaches the main thread
 * after the test (Robolectric would run it while it sets the next test up).
 */
fun awaitAppRequests() =
    idleUntil { (RestClient.getRetrofitBuilder().callFactory() as okhttp3.OkHttpClient).dispatcher.runningCallsCount() == 0 }

/** Runs [block] off the main thread (the app's database refuses the main thread) and waits for it. */
fun <T> onIo(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

/** Logs a seed member in and stores them as the app does after log-in, in place of any member stored before. */
fun storeMember(email: String): UserData {
    val member = logIn(email)
    onIo { AppDatabase.getInstance(RuntimeEnvironment.getApplication()).userDataDao.run { delete(); insert(member) } }
    return member
}

/** The first view under [view] that shows [text] (in any case). */
fun findText(view: View, text: String): View? {
    if (view is TextView && view.text.toString().equals(text, ignoreCase = true)) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
    return null
}

/** The next screen the app starts (of class [cls], when given). */
fun nextStarted(cls: Class<*>? = null): Intent {
    var next: Intent? = null
    idleUntil { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
    if (cls != null) check(next!!.component!!.className == cls.name) { "started ${next!!.component}" }
    return next!!
}

/** The first of the screens the app starts that is of class [cls] (routing may pass others first). */
fun startedUntil(cls: Class<*>): Intent {
    var intent: Intent
    do intent = nextStarted() while (intent.component!!.className != cls.name)
    return intent
}
