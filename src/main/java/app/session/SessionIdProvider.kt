/*
 * Exposes a session id stored under "user_session_id", defaulting to a generated id.
 */
package app.session

import sdk.push.core.utils.IdGenerator
import sdk.push.core.utils.SdkStorage

internal class SessionIdProvider(storage: SdkStorage) {
    /**
     * The default id is generated on each construction, even when a value is already stored.
     */
    val sessionId by storage.storedString("user_session_id", IdGenerator.generateId(16))
}
