/*
 * Acts as the capture activity for the ZXing IntentIntegrator scan flow. start launches the scan
 * for a result under the caller's request code. initView binds a CaptureManager to the barcode
 * view and starts decoding. The lifecycle and state overrides forward to that manager so scanning
 * pauses, resumes and tears down with the activity. The scan result returns to the caller's
 * onActivityResult.
 */
package com.dranorex.fitness.ui.activity.ongoing.barcodeScanner

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.BaseViewModel

class BarcodeScannerActivity : BaseActivity<BaseViewModel<*>>() {
    companion object {
        /**
         * The calling activity must match reqCode when it reads the result back.
         */
        fun start(context: Activity, reqCode: Int) {
            IntentIntegrator(context)
                .setRequestCode(reqCode)
                .setCaptureActivity(BarcodeScannerActivity::class.java)
                .initiateScan()
        }
    }

    private var capture: CaptureManager? = null
    override fun setScreenTitle(title: String) {
    }

    override fun getLayout(): Int= R.layout.activity_barcode_scanner

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.text_scan_qr_code)
        val text2 = findViewById<TextView>(R.id.tvSubtitle)
        val barcodeScannerView = findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
        capture = this@BarcodeScannerActivity.let { CaptureManager(it, barcodeScannerView) }
        // Scan options come from the launching intent. The permission dialog is turned off, and
        // decoding starts only after setup.
        capture?.initializeFromIntent(intent, savedInstanceState)
        capture?.setShowMissingCameraPermissionDialog(false)
        capture?.decode()

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        // Turns text in the subtitle that matches the preview-link string into a link without an
        // underline.
        Link(getString(R.string.text_web_preview_link)).setUnderlined(false).let {
            LinkBuilder.on(text2).addLink(it).build()
        }
    }

    /**
     * These forwards use !!, so they throw if initView has not yet set capture.
     */
    override fun onResume() {
        super.onResume()
        capture!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture!!.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture!!.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture!!.onSaveInstanceState(outState)
    }

    /**
     * The scanner view handles the key first. Unhandled keys fall through to default activity
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).onKeyDown(
            keyCode,
            event
        ) || super.onKeyDown(keyCode, event)
    }

}
