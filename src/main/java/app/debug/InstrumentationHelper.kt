package app.debug

import java.io.File

/**
 * Debug log files for instrumentation: DrareZaApp.onCreate sets them once per process
 * (cache/debug_e6a494.log and the external files dir's debug-3a7470.log).
 */
object InstrumentationHelper {
    @JvmField
    @Volatile
    var cacheLogFile: File? = null

    @JvmField
    @Volatile
    var externalLogFile: File? = null
}
