/*
 * Ranks the helper's chat messages by counter, highest first, and hands the top three to the chat
 * adapter on the main thread.
 */
package com.dranorex.fitness.ui.activity.ongoing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun WorkoutHelper.sortChatMessagesOnNewMessage() {
chatMessageMap.values.sortedByDescending { it.counter }
    .also {
        // Sorting runs on the caller's dispatcher, and only the adapter calls switch to Main.
        // Entries past index 2 are ignored.
        withContext(Dispatchers.Main) {

            it.forEachIndexed { index, messageData ->
                when (index) {
                    0 -> {
                        // Index 0 passes the whole sorted list, and only when its counter exceeds
                        // 1. For counters 5, 3, 1, addFirstMessage gets the list, then 3 and 1 go
                        // singly.
                        if (messageData.counter > 1) {
                            chatAdapter.addFirstMessage(it)
                        }
                    }
                    1 -> {
                        chatAdapter.addSecondMessage(messageData)
                    }
                    2 -> {
                        chatAdapter.addThirdMessage(messageData)
                    }
                    else -> {

                    }
                }
            }
    }}
}
