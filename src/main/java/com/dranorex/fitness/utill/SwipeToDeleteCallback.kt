/*
 * Subclasses only supply onSwiped. Reordering is off, because no drag directions are passed and
 * onMove always returns false. onChildDraw paints the red strip into the uncovered space first,
 * then the default implementation moves the row by dX over it.
 */
package com.dranorex.fitness.utill

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R

/**
 * Swipe left or right to delete: draws a red background behind the row while it is swiped.
 * The caller handles onSwiped.
 */
abstract class SwipeToDeleteCallback(context: Context) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    private val background = ColorDrawable(ContextCompat.getColor(context, R.color.color_FF0040))

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        val itemView = viewHolder.itemView
        // A positive dX is a swipe to the right, so the strip grows from the row's left edge.
        // Otherwise it runs from right + dX to the right edge; e.g. dX -120 on a row ending at
        // 1080 covers 960 to 1080.
        if (dX > 0) {
            background.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt(), itemView.bottom)
        } else {
            background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
        }
        background.draw(c)
        // Called after the strip is drawn so the default handling slides the row itself.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
