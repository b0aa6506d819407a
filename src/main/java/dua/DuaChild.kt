package dua

/**
 * A search hit: point is the chapter, subPoint the dua in it, category the dua's first category id.
 */
class DuaChild(val id: Int, val point: Int, val subPoint: Int, val title: String, val category: Int)
