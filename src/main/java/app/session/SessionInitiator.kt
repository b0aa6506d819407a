/*
 * Starts a numbered session when the initiator is built and again on each call to initiateSession.
 * Each session increments the index held in the shared SessionState, picks an id and records a
 * SessionInfo as the current session. It then saves that session in the background through the
 * repository without waiting. The constructor's coroutine context decides where that save runs.
 */
package app.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import settings.SessionSettings
import kotlin.coroutines.CoroutineContext

class SessionInitiator(val clock: Clock, val scope: CoroutineContext, val repository: SessionRepository, val settings: SessionSettings, val sessionState: SessionState) {

    private val listener: SessionLifecycleObserver
    /**
     * Property initializers and init blocks run in declaration order, so this is set before the
     * first session starts.
     */
    private var startTimeMillis  = clock.getMonotonicTimeMillis()

    init {
        // starts a new session as soon as the initiator is created
        initiateSession()
        // The observer is created only after the first session has already started.
        listener = SessionLifecycleObserver(this)
    }

    fun initiateSession() {

       sessionState.apply {
           // Incremented before the check below, so firstSessionId is used only when sessionIndex
           // was -1 beforehand.
           sessionIndex++
           // the very first session reuses the id generated up front
           val sessionId =
               if (sessionIndex == 0) firstSessionId else generateSessionId()

           SessionInfo(
               sessionIndex = sessionIndex,
               bornAt = this.clock.getWallTimeMillis(),
               currentSessionId = sessionId,
               firstSessionId = firstSessionId
               ).apply {
                   // Set synchronously, so the new session is current even while its save is still
                   // pending.
                   currentSession = this
                   // A fresh scope is built from the context on each call, and nothing here waits
                   // for or cancels the save.
                   CoroutineScope(scope).launch {
                       repository.saveSession(this@apply)

                   }
               }
       }
    }
}
