package com.dranorex.fitness

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dranorex.fitness.ui.splash.SplashFragment
import io.github.inflationx.viewpump.ViewPumpContextWrapper

/**
 * The watch program's launcher: hosts SplashFragment, which asks for BODY_SENSORS and opens the
 * workout screen.
 */
class SplashActivity : AppCompatActivity() {

    companion object {
        /**
         * NEW_TASK lets this start from a non-Activity context such as PhoneCommunicatorService.
         */
        fun start(context: Context) {
            val intent = Intent(context, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase?.let { ViewPumpContextWrapper.wrap(it) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SplashFragment()).commit()
        }
    }
}
