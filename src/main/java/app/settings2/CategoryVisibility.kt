/*
 * Pairs one category with a flag saying whether it is shown.
 */
package app.settings2

import com.drareza.data.model.Category

data class CategoryVisibility(
    val category: Category,
    val visible: Boolean
)
