/*
 * Draws the two axes along the left and bottom edges of the padded area and a polyline of the
 * points scaled into it. setValues stores the points, lifts the y maximum to at least the largest
 * y, fixes the number of x intervals and invalidates. onDraw only reads those fields. Before
 * setValues, or with no points or a non-positive maximum, only the axes are drawn.
 */
package com.dranorex.fitness.ui.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dranorex.fitness.R

/**
 * A line chart of one value per minute (heart rate in the workout summary). The y axis runs from 0
 * to maxYValue; the x axis has one interval per point, or defaultXIntervals when there are fewer
 * points. Points without data break the line.
 */
class CustomLineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    class DataPoints(val hasData: Boolean, val y: Int)

    private var points: List<DataPoints> = emptyList()
    private var maxYValue = 0
    private var xIntervals = 0

    private val density = resources.displayMetrics.density
    private val axisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.color_CDCCCC)
        strokeWidth = density
    }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorAccent)
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        strokeJoin = Paint.Join.ROUND
    }

    fun setValues(points: ArrayList<DataPoints>?, maxYValue: Int, defaultXIntervals: Int) {
        this.points = points ?: emptyList()
        // The largest point lifts the given maximum so no point is drawn above the top padding;
        // e.g. maxYValue 180 with a point at 195 gives 195.
        this.maxYValue = maxOf(maxYValue, this.points.maxOfOrNull { it.y } ?: 0)
        // The points span size - 1 intervals. The floor of 1 keeps stepX from dividing by zero
        // when there are 0 or 1 points and a zero default; e.g. 30 points with default 60 give 60
        // intervals, so the line fills only the left half, and 90 points give 89.
        this.xIntervals = maxOf(defaultXIntervals, this.points.size - 1, 1)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val right = (width - paddingRight).toFloat()
        val bottom = (height - paddingBottom).toFloat()
        canvas.drawLine(left, bottom, right, bottom, axisPaint)
        canvas.drawLine(left, top, left, bottom, axisPaint)
        // The axes are drawn before this return so an empty chart still shows them, and a zero
        // maximum never reaches the y division.
        if (points.isEmpty() || maxYValue <= 0) return

        val stepX = (right - left) / xIntervals
        val path = Path()
        // Tells whether the previous point had data, so a point continues the line with lineTo,
        // and the first point after a gap starts a new sub-path with moveTo.
        var drawing = false
        points.forEachIndexed { index, point ->
            if (!point.hasData) {
                drawing = false
                return@forEachIndexed
            }
            // x follows the point's index even across gaps, so missing minutes leave blank space
            // rather than pulling later points left.
            val x = left + index * stepX
            // With top 10, bottom 210 and maximum 180, a y of 90 lands at 210 - 200 * 90 / 180 =
            // 110.
            val y = bottom - (bottom - top) * point.y / maxYValue
            if (drawing) path.lineTo(x, y) else path.moveTo(x, y)
            drawing = true
        }
        canvas.drawPath(path, linePaint)
    }
}
