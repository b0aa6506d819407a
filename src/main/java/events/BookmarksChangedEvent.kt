package events

/**
 * Posted after the bookmark dialog changed a dua's folders.
 */
class BookmarksChangedEvent(val data: Any?)
