package app.announcement

import app.api.AnnouncementService
import com.veltenia.hisnulmuslimbn.BuildConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The announcement server, at the base URL that BuildConfig.ANNOUNCEMENT_BASE_URL names.
 */
class AnnouncementRepository(
    val service: AnnouncementService = Retrofit.Builder()
        .baseUrl(BuildConfig.ANNOUNCEMENT_BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AnnouncementService::class.java)
)
