/*
 * Fetches announcements through the repository's service and publishes one as featured, skipping
 * any whose id equals the saved "featured_announcements_id". invoke only enqueues the call and
 * returns at once, and results arrive later in the callback. A successful response shows its first
 * result and saves it as JSON under "featured_announcements", which a failed call replays instead.
 */
package app.announcement

import com.google.gson.Gson
import com.veltenia.hisnulmuslim.notification.model.Announcement
import com.veltenia.hisnulmuslim.notification.model.AnnouncementResponse

import kotlinx.coroutines.CoroutineScope

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import app.ui.AppPreferences

class FetchFeaturedAnnouncement(val announcementViewModel: AnnouncementViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = announcementViewModel
        val announcementService = viewModel.repository.service
        val callback = object : Callback<AnnouncementResponse> {
            override fun onFailure(call: Call<AnnouncementResponse>, t: Throwable) {
                // Gson returns null when no string is stored, so a failure with nothing saved
                // publishes nothing.
                val lastFeatured = Gson().fromJson(
                    AppPreferences.prefs?.getString("featured_announcements", null),
                    Announcement::class.java
                )
                // With a saved id of 7, a stored announcement with id 7 is dropped here, while one
                // with id 8 passes.
                val announcement = lastFeatured?.takeIf {
                    val id = it.id
                    val savedId = AppPreferences.prefs?.getInt("featured_announcements_id", -1)
                    // A missing saved id reads as -1, and a null prefs makes savedId null, so either
                    // case lets the announcement through.
                    !(savedId != null && id == savedId)
                }
                if (announcement != null) {
                    val id = announcement.id
                    val savedId = AppPreferences.prefs?.getInt("featured_announcements_id", -1)
                    if (savedId != null && id == savedId) return
                    // Setting value directly needs the main thread, and Retrofit on Android
                    // delivers enqueue callbacks there.
                    viewModel.mutableFeatured.value = announcement
                }
            }

            override fun onResponse(call: Call<AnnouncementResponse>, response: Response<AnnouncementResponse>) {
                // A non-2xx status or a null body leaves the featured value unchanged and stores
                // nothing.
                if (response.raw().isSuccessful) {
                    val resource = response.body()
                    if (resource != null) {
                        if (resource.results.isNotEmpty()) {
                            val id = resource.results.first().id
                            val savedId = AppPreferences.prefs?.getInt("featured_announcements_id", -1)
                            // Returning on a matching id also skips the save below, so the stored
                            // JSON keeps the earlier announcement.
                            if (savedId != null && id == savedId) return
                            viewModel.mutableFeatured.value = resource.results.firstOrNull()
                            // The value just published is read back and serialized, so the stored
                            // JSON matches what observers received.
                            val lastFeatured = viewModel.mutableFeatured.value
                            val edit = AppPreferences.prefs?.edit()
                            edit?.putString("featured_announcements", Gson().toJson(lastFeatured))
                            edit?.apply()
                        }
                    }
                }
            }
        }
        announcementService.getAnnouncements().enqueue(callback)
    }
}
