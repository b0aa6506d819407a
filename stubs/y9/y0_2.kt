// Stand-in for an obfuscated library internal that no served package exposes; only the members the app calls.
package y9

/** Wraps a job's incomplete state; a holds it. */
class y0_2(@JvmField val a: Any?)
