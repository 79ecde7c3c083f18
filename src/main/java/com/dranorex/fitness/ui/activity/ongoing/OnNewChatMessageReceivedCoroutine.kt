/*
 * Decodes an incoming chat message, caches it by message_id and notifies the listener on the main
 * thread.
 */
package com.dranorex.fitness.ui.activity.ongoing

import com.dranorex.fitness.data.entity.chat.ChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun WorkoutHelper.onNewChatMessageReceivedCoroutine(args: Array<out Any?>) {
    try {
        val chatMessage = gson.fromJson(args[0].toString(), ChatMessage::class.java)

        // A repeated message_id replaces the earlier cached entry.
        chatMessageMap.put(chatMessage.message_id, chatMessage)

        withContext(Dispatchers.Main) {
            onNewMessageListener?.onNewMessageSentReceived(chatMessage)
        }
    } catch (e: Exception) {
        // Malformed messages are ignored
    }
}
