/*
 * Tab strip whose tabs are inflated TextViews, styled by a selection listener. The selected tab
 * gets a bold typeface and a selected-background drawable, and the unselected one gets a book
 * typeface and the screen background color. addTabs builds the tabs from string resource ids.
 * addViewPager links a pager, which the listener moves to the selected position. Both typefaces
 * are loaded while the first tab is built and are then shared with the listener.
 */
package com.dranorex.fitness.ui.customview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dranorex.fitness.R
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.getTypeface

class CustomTabLayout : TabLayout {

    /**
     * Both typefaces stay null until addTabs builds its first tab, and the listener reads them on
     * every selection change.
     */
    private var mUnselectedTypeFace: Typeface? = null
    private var mSelectedTypeFace: Typeface? = null

    private var viewPager: ViewPager? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, style: Int) : super(context, attrs, style) {
        init(context, attrs)
    }


    private fun init(context: Context, attrs: AttributeSet?) {

        addOnTabSelectedListener()
    }

    private fun addOnTabSelectedListener() {
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabReselected(p0: Tab?) {

            }

            override fun onTabUnselected(p0: Tab?) {
                val view = p0?.customView

                if (view is TextView) {
                    view.typeface = mUnselectedTypeFace
                    view.setBackgroundColor(context.getColorCompat(R.color.color_screenBackground))
                }
            }

            override fun onTabSelected(tab: Tab?) {
                // Without a linked pager, selecting a tab only restyles it.
                viewPager?.let { viewPager ->
                    if (tab != null) {
                        viewPager.currentItem = tab.position
                    }
                }
                val view = tab?.customView

                if (view is TextView) {
                    view.typeface = mSelectedTypeFace
                    view.setBackgroundResource(R.drawable.background_tab_selected)
                }
            }

        })
    }

    fun addTabs(titles: List<Int>?) {
        // Null or empty input adds no tabs and leaves the typefaces unloaded.
        if (titles == null || titles.isEmpty()) return

        val size = titles?.size
        for (i in 0 until size!!) {
            val tv = LayoutInflater.from(context).inflate(R.layout.custom_tab, null) as TextView
            tv.layoutParams = TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            tv.setPadding(0, 0, 0, 0)

            tv.text = context.getString(titles.get(i))
            // Only the first tab is pre-styled as selected. TabLayout selects the first tab added
            // to an empty layout, and the listener then restyles that tab with the selected
            // drawable.
            if (i == 0) {
                if (mUnselectedTypeFace == null)
                    mUnselectedTypeFace = context.getTypeface("font/Avenir-Book.ttf")
                if (mSelectedTypeFace == null)
                    mSelectedTypeFace = context.getTypeface("font/Avenir-Black.ttf")

                tv.setTypeface(mSelectedTypeFace)
                tv.setBackgroundColor(context.getColorCompat(R.color.color_171717))

            }

            val tab = newTab()
            tab.customView = tv
            addTab(tab)
        }
    }

    fun addViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
    }

}
