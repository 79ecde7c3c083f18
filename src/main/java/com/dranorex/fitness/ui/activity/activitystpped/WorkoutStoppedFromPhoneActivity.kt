/*
 * Shows the workout-ended layout for two seconds, then closes itself. The screen also supports
 * ambient mode. Callers open it only through the companion start, which works from any Context.
 * The base context is wrapped by ViewPump so that inflated views get the application's Calligraphy
 * font setup.
 */
package com.dranorex.fitness.ui.activity.activitystpped

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.wear.ambient.AmbientModeSupport
import com.dranorex.fitness.R
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WorkoutStoppedFromPhoneActivity : AppCompatActivity() {

    companion object {
        private val DELAY: Int = 2000

        /**
         * Starts [WorkoutStoppedFromPhoneActivity] activity
         */
        fun start(context: Context) {
            val intent = Intent(context, WorkoutStoppedFromPhoneActivity::class.java)
            // NEW_TASK is required because the caller's context may not be an Activity. CLEAR_TOP
            // closes any activities stacked above an existing instance of this screen in the task.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_NEW_TASK
            )
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AmbientModeSupport.attach(this)
        setContentView(R.layout.fragment_activity_ended)

        // The coroutine belongs to lifecycleScope, so if the activity is destroyed before 2000 ms
        // pass, the pending finish is cancelled with it.
        lifecycleScope.launch {
            delay(DELAY.toLong())
            finish()
        }

    }

    override fun attachBaseContext(newBase: Context?) {
        // A null base is passed on unwrapped; otherwise ViewPump wrapping lets the Calligraphy
        // interceptor set up in the application apply its default font.
        super.attachBaseContext(newBase?.let { ViewPumpContextWrapper.wrap(it) })
    }

}
