// Stand-in for an obfuscated library internal that no served package exposes; only the members the app calls.
package t0

import androidx.datastore.core.CorruptionException

/** Datastore's handler for a corrupt file. */
interface a_2 {
    fun b(e: CorruptionException): Any?
}
