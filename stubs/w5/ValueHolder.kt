// Stand-in for an obfuscated library internal that no served package exposes; only the members the app calls.
package w5

interface ValueHolder {
    fun passThrough(input: Int): Int
}
