/*
 * Saves a finished health questionnaire. It stops with a toast until every selected question has
 * an answer. It then queues a versioned event in EventRepository, saves and syncs it, caches the
 * answers for the person and closes the page with RESULT_OK.
 */
package app.ui.event

import android.app.Activity
import android.content.Context
import android.view.View
import app.events.sync.EventRepository
import app.model.AppConfig
import app.util2.AppContextHolder
import app.util2.ToastUtils
import ir.prividex.android.R
import ir.prividex.android.controller.event.AddHealthEventPage
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class HealthEventSaveListener(private val page: AddHealthEventPage) : View.OnClickListener {
    override fun onClick(v: View) {
        // Check if all questions have been answered.
        for (question in page.selectedKeys)
            if (!page.answers.has(question)) {
                ToastUtils.showToastRes(page, R.string.please_select_all_items)
                return
            }

        // Store the questions version with the answers.
        page.answers.put("version", AppConfig.load().healthQuestions.version)

        // Queue the answers as a new health event.
        val repository = EventRepository.instance
        val event = JSONObject()
        // Every event built here has type 0 and status false, and carries the person id and the
        // answers object.
        event.put("type", 0)
        event.put("data", page.answers)
        event.put("person", page.person.id)
        val calendar = Calendar.getInstance()
        // create_time is the current moment as GMT, formatted without any zone suffix.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
        event.put("create_time", simpleDateFormat.format(calendar.time))
        event.put("status", false)
        // Adding, saving and syncing under the repository's lock keeps other code that locks the
        // same object from running between these steps.
        synchronized(repository) {
            repository.getEvents().put(event)
            repository.saveEvents()
            repository.trySync(true)
        }

        // Keep the latest answers of this person.
        val key = "health_state_" + page.person.id
        // The stored string includes the version key added above, because it was put into answers
        // first.
        val value = page.answers.toString()
        AppContextHolder.context!!.getSharedPreferences("events.db", Context.MODE_PRIVATE)
            .edit().putString(key, value).apply()

        page.setResult(Activity.RESULT_OK)
        page.onBackPressed()
    }
}
