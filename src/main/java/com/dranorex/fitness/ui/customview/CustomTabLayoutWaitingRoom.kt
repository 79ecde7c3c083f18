/*
 * Tab strip whose inflated TextView tabs all start with a bordered unselected background and are
 * restyled by a selection listener. The selected tab gets a bold typeface, the on-primary text
 * color and a bordered selected drawable. The unselected tab reverts to a book typeface, the
 * light-theme text color and a bordered unselected drawable. Selecting a tab also hides the soft
 * keyboard from its window and moves any linked pager to that position. Both typefaces are loaded
 * while the first tab is built and are then shared with the listener.
 */
package com.dranorex.fitness.ui.customview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TableLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dranorex.fitness.R
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.getTypeface

class CustomTabLayoutWaitingRoom : TabLayout {

    /**
     * These stay null until the first tab is built; later tabs and listener calls reuse the same
     * instances.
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
                    view.setTextColor(view.context.getColorCompat(R.color.color_white_with_light_theme_compatibility))
                    view.setBackgroundResource(R.drawable.background_tab_unselected_with_border)
                }
            }

            override fun onTabSelected(tab: Tab?) {
                viewPager?.let { viewPager ->
                    if (tab != null) {
                        viewPager.currentItem = tab.position
                    }
                }

                val view = tab?.customView
                // The input method service is looked up through the tab view's context, and a null
                // view or service skips hiding the keyboard.
                val imm = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.hideSoftInputFromWindow(view?.windowToken, 0)

                if (view is TextView) {
                    view.typeface = mSelectedTypeFace
                    view.setTextColor(view.context.getColorCompat(R.color.viewColorOnColorPrimary))
                    view.setBackgroundResource(R.drawable.background_tab_selected_with_border)
                }
            }

        })
    }

    fun addTabs(titles: List<Int>?) {
        // Null or empty input returns before any tab or typeface is created.
        if (titles == null || titles.isEmpty()) return

        val size = titles?.size
        for (i in 0 until size!!) {
            val tv = LayoutInflater.from(context).inflate(R.layout.custom_tab, null) as TextView
            // Every tab starts with the unselected style, and selected styling comes only from the
            // listener.
            tv.isAllCaps = false
            tv.setBackgroundResource(R.drawable.background_tab_unselected_with_border)
            tv.layoutParams = TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            tv.setPadding(0, 0, 0, 0)

            tv.text = context.getString(titles.get(i))
            // Here the first tab only gets the bold typeface. Its colors and selected drawable
            // come from the listener when TabLayout selects the first tab added to an empty
            // layout.
            if (i == 0) {
                if (mUnselectedTypeFace == null)
                    mUnselectedTypeFace = context.getTypeface("font/Avenir-Book.ttf")
                if (mSelectedTypeFace == null)
                    mSelectedTypeFace = context.getTypeface("font/Avenir-Black.ttf")

                tv.typeface = mSelectedTypeFace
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
