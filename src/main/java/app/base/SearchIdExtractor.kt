/*
 * Maps a DuaChild to its id as text, for joinToString.
 */
package app.base

import dua.DuaChild

object SearchIdExtractor : (DuaChild) -> String {
    override fun invoke(item: DuaChild): String {
        return item.id.toString()
    }
}
