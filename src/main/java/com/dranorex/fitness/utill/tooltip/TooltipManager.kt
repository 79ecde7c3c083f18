/*
 * showTooltip adds a full-size FrameLayout to the container and builds the first step after
 * layout. Each tap on it calls showNext, which either rebuilds the overlay for the next index or,
 * after the last step, saves the set's id as read and removes the overlay. The container, overlay,
 * list copy, index and id are the state shared by these calls, and a non-null overlay is what
 * isVisible reports. Each step places a HighlightView hole at the anchor's position relative to
 * the overlay, then a message view measured to fit beside it.
 */
package com.dranorex.fitness.utill.tooltip

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dranorex.fitness.config.Config

/**
 * Shows a set of tooltips one after another over a container: the screen is dimmed, the anchor
 * is cut out and the message is placed next to it. A tap moves to the next tooltip; after the
 * last one the set is marked as read in Config, so it is not shown again.
 */
class TooltipManager(private val activity: Activity) {

    private var container: ViewGroup? = null
    private var overlay: FrameLayout? = null
    private var tooltips: List<Tooltip> = emptyList()
    private var index = 0
    private var tooltipId: String? = null

    fun isVisible(): Boolean = overlay != null

    fun checkTooltipAvailable(id: String): Boolean = Config.checkToolTipAvailable(id)

    fun showTooltip(list: ArrayList<Tooltip>, id: String, container: ViewGroup?) {
        // Any overlay still showing is removed first, so a second call replaces the set rather
        // than stacking two overlays.
        dismiss()
        if (list.isEmpty() || container == null) return
        this.container = container
        // A copy, so later changes to the caller's list do not change the steps shown.
        tooltips = ArrayList(list)
        tooltipId = id
        index = 0
        // The overlay takes every touch, so the screen below cannot be used while it shows.
        val root = FrameLayout(activity)
        root.isClickable = true
        root.setOnClickListener { showNext() }
        overlay = root
        container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Posting waits for the overlay's layout; before that its size and window position are
        // zero, and the message would be placed and clamped against an empty box.
        root.post { showCurrent() }
    }

    fun dismiss() {
        overlay?.let { container?.removeView(it) }
        overlay = null
        container = null
    }

    private fun showNext() {
        index++
        if (index < tooltips.size) {
            showCurrent()
        } else {
            // Only a set tapped through to its end is marked read; a direct dismiss leaves it
            // unread.
            tooltipId?.let { Config.setToolTipRead(it) }
            dismiss()
        }
    }

    private fun showCurrent() {
        // The overlay may have been dismissed before this posted call runs.
        val root = overlay ?: return
        // Each step rebuilds both children, clearing the previous highlight and message.
        root.removeAllViews()
        val tip = tooltips[index]
        val anchor = IntArray(2)
        val origin = IntArray(2)
        tip.view.getLocationInWindow(anchor)
        root.getLocationInWindow(origin)
        // The anchor's window position minus the overlay's gives overlay coordinates; e.g. an
        // anchor at (300, 500) and an overlay at (0, 80) put the hole's corner at (300, 420).
        val left = (anchor[0] - origin[0]).toFloat()
        val top = (anchor[1] - origin[1]).toFloat()
        val hole = RectF(left, top, left + tip.view.width, top + tip.view.height)
        root.addView(HighlightView(activity, hole, tip.type))

        // A layout of the tooltip's own takes the place of the message text, which is then not
        // shown.
        val content = if (tip.layoutRes != 0) {
            LayoutInflater.from(activity).inflate(tip.layoutRes, root, false)
        } else {
            TextView(activity).apply {
                text = tip.message
                setTextColor(Color.WHITE)
                val padding = (8 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
            }
        }
        // START may use the space left of the hole, END the space right of it, and TOP and BOTTOM
        // the whole width; e.g. a hole starting at x 300 allows a START message at most 300 px.
        val maxWidth = if (tip.position == MessagePosition.START) hole.left.toInt()
        else if (tip.position == MessagePosition.END) root.width - hole.right.toInt() else root.width
        // maxOf turns a negative width from a hole past the edge into 0. AT_MOST lets the content
        // be smaller than the limit.
        content.measure(
            View.MeasureSpec.makeMeasureSpec(maxOf(maxWidth, 0), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.AT_MOST)
        )
        val w = content.measuredWidth
        val h = content.measuredHeight
        // TOP and BOTTOM messages are centred horizontally on the hole, START and END vertically.
        val x = when (tip.position) {
            MessagePosition.START -> hole.left - w
            MessagePosition.END -> hole.right
            else -> hole.centerX() - w / 2f
        }
        val y = when (tip.position) {
            MessagePosition.TOP -> hole.top - h
            MessagePosition.BOTTOM -> hole.bottom
            else -> hole.centerY() - h / 2f
        }
        root.addView(content, FrameLayout.LayoutParams(w, h))
        // Clamping keeps the message inside the overlay, even if it then covers the hole; e.g. a
        // 200 px START message beside a hole at 150 would begin at -50 and is moved to 0. The
        // upper bound never goes below 0, so a message wider than the overlay still gets a valid
        // range.
        content.translationX = x.coerceIn(0f, maxOf(root.width - w, 0).toFloat())
        content.translationY = y.coerceIn(0f, maxOf(root.height - h, 0).toFloat())
    }

    /** Dims the whole overlay except the anchor's area. */
    private class HighlightView(context: Context, private val hole: RectF, private val type: TooltipType) :
        View(context) {

        private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        override fun onDraw(canvas: Canvas) {
            // The offscreen layer lets the CLEAR paint erase only this layer's dim, leaving a
            // transparent hole when the layer is composited over the screen.
            val save = canvas.saveLayer(null, null)
            canvas.drawColor(DIM_COLOR)
            if (type == TooltipType.CIRCLE) {
                // The radius is half the longer side; e.g. a 100 by 40 anchor gets a 50 px circle
                // around its centre.
                val radius = maxOf(hole.width(), hole.height()) / 2f
                canvas.drawCircle(hole.centerX(), hole.centerY(), radius, clearPaint)
            } else {
                canvas.drawRect(hole, clearPaint)
            }
            canvas.restoreToCount(save)
        }
    }

    companion object {
        private const val DIM_COLOR = -0x4d000000 // black at 70 %
    }
}
