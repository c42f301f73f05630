/*
 * Records cold-start timing once startTime is set. Each distinct milestone label keeps the elapsed
 * milliseconds of its first report and is logged. The first start path recorded is also stored as
 * a path_ milestone.
 */
package app.catalog

import android.os.SystemClock
import android.util.Log
import java.util.Locale

internal object ColdStartMetrics {
    @JvmField
    var startTime: Long = 0L
    @JvmField
    var startPath: StartPath? = null
    @JvmField
    val milestones = LinkedHashMap<String, Long>()

    fun recordStartPath(path: StartPath) {
        if (startPath == null) {
            startPath = path
            val pathLabel = path.name.lowercase(Locale.ROOT)
            recordMilestone("path_$pathLabel")
            Log.i("ColdStartMetrics", "PATH=${path.name}")
        }
    }

    fun recordMilestone(label: String) {
        // While startTime is zero every milestone is dropped, so startTime must be set first.
        // startPath is still kept in that case, but its path_ milestone is lost.
        if (startTime == 0L) {
            return
        }
        val elapsed = SystemClock.elapsedRealtime() - startTime
        if (!milestones.containsKey(label)) {
            milestones[label] = elapsed
            Log.i("ColdStartMetrics", "MILESTONE $label=${elapsed}ms")
        }
    }
}
