/*
 * Supplies the rows of the studio dropdown list. Each Studio becomes a row showing its name, and
 * the row's selected state and background follow the studio's isSelected flag. The first and last
 * rows get their own edge drawables, while middle rows get a flat color. Tapping any row hands its
 * Studio to the registered click listener.
 */
package com.dranorex.fitness.ui.customview.choosestudio

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.utill.Utility

class StudioDropdownAdapter : RecyclerView.Adapter<StudioDropdownAdapter.StudioViewHolder>() {

    /**
     * The list is kept as given, and a null list shows no rows. setDataList does not refresh rows
     * already bound, so set the list before the adapter is attached, as StudioMenu does.
     */
    private var dataList: List<Studio>? = null
    private var mLocationItemClickListener: StudioItemClickListener? = null

    fun setDataList(dataList: List<Studio>?) {
        this.dataList = dataList
    }

    fun setListener(listener: StudioItemClickListener) {
        mLocationItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudioViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_view_studio_selection, parent, false)
        return StudioViewHolder(view)
    }

    override fun onBindViewHolder(holder: StudioViewHolder, position: Int) {
        val studio = dataList?.get(position)
        holder.tvStudioName.text = studio?.studioName
        // Setting the view's selected state lets state-based resources on the row react to the
        // studio's selection.
        holder.tvStudioName.isSelected = studio!!.isSelected
        setItemBackground(holder, studio)
        holder.itemView.setOnClickListener {
            mLocationItemClickListener?.onItemClick(studio)
        }
    }

    /**
     * The color depends on isSelected: primaryTextColor for the selected studio,
     * color_screenBackground otherwise. When getBackgroundDrawable returns null, as it does for a
     * middle row, the same color is applied as a flat background instead.
     */
    private fun setItemBackground(holder: StudioViewHolder, data: Studio) {
        val context = holder.itemView.context
        var backgroundDrawable: Drawable?
        if (data.isSelected) {
            backgroundDrawable = getBackgroundDrawable(context, holder.adapterPosition, R.color.primaryTextColor)
            if (backgroundDrawable == null) {
                holder.tvStudioName.setBackgroundColor(holder.itemView.context.getColorCompat(R.color.primaryTextColor))
            } else {
                holder.tvStudioName.background = backgroundDrawable
            }
        } else {
            backgroundDrawable = getBackgroundDrawable(context, holder.adapterPosition, R.color.color_screenBackground)
            if (backgroundDrawable == null) {
                holder.tvStudioName.setBackgroundColor(
                    holder.itemView.context.getColorCompat(
                        R.color.color_screenBackground
                    )
                )
            } else {
                holder.tvStudioName.background = backgroundDrawable
            }
        }
    }

    /**
     * Uses the holder's adapterPosition. Index 0 picks background_with_top_r_7, the last index
     * picks background_with_bottom_r_7, and any other index returns null. With three studios this
     * gives 0 top, 1 null and 2 bottom. With a single studio, index 0 is also the last, and the
     * top case wins because it is checked first.
     */
    private fun getBackgroundDrawable(context: Context, adapterPosition: Int, color: Int): Drawable? {
        return if (adapterPosition == 0) {
            Utility.getTintedDrawable(context, R.drawable.background_with_top_r_7,
                color, context.resources.getDimension(R.dimen.dimen_40dp).toInt(),
                context.resources.getDimension(R.dimen.dimen_200dp).toInt())
        } else if (adapterPosition == dataList!!.size - 1) {
            Utility.getTintedDrawable(context, R.drawable.background_with_bottom_r_7,
                color, context.resources.getDimension(R.dimen.dimen_40dp).toInt(),
                context.resources.getDimension(R.dimen.dimen_200dp).toInt())
        } else {
            null
        }
    }

    override fun getItemCount(): Int {
        // Returns zero for a null list.
        if (dataList == null) return 0;
        return dataList!!.size
    }

    class StudioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvStudioName: TextView = itemView.findViewById(R.id.tvLocationName)

    }


    interface StudioItemClickListener {
        fun onItemClick(studio: Studio?)
    }
}
