/*
 * Shows on-demand activities in a RecyclerView, in either a card layout or a list layout. setData
 * replaces the rows and insertData appends to them; setViewType switches the layout for every row.
 * getItemViewType tells onCreateViewHolder which layout to inflate, and onBindViewHolder then
 * fills the holder through the private set* helpers. The isCardViewType flag also decides how the
 * image corners are rounded and whether calories appear. In dashboard mode each item's margins and
 * width are set by its position, and a row click passes that row's ActivityData to the registered
 * listener.
 */
package com.dranorex.fitness.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.extention.getCardWidthForClipping
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.loadActivityImageAllRounded
import com.dranorex.fitness.extention.loadActivityImageStartRounded
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.utill.Utility
import kotlin.math.roundToInt

class OnDemandActivitiesAdapter(private val context: Context, private val isFromDashboard: Boolean = false) :
    RecyclerView.Adapter<OnDemandActivitiesAdapter.OnDemandActivityViewHolder>() {


    private var mListener: OnDemandActivityViewHolderOnItemClickListener? = null
    private var dataList = ArrayList<ActivityData>()
    /**
     * Defaults to card view. Changing it rebinds all rows, and because the layout id is the view
     * type, holders of the old layout are not reused for the new one.
     */
    private var isCardViewType = true

    fun setData(list: ArrayList<ActivityData>) {
        // The adapter keeps the passed list object itself rather than a copy, so a later
        // insertData adds to that same list.
        this.dataList = list
        notifyDataSetChanged()
    }

    fun insertData(list: ArrayList<ActivityData>) {
        this.dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnDemandActivityViewHolderOnItemClickListener) {
        this.mListener = listener
    }

    fun setViewType(isCardView: Boolean) {
        this.isCardViewType = isCardView
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The position is ignored, so at any one time every row has the same type: the id of the
        // layout to inflate.
        return if (isCardViewType) R.layout.item_view_ondemand_cardview else R.layout.item_view_activities
    }

    fun getItem(position: Int): ActivityData? {
        // An index outside the list gives null here instead of an exception.
        return try {
            dataList[position]
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Looks up each child view once per holder. The nullable fields use ?. at each call, since
     * findViewById returns null for an id the inflated layout lacks.
     */
    class OnDemandActivityViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val ivStudio: ShapeableImageView = root.findViewById(R.id.ivStudio)
        val ivNew: ImageView = root.findViewById(R.id.ivNew)
        val ivAttempt: ImageView? = root.findViewById(R.id.ivAttempt)
        val tvActivityName: TextView = root.findViewById(R.id.tvClassTitle)
        val tvGymNameAndCoachName: TextView = root.findViewById(R.id.tvGymNameAndCoachName)
        val tvDurationAndActivityTypes: TextView = root.findViewById(R.id.tvDateAndTime)
        val tvMemberCount: TextView? = root.findViewById(R.id.tvMemberCount)
        val rlMemberCountParent: RelativeLayout? = root.findViewById(R.id.rlMemberCountParent)
        val tvCaloriesBurnt: TextView? = root.findViewById(R.id.tvCaloriesBurned)
        val rlCaloriesBurnt: RelativeLayout? = root.findViewById(R.id.rlCaloriesBurnt)

        init {
            // The member count view is made visible once at creation; setMemberCount only changes
            // its text afterwards.
            tvMemberCount?.show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnDemandActivityViewHolder {

        // The layout is picked when a holder is inflated, from the view type of the item.
        return if (viewType == R.layout.item_view_ondemand_cardview) {
            OnDemandActivityViewHolder(getCardView(parent))
        } else {
            OnDemandActivityViewHolder(getListView(parent))
        }

    }

    private fun getListView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.item_view_activities, parent, false)
    }

    private fun getCardView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.item_view_ondemand_cardview, parent, false)
    }

    /**
     * These pixel sizes are read once, when the adapter is built. cardClippedSize is derived from
     * screenWidth, so it must be declared after it.
     */
    private val screenWidth = context.resources.displayMetrics.widthPixels
    private val size24Dp = context.resources.getDimensionPixelSize(R.dimen.dimen_24dp)
    private val size12Dp = context.resources.getDimensionPixelSize(R.dimen.dimen_12dp)
    private val cardClippedSize = screenWidth.getCardWidthForClipping()
    override fun onBindViewHolder(holder: OnDemandActivityViewHolder, position: Int) {


        // set item view width so the next card shows clipped at the end
        if (isFromDashboard) {
            setItemViewWidth(holder, position)
        }

        // Indexes the list directly, so the position must be valid for the current dataList.
        val data = dataList[position]

        setMemberCount(holder, data)
        setCaloriesBurnt(holder, data)
        setDuration(holder, data)
        setActivityName(holder, data)
        setGymAndCoachName(holder, data)

        // A null is_new counts as not new.
        holder.ivNew.visibility = if (data.is_new == true) View.VISIBLE else View.GONE
        if (isCardViewType) {
            holder.ivStudio.loadActivityImageAllRounded(data.activity_logo_thumb, R.dimen.dimen_5dp)
        } else {
            holder.ivStudio.loadActivityImageStartRounded(data.activity_logo_thumb, R.dimen.dimen_5dp)
        }

        // The listener is read when the click happens, so one set after binding still receives it.
        // With no listener set, the click does nothing.
        holder.itemView.setOnClickListener {
            mListener?.onItemClickOnDemandActivity(data)
        }

    }

    /**
     * Worked example with screenWidth 1080, 24dp = 72px and 12dp = 36px. With several items, the
     * first gets a start margin of 72 and width C+72, a middle item gets a start margin of 36 and
     * width C+36, and the last gets margins of 36 on both sides and width C+72, where C is
     * cardClippedSize. A single item gets margins of 72 on both sides and width 1080 − 144 = 936.
     */
    private fun setItemViewWidth(holder: OnDemandActivityViewHolder, index: Int) {

        val params = holder.itemView.layoutParams as RecyclerView.LayoutParams

        if (itemCount > 1) {
            if (index == 0) {
                params.marginStart = size24Dp
                params.marginEnd = 0
                params.width = cardClippedSize + size24Dp
            } else if (index == itemCount - 1) {
                params.marginStart = size12Dp
                params.marginEnd = size12Dp
                params.width = cardClippedSize + size12Dp + size12Dp
            } else {
                params.marginStart = size12Dp
                params.marginEnd = 0
                params.width = cardClippedSize + size12Dp
            }
        } else {
            params.marginStart = size24Dp
            params.marginEnd = size24Dp
            params.width = screenWidth - (size24Dp * 2)
        }

        // The changed params are assigned back to the view so the new margins and width are laid
        // out.
        holder.itemView.layoutParams = params

    }

    private fun setGymAndCoachName(holder: OnDemandActivityViewHolder, data: ActivityData?) {
        // When both names are missing, this is a single space. The trim then treats it as empty,
        // leaving only the gym name followed by ", ".
        val coachName = "${data?.firstName.orEmpty()} ${data?.lastName.orEmpty()}"
        val name = StringBuilder("${data?.gymName}, ")
            .append(if (coachName.trim().isEmpty()) "" else coachName.toCamelCase())
            .toString()
        holder.tvGymNameAndCoachName.text = name
    }

    private fun setActivityName(holder: OnDemandActivityViewHolder, data: ActivityData?) {
        holder.tvActivityName.text = data?.name ?: ""
        // The attempt icon shows only for a non-empty session id. A null data or a null id hides
        // it.
        if (!data?.user_activity_session_id.isNullOrEmpty()) {
            holder.ivAttempt?.show()
        } else {
            holder.ivAttempt?.hide()
        }
    }

    private fun setDuration(holder: OnDemandActivityViewHolder, data: ActivityData?) {
        // roundToInt rounds to the nearest whole minute, so 1.4 becomes 1 and takes text_min,
        // while 1.5 becomes 2 and takes text_mins. A missing duration becomes 0 and also takes the
        // singular text_min.
        val duration = data?.duration_in_minutes?.roundToInt() ?: 0
        val min = context.getString(
            if (duration > 1) R.string.text_mins else R.string.text_min
        )

        val activityDisplayText = Utility.getActivityTypesDisplayText(data?.activity_types)

        // The text is "<minutes> <unit>", with " | <types>" added only when the activity-type text
        // is non-empty.
        val titleAndDuration = "$duration $min${if (activityDisplayText.isNullOrEmpty()) "" else " | $activityDisplayText"}"

        holder.tvDurationAndActivityTypes.text = titleAndDuration
    }

    private fun setCaloriesBurnt(holder: OnDemandActivityViewHolder, data: ActivityData?) {
        // Calories appear only in card view for an activity with a non-empty session id (hidden
        // first, so a recycled row keeps no stale badge). A missing or negative value shows "0".
        holder.rlCaloriesBurnt?.hide()
        data?.user_activity_session_id?.let { value ->
            if (value.isNotEmpty() && isCardViewType) {
                holder.rlCaloriesBurnt?.show()
                val caloriesBurnt = data.calories_burnt?.roundToInt()
                holder.tvCaloriesBurnt?.text = if (caloriesBurnt != null && caloriesBurnt >= 0) caloriesBurnt.toString() else "0"
            }
        }
    }

    private fun setMemberCount(holder: OnDemandActivityViewHolder, data: ActivityData?) {
        val membersInActivity = data?.users_in_activity
        // The count is shown only when it is above zero. Null, zero or a negative value shows "-".
        holder.tvMemberCount?.text = if (null != membersInActivity && 0 < membersInActivity) {
            membersInActivity.toString()
        } else {
            "-"
        }
    }

    /**
     * Clears is_new on the first row whose activity_id matches and rebinds only that row, so its
     * "new" badge hides. When no row matches, nothing changes.
     */
    fun updateNewStatusOfOnDemandActivity(activityID: String) {
        if (dataList.isEmpty()) {
            return
        }
        val position = dataList.indexOfFirst { it.activity_id == activityID }
        if (position != -1 && position < dataList.size) {
            dataList[position].is_new = false
            notifyItemChanged(position)
        }
    }

    /**
     * Receives the ActivityData bound to the row that was clicked.
     */
    interface OnDemandActivityViewHolderOnItemClickListener {
        fun onItemClickOnDemandActivity(activityData: ActivityData)
    }

}
