/*
 * Keeps the bookmark folders in memory and stores the whole list as a single JSON string written
 * by Gson. add changes memory only, while mergeFolders saves as soon as it has merged.
 */
package bookmark

import android.content.Context
import com.google.gson.Gson
import com.veltenia.hisnulmuslim.App
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import com.veltenia.hisnulmuslim.favourite.Folder

/**
 * The bookmark folders: index 0 is Last Read (type 0), index 1 the default folder; App.onCreate
 * seeds both and loads the list from the "bookmark" preferences file that save writes.
 */
class FolderStore {
    var folders: ArrayList<Folder> = ArrayList()

    fun save(context: Context) {
        // Every save replaces the stored string with the full list, and apply writes it to disk in
        // the background.
        context.getSharedPreferences("bookmark", Context.MODE_PRIVATE).edit()
            .putString("bookmark", Gson().toJson(folders)).apply()
    }

    fun add(folder: Folder) {
        folders.add(folder)
    }

    /**
     * Imported duas join the folder of the same name under its type's rules; other folders are
     * added as they are.
     */
    fun mergeFolders(imported: List<Folder>) {
        for (folder in imported) {
            // Folders match by exact name only, and find takes the first folder with that name.
            val existing = folders.find { it.name == folder.name }
            // An unmatched imported folder is added as the same object, not a copy.
            if (existing != null) existing.importItems(folder.items) else folders.add(folder)
        }
        save(App.app)
    }

    /**
     * Whether a folder other than Last Read holds the dua.
     */
    fun isBookmarked(dua: DuaDetail) = folders.any { it.type != 0 && it.contains(dua) }

    companion object {
        /**
         * The folder colours, indexed by Folder.colorType.
         */
        var KEYS: Array<String>? = null
    }
}
