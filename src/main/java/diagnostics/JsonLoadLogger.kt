package diagnostics

import android.util.Log

/** One log line per JSON load: what was loaded, from where, how long the fetch and the parse took, its size. */
object JsonLoadLogger {
    private const val TAG = "JsonLoad"

    @JvmStatic
    fun logLoad(label: String, source: String, fetchMs: Long, parseMs: Long, bytes: Int, blocking: Boolean) {
        Log.i(TAG, "$label source=$source fetchMs=$fetchMs parseMs=$parseMs bytes=$bytes blocking=$blocking")
    }
}
