/*
 * A dua id with its translation; as a data class it compares by both fields.
 */
package model

data class DuaEntry(val id: Int, val translation: String)
