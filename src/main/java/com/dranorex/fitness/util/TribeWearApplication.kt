/*
 * Sets up ViewPump with a Calligraphy interceptor that supplies the default font. It also keeps a
 * weak reference to the Application so other code can get a Context through getAppContext.
 */
package com.dranorex.fitness.util

import android.app.Application
import android.content.Context
import com.dranorex.fitness.R
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import java.lang.ref.WeakReference

class TribeWearApplication : Application() {

    private val TAG = TribeWearApplication::class.java.simpleName

    companion object {

        private const val REGULAR_FONT_PATH = "font/Arial_Bold.ttf"

        private lateinit var mWeakReference: WeakReference<Context>

        fun getAppContext(): Context {
            // Calling this before onCreate assigns mWeakReference throws, because the property is
            // lateinit. The !! throws if the referent has been cleared.
            return mWeakReference.get()!!
        }
    }

    override fun onCreate() {
        // ViewPump is set up first, so it is ready before any activity's attachBaseContext wraps
        // its context with it.
        initCalligraphy()
        super.onCreate()

        mWeakReference = WeakReference(this)
    }

    /**
     * Initializes Calligraphy and sets the default font
     */
    private fun initCalligraphy() {
        ViewPump.init(ViewPump.builder()
            .addInterceptor(
                CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setDefaultFontPath(REGULAR_FONT_PATH)
                        .setFontAttrId(R.attr.fontPath)
                        .build()
                )
            )
            .build())
    }

}
