/*
 * Value key locating a focused grid item by category, item and column position.
 */
package app.navigation2

data class GridFocusTarget(
    val columnIndex: Int,
    val columnOffset: Int,
    val categoryId: String,
    val itemId: String
) {
    /**
     * Mixes all four fields, matching the generated equals.
     */
    override fun hashCode(): Int =
        ((categoryId.hashCode() * 31 + itemId.hashCode()) * 31 + columnIndex) * 31 + columnOffset

    override fun toString(): String =
        "Target(categoryId=$categoryId, itemId=$itemId, columnIndex=$columnIndex, columnOffset=$columnOffset)"
}
