/*
 * Loads one activity summary and renders it as a header with a two-tab pager. attachComponent must
 * run before initView. It pulls the activity id and session id out of the arguments, creates the
 * view model and registers this fragment as its observer. initView then asks the view model for
 * the data, or leaves the screen when no id is present. The view model reports back through the
 * progress callbacks and afterGetActivitySummaryDataSuccess. That callback builds the Me/Overall
 * pages and fills the date, title, duration, image and gym/coach texts. detachComponent
 * unregisters the observer so callbacks stop before the base teardown.
 */
package com.dranorex.fitness.ui.activity.summary

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.view.PagerAdapter
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.activities.ActivitySummary
import com.dranorex.fitness.extention.formatDate
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.loadActivityImageAllRounded
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.ui.customview.CustomTabLayout
import com.dranorex.fitness.utill.Utility
import kotlin.math.roundToInt

class ActivitySummaryFragment : BaseFragment<ActivitySummaryViewModel>(), ActivitySummaryViewModelObserver {
    private lateinit var viewPagerAdapter: PagerAdapter
    private var activityId: String? = null
    private var activityTypes: String? = null
    private var userActivitySessionId: String? = null

    override fun attachComponent() {
        super.attachComponent()
        // With no arguments both ids stay null, which makes initView pop the back stack.
        arguments?.let {
            activityId = ActivitySummaryFragmentArgs.fromBundle(it).activityId
            userActivitySessionId =
                ActivitySummaryFragmentArgs.fromBundle(it).userActivitySessionId
        }
        setViewModel(ViewModelProvider(this, ViewModelProviderFactory()).get(ActivitySummaryViewModel::class.java))
        viewModel?.attachObserver(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        if (activityId.isNullOrEmpty()) {
            findNavController().popBackStack()
            return
        }
        setToolbarVisibility(true)
        // The property is a mutable var, so the compiler cannot smart-cast it. The emptiness check
        // above is what guarantees it is non-null here.
        viewModel?.getActivitySummaryData(activityId!!, userActivitySessionId)
    }

    override fun showProgressBar() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).show()
    }

    override fun hideProgressBar() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).hide()
    }

    override fun afterGetActivitySummaryDataSuccess(activitySummary: ActivitySummary) {
        requireView().findViewById<LinearLayout>(R.id.activitySummaryContent).show()

        // The tab order must match the page order returned by getFragments: Me is the first page
        // and the group summary is the second.
        requireView().findViewById<CustomTabLayout>(R.id.tabLayout).addTabs(
            arrayListOf(
                R.string.text_me,
                R.string.text_overall
            )
        )
        requireView().findViewById<CustomTabLayout>(R.id.tabLayout)
            .addViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        viewPagerAdapter = PagerAdapter(childFragmentManager, getFragments(activitySummary))
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                requireView().findViewById<CustomTabLayout>(R.id.tabLayout)
            )
        )

        val userSummary = activitySummary.user_summary
        val classSummary = activitySummary.class_summary
        var date = ""
        // A missing duration counts as 0. Examples: 1.4 rounds to 1 and gives "1 Min", 1.5 rounds
        // to 2 and gives "2 Mins", and 0 gives "0 Min".
        val duration = (userSummary?.duration_in_minutes ?: 0.0).roundToInt()
        val time = "$duration ${(if (duration > 1) "Mins" else "Min")}"
        val startTime = userSummary?.started_at
        // The date text stays empty when the start time is null or empty. Otherwise it is
        // reformatted from the "yyyy-MM-dd'T'HH:mm:ss" form into "EEE dd MMM yyyy".
        if (!startTime.isNullOrEmpty()) {
            date = startTime.formatDate("yyyy-MM-dd'T'HH:mm:ss", "EEE dd MMM yyyy", true)
        }
        requireView().findViewById<TextView>(R.id.tvDate).text = date

        val calssTitle = classSummary?.name
        // The result is kept in a field, and the line below reads that field to build the duration
        // line.
        this.activityTypes = Utility.getActivityTypesDisplayText(classSummary?.activity_types)
        requireView().findViewById<TextView>(R.id.tvClassTitle).text = calssTitle.takeIf { it.isNullOrEmpty().not() }.orEmpty()
        // The " | " separator is added only when the activity types text is non-empty, giving for
        // example "45 Mins | Yoga" or just "45 Mins".
        requireView().findViewById<TextView>(R.id.tvDateAndTime).text =
            time + activityTypes.takeIf { it.isNullOrEmpty().not() }?.let { " | $it" }
                .orEmpty()
        requireView().findViewById<ShapeableImageView>(R.id.ivStudio).loadActivityImageAllRounded(
            classSummary?.activity_logo_thumb, R.dimen.dimen_5dp
        )
        // trim removes the joining space when one name part is missing. When both are missing the
        // result is an empty string.
        val coachName = "${classSummary?.first_name.orEmpty()} ${classSummary?.last_name.orEmpty()}".trim()
        // The ", " separator is always appended after the gym name. The coach part is camel-cased,
        // or left empty when there is no coach, so the text can end with ", ".
        val gymName = classSummary?.gym_name.plus(", ").plus(coachName.takeIf { coachName.isEmpty().not() }?.toCamelCase().orEmpty())
        requireView().findViewById<TextView>(R.id.tvGymNameAndCoachName).text = gymName
    }

    private fun getFragments(activitySummary: ActivitySummary): ArrayList<Fragment> {
        val fragments = ArrayList<Fragment>()
        fragments.add(MeActivitySummaryFragment.newInstance(activitySummary))
        // Only the group page receives the session id. The Me page is built from the summary
        // alone.
        fragments.add(GroupInfoActivitySummaryFragment.newInstance(activitySummary, userActivitySessionId))
        return fragments
    }

    override fun detachComponent() {
        viewModel?.detachObserver()
        super.detachComponent()
    }

    override fun getLayout(): Int = R.layout.fragment_activity_summary

    companion object {
        val TAG = "ActivitySummaryFragment"
        fun getInstance(activityId: String?, userActivitySessionId: String?) =
            ActivitySummaryFragment().also {
                it.arguments = bundleOf(
                    "activity_id" to activityId,
                    "user_activity_session_id" to userActivitySessionId
                )
            }
    }
}
