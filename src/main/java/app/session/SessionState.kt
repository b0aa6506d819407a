/*
 * Holds the session counter, the first session's id and the current SessionInfo, which must be
 * assigned before it is read.
 */
package app.session

import java.util.UUID

/**
 * The index starts at -1, so the first session started is number 0 and reuses firstSessionId.
 */
class SessionState(val clock: Clock) {
    var sessionIndex = -1
    val firstSessionId: String = generateSessionId()
    lateinit var currentSession: SessionInfo

    /**
     * A random UUID with its dashes removed gives 32 lowercase hexadecimal characters.
     */
    fun generateSessionId(): String = UUID.randomUUID().toString().replace("-", "").lowercase()
}
