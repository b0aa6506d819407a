// Stand-in for an obfuscated library internal that no served package exposes; only the members the app calls.
package y9

/** A job state with no handlers, active or not. */
class o0_2(@JvmField val isActive: Boolean)
