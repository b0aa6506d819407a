/*
 * Shows the bookmark folders in a RecyclerView built in code, through BookmarkAdapter over
 * App.app.bookmarks.folders, with an ItemTouchHelper driving drags. The options menu imports a
 * JSON folder list through a content picker, handled in onActivityResult under request code 3.
 * Export writes the folders as JSON to Downloads once storage permissions are granted. onResume
 * reloads the adapter from the shared store, and onPause writes the adapter's list back and saves
 * it, so edits made on screen persist.
 */
package bookmark

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.saveToDownloads
import expandable.DragStartListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.veltenia.hisnulmuslim.App
import com.veltenia.hisnulmuslim.favourite.Folder
import com.veltenia.hisnulmuslimbn.R
import analytics.Analytics
import permission.PermissionHelper
import permission.RuntimePermissionRequest
import permission.PermissionListener
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Arrays

class BookmarkFragment : Fragment(), DragStartListener {
    /**
     * Set in onViewCreated and read by onPause and onResume.
     */
    private lateinit var adapter: BookmarkAdapter
    /**
     * Null until onViewCreated creates the helper; startDragging asserts it non-null.
     */
    var touchHelper: ItemTouchHelper? = null



    /**
     * A subclass captures the generic type ArrayList<Folder> so Gson can build a typed list of
     * folders.
     */
    class FolderListToken : TypeToken<ArrayList<Folder>>()
    /*
     * On activity result for file import:
     * reads the chosen file as a JSON list of folders
     * and hands it to the bookmark store.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        super.onActivityResult(requestCode, resultCode, result)
        /**
         * Only request code 3, the import picker, with RESULT_OK is handled. The result and its
         * data URI are asserted non-null, and a null stream returns without a message.
         */
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            val uri = result!!.data
            val scheme = result.scheme
            try {
                val inStream: InputStream = activity!!.contentResolver.openInputStream(uri!!) ?: return
                val inputStreamReader = InputStreamReader(inStream)
                val bufferedReader = BufferedReader(inputStreamReader)
                val type = FolderListToken().type
                val data = bufferedReader.toString()
                // Gson reads straight from the reader, and use closes it afterwards.
                val folders = bufferedReader.use { Gson().fromJson<ArrayList<Folder>>(it, type) }
                // The list must be non-empty with a non-null value at index 0 of the first folder.
                // Accepted folders are merged into the store rather than replacing it. Any
                // exception, from I/O, parsing or a null, shows the invalid-content toast.
                if (folders.size != 0 && folders[0][0] != null) {
                    App.app.bookmarks.mergeFolders(folders)
                    Toast.makeText(activity, R.string.imported, Toast.LENGTH_LONG).show()
                } else Toast.makeText(activity, R.string.file_content_invalid, Toast.LENGTH_LONG)
                        .show()
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(activity, R.string.file_content_invalid, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The whole view is a bare RecyclerView; onViewCreated casts it back, so the two must
        // match.
        return RecyclerView(container!!.context, null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_bookmark, menu)
        // The first item of the inflated menu is hidden.
        val menuExport = menu.getItem(0)
        menuExport.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        when (itemId) {
            android.R.id.home -> {
                activity!!.finish()
                return true
            }
        }
        when (itemId) {
            R.id.importFile -> {
                // The picker allows any type, narrowed by EXTRA_MIME_TYPES to application and text
                // files. The catch covers devices with no activity to handle the intent. The event
                // is logged before the start, so it is recorded even when no picker exists.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.type = "*/*"
                intent.putExtra(
                    Intent.EXTRA_MIME_TYPES, arrayOf(
                        "application/*",
                        "text/*"
                    )
                )
                try {
                    Analytics.logEvent("dua_imported")
                    startActivityForResult(intent, 3)
                } catch (e: Exception) {
                    Toast.makeText(activity, "No file explorer app found!", Toast.LENGTH_LONG).show()
                }
                return true
            }
            R.id.export -> {
                val permissions = arrayOf<String>(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                val noPermissions = arrayOf<String>()
                val runtimePermission = RuntimePermissionRequest(activity)
                // The request starts from an empty list, then gets the storage permissions.
                val emptyList: List<String>? = Arrays.asList(*noPermissions)
                // The request's permission list is cleared and refilled twice. The second fill
                // wins, so the two storage permissions are what get asked for.
                val requested = runtimePermission.permissions
                if (emptyList != null) {
                    requested.clear()
                    requested.addAll(emptyList)
                }
                val permissionList: List<String>? = Arrays.asList(*permissions)
                if (permissionList != null) {
                    requested.clear()
                    requested.addAll(permissionList)
                }
                runtimePermission.ask(object : PermissionListener {
                    // Serializes the store's folders, not the adapter's list. Colons in the
                    // timestamp become dots, giving a name shaped like "dua_bookmarks dd MMM yyyy
                    // HH.mm.ss.qson". A non-null result from saveToDownloads counts as saved.
                    override fun onAccepted(runtimePermission: RuntimePermissionRequest, accepted: List<String>) {
                        val bookmarks = App.app.bookmarks
                        val data = Gson().toJson(bookmarks.folders)
                        val format = SimpleDateFormat("dd MMM yyyy HH:mm:ss")
                        val timestamp = Timestamp(System.currentTimeMillis())
                        val date = format.format(timestamp).toString().replace(":", ".")
                        val isSaved = saveToDownloads(data, "dua_bookmarks $date.qson") != null
                        if (isSaved) {
                            Analytics.logEvent("dua_exported")
                            Toast.makeText(activity, "Backup 'dua_bookmarks' saved in the download folder!", Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(activity, R.string.permission_save_in_sdcard_unable, Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onDenied(runtimePermission: RuntimePermissionRequest, denied: List<String>, foreverDenied: List<String>) {
                        // Permanently denied permissions are handed to PermissionHelper along with
                        // the activity.
                        PermissionHelper.handleForeverDenied(runtimePermission, foreverDenied, activity)
                    }

                })

                return true
            }

        }
        // Returning false leaves any other menu item to other handlers.
        return false
    }

    override fun onPause() {
        super.onPause()
        // The adapter's folder list reflects drags and removals. It is cast to ArrayList, stored
        // back and saved through the activity.
        val expandedListItems = adapter.items
        App.app.bookmarks.folders = expandedListItems as java.util.ArrayList<Folder>
        App.app.bookmarks.save(activity!!)
    }

    override fun onResume() {
        super.onResume()
        // The full refresh makes folders merged by an import while the fragment was away show up.
        adapter.setParentList(App.app.bookmarks.folders)
        adapter.notifyDataSetChanged()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = activity!!
        val folders = App.app.bookmarks.folders
        adapter = BookmarkAdapter(context, folders, this)
        // The adapter is its own expand listener, so its folder expand and collapse trackers are
        // reached.
        adapter.expandListener = adapter
        val recyclerView = view as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.setHasFixedSize(false)
        recyclerView.adapter = adapter
        Analytics.logEvent("bookmark_viewed")

        // BookmarkChangeListener wraps the adapter for ItemTouchHelper callbacks. The helper is
        // kept in touchHelper so startDragging can use it.
        val changeListener = BookmarkChangeListener(adapter)
        val helper = ItemTouchHelper(changeListener)
        touchHelper = helper

        helper.attachToRecyclerView(recyclerView)




    }

    override fun startDragging(viewHolder: RecyclerView.ViewHolder) {

        // Starts a manual drag of the given row; this throws if called before onViewCreated sets
        // touchHelper.
        touchHelper!!.startDrag(viewHolder)

    }
}
