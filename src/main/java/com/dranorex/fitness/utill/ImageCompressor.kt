/*
 * The Builder collects the quality, file and callback, and build() creates the compressor and
 * starts it at once, so there is no separate start call. start() decodes and encodes on a new
 * thread and posts the outcome through a Handler on the main looper. A missing or undecodable
 * file, or any other exception, ends in onError with the exception's message instead of onDone.
 */
package com.dranorex.fitness.utill

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

/**
 * Re-encodes an image file as JPEG at the given quality into the cache folder, off the main
 * thread; the callback is called on the main thread.
 */
class ImageCompressor private constructor(
    private val context: Context?,
    private val quality: Int,
    private val file: File?,
    private val callback: OnCompressionDone?
) {

    interface OnCompressionDone {
        /**
         * Here the list always holds the single output file.
         */
        fun onDone(compressesFiles: ArrayList<File>?)
        fun onError(error: String?)
    }

    private fun start() {
        val handler = Handler(Looper.getMainLooper())
        Thread {
            try {
                val source = file ?: throw IllegalArgumentException("No file to compress")
                val bitmap = BitmapFactory.decodeFile(source.absolutePath)
                    ?: throw IllegalArgumentException("Cannot decode ${source.name}")
                // Without a context the output goes beside the source file; the millisecond
                // timestamp keeps calls from reusing one name unless they run in the same
                // millisecond.
                val out = File(context?.cacheDir ?: source.parentFile, "compressed_${System.currentTimeMillis()}.jpg")
                FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
                bitmap.recycle()
                // The handler was created on the calling thread from the main looper, so both
                // outcomes reach the callback on the main thread.
                handler.post { callback?.onDone(arrayListOf(out)) }
            } catch (e: Exception) {
                handler.post { callback?.onError(e.message) }
            }
        }.start()
    }

    class Builder(private val context: Context?) {
        /**
         * JPEG quality from 0 to 100, used when setQuality is not called.
         */
        private var mQuality = 80
        private var mFile: File? = null
        private var mCallback: OnCompressionDone? = null

        fun setQuality(quality: Int) = apply { mQuality = quality }

        fun setFile(file: File) = apply { mFile = file }

        fun setCallback(callback: OnCompressionDone) = apply { mCallback = callback }

        /**
         * Starts the compression.
         */
        fun build(): ImageCompressor = ImageCompressor(context, mQuality, mFile, mCallback).also { it.start() }
    }
}
