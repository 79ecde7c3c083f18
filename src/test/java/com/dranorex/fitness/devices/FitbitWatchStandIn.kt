package com.dranorex.fitness.devices

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Stands in for the Fitbit watch's companion side: a websocket peer on this machine that connects to
 * the phone's local server (ws://127.0.0.1:9090), sends the JSON events the phone parses (heart beats
 * with the device's name and id) and keeps the frames the phone sends back (calories, stop).
 */
class FitbitWatchStandIn(val deviceId: String, val deviceName: String) {

    val received = CopyOnWriteArrayList<JSONObject>()
    private var socket: WebSocket? = null
    private val client = OkHttpClient()

    /** Connects once the phone's server is up (retrying for a few seconds). */
    fun connect() {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            val open = CountDownLatch(1)
            var failed = false
            val ws = client.newWebSocket(Request.Builder().url("ws://127.0.0.1:9090/").build(), object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) = open.countDown()
                override fun onMessage(webSocket: WebSocket, text: String) { received.add(JSONObject(text)) }
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { failed = true; open.countDown() }
            })
            open.await(5, TimeUnit.SECONDS)
            if (!failed) { socket = ws; return }
            check(System.currentTimeMillis() < deadline) { "the phone's Fitbit server did not accept a connection" }
            Thread.sleep(200)
        }
    }

    fun sendHeartBeat(bpm: Int?) {
        val event = JSONObject().put("eventName", "heartBeat").put("deviceName", deviceName).put("deviceId", deviceId)
        if (bpm != null) event.put("heartBeat", bpm)
        check(socket!!.send(event.toString()))
    }

    fun close() {
        socket?.close(1000, null)
        client.dispatcher.executorService.shutdown()
    }
}
