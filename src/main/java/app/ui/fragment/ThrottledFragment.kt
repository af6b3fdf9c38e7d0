package app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import java.util.Calendar
import kotlin.math.abs

open class ThrottledFragment : Fragment() {

    var layoutRes = 0
    var lastClickTime = 0L
    var isViewCreated = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        isViewCreated = true
        // Runs before inflation, so loadContent cannot reach this fragment's views yet.
        loadContent()

        return inflater.inflate(layoutRes, container, false)
    }

    override fun onDestroyView() {
        // Cleared before super.onDestroyView, so it is false while teardown runs.
        isViewCreated = false
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        onResumeAction()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs onThrottledClick at most once per 20 ms; abs also accepts a clock that stepped
        // back.
        if (abs(lastClickTime - Calendar.getInstance().time.time) >= 20) {
            lastClickTime = Calendar.getInstance().time.time
            onThrottledClick()
        }
    }

    // Must be overridden; the base implementation is not meant to run.
    open fun onThrottledClick() {
        throw NullPointerException()
    }

    // Runs on every resume; the base does nothing.
    open fun onResumeAction() {
    }

    fun <T> startActivityFor(c: Class<T>) {
        // Does nothing when activity is null.
        val act = activity ?: return
        startActivity(Intent(act, c))
    }

    // Must be overridden; the base implementation is not meant to run.
    open fun loadContent() {
        throw NullPointerException()
    }

}
