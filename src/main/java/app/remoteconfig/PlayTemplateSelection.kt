/*
 * Pairs a template with a source key as a value object, so two selections are equal only when both
 * strings match.
 */
package app.remoteconfig

class PlayTemplateSelection(val template: String, val sourceKey: String) {
    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayTemplateSelection) return false

        return when {
            template != other.template -> {
                 false
            }

            else -> {
                 sourceKey == other.sourceKey
            }
        }
    }

    override fun hashCode(): Int {
        var result = template.hashCode()
        // The 31-multiplier mix keeps hashing consistent with equals, so selections can serve as
        // hash map keys.
        result = 31 * result + sourceKey.hashCode()
        return result
    }

    override fun toString(): String {
        return "PlayTemplateSelection(template=$template, sourceKey=$sourceKey)"
    }
}
