/*
 * Startup for the whole app: it installs the font interceptor, sets up preferences, turns on crash
 * reporting, opens the database and applies the stored theme. onCreate runs these steps in order.
 * It also stores a weak reference to itself so that appContext can be read statically.
 */
package com.dranorex.fitness

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dranorex.fitness.config.Pref
import com.dranorex.fitness.data.db.AppDatabase
import com.dranorex.fitness.pref.ThemeDataSource
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import java.lang.ref.WeakReference

class BaseApplication : Application() {
    private val TAG = BaseApplication::class.java.simpleName
    /**
     * Read once at startup by initTheme, so it keeps the value it had then.
     */
    var isLightThemeEnabled = false
        private set

    override fun onCreate() {
        // Runs before super.onCreate, so ViewPump is ready before any view is inflated.
        initCalligraphy()
        super.onCreate()
        Pref.init(this)
        // appContext fails until this line has set the lateinit reference.
        mWeakReference = WeakReference(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        AppDatabase.getInstance(this)
        initTheme()
    }

    private fun initCalligraphy() {
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath(REGULAR_FONT_PATH)
                            .setFontAttrId(R.attr.fontPath).build()
                    )
                )
                .build()
        )
    }

    private fun initTheme() {
        isLightThemeEnabled = ThemeDataSource(this).isLightThemeEnabled()
        // If the stored flag is true, the app is forced into day mode. If it is false, night mode
        // is forced and the system setting is ignored.
        if (isLightThemeEnabled) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    companion object {
        private const val REGULAR_FONT_PATH = "font/Avenir-Heavy.ttf"
        private lateinit var mWeakReference: WeakReference<Context>
        /**
         * Throws if read before onCreate, or if the weak referent has been cleared.
         */
        val appContext: Context
            get() = mWeakReference.get()!!
    }
}
