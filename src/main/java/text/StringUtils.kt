package text

/** String helpers for log lines. */
object StringUtils {
    /** The first [max] characters of [value] ("" for null). */
    @JvmStatic
    fun truncate(max: Int, value: String?): String = value?.take(max) ?: ""

    @JvmStatic
    fun isBlank(value: CharSequence?): Boolean = value.isNullOrBlank()
}
