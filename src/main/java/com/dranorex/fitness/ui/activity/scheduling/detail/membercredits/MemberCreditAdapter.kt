/*
 * Binds a list of member credits into RecyclerView rows, each showing a name, remaining over total
 * credits and a formatted expiry. Tapping a row pushes that credit into selectedMemberCredit,
 * which MemberCreditSelectionDialogFragment observes to learn the choice. The adapter keeps no
 * selected index or highlight state of its own.
 */
package com.dranorex.fitness.ui.activity.scheduling.detail.membercredits

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dranorex.fitness.R
import com.dranorex.fitness.data.BaseLiveData
import com.dranorex.fitness.data.entity.booking.MtMemberCredit
import com.dranorex.fitness.extention.formatDate
import com.dranorex.fitness.extention.formatDouble

internal class MemberCreditAdapter(private val mMemberCreditList: ArrayList<MtMemberCredit>) :
    RecyclerView.Adapter<MemberCreditAdapter.MemberCreditViewHolder>() {
    class MemberCreditViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val tvCreditName = root.findViewById<TextView>(R.id.tvCreditName)
        val tvAvailableCredit = root.findViewById<TextView>(R.id.tvAvailableCredit)
        val tvExpiresOn = root.findViewById<TextView>(R.id.tvExpiresOn)
    }

    /**
     * Holds no value until the first tap; every tap sets it again, even a repeat tap on the same
     * credit.
     */
    var selectedMemberCredit = BaseLiveData<MtMemberCredit>()

    override fun getItemCount(): Int = mMemberCreditList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberCreditViewHolder {
        val rootView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_view_member_credit, parent, false)
        return MemberCreditViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: MemberCreditViewHolder, position: Int) {
        val context = holder.itemView.context
        val memberCredit = mMemberCreditList[position]
        holder.tvCreditName.text = memberCredit.name
        // Reads as "<label>: remaining/total", with both numbers passed through formatDouble.
        holder.tvAvailableCredit.text = "${context.getString(R.string.text_available_credits)}: ${
            memberCredit.credits_remaining.formatDouble()
        }/${memberCredit.credits_total.formatDouble()}"
        // A null expiration becomes an empty string before formatDate sees it, and the stored
        // value is read as UTC.
        holder.tvExpiresOn.text = "${context.getString(R.string.text_expires_on)}: ${
            memberCredit.expiration_datetime.orEmpty().formatDate("yyyy-MM-dd'T'HH:mm:ss",
                "dd MMM yyyy, hh:mm a", isInUtc = true)
        }"

        // The listener is reset on every bind, so a recycled row reports the credit at its current
        // position and not an earlier one.
        holder.itemView.setOnClickListener {
            selectedMemberCredit.setData(memberCredit)
        }
    }
}
