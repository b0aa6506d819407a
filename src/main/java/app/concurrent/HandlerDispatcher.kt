/*
 * An abstract coroutine dispatcher that is both a main dispatcher and a Delay.
 */
package app.concurrent

import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Subclasses supply dispatch, immediate and scheduleResumeAfterDelay.
 */
abstract class HandlerDispatcher : MainCoroutineDispatcher(), Delay
