package com.drareza.player.dvr

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.util.Locale

/**
 * LocalPlaylistGenerator - Local HLS Playlist
 *
 * Creates a local .m3u8 file that references downloaded segment files.
 *
 * Key behaviors:
 * 1. Only includes segments that have a local file path
 * 2. Old segments are removed by cleanup() once the playlist exceeds the kept duration
 * 3. #EXT-X-ENDLIST added when the playlist is finalized
 */
class LocalPlaylistGenerator(private val dvrDir: File) {

    companion object {
        private const val TAG = "LocalPlaylistGenerator"
        private const val PLAYLIST_FILENAME = "local.m3u8"
        private const val DEFAULT_TARGET_DURATION = 6
    }

    private val playlistFile: File = File(dvrDir, PLAYLIST_FILENAME)

    // Active segments in this playlist
    private val segments = mutableListOf<HlsSegment>()

    // Playlist metadata
    private var baseSequence: Long = 0
    private var targetDuration: Int = DEFAULT_TARGET_DURATION
    private var isFinalized = false  // True when stream ends (#EXT-X-ENDLIST)

    init {
        if (!dvrDir.exists()) {
            dvrDir.mkdirs()
        }
    }

    /**
     * Write the current state of segments to the playlist file.
     */
    private fun writePlaylist() {
        try {
            // Each write truncates and rebuilds the whole file from the in-memory list; nothing is
            // ever appended.
            PrintWriter(FileWriter(playlistFile)).use { writer ->
                writer.println("#EXTM3U")
                writer.println("#EXT-X-VERSION:3")
                writer.println("#EXT-X-TARGETDURATION:$targetDuration")
                writer.println("#EXT-X-MEDIA-SEQUENCE:$baseSequence")

                // No playlist type is declared: cleanup() removes leading segments while live,
                // which an EVENT playlist does not allow.

                writer.println()

                // Skip segments without a local file
                for (segment in segments) {
                    val path = segment.localPath ?: continue
                    // Locale.US keeps a dot as the decimal separator, so 5.005 is written as
                    // "5.005" and not "5,005" under locales that use a comma.
                    writer.println("#EXTINF:${String.format(Locale.US, "%.3f", segment.duration)},")
                    // Use file:// URI for local files
                    writer.println("file://$path")
                }

                // Add endlist when stream is finalized
                if (isFinalized) {
                    writer.println("#EXT-X-ENDLIST")
                }
            }

            segments.size
        } catch (e: Exception) {
            Log.e(TAG, "Failed to write playlist", e)
        }
    }

    /**
     * Add a newly downloaded segment to the playlist.
     * This triggers a playlist rewrite - segments are NOT deleted after adding.
     */
    @Synchronized
    fun addSegment(segment: HlsSegment) {
        if (segment.localPath == null) {
            Log.w(TAG, "Cannot add segment without local path")
            return
        }

        // Once finalized, segments are refused until clear() resets the flag.
        if (isFinalized) {
            Log.w(TAG, "Playlist is finalized, cannot add more segments")
            return
        }

        // Update base sequence if this is the first segment
        if (segments.isEmpty()) {
            baseSequence = segment.sequence
        }

        // Update target duration if needed
        val duration = segment.duration.toInt() + 1
        if (duration > targetDuration) {
            targetDuration = duration
        }

        segments.add(segment)
        writePlaylist()

        segment.sequence
        segments.size
    }

    /**
     * Remove the oldest segments so that at most keepSeconds of playback remain.
     */
    @Synchronized
    fun cleanup(keepSeconds: Int) {
        if (segments.isEmpty()) return

        // Calculate total duration
        var totalDuration = 0.0
        for (segment in segments) {
            totalDuration += segment.duration
        }

        // Nothing is removed while the total fits within keepSeconds.
        if (totalDuration <= keepSeconds) return

        // Find segments to remove from the beginning
        val removeDuration = totalDuration - keepSeconds
        var accumulatedDuration = 0.0
        val toRemove = mutableListOf<HlsSegment>()

        for (segment in segments) {
            // Whole segments are removed from the front until the excess is covered, so fewer than
            // keepSeconds may remain. With four 6 s segments and keepSeconds 10, the excess is 14,
            // three segments go and 6 s are left.
            if (accumulatedDuration >= removeDuration) break
            toRemove.add(segment)
            accumulatedDuration += segment.duration
        }

        if (toRemove.isEmpty()) return

        // Delete the actual segment files
        for (segment in toRemove) {
            segment.localPath?.let { path ->
                try {
                    File(path).delete()
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to delete segment file: $path")
                }
            }
        }

        // Remove from our list
        segments.removeAll(toRemove.toSet())

        // Update base sequence
        if (segments.isNotEmpty()) {
            // If keepSeconds is 0 or less, every segment is removed and baseSequence keeps its old
            // value until the next addSegment sets it again.
            baseSequence = segments.first().sequence
        }

        writePlaylist()
        toRemove.size
        segments.size
    }

    /**
     * Clear all segments and reset the playlist.
     */
    @Synchronized
    fun clear() {
        // Delete all segment files
        for (segment in segments) {
            segment.localPath?.let { path ->
                try {
                    File(path).delete()
                } catch (e: Exception) {}
            }
        }

        segments.clear()
        // targetDuration is not reset here.
        baseSequence = 0
        isFinalized = false

        try {
            playlistFile.delete()
        } catch (e: Exception) {}

        Log.i(TAG, "Playlist cleared")
    }

    /**
     * Get the path to the local playlist file.
     */
    fun getPlaylistPath(): String {
        return playlistFile.absolutePath
    }

    /**
     * Get the file:// URI for the local playlist.
     */
    fun getPlaylistUri(): String {
        return "file://${playlistFile.absolutePath}"
    }

    /**
     * Get the number of segments in the playlist.
     */
    @Synchronized
    fun getSegmentCount(): Int {
        return segments.size
    }

    /**
     * Get the total duration of segments in the playlist.
     */
    @Synchronized
    fun getTotalDuration(): Double {
        var totalDuration = 0.0
        for (segment in segments) {
            totalDuration += segment.duration
        }
        return totalDuration
    }

    /**
     * Check if the playlist is ready for playback.
     */
    fun isReady(): Boolean {
        val minSegments = 3

        // At least three segments and a non-empty file must exist before playback is reported as
        // possible.
        return playlistFile.exists() && playlistFile.length() > 0 && segments.size >= minSegments
    }

    /**
     * Finalize the playlist when the stream ends.
     * Adds #EXT-X-ENDLIST.
     */
    @Synchronized
    @JvmName("finalizePlaylist")
    fun finalize() {
        // Repeat calls return without rewriting the file.
        if (isFinalized) return

        isFinalized = true
        writePlaylist()

        Log.i(TAG, "Playlist finalized with ${segments.size} segments")
    }
}
