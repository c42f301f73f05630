/*
 * Picks one of five file tests by the mode given at construction: 0 accepts only directories whose
 * name starts with wipe_trash_, 1 to 3 call the JSON, crash-report and segment cleanup checks, and
 * any other mode calls the segment size check.
 */
package app.update

import com.drareza.crash.CrashReportManager
import com.drareza.crash.NativeCrashHandler
import com.drareza.player.dvr.SegmentDownloader
import java.io.File
import java.io.FileFilter

internal class FileFilterSelector internal constructor(private val mode: Int) : FileFilter {
    override fun accept(pathname: File): Boolean = when (mode) {
        0 -> pathname.isDirectory && pathname.getName().startsWith("wipe_trash_")
        1 -> CrashReportManager.isJsonFile(pathname)
        2 -> NativeCrashHandler.isCrashReportFile(pathname)
        3 -> SegmentDownloader.isSegmentFileForCleanup(pathname)
        else -> SegmentDownloader.isSegmentFileForSize(pathname)
    }
}
