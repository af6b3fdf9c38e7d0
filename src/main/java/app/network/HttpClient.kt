/*
 * Wraps OkHttp for JSON requests, run either blocking on the calling thread (get, post, delete) or
 * queued as an AsyncTask (getAsync, postAsync and the others) that shows a loading dialog and
 * reports back to an ApiHost on the main thread. Both paths build the request in buildRequest,
 * which sets the method, JSON body and headers. Then executeRequest runs it on one shared
 * OkHttpClient that buildClient creates lazily. All settings and state sit in the companion object
 * and are shared by every caller: the token, default headers, retry counters, callbacks and the
 * table of in-flight calls. configure must run first for the global error handler and filter to
 * apply.
 */
package app.network

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.util.SparseArray
import android.view.Window
import app.util2.DialogUtils
import ir.prividex.android.R
import okhttp3.Call
import okhttp3.ConnectionSpec
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.TlsVersion
import org.json.JSONObject
import java.net.InetAddress
import java.net.Socket
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class HttpClient {
    companion object {
        val GET_METHOD = "GET"
        val PUT_METHOD = "PUT"
        val POST_METHOD = "POST"
        val DELETE_METHOD = "DELETE"

        val JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8")

        /**
         * Built once by buildClient and reused for every later request, whatever timeout those
         * requests pass.
         */
        private var client: OkHttpClient? = null
        val instance = HttpClient()

        /**
         * Notified just before a request that got a 401 with the current token is sent again.
         */
        var successCallback: ApiHost? = null
        /**
         * Notified instead of retrying once retryCount goes past maxRetries.
         */
        var failureCallback: ApiHost? = null

        var UNAUTHORIZED_CODE = 401
        var maxRetries = 5
        /**
         * Counts consecutive 401 retries across all requests. Any other status on a request with
         * autoHandleError set resets it to 0. Example: with maxRetries 5, the sixth consecutive
         * 401 makes retryCount 6 and goes to failureCallback.
         */
        var retryCount = 0

        /**
         * Header name and value sent by the calls that pass token; executeRequest compares it with
         * the header a rejected request carried.
         */
        var token: KeyValue? = null
        var errorMessageKey = ""
        var globalHandler: ((String, ApiResponse) -> Unit)? = null

        /**
         * Added to every request built by buildRequest, after the token and the per-call headers.
         */
        val defaultHeaders: ArrayList<KeyValue> = ArrayList()
        /**
         * In-flight calls keyed by requestCounter, so a call can be looked up while execute
         * blocks; each entry is removed once its response arrives.
         */
        val activeCalls = SparseArray<Call>()
        var requestCounter = 0
    }

    /**
     * Unlike postAsync, this sends the shared token.
     */
    fun getAsync(url: String, callback: ApiHost) = enqueue(url, GET_METHOD, null, token, callback)

    fun postAsync(url: String, body: JSONObject?, callback: ApiHost): RequestDetail
            = enqueue(url, POST_METHOD, body, null, callback)

    fun postAsyncWithToken(url: String, body: JSONObject?, runnable: ApiHost): RequestDetail
            = enqueue(url, POST_METHOD, body, token, runnable)

    fun putAsyncWithToken(url: String, body: JSONObject?, callback: ApiHost): RequestDetail
            = enqueue(url, PUT_METHOD, body, token, callback)

    /**
     * Blocking; sends no token and skips the 401 handling.
     */
    fun post(url: String, body: JSONObject?): ApiResponse = request(url, POST_METHOD, body, null, false)

    fun get(url: String): ApiResponse = request(url, GET_METHOD, null, token, true)

    /**
     * The token parameter shadows the shared one, so only the caller's token is sent.
     */
    fun delete(url: String, token: KeyValue?, autoHandleError: Boolean): ApiResponse
            = request(url, DELETE_METHOD, null, token, autoHandleError)

    /**
     * Blocks until the response arrives, so it must run off the main thread; RequestTask calls it
     * from doInBackground. Any exception, including a network failure, yields an ApiResponse built
     * from only the URL and method rather than throwing.
     */
    private fun executeRequest(
            request: Request,
            timeout: Int,
            requestDetail: HttpClient.RequestDetail?,
            autoHandleError: Boolean): ApiResponse {
        try {
            val httpClient = buildClient(timeout)
            val call = httpClient.newCall(request)

            // The counter is pre-incremented, so the first id is 1.
            activeCalls.put(++HttpClient.requestCounter, call)
            val rqId = HttpClient.requestCounter;

            val httpResponse = call.execute()

            try {
                if (activeCalls.indexOfKey(rqId) >= 0) {
                    activeCalls.remove(rqId)
                }
            } catch (ignored: Exception) {}

            // A body that can't be read as text becomes an empty string.
            val responseText = httpResponse.body()!!.run {
                try {
                    string()
                } catch (e: Exception) {
                    ""
                }
            }

            val errorTitle = "${httpResponse.code()} ${request.url()}"
            val errorMessage = httpResponse.code().toString()

            if (autoHandleError) {
                if (httpResponse.code() == UNAUTHORIZED_CODE) {
                    // The request was rejected with the current token: retry it until maxRetries is exceeded
                    val oldToken = token?.let { request.headers()[it.key] }
                    val apiResponse = ApiResponse(
                            request.url().toString(),
                            request.method(),
                            httpResponse.code(),
                            responseText, true)

                    // Retries only when the rejected request carried exactly the token now stored.
                    // With no token set, or a different header value, the 401 falls through to a
                    // normal response. The retry passes autoHandleError false, so each top-level
                    // call retries at most once, and that nested call does not reset retryCount.
                    if (token != null && oldToken != null && oldToken == token!!.value) {
                        retryCount++

                        if (retryCount > maxRetries) {
                            failureCallback?.handleResponse(apiResponse)
                            return apiResponse
                        } else {
                            successCallback?.handleResponse(apiResponse)
                            return executeRequest(
                                    request.newBuilder().header(token!!.key, token!!.value).build(),
                                    timeout, requestDetail, false)
                        }
                    }
                } else retryCount = 0
            }

            return ApiResponse(request.url().toString(), request.method(), httpResponse.code(), responseText)
        } catch (ex: Exception) {
            return ApiResponse(request.url().toString(), request.method())
        }
    }

    /**
     * Runs on the calling thread with a fixed 20-second timeout and no extra headers.
     */
    private fun request(url: String,
                        method: String,
                        body: JSONObject?,
                        token: KeyValue?,
                        autoHandleError: Boolean): ApiResponse {
        val request = buildRequest(url, method, body, token, ArrayList())

        return executeRequest(request, 20, null, autoHandleError)
    }

    /**
     * Has no members; enqueue hands a new instance back to the caller.
     */
    class RequestDetail {

    }

    /**
     * Runs one request: onPreExecute and onPostExecute run on the main thread, and executeRequest
     * runs in the background with autoHandleError always true.
     */
    class RequestTask(
            private val request: Request,
            private val timeout: Int,
            private val requestDetail: RequestDetail,
            private val httpRunnable: ApiHost):
            AsyncTask<Void, Void, ApiResponse>() {

        override fun doInBackground(vararg params: Void?) = instance.executeRequest(request, timeout, requestDetail, true)

        override fun onPostExecute(result: ApiResponse) {
            // The global handler sees every failed result before the dialog closes or the host is
            // told.
            if (!result.isSuccessful) {
                globalHandler?.invoke(request.url().toString(), result)
            }

            // Closes the dialog opened in onPreExecute before the host's handler runs; a failing
            // cancel is ignored and the reference is still cleared.
            if (httpRunnable.isLoading()) {
                DialogUtils.currentDialog?.let {
                    try {
                        it.cancel()
                    } catch (ignored: Exception) {}
                    DialogUtils.currentDialog = null
                }
            }

            // Cached results skip the error display.
            if (!result.isSuccessful && !result.fromCache && httpRunnable.getActivity() != null) {
                result.showError(context = httpRunnable.getActivity()!!)
            }

            httpRunnable.handleResponse(result)

            super.onPostExecute(result)
        }

        override fun onPreExecute() {
            if (httpRunnable.isLoading()) {
                // isLoading is taken to mean an activity is present; a null activity throws here.
                val activity = httpRunnable.getActivity()!!

                if (!activity.isFinishing) {
                    // Only one loading dialog is kept in DialogUtils.currentDialog, so any earlier
                    // one is cancelled first.
                    DialogUtils.currentDialog?.let {
                        try {
                            it.cancel()
                        } catch (ignored: Exception) {}
                        DialogUtils.currentDialog = null
                    }

                    val dialog = Dialog(activity, 0)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.dialog_loading)
                    dialog.show()
                    DialogUtils.currentDialog = dialog
                    // Not cancelable, so it stays until onPostExecute cancels it or a later
                    // request replaces it.
                    dialog.setCancelable(false)
                }
            }

            super.onPreExecute()
        }
    }

    /**
     * Returns at once. The serial executor runs queued tasks one at a time in submission order, so
     * a slow request delays every request enqueued after it.
     */
    fun enqueue(url: String,
                method: String,
                body: JSONObject?,
                token: KeyValue?,
                callback: ApiHost,
                headers: ArrayList<KeyValue> = ArrayList()): HttpClient.RequestDetail {
        val rqDetail = RequestDetail()
        val request = buildRequest(url, method, body, token, headers)
        val task = RequestTask(request, 20, rqDetail, callback)

        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, null)
        return rqDetail
    }

    /**
     * Stores the error message key and global handler on HttpClient and the filter on ApiResponse;
     * all apply to requests made after this call.
     */
    fun configure(messageKey: String, filter: (ApiResponse) -> Boolean,
                  handler: (String, ApiResponse) -> Unit) {
        HttpClient.errorMessageKey = messageKey
        HttpClient.globalHandler = handler
        ApiResponse.errorFilter = filter
    }

    fun buildRequest(url: String, method: String, body: JSONObject?, token: KeyValue?, headers: ArrayList<KeyValue>): Request {
        var builder = Request.Builder().url(url)

        // GET ignores body; every other method sends a JSON body, and a null body is sent as "{}".
        if (method == GET_METHOD) {
            builder = builder.get()
        } else {
            val plainText = body?.toString() ?: "{}"
            val requestBody: RequestBody = RequestBody.create(JSON_MEDIA_TYPE, plainText)

            // A method matching none of these branches leaves the builder's method unchanged, and
            // the body goes unused.
            if (method == DELETE_METHOD) {
                builder = builder.delete(requestBody)
            }

            if (method == PUT_METHOD) {
                builder = builder.put(requestBody)
            }

            if (method == POST_METHOD) {
                builder = builder.post(requestBody)
            }
        }

        if (token != null) {
            builder = builder.addHeader(token.key, token.value)
        }

        // addHeader appends rather than replaces, so a name given both per call and in
        // defaultHeaders is sent twice.
        headers.forEach { builder = builder.addHeader(it.key, it.value) }
        defaultHeaders.forEach { builder = builder.addHeader(it.key, it.value) }

        return builder.addHeader("cache-control", "no-cache").build()
    }

    /**
     * Only the first call's timeout counts; once client is set, the argument is ignored. Example:
     * if the first request passes 20, read, write and connect timeouts stay 20 seconds for every
     * later request.
     */
    private fun buildClient(timeout: Int): OkHttpClient {
        if (client != null) {
            return client!!
        }

        var builder = OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .cache(null)

        var timeout = timeout.toLong()
        builder = builder.readTimeout(timeout, TimeUnit.SECONDS)
        builder = builder.writeTimeout(timeout, TimeUnit.SECONDS)
        builder = builder.connectTimeout(timeout, TimeUnit.SECONDS)

        // Older platforms need the protocols and connection specs set explicitly
        if (Build.VERSION_CODES.LOLLIPOP >= Build.VERSION.SDK_INT) {
            // The condition holds on API level 21 (LOLLIPOP) and below. Any failure in this block
            // is swallowed, and the builder keeps its default TLS settings.
            try {
                val sslContext = SSLContext.getInstance("")
                sslContext.init(null, null, null)

                builder.sslSocketFactory(TlsSocketFactory(sslContext.socketFactory))

                // Allows TLS 1.2 with the modern cipher set, then the compatible TLS set, then
                // cleartext connections.
                val cs = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build()
                val specs = ArrayList<ConnectionSpec>()

                specs.add(cs)
                specs.add(ConnectionSpec.COMPATIBLE_TLS)
                specs.add(ConnectionSpec.CLEARTEXT)

                builder.connectionSpecs(specs)
            } catch (exc: Exception) {}
        }

        client = builder.build()
        return client!!
    }

    /**
     * Passes every socket creation to the wrapped factory, then overwrites the enabled protocols
     * on each resulting SSLSocket; cipher suite lists pass through unchanged.
     */
    class TlsSocketFactory(private val delegate: SSLSocketFactory) :
            SSLSocketFactory() {
        companion object {
            private val enabledProtocols = arrayOf("")
        }

        override fun getDefaultCipherSuites() = delegate.defaultCipherSuites

        override fun getSupportedCipherSuites() = delegate.supportedCipherSuites

        override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket? {
            return enableTls(delegate.createSocket(s, host, port, autoClose))
        }

        override fun createSocket(host: String, port: Int): Socket = enableTls(delegate.createSocket(host, port))

        override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket? {
            return enableTls(delegate.createSocket(host, port, localHost, localPort))
        }

        override fun createSocket(host: InetAddress, port: Int): Socket? {
            return enableTls(delegate.createSocket(host, port))
        }

        override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket? {
            return enableTls(delegate.createSocket(address, port, localAddress, localPort))
        }

        /**
         * Non-SSL sockets are returned untouched.
         */
        private fun enableTls(socket: Socket): Socket {
            if (socket is SSLSocket) {
                socket.enabledProtocols = enabledProtocols
            }

            return socket
        }
    }
}
