/*
 * Shows a full-screen dialog with a transparent background that lists member credits and reports
 * the one the user taps. newInstance puts the list in the arguments bundle, and onViewCreated
 * reads it back and hands it to MemberCreditAdapter. The adapter's selectedMemberCredit then
 * dismisses the dialog and notifies the host, which onAttach finds only if the host Context
 * implements MemberCreditSelectionDialogFragmentCallback.
 */
package com.dranorex.fitness.ui.activity.scheduling.detail.membercredits

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.booking.MtMemberCredit

internal class MemberCreditSelectionDialogFragment : DialogFragment() {

    /**
     * Stays null when the host does not implement the interface; a tap then only dismisses the
     * dialog.
     */
    private var mMemberCreditSelectionDialogFragmentCallback: MemberCreditSelectionDialogFragmentCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MemberCreditSelectionDialogFragmentCallback) {
            mMemberCreditSelectionDialogFragmentCallback = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_member_credit_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.rvCreditList).apply {
            setHasFixedSize(true)
        }

        arguments?.let {
            val memberCredits = it.getParcelableArrayList<MtMemberCredit>(ARG_MEMBER_CREDIT_LIST)
            // A missing or empty list closes the dialog at once, so an empty list is never shown.
            if (memberCredits == null || memberCredits.isEmpty()) {
                dismiss()
                return@let
            }
            MemberCreditAdapter(memberCredits).also { adapter ->
                view.findViewById<RecyclerView>(R.id.rvCreditList).adapter = adapter
                // Observed against the dialog's view lifecycle.
                adapter.selectedMemberCredit.observe(viewLifecycleOwner, Observer {
                    // Dismissal is requested before the callback, so the host receives the credit
                    // as the dialog closes.
                    if (it != null){
                        dismiss()
                        mMemberCreditSelectionDialogFragmentCallback?.onMemberCreditSelected(it)
                    }
                })
            }
        }

        // Taps on the outer layout around the content close the dialog without a selection.
        view.findViewById<ConstraintLayout>(R.id.clDialogLayout).setOnClickListener { dismiss() }

        // Consume taps on the content so they don't reach the dismissing outer layout
        view.findViewById<LinearLayoutCompat>(R.id.llContentLayout).setOnClickListener {  }
    }

    override fun onStart() {
        super.onStart()
        // Re-applies the full-screen size each time the dialog starts, after its content is in
        // place.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.apply {
                // requestFeature has to run before any content is added, and onCreateDialog runs
                // before the fragment's view is set on the dialog.
                requestFeature(Window.FEATURE_NO_TITLE)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    companion object {
        const val TAG = "MemberCreditSelectionDialogFragment"
        private const val ARG_MEMBER_CREDIT_LIST = "arg_member_credit_list"

        /**
         * Keeping the list in arguments lets it be read back after recreation; MtMemberCredit has
         * to be Parcelable for getParcelableArrayList to return it.
         */
        fun newInstance(mMemberCreditList: ArrayList<MtMemberCredit>): MemberCreditSelectionDialogFragment {
            return MemberCreditSelectionDialogFragment().apply {
                arguments = bundleOf(ARG_MEMBER_CREDIT_LIST to mMemberCreditList)
            }
        }
    }

}
