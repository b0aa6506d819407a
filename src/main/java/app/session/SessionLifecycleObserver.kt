/*
 * Holds the SessionInitiator it was built with and nothing more.
 */
package app.session

class SessionLifecycleObserver(val initiator: SessionInitiator)
