// Stand-in for an obfuscated library internal that no served package exposes; only the members the app calls.
package com.google.android.gms.internal.measurement

/** A set of server-controlled flags. */
interface sa_2 {
    fun e(): Boolean
}
