/*
 * Renders one leaderboard row per ActivityUsers entry, showing name, rank, burned calories and
 * profile picture. setData supplies the list and a session id, and setCurrentLoggedInUserId
 * supplies the id that marks the viewer's own row. Each setter redraws every row. onBindViewHolder
 * reads the current list and id at bind time, so the two setters can be called in either order.
 * The holder hides its progress ring once, when it is created, and binding never shows it again.
 */
package com.dranorex.fitness.ui.activity.summary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.loadProfilePic
import com.dranorex.fitness.utill.Utility
import kotlin.math.roundToInt

class SummaryBoardAdapter : RecyclerView.Adapter<SummaryBoardAdapter.BoardViewHolder>() {
    /**
     * Null until setData runs, and getItemCount reports zero rows while it is null.
     */
    private var usersList: ArrayList<ActivityUsers>? = null
    private var userSessionID: String? = ""
    private var currentLoggedInUserId: String = ""

    /**
     * The viewer's row is chosen by comparing ids during bind, so a full refresh is needed to
     * restyle rows already on screen.
     */
    fun setCurrentLoggedInUserId(currentUserId: String) {
        this.currentLoggedInUserId = currentUserId
        notifyDataSetChanged()
    }

    /**
     * Keeps the passed list itself rather than a copy. A null list empties the board.
     */
    fun setData(
        usersList: ArrayList<ActivityUsers>?,
        userSessionId: String?
    ) {
        this.usersList = usersList
        this.userSessionID = userSessionId
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return usersList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoardViewHolder =
        BoardViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_view_board, parent, false)
        )

    override fun onBindViewHolder(holder: BoardViewHolder, position: Int) {
        // A null list gives a null user, and every later read goes through safe calls, so the row
        // still binds with dashes and a placeholder picture.
        val user = if (usersList != null) usersList?.get(position) else null
        with(holder) {
            with(itemView) {
                context.apply {
                    // Rebuilt on every bind from two dimension resources, each truncated to whole
                    // pixels by toInt.
                    val drawable = Utility.getDrawable(
                        this@apply,
                        R.drawable.ic_calories,
                        resources.getDimension(R.dimen.dimen_9dp).toInt(),
                        resources.getDimension(R.dimen.dimen_7dp).toInt()
                    )
                    tvCaloriesBurned.setCompoundDrawables(drawable, null, null, null)

                    // The comparison is against a non-null id, so a null user or null user_id
                    // always takes the else branch. Both branches set the background and all three
                    // text colours because rows are recycled and would otherwise keep the previous
                    // row's styling.
                    if (user?.user_id == currentLoggedInUserId) {
                        //current user is logged in user
                        llParentLayout.setBackgroundResource(R.drawable.background_ffffff_with_3_radius)
                        tvUserFirstName.text = getString(R.string.text_me)
                        tvUserFirstName.setTextColor(
                            getColorCompat(
                                R.color.color_0C0C0C
                            )
                        )
                        tvCaloriesBurned.setTextColor(
                            getColorCompat(
                                R.color.color_0C0C0C
                            )
                        )
                        tvRank.setTextColor(
                            getColorCompat(
                                R.color.color_0C0C0C
                            )
                        )
                    } else {
                        //current user is a different user
                        if (user?.user_id == currentLoggedInUserId) {
                            tvUserFirstName.text = getString(R.string.text_me)
                        } else {
                            // A missing user or first name leaves the text null, which clears the
                            // view.
                            tvUserFirstName.text = user?.first_name?.toCamelCase()
                        }

                        tvUserFirstName.setTextColor(
                            getColorCompat(
                                R.color.color_white_with_light_theme_compatibility
                            )
                        )

                        // Resource 0 removes any highlight background left over from a recycled
                        // viewer row.
                        llParentLayout.setBackgroundResource(0)
                        tvCaloriesBurned.setTextColor(
                            getColorCompat(
                                R.color.color_white_with_light_theme_compatibility
                            )
                        )
                        tvRank.setTextColor(
                            getColorCompat(
                                R.color.color_white_with_light_theme_compatibility
                            )
                        )
                    }

                    val drawableStart = Utility.getDrawable(
                        this@apply,
                        R.drawable.ic_rank_small,
                        resources.getDimension(R.dimen.dimen_8dp).toInt(),
                        resources.getDimension(R.dimen.dimen_6dp).toInt()
                    )
                    tvRank.setCompoundDrawables(drawableStart, null, null, null)

                    // Example: rank 3 with 2 attempts shows "3   x 2", rank 3 with 0 or null
                    // attempts shows "3", and a null or negative rank shows "-".
                    if (user?.rank != null && user.rank!! >= 0) {
                        if (user.total_attempts_yet != null) {
                            if (user.total_attempts_yet!! >= 1) {
                                tvRank.text =
                                    "${user.rank}   x ${user.total_attempts_yet}"
                            } else {
                                tvRank.text = user.rank.toString()
                            }
                        } else {
                            tvRank.text = user.rank.toString()
                        }
                    } else {
                        tvRank.text = "-"
                    }

                    // Example: 12.6 calories rounds to "13", and a null or negative value shows
                    // "-".
                    if (user?.calories_burnt != null && user.calories_burnt!! >= 0) {
                        tvCaloriesBurned.text = user.calories_burnt?.roundToInt().toString()
                    } else {
                        tvCaloriesBurned.text = "-"
                    }

                    // A null or empty thumbnail falls back to the placeholder, so a recycled row
                    // never keeps another user's picture.
                    if (user?.profile_pic_thumb.isNullOrEmpty())
                        ivUser.loadProfilePic(R.drawable.ic_user_placeholder)
                    else
                        ivUser.loadProfilePic(user?.profile_pic_thumb.orEmpty())
                }
            }
        }
    }

    /**
     * Looks up the row views once per holder, so binding does not search the view hierarchy again.
     */
    class BoardViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val ivUser: ImageView = root.findViewById(R.id.ivUser)
        val tvUserFirstName: TextView = root.findViewById(R.id.tvUserFirstName)
        val tvCaloriesBurned: TextView = root.findViewById(R.id.tvCaloriesBurned)
        val tvRank: TextView = root.findViewById(R.id.tvRank)
        val llParentLayout: LinearLayout = root.findViewById(R.id.llParentLayout)
        val circularProgressBar: CircularProgressBar = root.findViewById(R.id.circularProgressBar)

        /**
         * The board never shows the ring, so hiding it here covers every reuse of the holder.
         */
        init {
            circularProgressBar.hide()
        }
    }
}
