package app.util2

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import ir.prividex.android.R

/**
 * Shows long toasts with a custom inflated TextView. Only the most recent toast is tracked in
 * currentToast, and a new one cancels it first.
 */
object ToastUtils {

    fun showToastRes(context: Context, resId: Int) {
        showToast(context, context.getString(resId))
    }

    fun showToast(context: Context, message: String) {
        // Canceling first stops rapid calls from queueing toasts one after another.
        currentToast?.cancel()
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.layout_toast,
            null
        ) as TextView
        view.text = message
        val toast = Toast(context)
        toast.view = view
        toast.duration = Toast.LENGTH_LONG
        currentToast = toast
        toast.show()
    }

    var currentToast: Toast? = null

}
