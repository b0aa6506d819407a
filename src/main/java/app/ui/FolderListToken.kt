package app.ui

import com.google.gson.reflect.TypeToken
import com.veltenia.hisnulmuslim.favourite.Folder

/**
 * TypeToken subclass that keeps the ArrayList<Folder?> type argument at runtime for Gson.
 */
class FolderListToken : TypeToken<java.util.ArrayList<Folder?>?>()
