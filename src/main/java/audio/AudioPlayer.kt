/*
 * Drives one MediaPlayer held in the companion object. Every AudioPlayer instance and the static
 * isPlaying and pause share that player, the loaded file and the loop flag. play loads
 * synchronously when the file changes and then starts playback; reset clears the loaded file so
 * the next play reloads it.
 */
package audio

import android.media.MediaPlayer
import com.veltenia.hisnulmuslim.data.models.DuaDetail
import java.io.File

/**
 * Plays dua audio on one MediaPlayer shared by the whole app, and tells its listener when a track
 * has played to its end.
 */
class AudioPlayer {
    private var listener: AudioPlayerListener? = null

    fun setListener(listener: AudioPlayerListener?) {
        this.listener = listener
    }

    /**
     * Loads the file unless it is the one already loaded, then starts or resumes it.
     */
    fun play(file: File, dua: DuaDetail, autoPlay: Boolean) {
        val player = mediaPlayer ?: MediaPlayer().also { mediaPlayer = it }
        // Comparing against currentAudio lets play resume a paused track from its position instead
        // of reloading it from the start.
        if (currentAudio != file) {
            player.reset()
            player.setDataSource(file.path)
            // prepare blocks the calling thread until the file is ready and throws if it cannot be
            // loaded, in which case currentAudio keeps its old value.
            player.prepare()
            currentAudio = file
        }
        player.isLooping = looping
        // The listener field is read only when the track ends, so a listener set after play is
        // still told; while looping, MediaPlayer does not report completion.
        player.setOnCompletionListener { listener?.togglePlayback() }
        player.start()
    }

    /**
     * Forgets the loaded file, so the next play loads it anew.
     */
    fun reset() {
        mediaPlayer?.reset()
        currentAudio = null
    }

    companion object {
        var mediaPlayer: MediaPlayer? = null
        var currentAudio: File? = null
        /**
         * Read on each play, so a change takes effect from the next play call.
         */
        var looping = false

        fun isPlaying() = mediaPlayer?.isPlaying == true

        fun pause() {
            if (isPlaying()) mediaPlayer?.pause()
        }
    }
}
