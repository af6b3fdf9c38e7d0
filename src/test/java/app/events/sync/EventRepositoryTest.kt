/*
 * Checks when the event repository sends queued events to the bulk endpoint. Only unsent events
 * created before now go, and each is marked sent once the answer arrives. A sync still waiting on
 * the server blocks another, a non-forced sync waits for the interval, and a health feature
 * switched off in the config sends nothing. The bulk answer is a family, whose health_state the
 * repository applies to its people.
 */
package app.events.sync

import app.account.api.AccountManager
import app.*
import app.util2.putString2
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import java.text.SimpleDateFormat
import java.util.*

class EventRepositoryTest : ServerTest() {
    private val repository = EventRepository.instance
    // The repository's live array, so events put here are the ones trySync sees.
    private val events = repository.getEvents()

    @Before
    fun setUp() {
        // The cache outlives tests, so it is emptied before each one.
        clearEvents()
        // The bulk answer is a family in which p1 has health_state 2. Every other path gets 404.
        server.answerPaths("/api/v1/event/bulk" to json(family(listOf(person("p1", "health_state" to 2))).toString()))
    }

    /** Queues an event created [minutes] from now, as the health event page writes it. */
    private fun queue(minutes: Int, status: Boolean = false) = JSONObject().put("person", "p1").put("status", status).put("create_time",
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("GMT") }
            .format(System.currentTimeMillis() + minutes * 60_000L)).also { events.put(it) }

    @Test
    fun unsyncedEventsOlderThanNowAreSentInBulkAndMarkedSent() {
        val old = queue(-60)
        val sent = queue(-120, status = true)
        // Created an hour ahead, so it is not due yet.
        val future = queue(60)
        repository.trySync(true)
        val body = server.bodyTo("/api/v1/event/bulk").getJSONArray("events")
        // The body is read before waiting, and status flips only once the response is handled on
        // the main thread.
        awaitMain { old.getBoolean("status") }
        assertEquals(1, body.length())
        assertEquals(old.getString("create_time"), body.getJSONObject(0).getString("create_time"))
        // The sent copy has no status field, the already-sent event stays true, and the future one
        // stays false.
        assertEquals("false true false", "${body.getJSONObject(0).has("status")} ${sent.getBoolean("status")} ${future.getBoolean("status")}")
        assertTrue(repository.getLastSyncLabel().isNotEmpty())
        // health_state 2 from the bulk answer turns into the suspicious description for p1.
        assertEquals(R.string.suspicious, AccountManager.findPersonById("p1")!!.healthStateDescription)
    }

    @Test
    fun aPendingPostBlocksAnotherTheIntervalHoldsUnlessForcedAndHealthOffSendsNothing() {
        val first = queue(-1)
        // Two forced syncs back to back. The second finds the first still pending and sends
        // nothing, which noRequestTo confirms once the first is done.
        repository.trySync(true)
        repository.trySync(true)
        server.takeRequestTo("/api/v1/event/bulk")
        awaitMain { first.getBoolean("status") }
        server.noRequestTo("/api/v1/event/bulk")

        val second = queue(-1)
        // Not forced and right after a sync, so the interval holds and nothing goes.
        repository.trySync(false)
        server.noRequestTo("/api/v1/event/bulk")
        repository.trySync(true)
        server.takeRequestTo("/api/v1/event/bulk")
        awaitMain { second.getBoolean("status") }

        // Health switched off in the config data, so even a forced sync sends nothing.
        putString2("config_data", """{"features":{"health":{"is_enable":false}}}""")
        queue(-1)
        repository.trySync(true)
        server.noRequestTo("/api/v1/event/bulk")
    }
}
