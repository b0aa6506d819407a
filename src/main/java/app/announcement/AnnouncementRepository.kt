package app.announcement

import android.os.Handler
import android.os.Looper
import app.api.AnnouncementService
import com.veltenia.hisnulmuslimbn.BuildConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The announcement server, at the base URL that BuildConfig.ANNOUNCEMENT_BASE_URL names. Answers
 * arrive on the main thread, where FetchFeaturedAnnouncement publishes them.
 */
class AnnouncementRepository(
    val service: AnnouncementService = Retrofit.Builder()
        .baseUrl(BuildConfig.ANNOUNCEMENT_BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(AnnouncementService::class.java)
)
