package logging

import android.util.Log

/** Small logging helpers shared by callers that build their message from pieces. */
object LogHelper {
    /** Logs [prefix] followed by [message] under [tag]. */
    @JvmStatic
    fun logPrefixed(prefix: String, message: String?, tag: String) {
        Log.i(tag, prefix + message)
    }

    /** Logs the four pieces joined, under [tag]. */
    @JvmStatic
    fun logConcat(a: String?, b: String?, c: String?, d: String?, tag: String) {
        Log.i(tag, "$a$b$c$d")
    }
}
