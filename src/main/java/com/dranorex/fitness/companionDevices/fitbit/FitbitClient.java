/*
 * Runs a NanoWSD WebSocket server on port 9090 that exchanges JSON text with a peer on the same
 * device. Only connections from a loopback address are kept as the outgoing channel, and only
 * their messages are read. Incoming messages are parsed into FitbitEvent values, published on a
 * LiveData, and any heart beat is forwarded to the workout listener. Outgoing, it sends calorie
 * updates and a stopWorkout event over the same socket. startServer must run before messages
 * arrive, because it creates the LiveData and Gson that onMessage uses; start and stop both run on
 * background threads, and connection status reaches the listener on the main thread.
 */
package com.dranorex.fitness.companionDevices.fitbit;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.dranorex.fitness.companionDevices.CompanionDeviceToWorkoutListener;
import com.dranorex.fitness.companionDevices.DeviceConnectionState;
import fi.iki.elonen.NanoWSD.WebSocketFrame.CloseCode;
import fi.iki.elonen.NanoWSD;
import fi.iki.elonen.NanoWSD.WebSocket;
import fi.iki.elonen.NanoWSD.WebSocketFrame;
import com.dranorex.fitness.utill.AppLog;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Logger;

import org.json.JSONObject;

public class FitbitClient extends NanoWSD {
    /**
     * Gates the frame, pong and close logging in LocalWebSocket.
     */
    private final boolean debug = true;
    private static final Logger LOG = Logger.getLogger(FitbitClient.class.getName());
    /**
     * The most recent loopback connection; it is null before one opens and after stopServer.
     */
    private LocalWebSocket localWebSocket;
    /**
     * Null until startServer runs.
     */
    private MutableLiveData<FitbitEvent> fitbitEventLiveData;
    private Gson gson;
    private CompanionDeviceToWorkoutListener listener;

    public MutableLiveData<FitbitEvent> getFitbitEventLiveData() {
        return fitbitEventLiveData;
    }

    /**
     * The same listener also receives connection status from startServer and postConnectionStatus.
     */
    public void setHeartBeatListenerForWorkout(CompanionDeviceToWorkoutListener listener) {
        this.listener = listener;
    }

    public FitbitClient() {
        // Only fixes the port; nothing listens until startServer.
        super(9090);
    }

    public void startServer() {
        // Recreated on every call, even when the server is already alive, so observers must fetch
        // the LiveData again after each startServer.
        fitbitEventLiveData = new MutableLiveData<>();
        gson = new Gson();
        try {
            if (listener != null && isAlive()) {
                // Reports a connection to the listener when the server is already running.
                DeviceConnectionState state = new DeviceConnectionState(true, null);
                listener.onDeviceConnectionStatus(state);
            }
            // Repeated calls never start a second server.
            if (isAlive()) {
                return;
            }
            Thread thread = new Thread(() -> {
                try {
                    // A read timeout of 0 means connections never time out in NanoHTTPD.
                    this.start(0);
                    postConnectionStatus(true);
                    Thread.sleep(5000);
                    AppLog.d(LOG.getName(), "Server started, hit Enter to stop." + getHostname());
                } catch (Exception ioe) {
                    ioe.printStackTrace();
                    // Failure is reported only if the server is not running, so an exception after
                    // a successful start does not signal a disconnect.
                    if (!isAlive()) {
                        postConnectionStatus(false);
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The server thread hands the status to the listener on the main thread. */
    private void postConnectionStatus(boolean connected) {
        // The listener is checked when the posted task runs, not when it is posted.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onDeviceConnectionStatus(new DeviceConnectionState(connected, null));
            }
        });
    }

    /**
     * No-op until a loopback peer has connected; it sends one object with eventName "calorie", the
     * calorie count and the heart value as maxHeartRate, and swallows any send error.
     */
    public void sendCalorie(int calorie, int heart) {
        try {
            if (localWebSocket == null) return;
            JSONObject object = new JSONObject();
            object.put("eventName", "calorie");
            object.put("calorie", calorie);
            object.put("maxHeartRate", heart);
            localWebSocket.send(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopServer() {
        // Runs off the calling thread because sending and stopping do socket I/O; the 200 ms pause
        // lets the stopWorkout message go out before stop() closes connections.
        Thread thread = new Thread(() -> {
            try {
                if (this.isAlive()) {
                    if (localWebSocket != null) {
                        JSONObject object = new JSONObject();
                        object.put("eventName", "stopWorkout");
                        localWebSocket.send(object.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.stop();
            // Cleared so later sendCalorie calls become no-ops.
            localWebSocket = null;
            AppLog.d(LOG.getName(), "Server stopped");
        });
        thread.start();
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession session) {
        // Every handshake gets a socket, but only a loopback one replaces localWebSocket, so the
        // latest loopback connection wins.
        LocalWebSocket webSocket = new LocalWebSocket(this, session);
        if (webSocket.fromLoopback) {
            localWebSocket = webSocket;
        }
        return webSocket;
    }

    /**
     * An unreadable or unresolvable address counts as non-loopback.
     */
    private static boolean isLoopbackPeer(IHTTPSession session) {
        try {
            String address = session.getRemoteIpAddress();
            return address != null && InetAddress.getByName(address).isLoopbackAddress();
        } catch (Exception e) {
            return false;
        }
    }

    private class LocalWebSocket extends WebSocket {

        private final FitbitClient server;
        /**
         * Decided once at handshake and used to drop non-loopback messages.
         */
        private final boolean fromLoopback;

        public LocalWebSocket(FitbitClient server, IHTTPSession handshakeRequest) {
            super(handshakeRequest);
            this.server = server;
            this.fromLoopback = isLoopbackPeer(handshakeRequest);
        }

        @Override
        protected void onOpen() {

        }

        @Override
        protected void onClose(CloseCode code, String reason, boolean initiatedByRemote) {
            if (server.debug) {
                AppLog.d(LOG.getName(), "C [" + (initiatedByRemote ? "Remote" : "Self") + "] " + (code != null ? code : "UnknownCloseCode[" + code + "]") + (reason != null && !reason.isEmpty() ? ": " + reason : ""));
            }
        }

        @Override
        protected void onMessage(WebSocketFrame message) {
            // Frames from non-loopback peers are never parsed or published.
            if (!fromLoopback) {
                return;
            }
            // Client frames arrive masked, so the payload is unmasked before it is read as text.
            message.setUnmasked();
            AppLog.d(LOG.getName(), "on message recieved==" + message.getTextPayload());

            FitbitEvent event = gson.fromJson(message.getTextPayload(), FitbitEvent.class);
            fitbitEventLiveData.postValue(event);
            // An event without a heart beat has nothing for the workout (unboxing it would break the link).
            if (listener != null && event.getHeartBeat() != null) {
                listener.onHeartBeatReceived(event.getHeartBeat());
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
            if (server.debug) {
                AppLog.d(LOG.getName(), "P " + pong);
            }
        }

        @Override
        protected void onException(IOException exception) {
            AppLog.d(LOG.getName(), "exception occured" + exception);
        }

        @Override
        protected void debugFrameReceived(WebSocketFrame frame) {
            if (server.debug) {
                AppLog.d(LOG.getName(), "R " + frame);
            }
        }

        @Override
        protected void debugFrameSent(WebSocketFrame frame) {
            if (server.debug) {
                System.out.println("S " + frame);
            }
        }

    }
}
