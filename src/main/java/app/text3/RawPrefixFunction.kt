package app.text3

/**
 * Prefixes text with "(raw) ".
 */
object RawPrefixFunction : (String) -> String {
    /**
     * For example, "abc" becomes "(raw) abc"; empty input gives "(raw) ".
     */
    override fun invoke(text: String): String {
        return "(raw) ".plus(text)
    }
}
