package app.concurrent

import kotlinx.coroutines.Delay as h0_2
import kotlinx.coroutines.MainCoroutineDispatcher as j1_2

/**
 * MainThreadHelper stores HandlerContext under this type, so HandlerContext extends it.
 */
abstract class ExceptionHandlerBase : j1_2(), h0_2
