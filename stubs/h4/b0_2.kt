// Stand-in for an obfuscated library internal that no served package exposes; only the members the app calls.
package h4

/** A measurement flag field, read only so that its class is initialised. */
object b0_2 {
    @JvmField val a: Any? = null
}
