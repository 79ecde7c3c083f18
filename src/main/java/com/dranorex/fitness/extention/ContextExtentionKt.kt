/*
 * Adds Context helpers that resolve a color resource compatibly and load a typeface from an asset
 * path.
 */
package com.dranorex.fitness.extention

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.ContextCompat

fun Context.getColorCompat(color: Int) = ContextCompat.getColor(this, color)

fun  Context.getTypeface(path:String)= Typeface.createFromAsset(assets,path)
