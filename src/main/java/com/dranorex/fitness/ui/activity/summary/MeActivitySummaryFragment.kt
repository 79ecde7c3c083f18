/*
 * Shows one workout summary: heart-rate average, max and min, calories, rank, member count, five
 * heart-rate zone bars with durations, and a per-minute heart-rate line chart. The summary comes
 * from the fragment arguments, read in attachComponent. initView observes the view model's user
 * data, and each emission runs setData. setData fills every view from the stored summary, using
 * the user's max heart rate as the reference. The zone bars go through progressBarAnimation,
 * setProgress and getDurationOfOrangeTheoryBand. Chart points are built by getHeartRateValues on
 * an IO coroutine and then handed to setLineChart on the main thread.
 */
package com.dranorex.fitness.ui.activity.summary

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.ActivitySummary
import com.dranorex.fitness.data.entity.activities.HeartRateGraphPoint
import com.dranorex.fitness.data.entity.activities.OrangeTheoryGraph
import com.dranorex.fitness.extention.formatDecimal
import com.dranorex.fitness.extention.formattedCalorie
import com.dranorex.fitness.extention.setHeartBeatWithMaxTextColor
import com.dranorex.fitness.ui.customview.CustomLineChart
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MeActivitySummaryFragment : BaseFragment<BaseViewModel<*>>() {
    /**
     * Step size used to walk the chart from start to end one minute at a time.
     */
    private val ONE_MINUTE_IN_MILLIS: Long = 60000 //millisecs

    /**
     * Set only from the arguments. When it is null, setData takes its placeholder branch and every
     * zone duration shows "0:00:00".
     */
    private var activitySummary: ActivitySummary? = null

    companion object {
        private const val ARG_ACTIVITY_SUMMARY = "ARG_ACTIVITY_SUMMARY"
        private const val ARG_MEMBER_COUNT = "ARG_MEMBER_COUNT"
        private const val ONE_HOUR_IN_SECONDS = 3600.0
        private const val SIXTY = 60
        private const val HUNDRED = 100
        private const val TEN = 10

        /**
         * The summary is stored in the arguments bundle under ARG_ACTIVITY_SUMMARY, which
         * attachComponent reads back.
         */
        fun newInstance(activitySummary: ActivitySummary): Fragment {
            val args = bundleOf(ARG_ACTIVITY_SUMMARY to activitySummary)

            val fragment = MeActivitySummaryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun attachComponent() {
        super.attachComponent()
        // If the key is absent, activitySummary stays null.
        arguments?.let { bundle ->
            activitySummary = bundle.getParcelable(ARG_ACTIVITY_SUMMARY)
        }
        viewModel = ViewModelProvider(
            this,
            ViewModelProviderFactory()
        ).get(BaseViewModel::class.java) as? BaseViewModel<*>
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        fetchUserData()
    }

    private fun fetchUserData() {
        // Observing with viewLifecycleOwner means setData runs only while the view exists, so its
        // requireView calls have a view to work on. Every new UserData value redraws all fields.
        // When viewModel is null, nothing is observed and the views keep their layout defaults.
        viewModel?.userInfoObserver?.observe(
            viewLifecycleOwner,
            object : Observer<UserData> {
                override fun onChanged(data: UserData) {
                    setData(data)
                }
            }
        )
    }

    override fun getLayout(): Int {
        return R.layout.fragment_me_activity_summary
    }

    private fun setData(userData: UserData) {
        activitySummary?.user_summary?.let { user_summary ->
            with(userData) {
                // The user's max heart rate is passed to each of the three heart-rate fields as
                // the reference for their text colour.
                val maxHeartRate = maxHeartRate
                requireView()
                    .findViewById<TextView>(R.id.tvAverage)
                    .setHeartBeatWithMaxTextColor(maxHeartRate, user_summary.avg_heart_rate)
                requireView()
                    .findViewById<TextView>(R.id.tvMax)
                    .setHeartBeatWithMaxTextColor(maxHeartRate, user_summary.max_heart_rate)
                requireView()
                    .findViewById<TextView>(R.id.tvMin)
                    .setHeartBeatWithMaxTextColor(maxHeartRate, user_summary.min_heart_rate)
            }

            // A null or negative calorie value shows "-" instead of a number.
            if (user_summary.calories_burnt != null && user_summary.calories_burnt >= 0) {
                requireView()
                    .findViewById<TextView>(R.id.tvCalories)
                    .text = user_summary.calories_burnt.formattedCalorie()
            } else {
                requireView()
                    .findViewById<TextView>(R.id.tvCalories)
                    .text = "-"
            }

            // A null graph is handled inside the zone code, so the bars reset to zero.
            progressBarAnimation(user_summary.orange_theory_graph)
            // A null or negative rank shows "-".
            user_summary.rank.let { rank ->
                requireView()
                    .findViewById<TextView>(R.id.tvRank)
                    .text = if (rank != null && rank >= 0) rank.toString() else "-"
            }
            // The member count is the size of usersInActivity, or 0 when that list is missing.
            var totalUsers: Int? = activitySummary?.usersInActivity?.size ?: 0
            requireView()
                .findViewById<TextView>(R.id.tvMemberCount)
                .text = if (totalUsers != null && totalUsers < 0) "-" else totalUsers.toString()

            // The rounded duration becomes the chart's default x interval count, for example 44.6
            // minutes gives 45.
            var durationInMinutes = (user_summary.duration_in_minutes ?: 0.0).roundToInt()
            // Date parsing and list building run on IO. The coroutine belongs to the view's
            // lifecycle scope, so it is cancelled when the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val yValues = getHeartRateValues(user_summary.heart_rate_graph)
                setLineChart(yValues, userData.maxHeartRate.roundToInt(), durationInMinutes)
            }
        } ?: run {
            // Without a summary, the fields show placeholders, the bars are zeroed and the chart
            // gets null values. Rank and member count are left untouched.
            requireView()
                .findViewById<TextView>(R.id.tvAverage)
                .text = "-"
            requireView()
                .findViewById<TextView>(R.id.tvMax)
                .text = "-"
            requireView()
                .findViewById<TextView>(R.id.tvMin)
                .text = "-"
            requireView()
                .findViewById<TextView>(R.id.tvCalories)
                .text = "-"
            progressBarAnimation(null)
            requireView()
                .findViewById<CustomLineChart>(R.id.customLineChart)
                .setValues(null, userData.maxHeartRate.roundToInt(), 0)
        }
    }

    /**
     * The call is switched to the main dispatcher because it updates a view, while its caller in
     * setData runs on IO.
     */
    suspend fun setLineChart(
        yValues: ArrayList<CustomLineChart.DataPoints>?,
        maxYValue: Int,
        defaultXIntervals: Int
    ) = withContext(Dispatchers.Main) {
        requireView()
            .findViewById<CustomLineChart>(R.id.customLineChart)
            .setValues(
                yValues,
                maxYValue,
                defaultXIntervals
            )
    }

    /**
     * Bar 1 shows zone 5 and bar 5 shows zone 1, so the bars are listed from the highest zone
     * down. A missing graph passes 0.0 to every bar.
     */
    private fun progressBarAnimation(orangeTheoryGraph: OrangeTheoryGraph?) {
        //zone 5
        setProgress(
            requireView().findViewById(R.id.progressBar1),
            requireView().findViewById(R.id.tvProgress1),
            requireView().findViewById(R.id.tvProgress1Duration),
            orangeTheoryGraph?.zone5 ?: 0.0
        )

        setProgress(
            requireView().findViewById(R.id.progressBar2),
            requireView().findViewById(R.id.tvProgress2),
            requireView().findViewById(R.id.tvProgress2Duration),
            orangeTheoryGraph?.zone4 ?: 0.0
        )

        setProgress(
            requireView().findViewById(R.id.progressBar3),
            requireView().findViewById(R.id.tvProgress3),
            requireView().findViewById(R.id.tvProgress3Duration),
            orangeTheoryGraph?.zone3 ?: 0.0
        )

        setProgress(
            requireView().findViewById(R.id.progressBar4),
            requireView().findViewById(R.id.tvProgress4),
            requireView().findViewById(R.id.tvProgress4Duration),
            orangeTheoryGraph?.zone2 ?: 0.0
        )

        setProgress(
            requireView().findViewById(R.id.progressBar5),
            requireView().findViewById(R.id.tvProgress5),
            requireView().findViewById(R.id.tvProgress5Duration),
            orangeTheoryGraph?.zone1 ?: 0.0
        )
    }

    /**
     * The value is a percentage. For example, 23.6 sets the bar progress to 24, and the label
     * comes from formatDecimal followed by "%". A null, zero or negative value resets the label,
     * the duration and the bar.
     */
    private fun setProgress(
        progressBar: ProgressBar,
        tvProgress: TextView,
        tvProgressDuration: TextView,
        to: Double?
    ) {
        to?.let { to ->
            if (to > 0) {
                tvProgress.text = "${to.formatDecimal()}%"
                tvProgressDuration.text = getDurationOfOrangeTheoryBand(to)
                progressBar.progress = to.roundToInt()
            } else {
                tvProgress.text = "0%"
                tvProgressDuration.text = "0:00:00"
                progressBar.progress = 0
            }
        } ?: run {
            tvProgress.text = "0%"
            tvProgressDuration.text = "0:00:00"
            progressBar.progress = 0
        }
    }

    //Orange theory band format is percentage
    private fun getDurationOfOrangeTheoryBand(percentOfBand: Double): String {
        val durationInMinutes = activitySummary?.user_summary?.duration_in_minutes
        if (durationInMinutes == null || durationInMinutes <= 0) return "0:00:00"
        // The zone duration in seconds is the total minutes × 60 / 100 × percent, rounded to whole
        // seconds. For example, 45 minutes at 20% gives 540 s. The minutes value passes through
        // formatDecimal and is parsed back to a Double first.
        val durationInSeconds = (durationInMinutes.formatDecimal().toDouble() * 60 / HUNDRED * percentOfBand).roundToInt().toDouble()
        // Despite its name, mins holds the seconds left within the hour, and hours is truncated by
        // toInt below. For example, 4000 s gives mins 400 and hours 1.11, which formats as
        // "1:06:40". Likewise, 540 s formats as "0:09:00".
        val mins = durationInSeconds % ONE_HOUR_IN_SECONDS
        val hours = durationInSeconds / ONE_HOUR_IN_SECONDS

        val seconds = mins.toInt() % SIXTY
        val minutes = mins.toInt() / SIXTY
        val strHours = hours.toInt().toString()
        // Minutes and seconds are padded to two digits, but hours are not padded.
        val strMinutes: String = if (minutes < TEN) "0$minutes" else minutes.toString()
        val strSeconds: String = if ((seconds % SIXTY) < TEN) "0${seconds % SIXTY}" else (seconds % SIXTY).toString()
        return "$strHours:$strMinutes:$strSeconds"
    }

    /**
     * Returns null for a null or empty input, so the chart gets no data in that case.
     */
    private fun getHeartRateValues(heartRateGraphPointList: List<HeartRateGraphPoint>?): ArrayList<CustomLineChart.DataPoints>? {
        if (heartRateGraphPointList.isNullOrEmpty()) return null
        var list = arrayListOf<CustomLineChart.DataPoints>()
        try {
            val rawFormat = "yyyy-MM-dd'T'HH:mm:ss"
            val newFormat = "yyyy-MM-dd'T'HH:mm"
            val sdf1 = SimpleDateFormat(rawFormat, Locale.US)
            val sdf2 = SimpleDateFormat(newFormat, Locale.US)

            // Keys are minute strings, so seconds are dropped. If two points fall in the same
            // minute, associate keeps the later one.
            val apiHeartData = heartRateGraphPointList.associate { sdf2.format(sdf1.parse(it.one_min_time_slot)) to it.avg_heart_rate }

            // A start or end time that fails to parse throws here and leads to the catch fallback.
            val startDate = sdf1.parse(activitySummary?.user_summary?.started_at)
            val endDate = sdf1.parse(activitySummary?.user_summary?.ended_at)
            var recordedPoint = startDate
            // hasData becomes true at the first minute that has data and stays true. Empty minutes
            // before that are flagged false, and later gaps are flagged true with a value of 0.
            var hasData = false
            // One point per minute from start to end; minutes without data are added as zero
            do {
                // Minutes with no entry, or with a null average, both count as empty.
                val avgHeartRate: Double? = apiHeartData[sdf2.format(recordedPoint)]
                if (avgHeartRate == null) {
                    list.add(CustomLineChart.DataPoints(hasData, 0))
                } else {
                    if (!hasData) {
                        hasData = true
                    }
                    val yValueToRender = avgHeartRate.roundToInt()
                    list.add(CustomLineChart.DataPoints(hasData, yValueToRender))
                }

                val newTime = recordedPoint.time + ONE_MINUTE_IN_MILLIS * 1

                recordedPoint = Date(newTime)
            } while (recordedPoint <= endDate)
        } catch (e: Exception) {
            // In the fallback, partial results are discarded. Only positive readings are plotted,
            // in list order, each flagged true, with no minute filling.
            list = arrayListOf()
            for (heartRatePoint in heartRateGraphPointList) {
                heartRatePoint.avg_heart_rate?.let {
                    if (it > 0) {
                        val yValueToRender = it.roundToInt()
                        list.add(CustomLineChart.DataPoints(true, yValueToRender))
                    }
                }
            }
        }
        // The result can be empty when the fallback finds no positive readings.
        return list
    }
}
