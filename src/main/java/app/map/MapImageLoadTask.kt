package app.map

import android.app.Activity
import android.content.Context
import android.net.Uri
import app.account.api.MapEndpoints
import o.h.b.a0
import o.h.b.c0
import o.h.b.d0
import o.h.b.f0
import o.h.b.h0
import o.h.b.i
import o.h.b.j_2
import o.h.b.m_2
import o.h.b.p_2
import o.h.b.s_2
import o.h.b.t_2
import o.h.b.v_2
import o.h.b.x

class MapImageLoadTask(
    val context: Context?,
    val target: c0?,
    folder: String,
    val fileName: String,
    extension: String,
    activity: Activity?
) : Runnable {

    override fun run() {
        val context = this.context
        // create the shared loader instance on first use
        if (t_2.p == null) {
            // Double-checked under a lock on t_2's class, so concurrent runs build t_2.p only
            // once.
            synchronized(t_2::class.java) {
                if (t_2.p == null) {
                    if (context == null) {
                        throw IllegalArgumentException("Context must not be null.")
                    }
                    val applicationContext = context.applicationContext
                    val downloader: j_2 = try {
                        // Probes the classpath for the OkHttp client. s_2 is used when it is
                        // present, f0 otherwise.
                        Class.forName("com.squareup.okhttp.OkHttpClient")
                        val cacheDir = h0.d(applicationContext)
                        s_2(cacheDir, h0.a(cacheDir))
                    } catch (e: ClassNotFoundException) {
                        f0(applicationContext)
                    }
                    val cache = m_2(applicationContext)
                    val executor = v_2()
                    val transformer = t_2.f.a
                    val stats = a0(cache)
                    val dispatcher = i(applicationContext, executor, t_2.o_3, downloader, cache, stats)
                    t_2.p = t_2(applicationContext, dispatcher, cache, null, transformer, null, stats, null, false, false)
                }
            }
        }
        val loader = t_2.p
        val path = MapEndpoints.instance.getMapsUrl() + "/image/" + fileName + ".png"
        val creator = if (path == null) {
            x(loader, null, 0)
        } else {
            // Whitespace-only paths are rejected. The trim drops every character up to and
            // including space.
            if (path.trim { it <= ' ' }.isEmpty()) {
                throw IllegalArgumentException("Path must not be empty.")
            }
            x(loader, Uri.parse(path), 0)
        }
        val target = this.target
        // The start time is taken before the target check and passed to creator.a.
        val started = System.nanoTime()
        h0.b()
        if (target == null) {
            throw IllegalArgumentException("Target must not be null.")
        }
        val data = creator.b
        if (data.a == null && data.b == 0) {
            // nothing to load
            creator.a.a(target)
            target.b(null)
        } else {
            val request = creator.a(started)
            val key = h0.e(request)
            // On a hit from creator.a.d, the bitmap goes straight to target.c tagged MEMORY and no
            // request is queued.
            if (p_2.f(0)) {
                val bitmap = creator.a.d(key)
                if (bitmap != null) {
                    creator.a.a(target)
                    target.c(bitmap, t_2.d.MEMORY)
                    return
                }
            }
            // On a miss, target.b runs first, then the d0 action is handed to creator.a.c.
            target.b(null)
            val action = d0(creator.a, target, request, 0, 0, null, key, null, 0)
            creator.a.c(action)
        }
    }
}
