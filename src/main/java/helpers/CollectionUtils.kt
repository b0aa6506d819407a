package helpers

import unnamed.AnnouncementRepository
import java.util.Collections

/**
 * State markers, each a distinct object named by its toString.
 */
object CollectionUtils {
    @JvmField val UNDECIDED: Any = AnnouncementRepository(11, "UNDECIDED")
    @JvmField val RESUMED: Any = AnnouncementRepository(11, "RESUMED")
    @JvmField val CANCELLED: Any = AnnouncementRepository(11, "CANCELLED")
    @JvmField val segmentSentinel: Any = AnnouncementRepository(11, "CLOSED")

    fun <T> singletonList(element: T): List<T> = Collections.singletonList(element)
}
