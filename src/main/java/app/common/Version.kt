/*
 * Models one fixed version, 1.8.21, whose packed integer code drives equality, hashing and
 * ordering; since every component is a constant, all instances, CURRENT included, compare equal.
 */
package app.common

class Version : Comparable<Version> {
    val major = 1
    val minor = 8
    val patch = 21
    val code: Int

    companion object {
        val CURRENT = Version()
    }

    init {
        // Each component takes one byte: 1.8.21 packs to 65536 + 2048 + 21 = 67605, and the 0..255
        // check keeps the bytes from overlapping.
        code = ((major shl 16) or (minor shl 8) or patch)
        if (major !in 0..255 || minor !in 0..255 || patch !in 0..255) {
            throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
        }
    }

    override fun compareTo(other: Version): Int {
        return code - other.code
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Version) return false
        return code == other.code
    }

    override fun hashCode(): Int = code

    override fun toString(): String {
        return "$major.$minor.$patch"
    }
}
