/*
 * Hosts the scanner view in a frame, registers itself as the result handler while resumed, and
 * finishes with the first result.
 */
package ir.prividex.android.controller.qr

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.ui.activity.FontScaleActivity
import app.util.CameraPermissionRequest
import com.google.zxing.Result
import ir.prividex.android.R
import s.a.a.b.a_2

/**
 * Runs the camera scanner and hands the scanned text back to the caller as the "code" extra.
 */
class QRScanPage : FontScaleActivity(), a_2.b {

    /**
     * Created in onCreate and null until then, hence the safe calls in the lifecycle methods.
     */
    var scannerView: a_2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scan)

        scannerView = a_2(this)
        findViewById<FrameLayout>(R.id.barcodeScannerFrameLayout).addView(scannerView)

        // Asks only when camera permission is missing; the scanner view is added either way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            CameraPermissionRequest(this).run()
        }
    }

    override fun onResume() {
        super.onResume()
        // The result handler is set again on every resume, before a() is called.
        scannerView?.setResultHandler(this)
        scannerView?.a()
    }

    override fun onPause() {
        super.onPause()
        scannerView?.b()
    }

    override fun g(result: Result?) {
        // A null result puts a null code, and the caller still receives RESULT_OK.
        setResult(Activity.RESULT_OK, Intent().putExtra("code", result?.text))
        finish()
    }
}
