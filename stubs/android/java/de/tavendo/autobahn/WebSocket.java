package de.tavendo.autobahn;

/*
 * Stand-in for the Autobahn WebSocket that the Ant Media WebRTC client uses for signalling: only
 * the close notification its listener receives (see io.antmedia.webrtcandroidframework.WebRTCClient).
 */
public interface WebSocket {

    interface WebSocketConnectionObserver {
        enum WebSocketCloseNotification {
            NORMAL, CANNOT_CONNECT, CONNECTION_LOST, PROTOCOL_ERROR, INTERNAL_ERROR, SERVER_ERROR, RECONNECT
        }
    }
}
