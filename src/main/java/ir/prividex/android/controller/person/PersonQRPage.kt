/*
 * Shows the user's code as a QR image or as a CODE_128 barcode, depending on the selected tab.
 * onCreate closes the page unless a "person" extra converts to a Person. It then posts an empty
 * JSON body to the QR-code generation URL. On success, the returned code drives the tab setup and
 * rendering, and ttl sets expiryTime, which a QrCountdownTicker reads on the shared handler. A
 * failed response also closes the page.
 */
package ir.prividex.android.controller.person

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.account.api.AccountManager
import app.model.Person
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import app.network.JsonModel
import app.person.QrCountdownTicker
import app.person.QrTabSelectTask
import app.qr.settings.QrOptions
import app.qr.settings.colors.Palette
import app.ui.TabSelectListener
import app.ui.activity.FontScaleActivity
import app.util2.ActivityUtils
import app.util2.getInt
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import ir.prividex.android.R
import java.util.Calendar
import org.json.JSONObject

class PersonQRPage : FontScaleActivity() {
	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_person_qr)

		var loaded = false
		val extras = intent.extras
		if (extras != null) {
			try {
				val personJson = extras.getString("person")
				// A parse failure falls back to an empty object, so loaded stays false only if
				// extras is missing or the Person conversion throws.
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

	    HttpClient.instance.postAsyncWithToken(AccountManager.generateQrCodeUrl, JSONObject(), object : ApiHost {
	        override fun getActivity(): Activity
		        = this@PersonQRPage
	
	        override fun isLoading(): Boolean
		        = ActivityUtils.isValid(this)
	
	        override fun isOnline(): Boolean
		        = true
	
	        public override fun handleResponse(response: ApiResponse) {if (response.isSuccessful) {
	            val qrCode = response.jsonBody.getString("code")

				setTitleRes(R.string.my_qr_code)

				val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
				// This relies on the TabLayout's first child holding one ViewGroup per tab, and
				// each TextView inside a tab gets the regular asset font.
				val tabStrip = tabLayout.getChildAt(0) as ViewGroup
				
				for (i in 0 until tabStrip.childCount) {
					val tabView = tabStrip.getChildAt(i) as ViewGroup
					for (j in 0 until tabView.childCount) {
						val tabViewChild = tabView.getChildAt(j)
						if (tabViewChild is TextView) {
							tabViewChild.typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/FontRegular.ttf")
						}
					}
				}
				tabLayout.addOnTabSelectedListener(TabSelectListener(QrTabSelectTask(this@PersonQRPage, qrCode)))
				// The stored tab index is read with 1, the QR tab, passed as the fallback.
				tabLayout.getTabAt(getInt("qr_page_selected_tab", 1))?.select()

				// renderCode reads selectedTabPosition, so it runs after the stored tab has been
				// selected.
				renderCode(qrCode)
				
				val ttl = response.jsonBody.getInt("ttl")
				val date = Calendar.getInstance().time
				// ttl is in seconds: a ttl of 120 puts expiryTime 120000 ms after the current
				// time.
				expiryTime = date.time + ttl * 1000

				// The ticker gets a lambda instead of the value, so each run reads the current
				// expiryTime; its first run is 500 ms later.
				val ticker = QrCountdownTicker(this@PersonQRPage, handler) { expiryTime }
				refreshTask = ticker
				handler.postDelayed(ticker, 500)
		    } else {
				finish()
			}
		}})
	}

	// The second tab shows a QR code, the first one a CODE_128 barcode
	fun renderCode(qrCode: String) {
		val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
		// Position 1 produces the QR image, and any other position produces the barcode.
		if (tabLayout.selectedTabPosition == 1) {
			val options = QrOptions()
			options.title = qrCode

			val palette = Palette()
			palette.foreground = Color.BLACK
			palette.background = Color.WHITE
			// The border uses the background color, so it blends in as white.
			palette.border = palette.background
			palette.inverted = false
			options.palette = palette
			options.ratio = 0.8f

			try {
				// Any error here is swallowed, leaving the image view as it was.
				val qrBitmap = o.d.b.a.a_2.c(options, null)
				findViewById<ImageView>(R.id.qrCodeImageView).setImageBitmap(qrBitmap)
			} catch (ignore: Exception) { }
		} else {
			val writer = MultiFormatWriter()
			try {
				// The bitmap is sized from the returned matrix instead of from the requested 200
				// by 200.
				val bitMatrix = writer.encode(qrCode, BarcodeFormat.CODE_128, 200, 200, null)
				val size = bitMatrix.width
				val height = bitMatrix.height
				val pixels = IntArray(size * height)
				for (y in 0 until height) {
					val offset = y * size
					for (x in 0 until size) {
						// Pixels are stored row by row: with a width of 200, x=3 and y=2 land at
						// index 403. Set modules become black and the rest white.
						pixels[offset + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
					}
				}
				val bitmapResult = Bitmap.createBitmap(size, height, Bitmap.Config.ARGB_8888)
				bitmapResult.setPixels(pixels, 0, size, 0, 0, size, height)
				findViewById<ImageView>(R.id.qrCodeImageView).setImageBitmap(bitmapResult)
			} catch (ignore: Exception) { }
		}
	}

	/**
	 * Epoch milliseconds at which the code expires; it stays 0 until a successful response sets
	 * it.
	 */
	var expiryTime: Long = 0

	/**
	 * Shared by the countdown ticker, which is posted onto it.
	 */
	val handler = Handler()
	/**
	 * Keeps a reference to the ticker that was scheduled.
	 */
	var refreshTask: Runnable? = null

	private val person = Person()

	companion object {
		internal const val unsetValue = 0
	}
}
