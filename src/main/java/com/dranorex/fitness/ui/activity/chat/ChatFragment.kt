/*
 * Runs the chat screen shown during a workout. The fragment gets the ongoing activity and user
 * data from the WorkoutHelper that the host activity's service holds. Messages are listed in a
 * reversed RecyclerView, and new ones are sent through the activity-scoped WaitingRoomViewModel.
 * The fragment is the helper's new-message listener from onAttach to onDetach, so onAttach must
 * run before initView, which reads the helper. The recipient starts as everyone and changes
 * through the MemberListPopup callback, which fills receiverId, receiverName,
 * receiverProfilePicUrl and isSendMessageToCoach, and sendWorkoutMessage reads all of these.
 */
package com.dranorex.fitness.ui.activity.chat

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.data.entity.chat.ChatMessage
import com.dranorex.fitness.extention.loadProfilePic
import com.dranorex.fitness.extention.onChange
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.ui.activity.ongoing.OnGoingActivityData
import com.dranorex.fitness.ui.activity.ongoing.WorkoutHelper
import com.dranorex.fitness.ui.activity.waitingRoom.WaitingRoomViewModel
import com.dranorex.fitness.ui.customview.SingleButtonDialog

class ChatFragment : BaseFragment<WaitingRoomViewModel>(), MemberListPopup.MemberSelectionListener,
    OnNewMessageListener {

    companion object {
        const val TAG = "ChatRoomFragment"
        fun newInstance() = ChatFragment()
    }

    private var workoutHelper: WorkoutHelper? = null
    private var onGoingActivityData: OnGoingActivityData? = null
    private var chatMessagesAdapter: ChatMessagesAdapter? = null
    /**
     * An empty id is used when the chosen member has no user_id, which is the case for the
     * everyone entry.
     */
    private var receiverId = ""
    private var isReceiverSelected = true
    /**
     * Set to true when a single member rather than everyone is chosen, and passed to
     * sendWorkoutMessage with each message.
     */
    private var isSendMessageToCoach = false
    private var receiverProfilePicUrl = ""
    private var receiverName = ""
    private var membersList: ArrayList<ActivityUsers>? = null
    private var messagesList: ArrayList<ChatMessage>? = null
    private var layoutManager: LinearLayoutManager? = null
    private var dialog: Dialog? = null

    override fun getLayout(): Int {
        return R.layout.fragment_chat_room
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host activity is not a BaseActivity; a null service leaves
        // workoutHelper null, and initChatRecyclerView later dereferences it with !!.
        workoutHelper = (context as BaseActivity<*>).service?.workoutHelper
        // Scoping the provider to requireActivity lets this fragment share one
        // WaitingRoomViewModel instance with any other fragment of the same activity that requests
        // it this way.
        viewModel = ViewModelProvider(requireActivity(), ViewModelProviderFactory())[WaitingRoomViewModel::class.java]
        workoutHelper?.setOnNewMessageListener(this)
    }

    override fun onDetach() {
        // Unregistering before super.onDetach stops the helper from calling back into a fragment
        // that is no longer attached.
        workoutHelper?.removeOnNewMessageListener(this)
        super.onDetach()
    }

    private fun onMemberListClick(view: View, memberList: ArrayList<ActivityUsers>) {
        val memberListPopup = MemberListPopup()
        memberListPopup.attachListener(this)
        // receiverId is passed so the popup knows the current recipient; the popup's choice comes
        // back through onMemberSelected.
        memberListPopup.showPopupWindow(view, memberList, receiverId)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)

        // This must come before setCoachAndAllMemberDataInList, which reads joinActivityData from
        // it with !!.
        onGoingActivityData = workoutHelper?.getOnGoingActivityModel()

        initChatRecyclerView()
        setCoachAndAllMemberDataInList()

        // On first display receiverProfilePicUrl is still empty, so the everyone icon is shown and
        // the progress ring is hidden.
        if (receiverProfilePicUrl.isEmpty()) {
            view.findViewById<ImageView>(R.id.ivReceiver).setImageResource(R.drawable.ic_everyone)
            requireView().findViewById<CircularProgressBar>(R.id.circularProgressBar).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.ivReceiver).loadProfilePic(receiverProfilePicUrl)
            requireView().findViewById<CircularProgressBar>(R.id.circularProgressBar).visibility = View.VISIBLE
        }

        receiverName = receiverName.ifEmpty { getString(R.string.text_everyone) }
        receiverId = receiverId.ifEmpty { "" }

        view.findViewById<RelativeLayout>(R.id.rlReceiverPic).setOnClickListener {
            // membersList is built by setCoachAndAllMemberDataInList earlier in initView, so the
            // !! holds by the time a click can happen.
            onMemberListClick(view, membersList!!)
        }

        view.findViewById<ImageView>(R.id.ivMemberList).setOnClickListener {
            onMemberListClick(view, membersList!!)
        }

        // Disabling send button until any message is typed by user.
        view.findViewById<ImageView>(R.id.ivSend).isEnabled = false
        // Enable the send button only while the trimmed text is not empty.
        view.findViewById<EditText>(R.id.etMessage).onChange { string ->
            view.findViewById<ImageView>(R.id.ivSend).isEnabled = string.trim().isNotEmpty()
        }

        view.findViewById<ImageView>(R.id.ivSend).setOnClickListener {
            val message = view.findViewById<EditText>(R.id.etMessage).text.toString().trim()
            if (message.isNotEmpty()) {
                setChatMessageDataObject(message)
            }
        }

        // Position 0 is the newest message, and the reverse layout draws it at the bottom, so
        // scrolling there returns to the latest message.
        requireView().findViewById<ImageView>(R.id.ivGotoBottom).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ivGotoBottom).visibility = View.GONE
            scrollMessagesWithDelay(0)
        }
    }

    /**
     * Builds a two-entry list with everyone at index 0, whose user_id is empty, and the coach at
     * index 1, whose user_id is the activity's created_by. The !! on created_by throws if the
     * activity data or that field is null.
     */
    private fun setCoachAndAllMemberDataInList() {
        // Coach Data
        val coach = ActivityUsers(
            onGoingActivityData?.joinActivityData?.created_by!!,
            onGoingActivityData?.joinActivityData?.first_name?.toCamelCase(),
            onGoingActivityData?.joinActivityData?.last_name?.toCamelCase(),
            onGoingActivityData?.joinActivityData?.profile_pic_thumb,
            "", 0.0, "", "", 0.0, 0, 0, false, "", 0, false
        )

        // All Members Data
        val everyone = ActivityUsers(
            "",
            getString(R.string.text_everyone),
            "",
            "",
            "", 0.0, "", "", 0.0, 0, 0, false, "", 0, false
        )
        membersList = ArrayList()
        membersList!!.add(0, everyone)
        membersList!!.add(1, coach)
    }

    /**
     * The input is cleared before the send call, so the typed text is gone whether or not the send
     * succeeds.
     */
    private fun setChatMessageDataObject(message: String) {
        if (!isReceiverSelected) {
            showError(getString(R.string.text_please_select_a_message_recipient))
        } else {
            requireView().findViewById<EditText>(R.id.etMessage).text.clear()
            viewModel?.sendWorkoutMessage(receiverId, message, receiverName, isSendMessageToCoach)
        }
    }

    override fun onMemberSelected(memberData: ActivityUsers?, isEveryone: Boolean) {
        // For example, choosing the coach entry sets receiverId to created_by, and the everyone
        // entry gives an empty id.
        receiverId = if (!memberData?.user_id.isNullOrEmpty()) memberData?.user_id!! else ""
        // Missing name parts become empty and the result is trimmed, so a null first_name with a
        // last_name of Smith yields "Smith", and the everyone entry yields only its label.
        receiverName = "${memberData?.first_name.orEmpty()} ${memberData?.last_name.orEmpty()}".trim()
        // A missing profile_pic_thumb is stored as an empty string.
        receiverProfilePicUrl = memberData?.profile_pic_thumb ?: ""
        isReceiverSelected = true
        isSendMessageToCoach = !isEveryone

        if (isEveryone) {
            requireView().findViewById<ImageView>(R.id.ivReceiver).setImageResource(R.drawable.ic_everyone)
            requireView().findViewById<CircularProgressBar>(R.id.circularProgressBar).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.ivReceiver).loadProfilePic(receiverProfilePicUrl)
            requireView().findViewById<CircularProgressBar>(R.id.circularProgressBar).visibility = View.VISIBLE
        }
    }

    /**
     * Null or empty messages show nothing; otherwise the dialog is kept in the dialog field, and
     * its OK button does nothing beyond closing it.
     */
    private fun showError(message: String?) {
        if (message.isNullOrEmpty())
            return

        dialog = SingleButtonDialog.SingleButtonDialogBuilder(requireContext())
            .setMessage(message)
            .setPositiveListener(getString(R.string.text_ok), object : SingleButtonDialog.SingleButtonDialogListener {
                override fun onClick() {

                }
            })
            .setCancelable(true)
            .show()
    }

    /**
     * Starts with the list hidden and the empty-state text shown until messages arrive. The scroll
     * listener hides the go-to-bottom button once position 0, the newest message, becomes visible.
     */
    private fun initChatRecyclerView() {
        val user_id = workoutHelper!!.userData!!.user_id
        chatMessagesAdapter = ChatMessagesAdapter(user_id)
        // With reverseLayout set to true, adapter position 0 sits at the bottom of the screen.
        layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, true)

        requireView().findViewById<RecyclerView>(R.id.rvChatMessages).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvNoMessages).visibility = View.VISIBLE

        requireView().findViewById<RecyclerView>(R.id.rvChatMessages).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvChatMessages).adapter = chatMessagesAdapter

        requireView().findViewById<RecyclerView>(R.id.rvChatMessages).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (layoutManager == null) {
                    return
                } else if (layoutManager!!.findFirstCompletelyVisibleItemPosition() == 0 || layoutManager!!.findFirstVisibleItemPosition() == 0) {
                    requireView().findViewById<ImageView>(R.id.ivGotoBottom).visibility = View.GONE
                }
            }
        })
    }

    /**
     * Called before a new message is inserted. A first fully visible position of 0 means the user
     * is at the bottom, and -1 means no item is fully visible; in both cases the list is
     * repositioned and the button hidden. Any other value, for example 5 after scrolling up,
     * leaves the list where it is and shows the button.
     */
    private fun scrollToBottom() {
        if (layoutManager == null) {
            return
        } else if (layoutManager!!.findFirstCompletelyVisibleItemPosition() <= 0) {
            requireView().findViewById<RecyclerView>(R.id.rvChatMessages).scrollToPosition(layoutManager!!.findFirstCompletelyVisibleItemPosition())
            requireView().findViewById<ImageView>(R.id.ivGotoBottom).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.ivGotoBottom).visibility = View.VISIBLE
        }
    }

    /**
     * Animates the list to the given adapter position; 0 is the bottom.
     */
    private fun scrollMessagesWithDelay(position: Int) {
        requireView().findViewById<RecyclerView>(R.id.rvChatMessages).smoothScrollToPosition(position)
    }

    /**
     * Without a view the message is not added to the list and only a notification is raised.
     */
    override fun onNewMessageSentReceived(chatMessage: ChatMessage) {
        if (view == null) {
            // Chat Fragment has no view.
            viewModel?.showNotification(chatMessage)
            return
        }
        requireView().findViewById<TextView>(R.id.tvNoMessages).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvChatMessages).visibility = View.VISIBLE
        // scrollToBottom runs before insertData so that its check uses the scroll position from
        // before the new row is added.
        scrollToBottom()
        chatMessagesAdapter?.insertData(chatMessage)

        // When the fragment has a view but is hidden, the message is added to the list and also
        // raised as a notification.
        if (!this.isVisible) {
            // Chat Fragment is not visible.
            viewModel?.showNotification(chatMessage)
        }
    }

    /**
     * The adapter gets a copy of the incoming list; an empty list leaves the current visibility of
     * the list and the empty-state text unchanged.
     */
    override fun setMessages(messages: MutableList<ChatMessage>) {
        messagesList = ArrayList(messages)
        chatMessagesAdapter?.setData(messagesList)
        if (messages.isNotEmpty()) {
            view?.findViewById<TextView>(R.id.tvNoMessages)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.rvChatMessages)?.visibility = View.VISIBLE
        }
    }
}
