/*
 * Value type for one session; as a data class it compares by all four fields and supports copy.
 */
package app.session

data class SessionInfo(val sessionIndex: Int, val bornAt: Long, val currentSessionId: String, val firstSessionId: String)
