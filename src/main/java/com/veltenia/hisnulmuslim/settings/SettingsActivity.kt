/*
 * Hosts the settings screen and, when launched with a file, imports bookmark folders from it. The
 * file's Uri comes from the intent data or, failing that, the EXTRA_STREAM extra. Its content is
 * parsed by Gson as a JSON list of Folder and merged into App.app.bookmarks, and a toast reports
 * either success or invalid content.
 */
package com.veltenia.hisnulmuslim.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import app.base.BaseActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.veltenia.hisnulmuslim.App
import com.veltenia.hisnulmuslim.favourite.Folder
import com.veltenia.hisnulmuslimbn.R
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Objects

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.settings)
        initToolbar()
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            title = getString(R.string.settings)
        }


        var uri = intent.data
        val extras = intent.extras
        // Data takes priority. EXTRA_STREAM, the extra that send intents use, is read only when
        // data is null.
        if(uri == null && extras != null) {
            uri = extras.get(Intent.EXTRA_STREAM) as Uri?
        }

        Objects.toString(uri)

        intent.toString()

        uri?.let {

            try {
                val inputStream = contentResolver.openInputStream(it)
                // A null stream ends the import silently, with no toast.
                if(inputStream != null) {
                    var reader = BufferedReader(InputStreamReader(inputStream))
                    // The TypeToken keeps the element type that erasure would otherwise drop, so
                    // Gson builds Folder objects rather than generic maps.
                    val type = object : TypeToken<ArrayList<Folder?>?>() {}.type
                    // use closes the reader, and the stream under it, even when parsing throws.
                    val folders = reader.use { Gson().fromJson<ArrayList<Folder>>(it, type) }

                    // An empty list, or a first folder whose element 0 is null, counts as invalid,
                    // and nothing is merged.
                    if(folders.size == 0 || folders.get(0)?.get(0) == null) {
                        Toast.makeText(this, R.string.file_content_invalid, Toast.LENGTH_LONG).show()
                    }
                    else {
                        App.app.bookmarks.mergeFolders(folders)
                        Toast.makeText(this, R.string.imported, Toast.LENGTH_LONG).show()
                    }
                }
            }
            catch (e: Exception) {
                // Any failure while opening, parsing or merging ends here and is reported the same
                // way as invalid content.
                e.printStackTrace()
                Toast.makeText(this, R.string.file_content_invalid, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Clearing the menu leaves the toolbar with no menu items, so only the home arrow is
        // handled below.
        menu.clear()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
