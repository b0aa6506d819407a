/*
 * Keeps the announcement repository and exposes the featured announcement as read-only LiveData
 * over a mutable holder that callers write.
 */
package app.announcement

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.veltenia.hisnulmuslim.notification.model.Announcement

class AnnouncementViewModel(val repository: AnnouncementRepository) : ViewModel() {
    val mutableFeatured: MutableLiveData<Announcement?> = MutableLiveData()

    val featured: LiveData<Announcement?> = mutableFeatured
}
