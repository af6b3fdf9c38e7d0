/*
 * Keeps the signed-in account's state in local preferences and calls the user endpoints under
 * ApiConfig.apiUrl. saveTokens writes the token pair and calls configureClient, which puts the
 * access token into HttpClient's shared header and installs TokenRefreshCallback to swap the
 * stored pair for a new one. The user is stored as Family JSON, re-parsed on each currentUser read
 * and replaced by saveUser, which also stamps the time that refreshUserIfStale checks. Device sync
 * and profile fetches run only once the register state equals 2.
 */
package app.account.api

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.config.ApiConfig
import app.model.Family
import app.model.Person
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import app.network.JsonModel
import app.network.KeyValue
import app.util2.AppContextHolder
import app.util2.getInt
import app.util2.getString2
import app.util2.getStringWithDefault
import app.util2.putInt
import app.util2.putLong
import app.util2.putString2
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object AccountManager {
    val shared get() = this
    val instance get() = this
    private const val REGISTER_TIME_KEY = "register_time"
    private const val ACTIVATE_TTL_KEY = "activate_ttl"
    private const val REGISTER_STATE_KEY = "register_state"
    private const val CURRENT_USER_KEY = "current_user"
    private const val CURRENT_USER_PHONE_KEY = "current_user_phone"
    private const val ACCESS_TOKEN = "access_token"
    private const val REFRESH_TOKEN = "refresh_token"
    private const val USER_LAST_UPDATE_TIME = "user_last_update_time"
    /**
     * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000.
     */
    private const val UPDATE_CHECK_INTERVAL: Long = 2 * 60 * 60 * 1000L

    private val userUrl = ApiConfig.apiUrl + "/user"
    private val tokenUrl = "$userUrl/token"
    private val revokeUrl = "$tokenUrl/revoke"
    private val refreshUrl = "$tokenUrl/refresh"
    private val profileUrl = "$userUrl/profile"
    val registerUrl = "$userUrl/register"
    val activateUrl = "$userUrl/activate"
    val activateCodeUrl = "$activateUrl/code"
    val peopleUrl = "$userUrl/people"
    val healthGuardPeopleUrl = "$userUrl/health_guard/people"
    val verifyUrl = "$healthGuardPeopleUrl/verify"
    /**
     * The :id segment is kept literal in these two strings.
     */
    val personUrl = "$userUrl/people/:id"
    val personShareUrl = "$userUrl/people/:id/share"
    private val pushTokenUrl = "$userUrl/push_token"
    val generateQrCodeUrl = "$userUrl/generate_qr_code"
    private val healthStateByQrCodeUrl = "$userUrl/health_state_by_qr_code"

    /**
     * The server_ values change only in DeviceRegisterCallback on success, so after a failed or
     * skipped post they stay stale and the next call sends the pair again.
     */
    fun syncDeviceInfo() {
        val localDeviceId = getString2("local_device_id")
        val localToken = getString2("local_firebase_token")

        // Nothing to send when the server already knows both values
        if (getString2("server_device_id") == localDeviceId && getString2("server_firebase_token") == localToken) {
            return
        }

        val callback = DeviceRegisterCallback(localDeviceId, localToken)

        if (isRegistrationComplete) {
            val json = JSONObject()
            json.put("device_id", localDeviceId)
            json.put("firebase_token", localToken)

            HttpClient.instance.postAsyncWithToken(pushTokenUrl, json, callback)
        }
    }

    /**
     * Stores the values that were sent, not the current local ones, so a token that changed while
     * the request was in flight still differs on the next sync.
     */
    internal class DeviceRegisterCallback(
            private val deviceId: String,
            private val firebaseToken: String) : ApiHost {
        override fun handleResponse(response: ApiResponse) {
            if (response.isSuccessful) {
                putString2("server_device_id", deviceId)
                putString2("server_firebase_token", firebaseToken)
            }
        }

        override fun getActivity(): Activity? {
            return null
        }

        override fun isOnline(): Boolean {
            return true
        }
    }

    /**
     * Installed by configureClient as HttpClient.successCallback. The lock on the single
     * refreshUrl string lets only one refresh run at a time, and with no stored access token
     * nothing is sent.
     */
    internal class TokenRefreshCallback : ApiHost {
        override fun handleResponse(response: ApiResponse) {
            synchronized(refreshUrl) {
                if (!TextUtils.isEmpty(getAccessToken())) {
                    try {
                        val client = HttpClient.instance
                        // Captured before saveTokens, because configureClient replaces
                        // HttpClient.token with the new token.
                        val oldHeader = HttpClient.token

                        val json = JSONObject()
                        json.put(ACCESS_TOKEN, getAccessToken())
                        json.put(REFRESH_TOKEN, getStringWithDefault(REFRESH_TOKEN, ""))

                        // Blocking call, so the lock stays held until the new tokens arrive.
                        val refreshResponse = client.post(refreshUrl, json)
                        // Runs even when the refresh failed; if the body lacks access_token,
                        // saveTokens stores nothing and leaves the client as it was.
                        saveTokens(refreshResponse.jsonBody)

                        // Revoke the previous token once a new one was issued
                        if (refreshResponse.isSuccessful && oldHeader != null) {
                            client.delete(revokeUrl, oldHeader, false)
                        }
                    } catch (ex: Exception) {
                    }

                }
            }
        }

        override fun getActivity(): Activity? {
            return null
        }

        override fun isOnline(): Boolean {
            return true
        }
    }

    /**
     * Reads the stored access token at call time, so it must run after tokens are written, as
     * saveTokens does; an empty stored token gives an empty Access-Token header.
     */
    fun configureClient() {
        val header = KeyValue("Access-Token", getAccessToken())
        val refreshCallback = TokenRefreshCallback()
        val failCallback = NoOpCallback()
        HttpClient.token = header
        // Responses with status 401 trigger one token refresh attempt
        HttpClient.UNAUTHORIZED_CODE = 401
        HttpClient.maxRetries = 1
        HttpClient.failureCallback = failCallback
        HttpClient.successCallback = refreshCallback
    }

    private class NoOpCallback : ApiHost {
        override fun handleResponse(response: ApiResponse) {}

        override fun getActivity(): Activity? {
            return null
        }

        override fun isOnline(): Boolean {
            return true
        }
    }

    fun getAccessToken(): String {
        return getStringWithDefault(ACCESS_TOKEN, "")
    }

    fun getHealthStateByQrCode(code: String, callback: ApiHost) {
        val client = HttpClient.instance
        client.getAsync("$healthStateByQrCodeUrl?code=$code", callback)
    }

    /**
     * The first person in the stored family counts as primary; currentUser is parsed twice here,
     * once per read.
     */
    fun getPrimaryPerson(): Person? {
        if (currentUser.people.isEmpty()) {
            return null
        }
        return currentUser.people[0]
    }

    fun findPersonById(id: String): Person? {
        return currentUser.people.firstOrNull { it.id == id }
    }

    fun getRegisterState(): Int {
        return getInt(REGISTER_STATE_KEY, 0)
    }

    /**
     * Each read parses preferences again, so edits to the returned Family are lost unless passed
     * to saveUser; missing or malformed JSON falls back to an empty object rather than throwing.
     */
    val currentUser: Family
        get() {
            val userJson = getString2(CURRENT_USER_KEY)
            val user = try {
                JSONObject(userJson)
            } catch (ex: Exception) {
                JSONObject()
            }

            return JsonModel.fromJson(user, Family::class.java)
        }

    val currentUserPhone: String
        get() = getString2(CURRENT_USER_PHONE_KEY)

    fun saveTokens(json: JSONObject) {
        try {
            val accessToken = json.getString(ACCESS_TOKEN)
            putString2(ACCESS_TOKEN, accessToken)

            val refreshToken = json.getString(REFRESH_TOKEN)
            putString2(REFRESH_TOKEN, refreshToken)

            configureClient()
        } catch (ignored: Exception) {
        }

    }

    /**
     * A ttl of 120 stores a deadline 120,000 ms after the second Calendar read.
     */
    fun startActivation(ttl: Int) {
        val now = Calendar.getInstance().time
        putLong(REGISTER_TIME_KEY, now.time)
        val activateTimeTtl = Calendar.getInstance().time
        putLong(ACTIVATE_TTL_KEY, activateTimeTtl.time + ttl * 1000L)
    }

    // Register state 2 marks a finished registration
    val isRegistrationComplete: Boolean
        get() = getRegisterState() == 2

    fun setRegisterState(state: Int) {
        putInt(REGISTER_STATE_KEY, state)
    }

    /**
     * The stamp written here is what refreshUserIfStale compares against two hours.
     */
    fun saveUser(user: Family) {
        val json = user.toJson().toString()
        putString2(CURRENT_USER_KEY, json)
        val time = Calendar.getInstance().time
        putLong(USER_LAST_UPDATE_TIME, time.time)
        EventBus.getDefault().post(UserUpdatedEvent())
    }

    fun setCurrentUserPhone(phone: String) {
        putString2(CURRENT_USER_PHONE_KEY, phone)
    }

    fun refreshUserIfStale(force: Boolean, callback: ApiHost?) {
        // Skip the request when the stored profile was updated recently
        if (!force && !currentUser.hasMoraghebSalamat()) {
            val now = Calendar.getInstance().time.time
            val context = AppContextHolder.context!!
            val sharedPreferences: SharedPreferences = context.getSharedPreferences("main.pdb", Context.MODE_PRIVATE)
            // A profile saved 30 minutes ago gives 1,800,000, inside 1..7,199,999, so the method
            // returns; a missing stamp reads as 0 and yields the whole current time, so the
            // request goes out, as it does for a zero or negative interval.
            val timeInterval = now - sharedPreferences.getLong(USER_LAST_UPDATE_TIME, 0L)
            if (timeInterval in 1..(UPDATE_CHECK_INTERVAL - 1)) {
                return
            }
        }

        if (isRegistrationComplete) {
            HttpClient.instance.getAsync(profileUrl, UserUpdateCallback(callback))
        }
    }

    /**
     * On failure nothing is saved and the wrapped callback is not called.
     */
    internal class UserUpdateCallback(private val callback: ApiHost?) : ApiHost {
        override fun handleResponse(response: ApiResponse) {
            if (response.isSuccessful) {
                val user = response.parseBody(Family::class.java)
                saveUser(user!!)
                callback?.handleResponse(response)
            }
        }

        override fun getActivity(): Activity? {
            return null
        }

        override fun isOnline(): Boolean {
            return true
        }
    }

    /**
     * Carries no data; subscribers learn only that saveUser stored a new user.
     */
    class UserUpdatedEvent
}
