// Stand-in for an obfuscated library internal that no served package exposes; only the members the app calls.
package h4

/** Supplies a measurement flag's default value. */
interface w3_2 {
    fun a(): Any?
}
