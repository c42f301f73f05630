/*
 * Wraps a Locale and bases equality, hashing and text on its BCP 47 language tag, so locales that
 * produce the same tag compare equal.
 */
package locale

import java.util.Locale

class LocaleTag(val locale: Locale) {
    override operator fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is LocaleTag) {
            return false
        }
        if (this === other) {
            return true
        }
        val otherTag = other.locale.toLanguageTag()
        val thisTag = this.locale.toLanguageTag()
        // For example, Locale("en", "US") and Locale.forLanguageTag("en-US") both yield "en-US"
        // and are equal.
        return thisTag == otherTag
    }

    override fun hashCode(): Int {
        val tag = this.locale.toLanguageTag()
        return tag.hashCode()
    }

    override fun toString(): String {
        return this.locale.toLanguageTag()
    }
}
