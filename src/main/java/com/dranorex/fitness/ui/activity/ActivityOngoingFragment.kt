/*
 * Shows the live heart-rate dial, the workout status text and the calorie count while a workout
 * runs, driven entirely by calls from the host activity. startWorkout, pauseWorkout and
 * stopWorkout switch the screen between its in-workout, paused and waiting states, while
 * displayHeartRate and updateWorkoutData push each new reading into the views. The shared
 * maxheartRate sets the dial's full scale and also feeds the heart-beat color, so it must be
 * current before a reading is displayed. Every public method returns early while the fragment has
 * no view, so calls that arrive before the view exists or after it is destroyed are dropped.
 */
package com.dranorex.fitness.ui.activity

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ImageViewCompat
import com.google.android.gms.wearable.DataMap
import com.dranorex.fitness.R
import com.dranorex.fitness.ui.customdialer.CircleProgressView
import com.dranorex.fitness.util.BaseFragment
import com.dranorex.fitness.util.Utility

class ActivityOngoingFragment : BaseFragment() {
    /**
     * Starts at 180 and stays there until startWorkout or a data map supplies a usable value above
     * 10.
     */
    private var maxheartRate = 180.toDouble()

    override fun getLayout(): Int {
        return R.layout.fragment_activity_ongoing_new
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The dial scale is set before stopWorkout resets the labels, so the first screen shows
        // the waiting state on a 180-based dial.
        requireView().findViewById<CircleProgressView>(R.id.dialerOuterView)!!
            .setMaxValue(maxheartRate.toFloat())
        stopWorkout()
    }

    fun startWorkout(maxheartRate: Double) {
        if (view == null) return
        // Any value at or below TEN falls back to 180: passing 0 gives a dial maximum of 180,
        // while passing 190 gives 190.
        this.maxheartRate = if (maxheartRate <= TEN) {
            180.toDouble()
        } else {
            maxheartRate
        }
        requireView().findViewById<CircleProgressView>(R.id.dialerOuterView)!!
            .setMaxValue(this.maxheartRate.toFloat())
        requireView().findViewById<AppCompatTextView>(R.id.tvDuration)!!
            .text = getString(R.string.text_in_workout)
        // Shows dashes until the first data map supplies a calorie count.
        requireView().findViewById<TextView>(R.id.tvCalorieOngoing)!!.text = "- - -"
        requireView().findViewById<TextView>(R.id.tvWorkoutPaused)!!.visibility = View.GONE
    }

    fun pauseWorkout() {
        if (view == null) return
        requireView().findViewById<TextView>(R.id.tvWorkoutPaused)!!.visibility = View.VISIBLE
    }

    fun stopWorkout() {
        if (view == null) return
        requireView().findViewById<AppCompatTextView>(R.id.tvDuration)!!
            .text = getString(R.string.text_waiting)
        requireView().findViewById<TextView>(R.id.tvCalorieOngoing)!!.text = "- - -"
        requireView().findViewById<TextView>(R.id.tvWorkoutPaused)!!.visibility = View.GONE
    }

    fun displayHeartRate(mHeartRate: Int) {
        if (view == null) return
        // One color, worked out from the current maximum and the reading, is applied to the dial
        // bar, the beat icon tint and the number, so all three always match.
        val color = Utility.getHeartBeatColor(requireContext(), maxheartRate, mHeartRate)
        requireView().findViewById<CircleProgressView>(R.id.dialerOuterView)!!.setBarColor(color)
        // The animated value is drawn against the maximum last passed to setMaxValue, so a reading
        // of 90 against 180 fills half the dial.
        requireView().findViewById<CircleProgressView>(R.id.dialerOuterView)!!
            .setValueAnimated(mHeartRate.toFloat())
        requireView().findViewById<TextView>(R.id.tvHeartRateOngoing)!!.text = "$mHeartRate"
        ImageViewCompat.setImageTintList(
            requireView().findViewById<ImageView>(R.id.beatIconOngoing)!!,
            ColorStateList.valueOf(
                color
            )
        )
        requireView().findViewById<TextView>(R.id.tvHeartRateOngoing)!!.setTextColor(color)
    }

    fun updateWorkoutData(dataMap: DataMap?) {
        if (view == null) return
        // A null or empty map leaves the previous calorie text and dial scale unchanged.
        if (dataMap == null || dataMap.isEmpty) return
        val calories = dataMap.getInt("calories")
        dataMap.getString("duration")
        val heartReateFromWatch = dataMap.getDouble("max_heart_rate")

        // The watch value replaces the maximum only when it is above 10 and differs from the
        // current one, so a 0 from the watch keeps the current scale and an unchanged value does
        // not reset the dial on every update.
        if (heartReateFromWatch > 10 && maxheartRate != heartReateFromWatch) {
            maxheartRate = heartReateFromWatch
            requireView().findViewById<CircleProgressView>(R.id.dialerOuterView)!!
                .setMaxValue(maxheartRate.toFloat())
        }
        // Any non-empty update also switches the label to in-workout and hides the paused label,
        // so data that arrives after a pause clears the paused indicator.
        requireView().findViewById<AppCompatTextView>(R.id.tvDuration)!!
            .text = getString(R.string.text_in_workout)
        requireView().findViewById<TextView>(R.id.tvCalorieOngoing)!!.text = "$calories"
        requireView().findViewById<TextView>(R.id.tvWorkoutPaused)!!.visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun newInstance(): ActivityOngoingFragment {
            return ActivityOngoingFragment()
        }

        private const val THIRTY_SIX_THOUSAND = 3600000.0
        private const val SIXTY_THOUSAND = 60000
        private const val THOUSAND = 1000
        private const val TEN = 10
    }
}
