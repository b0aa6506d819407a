/*
 * Supplies DuaViewModel instances to a ViewModelProvider; a request for a class that is neither
 * DuaViewModel nor one of its supertypes throws IllegalStateException.
 */
package app.announcement

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DuaViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DuaViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return DuaViewModel() as T
        }
        throw IllegalStateException("Unknown ViewModel class")
    }
}
