/*
 * Connects the phone to a Samsung watch through the Samsung Accessory SDK, sends it calorie and
 * stop messages, and receives heart-rate readings from it. connect() either reuses the held peer
 * or starts discovery, and the SDK answers through the overridden callbacks, which end in
 * handleServiceConnectionResponse storing the socket and peer. The inner socket class receives
 * watch data, posts it to a LiveData shared by every instance and forwards parsed integers to the
 * workout listener. Connection success or failure reaches only that workout listener, through
 * reportConnection. A lost connection clears the socket and peer, so the next connect() runs
 * discovery again.
 */
package com.dranorex.fitness.companionDevices.samsung;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAccessory;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.dranorex.fitness.companionDevices.CompanionDeviceToWorkoutListener;
import com.dranorex.fitness.companionDevices.DeviceConnectionState;
import com.dranorex.fitness.utill.AppLog;

public class SamsungClient extends SAAgentV2 {
    public static final String TAG = "SamsungClient";

    /**
     * Calorie and stop messages both go out on this one channel number.
     */
    private static final int CHANNEL_ID = 110;

    /**
     * Static, so every SamsungClient instance and its observers share the latest raw text received
     * from the watch.
     */
    private static final MutableLiveData<String> samsungDeviceHeartBeatData = new MutableLiveData<>();

    public MutableLiveData<String> getSamsungDeviceHeartBeatData() {
        return samsungDeviceHeartBeatData;
    }

    private SamsungClientSocket mSASocket = null;
    private SAPeerAgent mPeerAgent = null;
    private CompanionDeviceToWorkoutListener listener;


    public SamsungClient(Context context) {
        // Passing SamsungClientSocket.class makes the SDK build sockets of that class, which is
        // what lets handleServiceConnectionResponse cast the socket it receives.
        super(TAG, context, SamsungClientSocket.class);
        SA mAccessory = new SA();
        try {
            mAccessory.initialize(context);
        } catch (SsdkUnsupportedException e) {
            // try to handle SsdkUnsupportedException
            if (processUnsupportedException(e)) {
            }
        } catch (Exception e) {
            // Any other failure during SDK setup releases the agent, so the instance should not be
            // used for connecting afterwards.
            e.printStackTrace();
            /*
             * The Samsung Accessory SDK can not be used, so the agent's resources are released.
             */
            releaseAgent();
        }
    }

    public void attachHeartBeatListenerDuringWorkout(CompanionDeviceToWorkoutListener listener) {
        this.listener = listener;
    }

    public void detachHeartBeatListenerDuringWorkout() {
        this.listener = null;
    }

    private DeviceDiscoveryListener deviceDiscoveryListener;

    public void attachDeviceDiscoveryListener(DeviceDiscoveryListener deviceDiscoveryListener) {
        this.deviceDiscoveryListener = deviceDiscoveryListener;
    }

    public void detachDeviceDiscoveryListener() {
        this.deviceDiscoveryListener = null;
    }

    /**
     * A known peer is reused. Otherwise discovery runs, and the connection is requested from
     * onFindPeerAgentsResponse. The listener is told "connected" once a connection response
     * leaves a socket in place.
     */
    public void connect() {
        try {
            if (mPeerAgent != null) {
                requestServiceConnection(mPeerAgent);
            } else {
                findPeerAgents();
            }

        } catch (Exception e) {
            e.printStackTrace();
            reportConnection(false);
        }
    }

    /**
     * Only clears both listeners. The socket and peer stay held, so later sends still reach the
     * watch.
     */
    public void disconnect() {
        detachDeviceDiscoveryListener();
        detachHeartBeatListenerDuringWorkout();
    }

    public void sendCalorieOntoWatch(String calorie) {
        try {
            // Without a socket the call does nothing. The calorie text is sent as bytes in the
            // platform default charset.
            if (mSASocket == null) return;
            mSASocket.send(CHANNEL_ID, calorie.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void stopWorkoutOnWatch() {
        try {
            if (mSASocket == null) return;
            // Stopping is signalled with the literal text "-1" on the same channel that carries
            // calorie values.
            mSASocket.send(CHANNEL_ID, "-1".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        AppLog.e(TAG, "onFindPeerAgentResponse : result =" + result);
        if (peerAgents != null) {
            final int PEER_AGENT_COUNT = peerAgents.length;
            // Each pass overwrites mPeerAgent, so only the last agent in the array is used. With
            // an empty array, mPeerAgent keeps its previous value.
            for (int i = 0; i < PEER_AGENT_COUNT; i++) {
                mPeerAgent = peerAgents[i];
            }
            requestServiceConnection(mPeerAgent);
        } else {
            AppLog.e(TAG, "No peer Agent found:" + result);
            reportConnection(false);
        }
    }

    private void notifyDeviceDiscovery(SAPeerAgent peerAgent) {
        if (peerAgent != null) {
            if (deviceDiscoveryListener != null) {
                deviceDiscoveryListener.onDeviceFound(peerAgent.getAccessory());
            }
        }
    }

    @Override
    protected void onPeerAgentsUpdated(SAPeerAgent[] peerAgents, int result) {
        AppLog.e(TAG, "onPeerAgentsUpdated: " + result);
        // 1: peer agents became available
        if (result == 1) {
            // Uses the same last-element-wins selection as onFindPeerAgentsResponse. Other result
            // codes are logged and ignored.
            final int PEER_AGENT_COUNT = peerAgents.length;
            for (int i = 0; i < PEER_AGENT_COUNT; i++) {
                mPeerAgent = peerAgents[i];
            }
            requestServiceConnection(mPeerAgent);
        }
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        AppLog.e(TAG, "onServiceConnectionRequested ");
        // Every incoming request is accepted, whichever peer sent it.
        acceptServiceConnectionRequest(peerAgent);// default open mechanism
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        AppLog.e(TAG, "onServiceConnectionResponse- result: " + result);
        // An already existing connection is handled like a new one, so the socket is stored and
        // "connected" is reported in both cases.
        if (result == CONNECTION_SUCCESS || result == CONNECTION_ALREADY_EXIST) {
            handleServiceConnectionResponse(socket);
        } else {
            reportConnection(false);
        }
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
        AppLog.e(TAG, "onError: " + errorMessage);
    }

    public class SamsungClientSocket extends SASocket {
        public SamsungClientSocket() {
            super(SamsungClientSocket.class.getName());
        }

        @Override
        public void onError(int channelId, String errorMessage, int errorCode) {
            AppLog.e(TAG, "SamsungClientSocket.onError: " + errorMessage);
        }

        @Override
        public void onReceive(int channelId, byte[] data) {

            // The watch payload is decoded as text. For example, the bytes of "72" become "72",
            // which is posted as is and parsed to 72 for the listener.
            String heartBeatValue = new String(data);
            AppLog.e(TAG, heartBeatValue);

            // The value is posted even when it is not a number. postValue, unlike setValue, may be
            // called from a non-main thread.
            samsungDeviceHeartBeatData.postValue(heartBeatValue);
            if (listener != null) {
                try {
                    // Non-numeric text throws here; the exception is caught, so the LiveData
                    // update above still happens.
                    int heartBeat = Integer.parseInt(heartBeatValue);
                    listener.onHeartBeatReceived(heartBeat);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            try {
                // mSASocket refers to the outer client's current socket, which is not necessarily
                // this one. Any exception from close is swallowed.
                mSASocket.close();
            } catch (Exception e) {
            }
            // Clearing both fields makes connect() fall back to findPeerAgents and makes the send
            // methods do nothing until a new connection is made.
            mPeerAgent = null;
            mSASocket = null;
        }
    }

    /**
     * Returns false only for type 4 and true for every other type, unknown types included. Only
     * types 0 and 1 release the agent.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        e.printStackTrace();
        int errType = e.getType();
        if (errType == 0 || errType == 1) {
            /*
             * Vendor or device not supported: the agent's resources are released.
             */
            releaseAgent();
        } else if (errType == 2) {
            Log.e(TAG, "You need to install Samsung Accessory SDK to use this application.");
        } else if (errType == 3) {
            Log.e(TAG, "You need to update Samsung Accessory SDK to use this application.");
        } else if (errType == 4) {
            Log.e(TAG, "We recommend that you update your Samsung Accessory SDK before using this application.");
            return false;
        }
        return true;
    }

    private void handleServiceConnectionResponse(SASocket thisConnection) {
        AppLog.e(TAG, "handleServiceConnectionResponse " + thisConnection);
        // A null socket leaves the previous socket and peer in place. The discovery listener is
        // called with the held peer, and nothing is sent if that peer is null.
        if (thisConnection != null) {
            mSASocket = (SamsungClientSocket) thisConnection;
            mPeerAgent = thisConnection.getConnectedPeerAgent();
        }
        notifyDeviceDiscovery(mPeerAgent);
        if (mSASocket != null) {
            reportConnection(true);
        }
    }

    /**
     * Only the workout listener learns the connection state; the discovery listener is told only
     * about found accessories.
     */
    private void reportConnection(boolean connected) {
        if (listener != null) {
            listener.onDeviceConnectionStatus(new DeviceConnectionState(connected, null));
        }
    }

    @FunctionalInterface
    public interface DeviceDiscoveryListener {
        void onDeviceFound(SAPeerAccessory peerAccessory);
    }

}
