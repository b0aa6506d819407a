/*
 * Defines session storage; saveSession suspends, so it must be called from a coroutine.
 */
package app.session

interface SessionRepository {
    suspend fun saveSession(session: SessionInfo)
}
