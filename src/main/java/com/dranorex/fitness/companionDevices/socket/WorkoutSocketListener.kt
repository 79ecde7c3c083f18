/*
 * Declares the callbacks a workout socket client reports to its listener: connection changes,
 * participants joining, being removed or leaving, rankings, heartbeats, web preview and video
 * tagging, stream publishing, chat, and the live activity lifecycle. Most callbacks hand over raw
 * event payloads as vararg Any? values that the implementer must cast.
 */
package com.dranorex.fitness.companionDevices.socket

import com.dranorex.fitness.data.entity.workout.Workout

interface WorkoutSocketListener {
    fun onSocketConnected(vararg args: Any?)
    fun onSocketDisconnected()
    fun onNewUserSocket(vararg args: Any?)
    fun onUserBootedOut(vararg args: Any?)
    fun onUserLeftSocket(vararg args: Any?)
    fun onRankingRecievedSocket(vararg args: Any?)
    fun onHeartBeatRecievedSocket(vararg args: Any?)
    /**
     * Unlike the other callbacks, this one gets a typed list of pending Workout entries, and any
     * element may be null.
     */
    fun onHeartBeatEmittedSocket(pendingSynchedItemList: List<Workout?>)

    fun onWebPreviewStarted(vararg args: Any?)
    fun onWebPreviewStopped(vararg args: Any?)
    fun onWebPreviewSync(vararg args: Any?)
    fun onWebPreviewVideoTagged(vararg args: Any?)
    fun onWebPreviewVideoUntagged(vararg args: Any?)
    fun onWebPreviewSyncTaggedVideos(vararg args: Any?)

    fun onPublishStreamStarted(vararg args: Any?)
    fun onPublishStreamStopped(vararg args: Any?)

    fun onNewChatMessageReceived(vararg args: Any?)

    fun onLiveStreamingStarted(vararg args: Any?)
    fun onLiveStreamingEnded()

    fun onActivitySubscribed()
    fun onActivityStarted()
    fun onActivityEnded(vararg args: Any?)
    fun onWaitingRoomEnded(vararg args: Any?)
}
