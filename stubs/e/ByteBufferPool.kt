// Stand-in for an obfuscated library internal that no served package exposes; only the members the app calls.
package e

/** A pool of at most maxSize entries. */
class ByteBufferPool(val maxSize: Int)
