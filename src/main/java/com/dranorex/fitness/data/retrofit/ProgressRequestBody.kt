/*
 * Streams a file as an OkHttp request body in 2048-byte chunks and reports upload percentage to
 * UploadCallbacks on the main thread. When OkHttp calls writeTo, it reads the file chunk by chunk,
 * posts a ProgressUpdater for each chunk through a main-looper Handler, then writes the chunk to
 * the sink. The MIME type comes from RetrofitUtils.getMimeType and the length from the file, so
 * mFile must be non-null by the time the request is sent.
 */
package com.dranorex.fitness.data.retrofit

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

class ProgressRequestBody(
    private var mFile: File?,
    private var mListener: UploadCallbacks?
) : RequestBody() {
    interface UploadCallbacks {
        fun onProgressUpdate(percentage: Int)
        fun onError()
        fun onFinish()
    }

    private val DEFAULT_BUFFER_SIZE = 2048

    override fun contentType(): MediaType? {
        return try {
            RetrofitUtils.getMimeType(mFile).toMediaTypeOrNull()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return mFile!!.length()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val fileLength = mFile!!.length()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        val `in` = FileInputStream(mFile)
        var uploaded: Long = 0
        try {
            var read: Int
            val handler = Handler(Looper.getMainLooper())
            while (`in`.read(buffer).also { read = it } != -1) {

                // update progress on UI thread
                handler.post(
                    ProgressUpdater(
                        uploaded,
                        fileLength,
                        mListener
                    )
                )
                uploaded += read.toLong()
                sink.write(buffer, 0, read)
            }
        } finally {
            `in`.close()
        }
    }

    private class ProgressUpdater(
        private var mUploaded: Long,
        private var mTotal: Long,
        private var mListener: UploadCallbacks?
    ) :
        Runnable {
        private val HUNDRED = 100

        override fun run() {
            // An empty file posts no update, so mTotal is never 0 here. The product is computed as
            // a Long before dividing.
            mListener?.onProgressUpdate((HUNDRED * mUploaded / mTotal).toInt())
        }
    }
}
