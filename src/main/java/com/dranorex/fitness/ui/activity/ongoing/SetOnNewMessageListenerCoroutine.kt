package com.dranorex.fitness.ui.activity.ongoing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Replays the buffered chat to a newly set listener, newest first, on the main thread.
 */
suspend fun WorkoutHelper.setOnNewMessageListenerCoroutine() {
    val messages = chatMessageMap.values.sortedWith(SortedByDateDescendingComparator()).toMutableList()
    withContext(Dispatchers.Main) {
        setOnNewMessageListenerMessages(messages)
    }
}
