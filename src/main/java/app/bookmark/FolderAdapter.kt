/*
 * Lists folders as checkboxes, each checked when that folder already holds the one dua detail.
 * Each bound row gets a fresh FolderCheckListener, which adds or removes the detail, saves, and
 * then calls the shared FavouriteListener. The adapter never changes the folder list itself.
 */
package app.bookmark

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import bookmark.FolderStore
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import com.veltenia.hisnulmuslim.favourite.Folder
import com.veltenia.hisnulmuslimbn.R

class FolderAdapter(
    private val context: Context,
    private val folders: ArrayList<Folder>,
    private val detail: DuaDetail,
    private val recyclerView: RecyclerView,
    private val listener: FavouriteListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return folders.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewholder = holder as FolderViewHolder
        val folder: Folder = folders[position]
        val title = folder.name
        viewholder.titleBox.text = title
        // The folder's colorType indexes FolderStore.KEYS, and that entry must be a colour string
        // that Color.parseColor accepts, or binding throws.
        viewholder.titleBox.setTextColor(Color.parseColor(FolderStore.KEYS!![folder.colorType]))
        // The old listener is detached first because setting isChecked on a recycled row would
        // otherwise fire it and add or remove the detail in some other folder.
        viewholder.titleBox.setOnCheckedChangeListener(null)
        viewholder.titleBox.isChecked = folder.contains(detail)
        viewholder.titleBox.setOnCheckedChangeListener(
            FolderCheckListener(
                folder,
                detail,
                context,
                recyclerView,
                listener
            )
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.bookmark_list_row, parent, false)
        return FolderViewHolder(itemView)
    }

    internal inner class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleBox: CheckBox = itemView.findViewById(R.id.tvTitle)

    }

}
