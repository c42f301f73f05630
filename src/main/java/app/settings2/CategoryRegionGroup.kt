/*
 * Pairs a region's code and name with per-category visibility flags, and reports whether all of
 * them are shown.
 */
package app.settings2

data class CategoryRegionGroup(
    val regionCode: String,
    val regionName: String,
    val categories: List<CategoryVisibility>
) {
    /**
     * This is also true when the category list is empty.
     */
    val allCategoriesVisible: Boolean
        get() = categories.all { it.visible }

    // The names the channel settings cards read.
    val id: String get() = regionCode
    val name: String get() = regionName
    val allVisible: Boolean get() = allCategoriesVisible
}
