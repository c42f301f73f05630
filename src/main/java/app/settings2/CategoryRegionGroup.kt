package app.settings2

data class CategoryRegionGroup(
    val regionCode: String,
    val regionName: String,
    val categories: List<CategoryVisibility>
) {
    /**
     * Is true when the list is empty, because all() over no categories is true.
     */
    val allCategoriesVisible: Boolean
        get() = categories.all { it.visible }
}
