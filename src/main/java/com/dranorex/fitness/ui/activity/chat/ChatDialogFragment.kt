/*
 * Runs a full-screen chat dialog for an ongoing activity, with a WorkoutHelper taken from the host
 * activity's service and an activity-scoped OngoingActivityViewModel. The fragment registers
 * itself with the helper as its new-message listener, and it sends messages through the view
 * model. The receiver (id, name, coach flag) starts from the helper's receiver info, changes when
 * a member is picked from the popup, and is written back to the helper. Message callbacks switch
 * to the main thread before touching views. Back and minimize both save the trimmed draft in the
 * helper and ask the close listener to close the dialog.
 */
package com.dranorex.fitness.ui.activity.chat

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.data.entity.chat.ChatMessage
import com.dranorex.fitness.data.entity.chat.ReceiverInfo
import com.dranorex.fitness.extention.onChange
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.extention.loadProfilePic
import com.dranorex.fitness.ui.activity.ongoing.OnGoingActivityData
import com.dranorex.fitness.ui.activity.ongoing.OngoingActivityViewModel
import com.dranorex.fitness.ui.activity.ongoing.WorkoutHelper
import com.dranorex.fitness.ui.customview.SingleButtonDialog
import kotlinx.android.synthetic.main.dialog_fragment_chat.*
import kotlinx.android.synthetic.main.dialog_fragment_chat.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChatDialogFragment : DialogFragment(), MemberListPopup.MemberSelectionListener, OnNewMessageListener {

    /**
     * Built with requireActivity() as the owner, so any other caller in the same activity that
     * asks for this class gets the same instance.
     */
    protected var viewModel: OngoingActivityViewModel? = null
    private var workoutHelper: WorkoutHelper? = null
    private var receiverInfo: ReceiverInfo? = null

    private var chatMessagesAdapter: ChatMessagesAdapter? = null

    private var listener: MyDialogCloseListener? = null

    private var membersList: ArrayList<ActivityUsers>? = null
    private var messagesList: ArrayList<ChatMessage>? = null
    private var onGoingActivityData: OnGoingActivityData? = null

    /**
     * An empty receiverId means the message goes to everyone rather than to one member.
     */
    private var receiverId = ""
    private var receiverName: String = ""
    private var receiverProfilePicUrl: String = ""
    private var isSendMessageToCoach: Boolean = false
    private var isReceiverSelected = true

    private var layoutManager: LinearLayoutManager? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host is not a BaseActivity; if the service is absent,
        // workoutHelper stays null.
        workoutHelper = (context as BaseActivity<*>).getService()?.getWorkoutHelper()
        viewModel = ViewModelProvider(
            requireActivity(),
            ViewModelProviderFactory()
        ).get(
            OngoingActivityViewModel::class.java
        )
        // Registering here and unregistering in onDetach limits message callbacks to the time the
        // fragment is attached.
        workoutHelper?.setOnNewMessageListener(this)
    }

    override fun onDetach() {
        workoutHelper?.removeOnNewMessageListener(this)
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_App_Dialog_FullScreen)
    }

    companion object {

        const val TAG = "ChatDialogFragment"

        fun newInstance(): ChatDialogFragment {
            return ChatDialogFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_chat, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back is overridden so it never dismisses the dialog directly; with no close listener
        // set, pressing back does nothing.
        return object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                listener?.let {
                    workoutHelper?.let {
                        // The unsent text is kept trimmed so that reopening the chat can prefill
                        // it.
                        val string = etMessage.text.toString()
                        it.setPrefilledMessage(string.trim())
                    }
                    listener?.closeChatDialog(true)
                }

            }
        }

    }

    interface MyDialogCloseListener {
        fun closeChatDialog(isAttachListener: Boolean)
    }

    fun setOnDialogDismissListener(mlistener: MyDialogCloseListener) {
        this.listener = mlistener
    }

    private fun onMemberListClick(view: View, memberList: ArrayList<ActivityUsers>) {
        val popup = MemberListPopup()
        popup.attachListener(this)
        popup.showPopupWindow(view, memberList, receiverId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireDialog().window?.setWindowAnimations(
            R.style.DialogAnimation
        )

        onGoingActivityData = workoutHelper?.getOnGoingActivityModel()
        receiverInfo = workoutHelper?.getReceiverInfo()

        initChatRecyclerView()

        setCoachAndAllMemberDataInList()
        // A null or empty receiver id shows the everyone icon and hides the progress ring; any
        // other id loads that receiver's picture.
        if (receiverInfo?.receiver_id.isNullOrEmpty()) {
            view.ivReceiver.setImageResource(R.drawable.ic_everyone)
            circularProgressBar.visibility = View.GONE
        } else {
            view.ivReceiver.loadProfilePic(receiverInfo?.receiver_profile_pic)
            circularProgressBar.visibility = View.VISIBLE
        }

        // A stored draft is restored and enables send; otherwise send starts disabled.
        if (workoutHelper?.getPrefilledMessage().isNullOrEmpty()) {
            view.ivSend.isEnabled = false
        } else {
            view.etMessage.setText(workoutHelper?.getPrefilledMessage())
            view.ivSend.isEnabled = true
        }

        // With no receiver info the name falls back to the everyone label and the id to empty, so
        // isSendMessageToCoach is true only for a non-empty id.
        receiverName = receiverInfo?.receiver_name ?: getString(R.string.text_everyone)
        receiverId = receiverInfo?.receiver_id ?: ""
        isSendMessageToCoach = receiverId.isNotEmpty()

        view.ivMinimizeChat.setOnClickListener {
            listener?.let {
                workoutHelper?.let {
                    val string = etMessage.text.toString()
                    it.setPrefilledMessage(string.trim())
                }
                listener?.closeChatDialog(true)
            }
        }

        view.rlReceiverPic.setOnClickListener {
            // membersList is set only when setCoachAndAllMemberDataInList found a creator;
            // otherwise it stays null.
            onMemberListClick(view, membersList!!)

        }

        view.ivMemberList.setOnClickListener {
            onMemberListClick(view, membersList!!)
        }

        // Send is enabled only when the input holds a non-whitespace character.
        view.etMessage.onChange {
            view.ivSend.isEnabled = (it.trim().isNotEmpty())
        }

        view.ivSend.setOnClickListener {
            val message = view.etMessage.text.toString().trim()
            if (message.isNotEmpty()) setChatMessageDataObject(message.trim())
        }

        view.ivGotoBottomChat.setOnClickListener {
            ivGotoBottomChat.visibility = View.GONE
            scrollMessagesWithDelay(0)
        }

    }

    private fun setCoachAndAllMemberDataInList() {
        // Without a creator id there is no coach to address, so the dialog dismisses itself.
        if (onGoingActivityData?.joinActivityData?.created_by.isNullOrEmpty()) {
            dismiss()
        } else {
            // The coach entry uses the activity creator's id, name and thumbnail; the remaining
            // positional arguments are fixed defaults.
            val coach = ActivityUsers(
                onGoingActivityData?.joinActivityData?.created_by!!,
                onGoingActivityData?.joinActivityData?.first_name?.toCamelCase(),
                onGoingActivityData?.joinActivityData?.last_name?.toCamelCase(),
                onGoingActivityData?.joinActivityData?.profile_pic_thumb,
                "", 0.0, "", "", 0.0, 0, 0, false, "", 0, false
            )

            val everyone = ActivityUsers(
                "",
                getString(R.string.text_everyone),
                "",
                "",
                "", 0.0, "", "", 0.0, 0, 0, false, "", 0, false
            )

            // The order is fixed: index 0 is everyone with an empty id, and index 1 is the coach.
            membersList = ArrayList()
            membersList?.add(0, everyone)
            membersList?.add(1, coach)
        }
    }

    private fun setChatMessageDataObject(message: String) {
        if (!isReceiverSelected) {
            showError(getString(R.string.text_please_select_a_message_recipient))
        } else {
            // The input is cleared before the send call, so the draft is gone even if sending
            // fails.
            etMessage.text.clear()
            viewModel?.sendWorkoutMessage(
                receiverId,
                message,
                receiverName,
                isSendMessageToCoach
            )
        }
    }

    override fun onMemberSelected(memberData: ActivityUsers?, isEveryone: Boolean) {
        // A null or empty user_id maps to "" (everyone).
        receiverId = if (!memberData?.user_id.isNullOrEmpty()) {
            memberData?.user_id!!
        } else {
            ""
        }
        // Missing name parts become empty and the result is trimmed, so a member with only a first
        // name gets no trailing space.
        receiverName = "${memberData?.first_name.orEmpty()} ${memberData?.last_name.orEmpty()}".trim()
        receiverProfilePicUrl = memberData?.profile_pic_thumb ?: ""

        isReceiverSelected = true

        // If receiverInfo is null these assignments are skipped and the helper is given null.
        receiverInfo?.receiver_id = receiverId
        receiverInfo?.receiver_name = receiverName
        receiverInfo?.receiver_profile_pic = receiverProfilePicUrl
        workoutHelper?.setReceiverInfo(receiverInfo)

        // The coach flag follows the popup's isEveryone argument, not whether receiverId is empty.
        isSendMessageToCoach = !isEveryone

        if (isEveryone) {
            ivReceiver.setImageResource(R.drawable.ic_everyone)
            circularProgressBar.visibility = View.GONE
        } else {
            ivReceiver.loadProfilePic(receiverProfilePicUrl)
            circularProgressBar.visibility = View.VISIBLE
        }
    }

    private fun showError(message: String?) {
        // A null or empty message shows no dialog.
        if (message.isNullOrEmpty()) return

        val errorDialog = SingleButtonDialog.SingleButtonDialogBuilder(
            requireContext()
        ).setMessage(message).setPositiveListener(
            getString(R.string.text_ok),
            object : SingleButtonDialog.SingleButtonDialogListener {
                // The OK button only closes the dialog, because the builder is cancelable and this
                // callback does nothing.
                override fun onClick() {
                }
            }
        ).setCancelable(true)
        errorDialog.show()
    }

    private fun initChatRecyclerView() {
        // The adapter gets the current user's id; this throws if the helper or its user data is
        // null.
        chatMessagesAdapter = ChatMessagesAdapter(workoutHelper!!.userData!!.user_id)
        // Reversed layout: position 0 holds the newest message at the bottom
        layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, true)
        // The empty-state text shows until the first message callback arrives.
        tvNoMessages.visibility = View.VISIBLE
        rvChatMessages.visibility = View.GONE
        rvChatMessages.layoutManager = layoutManager
        rvChatMessages.itemAnimator = DefaultItemAnimator()
        rvChatMessages.adapter = chatMessagesAdapter
        rvChatMessages.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                layoutManager?.let {
                    // In the reversed layout, position 0 is the newest message, so reaching it
                    // makes the jump-to-bottom button unnecessary.
                    if (it.findFirstCompletelyVisibleItemPosition() == 0 || it.findFirstVisibleItemPosition() == 0) {
                        ivGotoBottomChat.visibility = View.GONE
                    }
                }
            }
        })
    }

    private fun scrollToBottom() {
        // Reads the position before the new item is inserted. At 0, or -1 when no item is fully
        // visible, the list scrolls there. Any larger value, for example 5, means the user is
        // reading older messages, so the jump button is shown instead of moving the list.
        val position: Int = layoutManager!!.findFirstCompletelyVisibleItemPosition()
        if (position <= 0) {
            rvChatMessages.scrollToPosition(position)
            ivGotoBottomChat.visibility = View.GONE
        } else {
            ivGotoBottomChat.visibility = View.VISIBLE
        }
    }

    private fun scrollMessagesWithDelay(pos: Int) {
        // Passing 0 animates to the newest message.
        rvChatMessages.smoothScrollToPosition(pos)
    }

    override fun onNewMessageSentReceived(chatMessage: ChatMessage) {
        // Callbacks may arrive off the main thread, so view work is launched on Main within the
        // fragment's lifecycle.
        lifecycleScope.launch(Dispatchers.Main) {
            tvNoMessages.visibility = View.GONE
            rvChatMessages.visibility = View.VISIBLE
            scrollToBottom()
            // Inserting after scrollToBottom means the decision reflects the user's scroll
            // position before the message arrived.
            chatMessagesAdapter?.insertData(chatMessage)
        }
    }

    override fun setMessages(messages: MutableList<ChatMessage>) {
        // The messages are copied into a new ArrayList.
        messagesList = ArrayList(messages)
        lifecycleScope.launch(Dispatchers.Main) {
            tvNoMessages.visibility = View.GONE
            rvChatMessages.visibility = View.VISIBLE
            chatMessagesAdapter?.setData(messagesList)
        }
    }

}
