/*
 * Gathers stateless helpers for Bluetooth device labels, drawables and tints, network checks, date
 * parsing and formatting, number and text display, and RecyclerView layout. The only shared state
 * is the last accepted click time, which preventMultipleClicks reads and updates and
 * openLinkInChromeCustomTab consults first, so every caller of either shares one 1000 ms window.
 * The date helpers parse and emit the "yyyy-MM-dd'T'HH:mm:ss" pattern, and on a parse or format
 * failure they fall back to a default value instead of throwing.
 */
package com.dranorex.fitness.utill

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.setUTCTimeZone

import java.sql.Timestamp
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.math.pow
import kotlin.math.roundToInt

object Utility {

    /**
     * Elapsed-realtime millis of the last accepted click; starting at 0 lets the first call pass
     * once the device has been up for a second.
     */
    private var mLastClickTime: Long = 0
    private const val MULTIPLE_CLICK_THRESHOLD = 1000
    /**
     * Return codes of getMbHeaderDivider, ordered from past to later.
     */
    private const val PAST = 1L
    private const val TODAY = 2L
    private const val THIS_WEEK = 3L
    private const val LATER = 4L

    fun getDeviceName(bluetoothDevice: BluetoothDevice): String {
        // TextUtils.isEmpty is true for both null and "", so an unnamed device is labelled by its
        // address.
        return if (TextUtils.isEmpty(bluetoothDevice.name)) {
            bluetoothDevice.address
        } else bluetoothDevice.name
    }

    fun getDeviceName(bluetoothDevice: PairedDevice): String {
        return if (TextUtils.isEmpty(bluetoothDevice.deviceName)) {
            bluetoothDevice.deviceAddress
        } else bluetoothDevice.deviceName!!
    }

    fun getTintedDrawable(context: Context, drawableRes: Int, colorRes: Int, height: Int, width: Int): Drawable? {
        // The drawable is wrapped so DrawableCompat tinting also works on older API levels; a
        // missing resource yields null all the way through.
        val drawable = ContextCompat.getDrawable(context, drawableRes)?.let {
            DrawableCompat.wrap(
                it
            )
        }
        drawable?.setBounds(0, 0, width, height)
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        drawable?.apply { DrawableCompat.setTint(mutate(), ContextCompat.getColor(context, colorRes)) }
        return drawable
    }

    fun getDrawable(context: Context, drawableRes: Int, height: Int, width: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context, drawableRes)?.let {
            DrawableCompat.wrap(
                it
            )
        }
        drawable?.setBounds(0, 0, width, height)
        return drawable
    }

    fun getBitmapFromVectorDrawable(context: Context, drawableId: Int): Bitmap? {
        var drawable = ContextCompat.getDrawable(context, drawableId)
        drawable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.wrap(drawable!!).mutate()
        } else {
            drawable
        }
        // The bitmap takes the drawable's intrinsic size, so a 24dp vector on a 2.625 density
        // screen becomes 63x63 px.
        val bitmap = Bitmap.createBitmap(drawable!!.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun setTint(imageView: ImageView, color: Int) {
        // MULTIPLY multiplies the image's own colors by the tint, so dark pixels stay dark.
        imageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    fun setVectorTint(imageView: ImageView, color: Int) {
        // SRC_IN paints the tint wherever the image has alpha, replacing its colors, which suits
        // single-color vectors.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, which counts as unavailable.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    fun getAge(dobDateString: String?): Int {    //dobDateString = "yyyy-MM-dd'T'HH:mm:ss"
        var age = 0
        try {
            val dob = Calendar.getInstance()
            val today = Calendar.getInstance()

            // The string is parsed in the device's default time zone; only year, month and day
            // then affect the result.
            dob.time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(dobDateString)

            age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)

            // Subtracts a year while this year's month and day have not reached the birth
            // month and day. A null or unparseable string leaves age at 0.
            if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
                    (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
                            today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
                age--
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return age
    }

    fun convertIntoUtcTimestamp(time: Long): String {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            // The default-locale formatter is pinned to UTC; if formatting throws, the fallback is
            // java.sql.Timestamp text, which uses the local zone and a different layout.
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            sdf.format(Date(time))
        } catch (e: Exception) {
            Timestamp(time).toString()
        }
    }

    fun preventMultipleClicks(): Boolean {
        // Returns false without touching the stored time while under 1000 ms have passed;
        // otherwise records now and returns true, so only accepted calls restart the window.
        return if (SystemClock.elapsedRealtime() - mLastClickTime < MULTIPLE_CLICK_THRESHOLD) {
            return false
        } else {
            mLastClickTime = SystemClock.elapsedRealtime()
            true
        }
    }

    fun openLinkInChromeCustomTab(mContext: Context, link: String?) {
        // A second tap within the shared click window opens nothing.
        if (!preventMultipleClicks()) {
            return
        }
        val uri = Uri.parse(link)
        val customTabsIntent = CustomTabsIntent.Builder().apply {
            setShowTitle(true)
            setToolbarColor(mContext.getColorCompat(R.color.color_toolbar))
            setSecondaryToolbarColor(mContext.getColorCompat(R.color.color_toolbar))
            // The close icon is set only when the back drawable resolves.
            AppCompatResources.getDrawable(
                    mContext,
                    R.drawable.ic_back_white_24dp
            )?.let { setCloseButtonIcon(it.toBitmap()) }
            setStartAnimations(mContext, R.anim.slide_in_right, R.anim.slide_out_left)
            setExitAnimations(mContext, R.anim.slide_in_left, R.anim.slide_out_right)
        }.build()
        customTabsIntent.launchUrl(mContext, uri)
    }

    /**
     * Converts a numeric quantity to a short string with a unit suffix (k, M, B, ...)
     * from 10000 upwards; smaller values are returned plain or with grouping separators.
     *
     * @param count the count value
     * @return String formatted with corresponding units
     */
    fun formattedNumber(count: Int): String {
        if (count < 10000) {
            if (count < 1000) {
                return "" + count
            }
            return DecimalFormat("#,##0").format(count)
        }
        // exp is the power of 1000 below count: 12345 gives exp 1 and "12.345k", 2500000 gives exp
        // 2 and "2.5M"; Int values never pass exp 3 ("B").
        val exp = (Math.log(count.toDouble()) / Math.log(1000.0)).toInt()
        return String.format(
                "%s%c",
                DecimalFormat("0.###").format(count / 1000.0.pow(exp.toDouble())),
                "kMBTPE"[exp - 1])
    }

    fun dpToPx(mContext: Context, dimenResId: Int): Int {
        // getDimension already returns pixels for the current density, so this only rounds.
        return mContext.resources.getDimension(dimenResId).roundToInt()
    }

    fun dpToPx(context: Context, dp: Float): Int {
        val scale = getPixelScaleFactor(context)
        // The scale keeps its fraction, so 2.625 and 10 dp give 26 px.
        return Math.round(dp * scale)
    }

    fun convertPixelsToDp(px: Float, context: Context): Float {
        val resources = context.resources
        // Uses densityDpi over the 160 dpi baseline: at 420 dpi, 26.25 px gives 10 dp.
        return px / (resources.displayMetrics.densityDpi.toFloat() / 160f)
    }

    private fun getPixelScaleFactor(context: Context): Float {
        val displayMetrics = context.resources.displayMetrics
        // Uses the logical display density, e.g. densityDpi 420 gives 2.625.
        return displayMetrics.density
    }

    fun truncateName(str: String): String {
        var name = str
        // Names over 20 characters keep their first 20 plus "...", so a 25-character name becomes
        // 23 characters; the coerceAtMost bound never lowers 20 here.
        if (str.length > 20) {
            val lastIndex = 20.coerceAtMost(str.length - 1)
            name = "${str.substring(0, lastIndex)}..."
        }
        return name
    }

    /*      format activity type names as below
        1 item
        Eg: CrossFit(SST)

        2 or more items: trimmed, non-empty names joined by ", " with " and " before the last
        Eg: CrossFit(SST), CrossFit(HBLG) and Absolute Incredibles
    */
    fun getActivityTypesDisplayText(activityTypesList: ArrayList<String>?): String {
        if (activityTypesList.isNullOrEmpty()) {
            return ""
        } else {

            val stringBuilder = StringBuilder()
            if (activityTypesList.size == 1) {
                // A lone entry is only trimmed; an empty one yields "".
                stringBuilder.append(activityTypesList[0].trim { it <= ' ' })
            } else {
                for (i in activityTypesList.indices) {

                    // Empty entries are skipped, and the separator depends on how many non-empty
                    // entries follow.
                    if (activityTypesList[i] == null || activityTypesList[i].isEmpty()) {
                        continue
                    }
                    stringBuilder.append(activityTypesList[i].trim { it <= ' ' })
                    // Counts non-empty entries after i: for ["A", "", "B"], A sees one and gets "
                    // and ", "" is skipped, B sees none and ends the loop, giving "A and B".
                    val remaining = (i + 1 until activityTypesList.size).count { !activityTypesList[it].isNullOrEmpty() }
                    if (remaining == 0) {
                        break
                    } else if (remaining == 1) {
                        stringBuilder.append(" and ")
                    } else {
                        stringBuilder.append(", ")
                    }
                }
            }
            var activityNames = stringBuilder.toString()
            // Each pair of spaces becomes one in a single pass before the final trim.
            activityNames = activityNames.replace("  ".toRegex(), " ").trim { it <= ' ' }

            return activityNames
        }
    }

    fun getMbClassDuration(startDate: String?, endDate: String?): Long {
        return 0
    }

    /**
     * Date (format as string): eg: 2019-04-04T00:00:00
     * isInUtc: if true convert the the date string to UTC then compare
     */
    fun getMbHeaderDivider(date: String?, isInUtc: Boolean): Long {
        try {

            // Only the input is read as UTC when isInUtc is true; the second formatter uses the
            // default zone.
            var df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            if (isInUtc) {
                df.timeZone = TimeZone.getTimeZone("UTC")
            }
            val firstDate = df.parse(date)
            df = SimpleDateFormat("EEE dd MMM yyyy", Locale.US)
            val formattedDate = df.format(firstDate!!)
            // Formatting to a day-only pattern and parsing back drops the time, leaving local
            // midnight of that date so it can equal today below.
            val newdate = df.parse(formattedDate)

            val cal = Calendar.getInstance()
            cal.firstDayOfWeek = Calendar.MONDAY
            // With Monday as the first weekday, this moves to the Monday of the current week, on
            // or before today, at midnight.
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            val calToday = Calendar.getInstance()
            calToday.set(Calendar.HOUR_OF_DAY, 0)
            calToday.set(Calendar.MINUTE, 0)
            calToday.set(Calendar.SECOND, 0)
            calToday.set(Calendar.MILLISECOND, 0)

            val beginning = cal.time
            val today = calToday.time
            // Seven days in millis (604800000) fits in Int; weekLater is the next Monday's
            // midnight.
            val weekLater = Date(beginning.time + (1000 * 60 * 60 * 24 * 7))

            // Before today's midnight is PAST, exactly midnight is TODAY, after it but before next
            // Monday is THIS_WEEK, anything else is LATER.
            if (newdate!!.before(today)) {
                return PAST
            } else if (newdate == today) {
                return TODAY
            } else if (newdate.after(today) && newdate.before(weekLater)) {
                return THIS_WEEK
            } else {
                return LATER
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A null or unparseable date is treated as LATER.
        return LATER
    }

    fun getLayoutManager(context: Context, orientation: Int, horizontalScroll: Boolean): RecyclerView.LayoutManager? {
        // reverseLayout is false; vertical scrolling is always off and horizontal follows the
        // flag, letting an enclosing scroll view take the gestures.
        return object : LinearLayoutManager(context, orientation, false) {
            override fun canScrollHorizontally(): Boolean {
                return horizontalScroll
            }

            override fun canScrollVertically(): Boolean {
                return false
            }
        }
    }

    fun getCurrentDateAndTimeInUtc(): String {
        return try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            // setUTCTimeZone is an extension on the formatter; the fallback is Date.toString text
            // in the default zone.
            dateFormat.setUTCTimeZone()
            dateFormat.format(Date())
        } catch (e: Exception) {
            e.printStackTrace()
            Date().toString()
        }
    }

    //today start date time
    fun getTodayStartDateAndTimeInUtc(): String {
        // This is the device's local midnight, so unless local time matches the formatter's zone
        // the text is not 00:00:00.
        val calToday = Calendar.getInstance()
        calToday.set(Calendar.HOUR_OF_DAY, 0)
        calToday.set(Calendar.MINUTE, 0)
        calToday.set(Calendar.SECOND, 0)
        calToday.set(Calendar.MILLISECOND, 0)

        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            sdf.setUTCTimeZone()
            sdf.format(calToday.time.time)
        } catch (e: java.lang.Exception) {
            Timestamp(calToday.time.time).toString()
        }
    }


}
