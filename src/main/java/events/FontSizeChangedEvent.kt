package events

/**
 * Posted when a text size or display setting changed; open dua pages rebind.
 */
class FontSizeChangedEvent
