// Stand-in for an obfuscated library internal that no served package exposes; only the members the app calls.
package ia

/** A byte string kept in segments: p holds the segments, q the directory of their end offsets. */
class x(@JvmField val p: Array<ByteArray>, @JvmField val q: IntArray)
