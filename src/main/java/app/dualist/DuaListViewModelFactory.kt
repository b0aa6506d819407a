/*
 * Lets ViewModelProvider build a DuaListViewModel with a chosen database; any other requested
 * class is refused with an exception.
 */
package app.dualist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.download.DuaDatabase

/**
 * With no database given, the app's DuaDatabase.instance is used.
 */
class DuaListViewModelFactory(private val database: DuaDatabase?) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype, such as ViewModel itself, which
        // then gets a DuaListViewModel.
        if (modelClass.isAssignableFrom(DuaListViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return DuaListViewModel(database ?: DuaDatabase.instance) as T
        }
        throw IllegalStateException("Unknown ViewModel class")
    }
}
