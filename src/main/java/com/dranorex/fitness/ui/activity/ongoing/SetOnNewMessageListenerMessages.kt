/*
 * Passes the list straight to the new-message listener and does nothing when no listener is set.
 */
package com.dranorex.fitness.ui.activity.ongoing

import com.dranorex.fitness.data.entity.chat.ChatMessage

fun WorkoutHelper.setOnNewMessageListenerMessages(messages: MutableList<ChatMessage>) {
    onNewMessageListener?.setMessages(messages)
}
