/*
 * A read-only collection of locale tags backed by a list. Membership, iteration and emptiness
 * delegate to that list, and equality compares the lists in order.
 */
package locale

class LocaleList(val localeList: List<LocaleTag>) : Collection<LocaleTag> {
    override val size: Int = localeList.size
    companion object {
        @JvmStatic
        val EMPTY = LocaleList(listOf())
    }

    override operator fun contains(element: LocaleTag): Boolean {
        return this.localeList.contains(element)
    }

    override fun containsAll(elements: Collection<LocaleTag>) = this.localeList.containsAll(elements)

    /**
     * Returns the first tag, and throws IndexOutOfBoundsException on an empty list such as EMPTY.
     */
    fun getPrimary() = this.localeList[0]

    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocaleList) return false

        val otherList = other.localeList
        // List equality depends on order, so [en, fr] differs from [fr, en] even though both hold
        // the same tags.
        if (localeList != otherList) return false

        return true
    }

    override fun hashCode(): Int {
        return localeList.hashCode()
    }

    override operator fun iterator(): Iterator<LocaleTag> {
        return this.localeList.iterator()
    }

    override fun isEmpty(): Boolean {
        return this.localeList.isEmpty()
    }
    override fun toString(): String {
        return "LocaleList(localeList=${localeList})"
    }
}
