/*
 * Runs raw SQL against the dua database on an IO coroutine scope and publishes rows through
 * LiveData that list screens observe. Every query first polls until the app reports the database
 * ready. Chapter queries go through DuaDatabase.parseChapters into duaParents, and searches fill
 * searchResults. Clearing the view model cancels the scope's job, dropping queries still waiting
 * or running.
 */
package app.dualist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.download.DuaDatabase
import app.model.BookRef
import app.model.CategoryInfo
import app.model.DuaParent
import com.veltenia.hisnulmuslim.App
import dua.DuaChild
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Loads the chapter lists and the search results from the dua database, once the app has opened it.
 */
class DuaListViewModel(private val db: DuaDatabase) : ViewModel() {
    /**
     * A supervisor job lets one failing query end on its own without cancelling the other queries
     * launched on the same scope.
     */
    private val job = SupervisorJob()
    /**
     * Dispatchers.IO keeps the blocking database reads off the main thread.
     */
    val scope = CoroutineScope(Dispatchers.IO + job)
    val duaParents = MutableLiveData<List<DuaParent>>()
    val searchResults = MutableLiveData<List<DuaChild>>()
    val currentSelectedId = MutableLiveData<Int>()

    /**
     * The chapters holding a dua of the category; its id stands first, in the middle, last or alone
     * in a dua's comma-separated category list.
     */
    fun updateCategoryList(category: CategoryInfo) = loadChapters(
        "SELECT * FROM duanames WHERE category LIKE ? OR category LIKE ? OR category LIKE ? OR category = ? ORDER BY dua_global_id",
        "${category.id},%", "%,${category.id},%", "%,${category.id}", "${category.id}")

    fun updateAllCategoryList() = loadChapters("SELECT * FROM duanames ORDER BY dua_global_id")

    /**
     * The chapters of one book.
     */
    fun updateBookmarkList(book: BookRef) =
        loadChapters("SELECT * FROM duanames WHERE book_id = ? ORDER BY dua_global_id", "${book.id}")

    /**
     * The duas whose name holds every space-separated word of the query.
     */
    suspend fun searchDuas(query: String) {
        // searchDuas runs in whichever coroutine calls it; only work launched on scope is
        // cancelled by onCleared.
        awaitDatabase()
        // Splitting on single spaces leaves empty strings wherever spaces repeat; the filter drops
        // them, so "morning  evening" gives exactly two terms.
        val terms = query.split(" ").filter { it.isNotEmpty() }
        val results = ArrayList<DuaChild>()
        // A query that is blank or only spaces runs no SQL and posts an empty list.
        if (terms.isNotEmpty()) {
            // Each term gets its own LIKE placeholder joined with AND, and its argument is wrapped
            // in % wildcards, so a name must contain every term somewhere, in any order.
            db.database?.rawQuery(
                "SELECT dua_global_id, chap_id, dua_id, duaname, category FROM duanames WHERE " +
                    terms.joinToString(" AND ") { "duaname LIKE ?" } + " ORDER BY dua_global_id",
                terms.map { "%$it%" }.toTypedArray()
            )?.use {
                while (it.moveToNext()) {
                    // The column indexes follow the SELECT list order, so changing that list means
                    // changing these reads too.
                    results += DuaChild(it.getInt(0), it.getInt(1), it.getInt(2), it.getString(3), it.getInt(4))
                }
            }
        }
        // postValue is used because this runs off the main thread; if several posts land before
        // the main thread runs, observers see only the last one.
        searchResults.postValue(results)
    }

    private fun loadChapters(sql: String, vararg args: String) {
        scope.launch {
            awaitDatabase()
            // When the database is null, rawQuery is skipped and parseChapters receives null.
            duaParents.postValue(DuaDatabase.parseChapters(db.database?.rawQuery(sql, args)))
        }
    }

    private suspend fun awaitDatabase() {
        // Polls every 100 ms rather than waiting on a signal; delay is cancellable, so clearing
        // the view model also ends a pending wait.
        while (!App.app.databaseReady) delay(100)
    }

    override fun onCleared() {
        job.cancel()
    }
}
