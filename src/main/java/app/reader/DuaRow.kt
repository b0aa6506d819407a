package app.reader

import android.database.Cursor
import android.os.SystemClock

class DuaRow(
    cursor: Cursor,
    words: Array<Array<String>?>
) {
    val header: String
    val arabic: String
    val translation: String
    val transliteration: String
    val footer: String
    val reference: String
    val links: String
    val words: Array<Array<String>?> = words

    init {
        header = cursor.getString(0)
        var arabicValue = cursor.getString(1)
        // Timestamps are read but not used
        SystemClock.uptimeMillis()
        SystemClock.uptimeMillis()
        // A trailing space is added only to non-empty Arabic text that lacks one; null and empty
        // values pass through unchanged.
        if (arabicValue != null && arabicValue.length != 0 && arabicValue[arabicValue.length - 1] != ' ') {
            arabicValue = "$arabicValue "
        }
        arabic = arabicValue
        translation = cursor.getString(2)
        transliteration = cursor.getString(3)
        footer = cursor.getString(4)
        reference = cursor.getString(5)
        // A null column 6 yields an empty string; the cursor stays open for the next segment.
        links = cursor.getString(6) ?: ""
    }
}
