/*
 * Callbacks for stream start and finish, errors, signalling close, ICE state, tracks, bitrate and
 * stream info.
 */
package io.antmedia.webrtcandroidframework;

import java.util.ArrayList;

import de.tavendo.autobahn.WebSocket;

/* Stand-in for the Ant Media WebRTC listener (see WebRTCClient), in the form the app implements. */
public interface IWebRTCListener {

    void onDisconnected();

    void onPublishFinished();

    void onPlayFinished();

    void onPublishStarted();

    void onPlayStarted();

    void noStreamExistsToPlay();

    void onError(String description);

    void onSignalChannelClosed(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification code);

    void onIceConnected();

    void onIceDisconnected();

    void onTrackList(String[] tracks);

    void onBitrateMeasurement(String streamId, int targetBitrate, int videoBitrate, int audioBitrate);

    void onStreamInfoList(String streamId, ArrayList<StreamInfo> streamInfoList);
}
