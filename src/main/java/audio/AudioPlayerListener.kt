/*
 * Implemented by whoever needs to react when AudioPlayer finishes a track.
 */
package audio

interface AudioPlayerListener {
    /**
     * Told when a track has played to its end.
     */
    fun togglePlayback()
}
