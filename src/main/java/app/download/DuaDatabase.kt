/*
 * Turns cursors over the bundled dua database into data. parseChapters groups rows into chapters
 * with their duas, readIds collects first-column ints, and queryDuaDetails returns the detail rows
 * for one dua. Both parsers close the cursor they consume, while the cursor from queryDuaDetails
 * belongs to the caller.
 */
package app.download

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import logging.AppLogger
import app.model.DuaParent
import app.model.DuaChild

import com.veltenia.hisnulmuslim.App
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper
import com.veltenia.hisnulmuslimbn.R

/**
 * Reads duas from the bundled SQLite database and groups them into [DuaParent]s.
 */
class DuaDatabase {

    /**
     * While this is null, queryDuaDetails returns null instead of querying.
     */
    var database: SQLiteDatabase? = null

    class DatabaseHelper(app: App) : SQLiteAssetHelper(app, app.getString(R.string.dbname), null, Integer.parseInt(app.getString(R.string.dbversion))) {
        init {
            // Lets a higher dbversion resource replace the installed database with the bundled
            // asset instead of needing upgrade scripts.
            setForcedUpgrade()
        }
    }

    companion object {
        @JvmField
        val instance = DuaDatabase()
        /**
         * The position of an id in this array is its rank, and parseChapters stores that rank, not
         * the id, as the category.
         */
        @JvmField
        val categoryOrder = intArrayOf(8, 2, 1, 5, 17, 9, 14, 18, 15, 4, 3, 10, 13, 7, 19, 6, 11, 12)
        @JvmField
        var totalDuas: Int = 328
        /**
         * Holds eighteen entries, the same count as categoryOrder.
         */
        @JvmField
        val categoryIcons = intArrayOf(R.drawable.ic_prayer, R.drawable.ic_morning_evening, R.drawable.ic_bedtime,
                R.drawable.ic_fasting, R.drawable.ic_quranic, R.drawable.ic_food_drink, R.drawable.ic_illness,
                R.drawable.ic_ruqyah, R.drawable.ic_refuge, R.drawable.ic_social_manners,
                R.drawable.ic_family,
                R.drawable.ic_possession_rizq, R.drawable.ic_gratitude, R.drawable.ic_purification,
                R.drawable.ic_clothes, R.drawable.ic_hajj, R.drawable.ic_travel, R.drawable.ic_nature)

        @JvmStatic
        fun parseChapters(results: Cursor?): ArrayList<DuaParent> {
            val items = ArrayList<DuaParent>()
            results?.let {
                var currentChapter: DuaParent? = null
                while (it.moveToNext()) {
                    val duaGlobalId = it.getInt(it.getColumnIndex("dua_global_id"))
                    val chapterNumber = it.getInt(it.getColumnIndex("chap_id"))
                    val duaIndex = it.getInt(it.getColumnIndex("dua_id"))
                    val duaTitle = it.getString(it.getColumnIndex("duaname"))
                    val chapterTitle = it.getString(it.getColumnIndex("chapname"))
                    val primaryCategory = it.getInt(it.getColumnIndex("book_id"))
                    val categoryIds = it.getString(it.getColumnIndex("category")).split(",")

                    // The listed id ranked earliest wins: "5,1" maps to indices 3 and 2, giving 2.
                    // An id absent from categoryOrder maps to -1 and wins, and a blank entry makes
                    // parseInt throw.
                    val category = categoryIds.map { category -> categoryOrder.indexOf(Integer.parseInt(category)) }.minOrNull()!!
                    val duaItem = DuaChild(duaGlobalId, chapterNumber, duaIndex, category, duaTitle)

                    // A new parent starts whenever the chapter number differs from the previous
                    // row's, so a chapter spread over non-adjacent rows yields two parents, each
                    // taking its first row's category.
                    if ((items.isEmpty() || (items.last().number != chapterNumber))) {
                        currentChapter = DuaParent(chapterNumber, primaryCategory, category, chapterTitle)
                        items += currentChapter
                    }
                    // This is never null here, because the first row always creates a parent.
                    currentChapter!!.children += duaItem
                }
            }
            results?.close()
            return items
        }

        @JvmStatic
        fun readIds(results: Cursor?): IntArray {
            var items = IntArray(0)
            results?.let {
                val itemCount = it.count
                items = IntArray(itemCount)
                for (itemIndex in 0 until itemCount) {
                    it.moveToPosition(itemIndex)
                    // Only the first column of each row is read, and a null cursor yields an empty
                    // array.
                    items[itemIndex] = it.getInt(0)
                }
                it.close()
            }
            return items
        }
    }

    fun queryDuaDetails(id:Int):Cursor?{
        if (database == null) {
            return null
        }
        AppLogger.log("dua_global_id dua_global_id:::$id")
        return database?.rawQuery("SELECT " +
                " top, arabic, translations, transliteration, bottom, Reference, app_reference" +
                " FROM duadetails WHERE " +
                " dua_global_id=$id",null)
    }
}
