package com.dranorex.fitness.data.remote

import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.awaitValue
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.AppVersion
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.login.LoginFormModel
import com.dranorex.fitness.data.remote.login.LoginApiHelperImpl
import com.dranorex.fitness.data.remote.splash.SplashApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.engineio.client.transports.WebSocket
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's own API helpers against the stand-in backend in LOCAL mode.
 */
@RunWith(RobolectricTestRunner::class)
class BackendApiTest {

    @Before
    fun setUp() = StubBackend.startFresh()

    private fun listener(done: (Any) -> Unit) = object : ApiResponseListener {
        override fun onApiSuccess(apiResponse: ApiResponse) = done(apiResponse)
        override fun onApiFailure(apiError: ApiError) = done(apiError)
    }

    /**
     * Returns Any, because the listener delivers either an ApiResponse or an ApiError.
     */
    private fun login(password: String): Any = awaitValue { done ->
        LoginApiHelperImpl().apiCallToLogin(
            LoginFormModel().apply { email = "alex@example.com"; this.password = password; deviceId = "test-device" },
            listener(done)
        )
    }

    @Test
    fun appVersionsAndLoginReachTheBackend() {
        val versions = awaitValue<Any> { SplashApiHelperImpl().appVersioning(listener(it)) } as ApiResponse
        assertEquals(215, versions.toResponseModel(AppVersion::class.java).android_latest_version)

        val member = (login("secret12345") as ApiResponse).toResponseModel(UserData::class.java)
        assertEquals("alex@example.com", member.email)
        assertFalse(member.access_token.isNullOrEmpty())

        val refused = login("wrong-password") as ApiError
        // A wrong password comes back through onApiFailure with status 401, not as an exception.
        assertEquals(401, refused.statusCode)
    }

    @Test
    fun socketSubscribesToAnActivityWithTheMembersToken() {
        val member = (login("secret12345") as ApiResponse).toResponseModel(UserData::class.java)
        val opts = IO.Options().apply {
            // The member's token goes in the connection query.
            query = "access_token=" + member.access_token
            // WebSocket only, skipping the polling transport a Socket.IO client starts with by
            // default.
            transports = arrayOf(WebSocket.NAME)
        }
        val socket = IO.socket("http://localhost:${StubBackend.PORT}/", opts)
        try {
            val ack = awaitValue<Array<Any?>> { done ->
                socket.on(io.socket.client.Socket.EVENT_CONNECT) {
                    val data = JSONObject().put("user_id", member.user_id).put("activity_id", "act-ride-soon")
                    // The acknowledgement arrives on the socket's thread; done counts down the
                    // latch that awaitValue polls while running the main looper.
                    socket.emit("subscribe_activity", data, Ack { args -> done(arrayOf(*args)) })
                }
                socket.connect()
            }
            // The first acknowledgement argument is a JSON object with the subscribed flag.
            assertEquals(true, (ack.first() as JSONObject).getBoolean("subscribed"))
        } finally {
            // Disconnected in finally, so a failed assertion does not leave the socket open.
            socket.disconnect()
        }
    }
}
