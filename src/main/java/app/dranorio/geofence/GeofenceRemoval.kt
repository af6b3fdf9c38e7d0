/*
 * Removes a single geofence, identified by geofenceId, through the geofencing client held by the
 * manager, and reports the outcome to the emitter passed to a. The pending result is wired to a
 * task source whose task carries the outcome. On success the id is logged and the emitter
 * completes. On failure the emitter receives a GeofenceException wrapping the cause.
 */
package app.dranorio.geofence

import app.utils.log.LogManager
import co.brimevio.plus.dranorio.geofence.GeofenceException
import com.google.android.gms.common.api.internal.BasePendingResult
import j.l
import o.e.a.b.c.m.b0
import o.e.a.b.c.m.c0
import o.e.a.b.c.m.r_2
import o.e.a.b.f.e.f
import o.e.a.b.g.o_2
import o.e.a.b.k.e
import o.e.a.b.k.e0
import o.e.a.b.k.i
import o.e.a.b.k.j_2
import q.a.d
import java.util.concurrent.Executor

class GeofenceRemoval(val context: GeofenceManager, val geofenceId: String) : d {

    // Removes the geofence with the given id, then completes or fails the emitter
    override fun a(emitter: q.a.b) {
        val client = context.geofencingClient.value
        val geofenceIds = j.c_2.n0(geofenceId)
        val apiClient = client.g
        o.b.a.c_2.k(geofenceIds, "geofence can't be null.")
        o.b.a.c_2.e(!geofenceIds.isEmpty(), "Geofences must contains at least one id.")
        val request = o_2(geofenceIds, null, "")
        val result: BasePendingResult<*> = apiClient.a(f(apiClient, request))
        val converter = c0()
        val exceptionMapper: r_2.b = r_2.a
        val taskSource = i<Void>()
        result.a(b0(result, taskSource, converter, exceptionMapper))
        // If this task is null, no listener is attached and the emitter is never completed or
        // failed.
        val task: e0<Void>? = taskSource.a
        if (task != null) {
            val successListener = object : e<Void> {
                override fun d(taskResult: Void?) {
                    LogManager.logger.info("Dranorio", "Geofence", "Geofence has been unregistered",
                            l("Id", geofenceId))
                    (emitter as q.a.z.e.a.b.a_2).b()
                }
            }
            val executor: Executor = j_2.a
            // Both listeners are registered on the same executor.
            task.e(executor, successListener)
            task.d(executor, object : o.e.a.b.k.d {
                // Wrapping keeps the client's exception available as the cause for subscribers.
                override fun c(exception: Exception) {
                    (emitter as q.a.z.e.a.b.a_2).c(GeofenceException(
                            "Removing geofence failed", exception))
                }
            })
        }
    }
}
