/*
 * Locates the audio folder under the Music directory of external storage, creating it on demand,
 * and checks whether the expected mp3 files are present.
 */
package app.download

import android.os.Environment

import java.io.File

object AudioStorage {

    val chapterIds = listOf(1, 72, 107, 111, 135, 140, 180, 194, 214, 215, 218, 220, 230, 248, 249)

    fun getAudioDirectoryPath(): String {
        return "${Environment.getExternalStorageDirectory()}${File.separator}${Environment.DIRECTORY_MUSIC}${File.separator}HisnulMuslim/audio${File.separator}"
    }

    fun ensureAudioDirectory(): File {
        val file = File(getAudioDirectoryPath())

        if ((!file.exists())) {
            file.mkdirs()
        }

        return file
    }

    /**
     * Whether every audio file that "download all" fetches is in the audio directory.
     */
    fun isAllAudioDownloaded(): Boolean {
        val directory = ensureAudioDirectory()
        // Indices 0 to 328 are checked except those whose successor is in chapterIds and four
        // fixed ones. For example, 0 is skipped because 1 is listed, while 1 requires n1.mp3.
        return (0 until 329).filter { !chapterIds.contains(it + 1) && it != 73 && it != 95 && it != 105 && it != 249 }
            .all { File(directory, "n$it.mp3").exists() }
    }
}
