/*
 * Renders a chat conversation in a RecyclerView, splitting messages into two row kinds by whether
 * the sender id matches the logged-in user id given at construction. The adapter owns one list:
 * setData appends a batch at the end and insertData puts a single message at index 0, and each
 * posts the matching insert notification. getItemViewType picks the kind and onCreateViewHolder
 * inflates the matching bubble layout. onBindViewHolder then hands the message to that holder's
 * bind, which fills the text, the picture and the to/from label.
 */
package com.dranorex.fitness.ui.activity.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.chat.ChatMessage
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.loadProfilePic
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.utill.Utility
import java.util.Locale

class ChatMessagesAdapter(private val currentLoggedInUserId: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list in adapter order; insertData places new messages at position 0 and setData
     * grows the tail.
     */
    private var chatMessageMap: ArrayList<ChatMessage> = arrayListOf()
    /**
     * View type codes returned by getItemViewType and compared again in onCreateViewHolder and
     * onBindViewHolder, so all three must agree.
     */
    private val VIEW_TYPE_MESSAGE_SENT = 1
    private val VIEW_TYPE_MESSAGE_RECEIVED = 2

    /**
     * Appends a batch after the current items; null or empty input returns early, so an empty
     * range is never notified.
     */
    fun setData(chatMessagesMap: ArrayList<ChatMessage>?) {

        if (chatMessagesMap == null || chatMessagesMap.isEmpty()) {
            return
        }
        // The old size is the first new position; e.g. with 20 items and 10 added, rows 20 to 29
        // are reported as inserted.
        val pos = chatMessageMap.size
        chatMessageMap.addAll(chatMessagesMap)
        notifyItemRangeInserted(pos, chatMessagesMap.size)
    }

    fun insertData(chatMessageObject: ChatMessage) {
        // The duplicate check relies on ChatMessage equality, so a message equal to one already
        // present is not added a second time.
        if (!chatMessageMap.contains(chatMessageObject)) {
            chatMessageMap.add(0, chatMessageObject)
            notifyItemInserted(0)
        }

    }

    override fun getItemCount(): Int {
        return chatMessageMap.size
    }


    override fun getItemViewType(position: Int): Int {
        val chatData = chatMessageMap[position]
        // A sender_id equal to the id passed to the constructor gives the sent bubble; every other
        // message, including one with a null sender_id, gets the received bubble.
        return if (chatData.sender_id == currentLoggedInUserId) {
            VIEW_TYPE_MESSAGE_SENT
        } else {
            VIEW_TYPE_MESSAGE_RECEIVED
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than sent falls back to the received layout.
        return if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_message_bubble, parent, false)
            SenderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_received_message_bubble, parent, false)
            ReceiverViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chatMessageObj = chatMessageMap[position]

        // Dispatch uses the holder's own view type, so the cast matches the class that
        // onCreateViewHolder created.
        when (holder.itemViewType) {
            VIEW_TYPE_MESSAGE_SENT -> (holder as SenderViewHolder).bind(chatMessageObj)
            VIEW_TYPE_MESSAGE_RECEIVED -> (holder as ReceiverViewHolder).bind(chatMessageObj)
        }
    }

    class SenderViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        private var tvSenderMessageToFrom: TextView = root.findViewById(R.id.tvSenderMessageToFrom)
        private var tvSenderMessage: TextView = root.findViewById(R.id.tvSenderMessage)
        private var ivSenderPic: ImageView = root.findViewById(R.id.ivSenderPic)

        fun bind(chatMessage: ChatMessage) {
            val context = itemView.context
            var senderMessageToFromText: String?
            tvSenderMessage.text = chatMessage.message
            ivSenderPic.loadProfilePic(chatMessage.sender_profile_pic)


            // A null or empty receiver_id marks a message to everyone; otherwise it is a direct
            // message, and receiver_name must be non-null or the !! throws.
            if (chatMessage.receiver_id.isNullOrEmpty()) {
                senderMessageToFromText = context.getString(R.string.text_everyone)
            } else {

                val receiverName = Utility.truncateName(chatMessage.receiver_name!!).toCamelCase()
                senderMessageToFromText = "$receiverName ${context.getString(R.string.text_dm)}"
            }
            // The label text is placed into the me-to-receiver template using a fixed US locale.
            tvSenderMessageToFrom.text = String.format(Locale.US, context.getString(R.string.text_me_to_receiver_name),senderMessageToFromText )
        }
    }

  class ReceiverViewHolder(root: View) : RecyclerView.ViewHolder(root) {
            private var layoutReceiver: LinearLayout = root.findViewById(R.id.layoutReceiver)
            private var tvReceiverMessageToFrom: TextView = root.findViewById(R.id.tvReceiverMessageToFrom)
            private var tvReceiverMessage: TextView = root.findViewById(R.id.tvReceiverMessage)
            private var ivReceiverPic: ImageView = root.findViewById(R.id.ivReceiverPic)

            fun bind(chatMessage: ChatMessage) {
                val context = itemView.context
                var resId: Int

                tvReceiverMessage.text = chatMessage.message
                ivReceiverPic.loadProfilePic(chatMessage.sender_profile_pic)
                // The sender name is required here; a null sender_name throws before any colour or
                // label is set.
                val receiverName = Utility.truncateName(chatMessage.sender_name!!).toCamelCase()
                // Both branches set the background, colour and label, so a recycled holder never
                // keeps the previous message's styling.
                if (chatMessage.receiver_id.isNullOrEmpty()) {
                    layoutReceiver.background = ContextCompat.getDrawable(context,R.drawable.chat_receiver_bubble_transparent)
                    resId = R.color.color_white_with_light_theme_compatibility
                    tvReceiverMessageToFrom.text = String.format(Locale.US, context.getString(R.string.text_sender_name_to_everyone),receiverName )

                } else {
                    layoutReceiver.background = ContextCompat.getDrawable(context, R.drawable.chat_receiver_bubble)
                    resId = R.color.viewColorOnColorPrimary
                    tvReceiverMessageToFrom.text = String.format(Locale.US, context.getString(R.string.text_sender_name_to_me_dm),receiverName )
                }

                // The label and the message text share the colour picked above.
                tvReceiverMessageToFrom.setTextColor(context.getColorCompat(resId))
                tvReceiverMessage.setTextColor(context.getColorCompat(resId))

            }
        }
    }
