/*
 * Lists activity members in a RecyclerView and reports taps to a MemberItemClickListener.
 * setDataList stores the list and the selected user id, and setListener stores the callback. On
 * every bind, onBindViewHolder reads both to choose the row's background, divider, picture and
 * text colour. The first row shows a fixed everyone icon and no progress bar, and the last row
 * gets its own background drawables and no divider.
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
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.loadProfilePic

class MemberListAdapter : RecyclerView.Adapter<MemberListAdapter.CategoryViewHolder>() {
    /**
     * Null until setDataList is called; getItemCount then reports zero, so no row is bound.
     */
    private var dataList: ArrayList<ActivityUsers>? = null
    private var mItemClickListener: MemberItemClickListener? = null
    private var selectedUserID: String = ""


    /**
     * Stores the list and the selection without notifying the adapter, so the caller has to
     * refresh the RecyclerView before the change shows.
     */
    fun setDataList(dataList: ArrayList<ActivityUsers>?, selectedUserId: String) {
        this.dataList = dataList
        this.selectedUserID = selectedUserId
    }

    fun setListener(listener: MemberItemClickListener) {
        this.mItemClickListener = listener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_member_list_dialog, parent, false)
        return CategoryViewHolder(view)
    }


    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val context = holder.itemView.context
        val member = dataList?.get(position)
        val profilePicThumb = member?.profile_pic_thumb
        // Position 0 is checked first, so in a one-item list that row takes the first branch; e.g.
        // with size 3, row 0 takes the first branch, row 2 the last-row branch and row 1 the else
        // branch.
        when (position) {
            0 -> {
                holder.llParentLayout.background = if (member?.user_id == selectedUserID) {
                    context.getDrawable(R.drawable.background_selector_primary_color_r_7)
                } else {
                    context.getDrawable(R.drawable.background_000000_r_7)
                }
                holder.ivUser.setImageResource(R.drawable.ic_everyone)
                holder.circularProgressBar.visibility = View.GONE

            }
            // This evaluates to null when dataList is null, and null never matches a position.
            dataList?.size?.minus(1) -> {
                holder.llParentLayout.background = if (member?.user_id == selectedUserID) {
                    context.getDrawable(R.drawable.background_primary_color_r_7_bottom_two_corner)
                } else {
                    context.getDrawable(R.drawable.background_000000_r_7__bottom_two_corner)
                }
                holder.circularProgressBar.visibility = View.VISIBLE
                // A missing or empty thumbnail falls back to the placeholder drawable.
                if (profilePicThumb.isNullOrEmpty()) {
                    holder.ivUser.loadProfilePic(R.drawable.ic_user_placeholder)
                } else {
                    holder.ivUser.loadProfilePic(profilePicThumb)
                }
            }
            else -> {
                // Middle rows use flat colours instead of drawables, and the selected member gets
                // the primary colour.
                holder.llParentLayout.setBackgroundColor(if (member?.user_id == selectedUserID) {
                    ContextCompat.getColor(context, R.color.colorPrimary)
                } else {
                    ContextCompat.getColor(context, R.color.color_000000)
                })
                holder.circularProgressBar.visibility = View.VISIBLE
                if (profilePicThumb.isNullOrEmpty()) {
                    holder.ivUser.loadProfilePic(R.drawable.ic_user_placeholder)
                } else {
                    holder.ivUser.loadProfilePic(profilePicThumb)
                }


            }
        }

        // The divider is hidden only on the last row, which includes a single-row list where that
        // row is also position 0.
        holder.viewLine.visibility = if (position == dataList?.size?.minus(1)) {
            View.GONE
        } else View.VISIBLE

        // The text colour follows the same selection test as the background.
        val txtColor = if (member?.user_id == selectedUserID) {
            R.color.viewColorOnColorPrimary
        } else R.color.color_white_with_light_theme_compatibility
        holder.tvMemberFirstName.setTextColor(context.getColorCompat(txtColor))
        holder.tvMemberFirstName.text = member?.first_name

        // The listener is set again on every bind so it captures this row's member;
        // isEveryoneSelected comes from a null or empty user_id, not from the row's position.
        holder.itemView.setOnClickListener {
            mItemClickListener?.onItemClick(member, member?.user_id.isNullOrEmpty())

        }
    }


    override fun getItemCount(): Int {
        return dataList?.size ?: 0

    }


    /**
     * Callback for a tapped row; memberData may be null because it comes from a nullable list
     * lookup.
     */
    interface MemberItemClickListener {
        fun onItemClick(memberData: ActivityUsers?, isEveryoneSelected: Boolean)
    }

    /**
     * The views are public so that onBindViewHolder can style them directly.
     */
    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llParentLayout: LinearLayout = itemView.findViewById(R.id.llParentLayout)
        var circularProgressBar: CircularProgressBar = itemView.findViewById(R.id.circularProgressBar)
        var tvMemberFirstName: TextView = itemView.findViewById(R.id.tvMemberFirstName)
        var ivUser: ImageView = itemView.findViewById(R.id.ivUser)
        var viewLine: View = itemView.findViewById(R.id.viewLine)

    }
}
