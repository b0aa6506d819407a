/*
 * Has a single callback with no arguments, so listeners learn that bookmarks changed but not which
 * one.
 */
package app.bookmark

/**
 * Told after a folder dialog added or removed a bookmark.
 */
interface FavouriteListener {
    fun onChanged()
}
