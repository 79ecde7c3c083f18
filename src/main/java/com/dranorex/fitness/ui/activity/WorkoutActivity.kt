/*
 * Runs the workout screen: a pager that always holds the ongoing-workout page and gains a stop
 * page while a workout runs. A SensorClient supplies three LiveData streams (heart rate, workout
 * data and a status string), which are observed in onCreate and routed to the ongoing fragment.
 * The status values "Running", "Paused" and "Stopped", together with the start flag set by
 * startWorkout, drive the start, pause and stop handlers. The message listener is attached only
 * between onStart and onStop, and the sensor listener is released in onDestroy.
 */
package com.dranorex.fitness.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import androidx.wear.ambient.AmbientModeSupport
import com.google.android.gms.wearable.DataMap
import com.google.android.material.tabs.TabLayout
import com.dranorex.fitness.R
import com.dranorex.fitness.sensor.SensorClient
import com.dranorex.fitness.ui.activity.activitystpped.WorkoutStoppedFromPhoneActivity
import com.dranorex.fitness.base.view.PagerAdapter
import io.github.inflationx.viewpump.ViewPumpContextWrapper

class WorkoutActivity : AppCompatActivity(), AmbientModeSupport.AmbientCallbackProvider,
    StopWorkoutFragment.StopWorkoutCallback {
    private lateinit var mPagerAdapter: PagerAdapter
    private lateinit var activityOngoingFragment: ActivityOngoingFragment
    private lateinit var sensorClient: SensorClient

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with ViewPump so that view inflation in this activity goes
        // through that library.
        super.attachBaseContext(newBase?.let { ViewPumpContextWrapper.wrap(it) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout)
        AmbientModeSupport.attach(this)

        // The pager must be built first, because the observers and handleIntent all call
        // activityOngoingFragment and mPagerAdapter; the sensor client must exist before its
        // LiveData is observed.
        initViewPager()
        initSensorClient()
        observeHeartRateData()
        observeCalorieLiveData()
        observeWorkoutStatusLiveData()
        handleIntent(intent)
    }

    private fun initSensorClient() {
        // The client is initialized, then connected to the phone, then its sensor listener is
        // registered, in that order.
        sensorClient = SensorClient(this)
        sensorClient.initSensor()
        sensorClient.connectToSmartPhone()
        sensorClient.registerSensorListener()
    }

    private fun initViewPager() {
        activityOngoingFragment = ActivityOngoingFragment.newInstance()
        // The pager starts with one page; a count of 1 is what the start and stop handlers treat
        // as not running.
        val tabs: MutableList<Fragment?> = ArrayList<Fragment?>()
        tabs.add(activityOngoingFragment)
        mPagerAdapter =
            PagerAdapter(supportFragmentManager, tabs)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)!!
        viewPager.adapter = mPagerAdapter
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that onWorkoutStarted reads max_heart_rate from the newest
        // launch rather than the first one.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        sensorClient.addMessageListener()
    }

    override fun onStop() {
        super.onStop()
        sensorClient.removeMessageListener()
    }

    /*HANDLE INTENT*/
    private fun handleIntent(intent: Intent) {
        if (intent.getBooleanExtra(
                KEY_START_ACTIVITY,
                false
            )
        ) {
            onWorkoutStarted()
        }
    }

    /*==========================WORKOUT STATE===========================*/
    private fun onWorkoutStarted() {

        // A count above 1 means the stop page is already present, so repeated "Running" statuses
        // or start intents neither add a second stop page nor restart the fragment.
        if (mPagerAdapter.getCount() > 1) return

        mPagerAdapter.addItem(StopWorkoutFragment.Companion.newInstance())
        findViewById<TabLayout>(R.id.tab_layout)!!.setupWithViewPager(findViewById(R.id.viewPager))
        // This reads the activity's current intent and defaults to 180 when the extra is missing,
        // for example when the start comes from a status update after a launch through start();
        // the fragment also turns values of 10 or below into 180.
        val maxheartRate = intent.getDoubleExtra(
            "max_heart_rate",
            180.toDouble()
        )
        activityOngoingFragment.startWorkout(maxheartRate)
    }

    private fun onWorkoutStopped() {

        // Whether the ended popup appears is left entirely to the sensor client.
        if (sensorClient.shouldDisplayEndedPopup()) {
            WorkoutStoppedFromPhoneActivity.Companion.start(this)
        }
        if (mPagerAdapter.getCount() > 1) {
            // The stop page is removed and the adapter is assigned again so the ViewPager rebuilds
            // its pages; the tabs are then cleared because only one page remains.
            mPagerAdapter.removeLastItem()
            findViewById<ViewPager>(R.id.viewPager)!!.adapter = mPagerAdapter
            findViewById<TabLayout>(R.id.tab_layout)!!.removeAllTabs()
        }
        activityOngoingFragment.stopWorkout()
    }

    private fun onWorkoutPaused() {
        activityOngoingFragment.pauseWorkout()
    }

    /* ---------------------------LIVEDATA MANAGEMENT---------------------------*/

    private fun observeHeartRateData() {
        sensorClient.heartRateLiveData.observe(
            this,
            Observer { integer: Int? -> updateHeartRate(integer) })
    }

    private fun observeCalorieLiveData() {
        sensorClient.workoutLiveData.observe(this, Observer { data: DataMap? ->
            activityOngoingFragment.updateWorkoutData(
                data
            )
        })
    }

    private fun observeWorkoutStatusLiveData() {
        sensorClient.workoutStatusLiveData.observe(
            this,
            Observer { workoutStatus: String? -> handleWorkoutStatus(workoutStatus) })
    }

    //Update ui on the basis of heart rate
    private fun updateHeartRate(value: Int?) {
        // Heart-rate readings are dropped when they are null or while the status is "Paused", so
        // the dial freezes on its last value during a pause.
        val workLiveDataValue = sensorClient.workoutStatusLiveData.value
        if (value == null ||
            (!workLiveDataValue.isNullOrEmpty() &&
                    workLiveDataValue == "Paused")
        ) {
            return
        }
        activityOngoingFragment.displayHeartRate(value)
    }

    //handle workout state
    private fun handleWorkoutStatus(workoutStatus: String?) {
        // Null, empty and unrecognized status strings are ignored.
        if (workoutStatus.isNullOrEmpty()) return
        if (workoutStatus == "Running") {
            onWorkoutStarted()
        } else if (workoutStatus == "Paused") {
            onWorkoutPaused()
        } else if (workoutStatus == "Stopped") {
            onWorkoutStopped()
        }
    }

    override fun onDestroy() {
        // The sensor listener is released before the superclass finishes destroying the activity.
        sensorClient.unRegisterSensorListener()
        super.onDestroy()
    }

    /**
     * The ambient callback only logs when ambient mode starts and ends; it does not change the
     * screen.
     */
    private class MyAmbientCallback : AmbientModeSupport.AmbientCallback() {
        private val TAG = "SplashActivity"
        override fun onEnterAmbient(ambientDetails: Bundle) {
            super.onEnterAmbient(ambientDetails)
            Log.d(TAG, "onEnterAmbient() $ambientDetails")
        }

        override fun onExitAmbient() {
            super.onExitAmbient()
            Log.d(TAG, "onExitAmbient()")
        }
    }

    override fun getAmbientCallback(): AmbientModeSupport.AmbientCallback {
        // A new callback object is created on each call.
        return MyAmbientCallback()
    }

    override fun onStopClicked() {
        // The local screen is reset first and the phone is told about the stop afterwards.
        onWorkoutStopped()
        sensorClient.sendStopWorkoutStatusOntoSmartphone()
    }

    companion object {
        private const val KEY_START_ACTIVITY = "startworkout"

        /**
         * Launches with the start flag set, so handleIntent begins the workout straight away using
         * the given maximum heart rate.
         */
        fun startWorkout(context: Context, maxHeartRate: Double) {
            val intent = Intent(context, WorkoutActivity::class.java)
            intent.putExtra(KEY_START_ACTIVITY, true)
            intent.putExtra("max_heart_rate", maxHeartRate)
            // NEW_TASK allows launching from a context that is not an activity, and CLEAR_TOP
            // removes any activities above an existing instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Launches without the start flag, so the screen stays in its waiting state until the
         * status stream reports "Running".
         */
        fun start(context: Context) {
            val intent = Intent(context, WorkoutActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
