/*
 * Declares the announcement server's single call, a GET of announcements/ resolved against the
 * Retrofit base URL.
 */
package app.api

import com.veltenia.hisnulmuslim.notification.model.AnnouncementResponse
import retrofit2.Call
import retrofit2.http.GET

interface AnnouncementService {
    @GET("announcements/")
    fun getAnnouncements(): Call<AnnouncementResponse>
}
