/*
 * Extension functions on Android views. They cover visibility toggles that return the view for
 * chaining, background tinting, Coil image loading with placeholders chosen per kind of image,
 * heart-rate text setters and a check for whether a child is fully shown inside a
 * NestedScrollView. Each loader builds an ImageRequest that targets the receiver and enqueues it
 * on Coil's shared loader, so the image arrives asynchronously after the call returns. For null or
 * blank strings, the string loaders enqueue the placeholder drawable itself. The gym-logo and
 * activity loaders send a URL to Coil only if URLUtil.isValidUrl also accepts it. The heart-rate
 * setters take their colors from HeartbeatUtill and show a grey zero for missing or negative
 * readings.
 */
package com.dranorex.fitness.extention

import android.graphics.Rect
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale
import coil.transform.CircleCropTransformation

import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.dranorex.fitness.R
import com.dranorex.fitness.utill.HeartbeatUtill

import java.io.File
import kotlin.math.roundToInt

/**
 * Writes visibility only when it differs, and returns the receiver so further calls can be chained
 * on the same view.
 */
fun View.show(): View {
    if (this.visibility != VISIBLE) {
        this.visibility = VISIBLE
    }
    return this
}

/**
 * GONE also drops the view from layout, unlike invisible(), which keeps its space.
 */
fun View.hide(): View {
    if (this.visibility != GONE) {
        this.visibility = GONE
    }
    return this
}

fun View.invisible(): View {
    if (this.visibility != INVISIBLE) {
        this.visibility = INVISIBLE
    }
    return this
}


/**
 * Set Background Tint programmatically
 * view.setTint(R.color.primary)
 */
fun View.setTint(@ColorRes colorRes: Int) {
    // colorRes is a color resource id, resolved against this view's context into a ColorStateList.
    backgroundTintList = ContextCompat.getColorStateList(context, colorRes)
}

//Load profilePic url by URL
fun ImageView.loadProfilePic(url: String?) {

    // A URL of only whitespace counts as empty and gets the placeholder. Non-blank strings are not
    // checked further, so a malformed one goes to Coil and ends on the error drawable.
    if (url != null && url.trim().isNotEmpty()) {
        Coil.imageLoader(context).enqueue(
            ImageRequest.Builder(context).data(url).target(this).apply {
                crossfade(true)
                memoryCachePolicy(CachePolicy.ENABLED)
                placeholder(R.drawable.ic_user_placeholder)
                error(R.drawable.ic_user_placeholder)
                transformations(CircleCropTransformation())
            }.build()
        )
    } else {
        // The fallback request has no circle crop or crossfade, so the placeholder is drawn in its
        // own shape.
        Coil.imageLoader(context).enqueue(
            ImageRequest.Builder(context).data(R.drawable.ic_user_placeholder).target(this).build()
        )
    }
}


//Load profilePic url by URL
fun ImageView.loadProfilePicWithListener(url: String?, mListener: ImageRequest.Listener) {

    // Only the URL request carries mListener, so the listener gets no callback when url is null or
    // blank.
    if (url != null && url.trim().isNotEmpty()) {
        Coil.imageLoader(context).enqueue(
            ImageRequest.Builder(context).data(url).target(this).apply {
                crossfade(true)
                memoryCachePolicy(CachePolicy.ENABLED)
                placeholder(R.drawable.ic_user_placeholder)
                error(R.drawable.ic_user_placeholder)
                transformations(CircleCropTransformation())
                listener(mListener)
            }.build()
        )
    } else {
        Coil.imageLoader(context).enqueue(
            ImageRequest.Builder(context).data(R.drawable.ic_user_placeholder).target(this).build()
        )
    }
}

//Load profilePic by File
fun ImageView.loadProfilePic(file: File?) {

    // A null file returns without enqueuing anything, so the view keeps whatever it showed before,
    // unlike the String overload.
    if (file == null) {
        return
    }
    Coil.imageLoader(context).enqueue(
        ImageRequest.Builder(context).data(file).target(this).apply {
            crossfade(true)
            memoryCachePolicy(CachePolicy.ENABLED)
            placeholder(R.drawable.ic_user_placeholder)
            error(R.drawable.ic_user_placeholder)
            transformations(CircleCropTransformation())
        }.build()
    )
}

//Load profilePic by drawable resource
fun ImageView.loadProfilePic(@DrawableRes drawableResId: Int) {

    // A local drawable goes through the same circle-crop pipeline as remote images, so it matches
    // their round shape.
    Coil.imageLoader(context).enqueue(
        ImageRequest.Builder(context).data(drawableResId).target(this).apply {
            crossfade(true)
            memoryCachePolicy(CachePolicy.ENABLED)
            placeholder(R.drawable.ic_user_placeholder)
            error(R.drawable.ic_user_placeholder)
            transformations(CircleCropTransformation())
        }.build()
    )
}

fun ImageView.loadImage(url: String?) {

    when {
        // Unlike the profile loaders, this one sets no error drawable and no transformation.
        url != null && url.trim().isNotEmpty() -> {
            Coil.imageLoader(context).enqueue(
                ImageRequest.Builder(context).data(url).target(this).apply {
                    crossfade(true)
                    memoryCachePolicy(CachePolicy.ENABLED)
                    placeholder(R.drawable.ic_user_placeholder)
                }.build()
            )
        }
        else -> {
            Coil.imageLoader(context).enqueue(ImageRequest.Builder(context).data(R.drawable.ic_user_placeholder).target(this).build())
        }
    }
}

fun ImageView.loadImage(@DrawableRes drawableResId: Int) {

    Coil.imageLoader(context).enqueue(
        ImageRequest.Builder(context).data(drawableResId).target(this).apply {
            crossfade(true)
            memoryCachePolicy(CachePolicy.ENABLED)
            placeholder(R.drawable.ic_user_placeholder)
        }.build()
    )
}

fun ImageView.loadGymLogo(url: String?) {
    // The isValidUrl check sends strings that are not valid URLs, such as one with no scheme,
    // straight to the placeholder instead of making a request for them.
    if (url != null && url.trim().isNotEmpty() && URLUtil.isValidUrl(url)) {
        Coil.imageLoader(context).enqueue(
            ImageRequest.Builder(context).data(url).target(this).apply {
                crossfade(true)
                memoryCachePolicy(CachePolicy.ENABLED)
                placeholder(R.drawable.ic_gym_placeholder)
                error(R.drawable.ic_gym_placeholder)
            }.build()
        )
    } else {
        Coil.imageLoader(context).enqueue(ImageRequest.Builder(context).data(R.drawable.ic_gym_placeholder).target(this).build())
    }
}

fun ImageView.loadActivityImage(url: String?) {
    if (url != null && url.trim().isNotEmpty() && URLUtil.isValidUrl(url)) {
        Coil.imageLoader(context).enqueue(
            ImageRequest.Builder(context).data(url).target(this).apply {
                crossfade(true)
                memoryCachePolicy(CachePolicy.ENABLED)
                placeholder(R.drawable.ic_activtiy_image_placeholder)
                error(R.drawable.ic_activtiy_image_placeholder)
                // Scale.FILL makes Coil pick a decode size that fills the view's bounds rather
                // than fitting inside them.
                scale(Scale.FILL)
            }.build()
        )
    } else {
        Coil.imageLoader(context).enqueue(ImageRequest.Builder(context).data(R.drawable.ic_activtiy_image_placeholder).target(this).build())
    }
}

fun ShapeableImageView.loadActivityImageStartRounded(url: String?, cornerRadius: Int) {
    // cornerRadius is a dimension resource id, not pixels; getDimension converts it, e.g. 8dp
    // becomes 24f at density 3.
    val cornerValue = resources.getDimension(cornerRadius)
    // Only the left corners are rounded; toBuilder keeps the right corners as they were. The shape
    // is set before the request, so the placeholder is clipped the same way.
    shapeAppearanceModel = shapeAppearanceModel
        .toBuilder()
        .setTopLeftCorner(CornerFamily.ROUNDED, cornerValue)
        .setBottomLeftCorner(CornerFamily.ROUNDED, cornerValue)
        .build()
    if (url != null && url.trim().isNotEmpty() && URLUtil.isValidUrl(url)) {
        Coil.imageLoader(context).enqueue(
            ImageRequest.Builder(context).data(url).target(this).apply {
                crossfade(true)
                memoryCachePolicy(CachePolicy.ENABLED)
                placeholder(R.drawable.ic_activtiy_image_placeholder)
                error(R.drawable.ic_activtiy_image_placeholder)
                scale(Scale.FILL)
            }.build()
        )
    } else {
        Coil.imageLoader(context).enqueue(ImageRequest.Builder(context).data(R.drawable.ic_activtiy_image_placeholder).target(this).build())
    }
}

fun ShapeableImageView.loadActivityImageAllRounded(url: String?, cornerRadius: Int) {
    val cornerValue = resources.getDimension(cornerRadius)
    // All four corners get the same radius here, unlike the start-rounded variant.
    shapeAppearanceModel = shapeAppearanceModel
        .toBuilder()
        .setAllCorners(CornerFamily.ROUNDED, cornerValue)
        .build()
    if (url != null && url.trim().isNotEmpty() && URLUtil.isValidUrl(url)) {
        Coil.imageLoader(context).enqueue(
            ImageRequest.Builder(context).data(url).target(this).apply {
                crossfade(true)
                memoryCachePolicy(CachePolicy.ENABLED)
                placeholder(R.drawable.ic_activtiy_image_placeholder)
                error(R.drawable.ic_activtiy_image_placeholder)
                scale(Scale.FILL)
            }.build()
        )
    } else {
        Coil.imageLoader(context).enqueue(ImageRequest.Builder(context).data(R.drawable.ic_activtiy_image_placeholder).target(this).build())
    }
}


fun TextView.setHeartBeatWithMaxTextColor(maxHeartRate: Double, heartBeat: Double?) {
    when {
        // Null or negative readings show a grey "0".
        heartBeat == null || heartBeat < 0.0 -> {
            setTextColor(context.getColorCompat(R.color.color_CDCCCC))
            text = "0"
        }
        else -> {
            // The color and the text both use the rounded value, e.g. 72.5 becomes 73 for both.
            setTextColor(HeartbeatUtill.getHeartBeatColor(context, maxHeartRate, heartBeat.roundToInt()))
            text = heartBeat.roundToInt().toString()
        }
    }
}

fun TextView.setHeartBeatPercentageTextColor(heartBeat: Double?) {
    when {
        heartBeat == null || heartBeat < 0.0 -> {
            setTextColor(context.getColorCompat(R.color.color_CDCCCC))
            text = "0%"
        }
        else -> {
            // The color is chosen from the raw value while the text is rounded, e.g. 79.6 picks
            // its color from 79.6 and shows "80%".
            setTextColor(HeartbeatUtill.getHeartBeatPercentageColor(context, heartBeat))
            text = "${heartBeat.roundToInt()}%"
        }
    }
}

/**
 * Returns true only when the whole view lies strictly inside the visible scroll area. For example,
 * scrollY 200 and height 800 give a visible range of 200..1000, and a view at offset 300 with
 * height 100 passes because 200 < 300 and 1000 > 400.
 */
fun NestedScrollView.isViewVisible(view: View): Boolean {
    val rect = Rect()
    // getDrawingRect gives the visible area in content coordinates, shifted by the current scroll
    // position.
    this.getDrawingRect(rect)
    var yDif = 0F
    var tempView: View? = view
    // Adds up each ancestor's y until the first NestedScrollView, giving the view's top offset in
    // scroll content. The view must sit inside this scroll view with no other NestedScrollView in
    // between, or the offset is measured against the wrong one.
    while (tempView !is NestedScrollView) {
        yDif += tempView!!.y
        tempView = tempView.parent as View
    }
    return rect.top < yDif && rect.bottom > yDif + view.height
}
