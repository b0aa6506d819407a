// Stand-in for an obfuscated library internal that no served package exposes; only the members the app calls.
package com.google.android.gms.internal.measurement

/** Holds a flag set; no server configuration can be had here, so the flag is off. */
class ta_2 {
    fun a(): Any? = object : sa_2 {
        override fun e() = false
    }

    companion object {
        @JvmField val m = ta_2()
    }
}
