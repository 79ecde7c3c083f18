/*
 * Callbacks for one chat message sent or received, and for replacing the whole message list.
 */
package com.dranorex.fitness.ui.activity.chat

import com.dranorex.fitness.data.entity.chat.ChatMessage

interface OnNewMessageListener {
    fun onNewMessageSentReceived(chatMessage: ChatMessage)
    fun setMessages(messages: MutableList<ChatMessage>)
}
