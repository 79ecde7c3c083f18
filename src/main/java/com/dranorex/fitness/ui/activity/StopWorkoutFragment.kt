/*
 * Shows a single stop button and passes each click to the hosting context, which must implement
 * StopWorkoutCallback.
 */
package com.dranorex.fitness.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dranorex.fitness.R
import com.dranorex.fitness.util.BaseFragment

class StopWorkoutFragment : BaseFragment() {
    private lateinit var listener: StopWorkoutCallback

    override fun getLayout(): Int {
        return R.layout.fragment_stop_activity
    }

    override fun attachComponent() {
        super.attachComponent()
        // The cast throws ClassCastException when the context does not implement
        // StopWorkoutCallback; WorkoutActivity implements it.
        listener = context as StopWorkoutCallback
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvstopActivity)!!
            .setOnClickListener{ listener.onStopClicked() }
    }


    companion object {
        @JvmStatic
        fun newInstance(
        ): StopWorkoutFragment {
            return StopWorkoutFragment()
        }
    }

    interface StopWorkoutCallback {
        fun onStopClicked()
    }
}
