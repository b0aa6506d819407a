/*
 * Builds the detail view of one dua. Each row of the segment cursor from queryDuaDetails is paired
 * with its word-by-word rows from the duawbw table, which are read by a separate query per
 * segment. The list of DuaRow objects is posted to the view model's detailData LiveData once all
 * segments are read.
 */
package app.announcement

import android.database.sqlite.SQLiteException
import app.download.DuaDatabase
import logging.AppLogger
import app.reader.DuaRow
import com.veltenia.hisnulmuslim.App

/**
 * Loads every segment of a dua together with its word-by-word rows and posts
 * the result to [DuaViewModel.detailData].
 */
internal class DetailDuaLoader(private val duaId: Int, private val viewModel: DuaViewModel) {
    suspend fun run() {
        val detailList = mutableListOf<DuaRow>()
        val dbHelper = DuaDatabase.instance
        val data = dbHelper.queryDuaDetails(duaId)
        // A null cursor ends the load without posting anything, so observers keep their previous
        // value.
        data?.let {
            // The counter i doubles as the segment id in the word query, so the n-th cursor row is
            // matched to words whose dua_segment_id is n. With zero rows the range 1..0 is empty
            // and an empty list is posted.
            for (i in 1..it.count) {
                it.moveToNext()
                var perWord: Array<Array<String>?> = emptyArray()
                try {
                    try {
                        val startTime = System.currentTimeMillis()
                        val wordCursor = dbHelper.database?.let { db ->
                            App.app
                            db.query(
                                "duawbw",
                                arrayOf("dua_global_id", "arabic", "bn"),
                                "dua_global_id=? and dua_segment_id=?",
                                arrayOf(duaId.toString(), i.toString()),
                                null,
                                null,
                                null
                            )
                        }
                        AppLogger.log("Time get word by word " + (System.currentTimeMillis() - startTime))
                        if (wordCursor != null) {
                            val wordCount = wordCursor.count
                            perWord = arrayOfNulls(wordCount)
                            // For a segment with no words, 0..-1 is empty and the array has length
                            // zero.
                            for (j: Int in 0..perWord.size.minus(1)) {
                                wordCursor.moveToNext()
                                val wordAr = wordCursor.getString(1)
                                val translationBn = wordCursor.getString(2)
                                // Each entry holds the Arabic word at index 0 and the bn
                                // translation at index 1; column 0 is not read.
                                perWord[j] = arrayOf(wordAr, translationBn)
                            }
                        }
                        wordCursor?.close()
                    } catch (e: SQLiteException) {
                        e.printStackTrace()
                        dbHelper.database?.close()
                    }
                } catch (e: Throwable) {
                    // Any other failure keeps the word-by-word rows read so far
                }
                detailList.add(DuaRow(it, perWord))
            }
            it.close()

            viewModel.detailData.postValue(detailList)
        }
    }
}
