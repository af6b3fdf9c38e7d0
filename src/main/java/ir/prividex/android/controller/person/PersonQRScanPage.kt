/*
 * Turns each zxing Result delivered to g into a health-state lookup. Like the QR page, onCreate
 * closes the activity unless the "person" extra converts to a Person. It then adds the a_2 view to
 * the frame layout and adapts the hint and the check-code button to the current user's national-id
 * check. If camera permission is missing, it shows a toast and requests the permission 2.5 seconds
 * later. onResume registers this activity as the result handler, and a successful lookup opens
 * HealthStatePage with the returned color and message.
 */
package ir.prividex.android.controller.person

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.account.api.AccountManager
import app.model.Person
import app.network.ApiHost
import app.network.ApiResponse
import app.network.JsonModel
import app.person.PersonQrScanClickListener
import app.ui.activity.FontScaleActivity
import app.util.CameraPermissionRequest
import app.util2.ActivityUtils
import app.util2.AppContextHolder
import app.util2.ToastUtils
import androidx.core.content.ContextCompat
import com.google.zxing.Result
import ir.prividex.android.R
import ir.prividex.android.controller.family.person.HealthStatePage
import org.json.JSONObject
import s.a.a.b.a_2

class PersonQRScanPage : FontScaleActivity(), a_2.b {
	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_person_qr_scan)

		var loaded = false
		val extras = intent.extras
		if (extras != null) {
			try {
				val personJson = extras.getString("person")
				val personObject = try {
					JSONObject(personJson)
				} catch (ignored: Exception) {
					JSONObject()
				}

				val person = JsonModel.fromJson(personObject, Person::class.java)

				loaded = true
			} catch (ignored: Exception) { }
		}

		if (!loaded) {
			finish()
			return
		}

		setTitleRes(R.string.person_check_health)

		scannerView = a_2(this)
		findViewById<FrameLayout>(R.id.barcodeScannerFrameLayout).addView(scannerView)

		// Users allowed to check by national id also get the check-code button and the second hint text.
		if (AccountManager.shared.currentUser.hasNationalIdBarcodeCheck()) {
			// Only users with the national-id check get the visible button, its click listener and
			// the second hint text.
			findViewById<TextView>(R.id.openCheckCodeButton).setVisibility(View.VISIBLE)
			findViewById<TextView>(R.id.scanQrCodeHintTextView).setText(getString(R.string.scan_qr_code_hint_2))

			findViewById<TextView>(R.id.openCheckCodeButton).setOnClickListener(PersonQrScanClickListener(this))
		} else {
			findViewById<TextView>(R.id.openCheckCodeButton).setVisibility(View.GONE)
			findViewById<TextView>(R.id.scanQrCodeHintTextView).setText(getString(R.string.scan_qr_code_hint_1))
		}

		if (ContextCompat.checkSelfPermission(AppContextHolder.context!!, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ToastUtils.showToastRes(this, R.string.camera_permission_need)

			// The permission request is posted 2500 ms after the toast is shown.
			Handler().postDelayed(CameraPermissionRequest(this), 2500)
		}
	}

	public override fun onPause() {
		super.onPause()

		scannerView?.b()
	}

	public override fun onResume() {
		super.onResume()

		// The result handler is registered again on every resume, before a() is called.
		scannerView?.setResultHandler(this)
		scannerView?.a()
	}

	var scannerView: a_2? = null

	public override fun g(result: Result?) {
		// A null result or text still yields a string, the literal "null", which is sent to the
		// server as it is.
		val qrCode = result?.text.toString()

		AccountManager.shared.getHealthStateByQrCode(qrCode, object : ApiHost {
		    override fun getActivity(): Activity
			    = this@PersonQRScanPage
	
	        override fun isLoading(): Boolean
		        = ActivityUtils.isValid(this)
	
	        override fun isOnline(): Boolean
		        = true
	
	        public override fun handleResponse(response: ApiResponse) {
				// Failed responses do nothing, so the user stays on this screen.
				if (response.isSuccessful) {
					val bundle = Bundle()
					bundle.putInt("color", response.jsonBody.getInt("color"))

					val message = response.jsonBody.getString("message")
					bundle.putString("message", message)

					startActivity(Intent(this@PersonQRScanPage, HealthStatePage::class.java).putExtras(bundle))
				}
			}
		})
		
		// This runs once, 1000 ms after each result, whatever the server replies. It assigns this
		// activity to z and calls e() on f when f is not null.
		Handler().postDelayed(object : Runnable {
			public override fun run() {
				val scanner = scannerView!!
				scanner.z = this@PersonQRScanPage
				val preview = scanner.f
				if (preview != null) {
					preview.e()
				}
			}
		}, 1000)
	}

	private val person = Person()
}
