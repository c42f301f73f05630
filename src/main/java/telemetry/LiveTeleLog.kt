package telemetry

import java.io.File

/** Disk mirror of the LIVE_TELE log lines: the file (null = no mirror) and the lock writers hold. */
object LiveTeleLog {
    @Volatile
    @JvmStatic
    var file: File? = null

    @JvmStatic
    val lock = Any()
}
