package app.model

/**
 * A dua in a list: its global id, its chapter's number, its number in the chapter and the colour
 * index of its category.
 */
class DuaChild(val id: Int, val groupNumber: Int, val number: Int, val colorIndex: Int, val title: String)
