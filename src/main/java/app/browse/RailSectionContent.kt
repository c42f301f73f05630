/*
 * Supplies the content of one lazy-list item, chosen by kind. Kind 0 reads a BrowseRail at idx and
 * draws its title plus a CategorySection of its cards; any other kind reads a CardItem and draws
 * one ContentCard. The same fields mean different things per kind: onTitleClick reports a rail in
 * kind 0 but looks up progress by card id otherwise, extra is a card callback or a section string,
 * and focusTarget is a CardFocusTarget or a card id. Callers must supply values matching the kind,
 * since the casts below throw ClassCastException on a mismatch.
 */
package app.browse

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.image.CronetImageLoader
import app.player.ui.VodCardProgress

/**
 * List item content: kind 0 renders a whole rail section, any other kind a single card.
 */
private class RailSectionContent(
    private val kind: Int,
    private val items: List<Any?>,
    private val layoutState: BrowseRepositories,
    private val scrollState: CronetImageLoader,
    private val onTitleClick: Function1<Any?, Any?>,
    private val onCardLongPress: Function2<Any?, Any?, Any?>,
    private val isFocused: Function1<Any?, Any?>,
    private val onCardFocus: Function1<Any?, Any?>,
    private val onDismiss: () -> Unit,
    private val extra: Any?,
    private val focusTarget: Any?,
) {
    @Composable
    operator fun invoke(row: LazyItemScope, idx: Int) {
        if (kind == 0) {
            val r = items[idx] as BrowseRail
            val sectionKey = "rail:" + r.id
            Column {
                val tappable = r.tag != null || r.railKey != null

                val onTitleClick: () -> Unit = {
                    this.onTitleClick(r)
                }
                SectionTitle(
                    r.title,
                    tappable,
                    onTitleClick,
                )

                val safeCards = r.cards
                // Cards not yet in the list, clamped at zero. A total of 20 with 8 cards gives 12,
                // while a total of 5 with 8 cards gives 0 rather than -3.
                val remaining = maxOf(r.total - safeCards.size, 0)
                // Restore focus only when the target belongs to this rail.
                val focusKey = (focusTarget as CardFocusTarget?)
                    ?.takeIf {
                        // Section keys carry the rail: prefix built above, so a target for rail
                        // abc must have section rail:abc to match. Otherwise focusKey is null and
                        // no card is refocused.
                        it.section ==
                            sectionKey
                    }?.cardId

                // The section's selection callback reports the rail through onTitleClick, exactly
                // as a title tap does.
                val selectionChanged: () -> Unit = {
                    this.onTitleClick(r)
                }
                CategorySection(
                    layoutState,
                    sectionKey,
                    safeCards,
                    scrollState,
                    isFocused,
                    focusKey,
                    onDismiss,
                    onCardLongPress,
                    remaining,
                    selectionChanged,
                    onCardFocus,
                    extra as Function1<Any?, Any?>,
                )
            }
        } else {
            val card = items[idx] as CardItem
            // Outside kind 0, onTitleClick is called with the card id and its result is read as
            // the card's progress, which may be null.
            val standaloneProgress = onTitleClick(
                card.id,
            ) as VodCardProgress?
            val section = extra as String?
            val onLongPress: () -> Unit = {
                onCardLongPress(section, card)
            }
            // isFocused must return a Boolean for a card; a null result fails this cast.
            val cardFocused = isFocused(card) as Boolean

            val cardFocusChanged: () -> Unit = {
                onCardFocus(
                    card,
                )
            }
            // The card is the focus target only when its id equals focusTarget, which here is read
            // as a plain id string or null.
            val isFocusTarget = card.id == focusTarget as String?

            ContentCard(
                layoutState,
                card,
                scrollState,
                standaloneProgress,
                onLongPress,
                cardFocused,
                cardFocusChanged,
                true,
                isFocusTarget,
                onDismiss,
            )
        }
    }
}
