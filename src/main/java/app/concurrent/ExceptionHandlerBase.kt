package app.concurrent

import y9.h0_2
import y9.j1_2

/**
 * MainThreadHelper stores HandlerContext under this type, so HandlerContext extends it.
 */
abstract class ExceptionHandlerBase : j1_2(), h0_2
