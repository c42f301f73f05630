/*
 * Renders one search result by index, as a tag header when command is 0 or as a person card
 * otherwise. metadata and onItemClick are cast to the types that branch needs, so callers must
 * pass a matching pair.
 */
package app.adult

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.image.CronetImageLoader
import app.search.PersonCard
import com.drareza.data.model.SearchApiPerson

// The search result content class: a tag or a person.
internal class SearchResultContent(
    private val items: List<*>,
    private val metadata: Any?,
    private val onItemClick: Function1<*, *>,
    private val command: Int,
) {

    @Suppress("UNCHECKED_CAST")
    @Composable
    fun Content(index: Int) {
        if (command == 0) {
            // Tag; metadata is the selected tag.
            val tag = items[index] as String
            val label = tag.replace('_', ' ')
            // The comparison ignores case. A null selected tag matches nothing, so no header is
            // marked selected then.
            val selected = (metadata as String?).equals(tag, ignoreCase = true)
            val onTagClick = onItemClick as (String) -> Unit
            val onSelect = remember(onTagClick, tag) {
                { onTagClick(tag) }
            }
            sectionHeader(label, selected, onSelect)
        } else {
            // Person; metadata is the image loader.
            val person = items[index] as SearchApiPerson
            val onPersonClick = onItemClick as (SearchApiPerson) -> Unit
            // Remembering the click per callback and person hands PersonCard the same lambda
            // across recompositions.
            val onSelect = remember(onPersonClick, person) {
                { onPersonClick(person) }
            }
            PersonCard(person, metadata as CronetImageLoader, onSelect)
        }
    }
}
