/*
 * Dispatches one function object to one of seven bodies chosen by caseIndex, with payload holding
 * the data each body needs. Cases 0 to 5 act as composable lambdas: they cast the arguments to a
 * scope, the Composer and the changed flags, skip when allowed, and otherwise emit UI from the
 * payload. The final case instead answers a yes-or-no question of whether an episode counts as
 * watched, trying a direct id first and then a resolved one.
 */
package app.content

import android.graphics.Bitmap
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.catalog.ContentIds
import app.home.MessageGroup
import app.home.renderSectionTitle
import app.ralravik.SectionHeader
import app.navigation2.SettingsNavigationAction
import app.profile2.ProfileActionButton
import app.seriesdetail.SeriesDetailViewModel
import app.watched.MediaType
import ralravik.SportEventSection

/**
 * Three-argument function whose body is selected by [caseIndex]:
 *  0 — invoke(FlowRowScope, Composer, Int): Unit  (one FlowBox per payload item)
 *  1 — invoke(LazyItemScope, Composer, Int): Unit (section title of a message group)
 *  2 — invoke(LazyItemScope, Composer, Int): Unit (header of a sport event section)
 *  3 — invoke(ColumnScope, Composer, Int): Unit   (QR code image inside a Card)
 *  4 — invoke(LazyItemScope, Composer, Int): Unit (profile action button)
 *  5 — invoke(LazyItemScope, Composer, Int): Unit (invokes the composable payload)
 *  else — invoke(String, Int?, Int?): Boolean      (whether an episode counts as watched)
 */
class ComposeLambda(
    private val payload: Any?,
    private val caseIndex: Int,
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(arg1: Any?, arg2: Any?, arg3: Any?): Any? =
        when (caseIndex) {
            0 -> {
                val scope = arg1 as FlowRowScope
                val composer = arg2 as Composer
                val changed = arg3 as Int
                // The mask keeps bits 0x10 and 0x01, and a result of exactly 16 lets the body be
                // skipped while the composer allows skipping. For example changed = 16 gives 16
                // and may skip, while changed = 17 gives 17 and always runs the body; the later
                // cases use the same test.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    @Suppress("UNCHECKED_CAST")
                    val items = payload as List<AdultUiState>
                    // Each list element yields one FlowBox call in list order, so an empty list
                    // emits nothing.
                    items.forEach { FlowBox(it, composer, 0) }
                }
                Unit
            }
            1 -> {
                @Suppress("UNUSED_VARIABLE")
                val item = arg1 as LazyItemScope
                val composer = arg2 as Composer
                val changed = arg3 as Int
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Only the group's title is used, with null passed as the second argument.
                    renderSectionTitle((payload as MessageGroup).title, null, composer, 0)
                }
                Unit
            }
            2 -> {
                @Suppress("UNUSED_VARIABLE")
                val item = arg1 as LazyItemScope
                val composer = arg2 as Composer
                val changed = arg3 as Int
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    SectionHeader((payload as SportEventSection).title, composer, 0)
                }
                Unit
            }
            3 -> {
                val scope = arg1 as ColumnScope
                val composer = arg2 as Composer
                val changed = arg3 as Int
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // A null payload still opens and closes a replace group, so start and end
                    // calls stay balanced with nothing drawn inside.
                    val bitmap = payload as Bitmap?
                    if (bitmap == null) {
                        // The null and non-null branches use different group keys so the composer
                        // can tell the empty layout from the image layout and replace one with the
                        // other when the bitmap appears or disappears.
                        composer.startReplaceGroup(-662542897)
                    } else {
                        composer.startReplaceGroup(-662542896)
                        h.d_2.d(
                            d0.g_2(bitmap),
                            "QR Code to activate device",
                            androidx.compose.foundation.layout.a_2.i(
                                androidx.compose.foundation.layout.c_2.k(Modifier, 200f),
                                16f,
                            ),
                            null,
                            composer,
                            432,
                            248,
                        )
                    }
                    // Closes whichever replace group was started above, so it has to sit after
                    // both branches to keep the calls paired.
                    composer.endReplaceGroup()
                }
                Unit
            }
            4 -> {
                val item = arg1 as LazyItemScope
                val composer = arg2 as Composer
                val changed = arg3 as Int
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val navController = payload as app.state2.C_2
                    // The click action is cached and rebuilt only when the navigator changes
                    val navControllerChanged = composer.changed(navController)
                    // Composer.Empty marks a slot that has never been written, which is the case
                    // on first composition.
                    var onClick = composer.rememberedValue()
                    if (navControllerChanged || onClick == Composer.Empty) {
                        onClick = SettingsNavigationAction(navController, 11)
                        composer.updateRememberedValue(onClick)
                    }
                    @Suppress("UNCHECKED_CAST")
                    ProfileActionButton(onClick as () -> Unit, composer, 0)
                }
                Unit
            }
            5 -> {
                @Suppress("UNUSED_VARIABLE")
                val item = arg1 as LazyItemScope
                val composer = arg2 as Composer
                val changed = arg3 as Int
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    @Suppress("UNCHECKED_CAST")
                    (payload as Function2<Composer, Int, Any?>).invoke(composer, 0)
                }
                Unit
            }
            else -> {
                val showId = arg1 as String
                val season = arg2 as Int?
                val episode = arg3 as Int?
                val vm = payload as SeriesDetailViewModel
                // A direct match on showId short-circuits the rest, so the resolved lookup runs
                // only when showId itself is not marked watched.
                vm.watchedRepository.isWatched(showId, MediaType.EPISODE) ||
                    run {
                        val sid = vm.seriesId
                        val idToVerify = sid?.trim()
                        // Trimming and then orEmpty turns both a null and a whitespace-only series
                        // id into an empty string, so for example a value of two spaces leads
                        // straight to false.
                        val seriesId = idToVerify.orEmpty()
                        if (seriesId.isNotEmpty() && season != null && episode != null) {
                            val episodePattern = ContentIds.episodePattern
                            val canonicalId = ContentIds.resolveEpisodeId(season, episode, seriesId, showId)
                            // When the resolved id equals showId it was already checked above, so
                            // the result is false without a second repository call.
                            canonicalId != showId &&
                                vm.watchedRepository.isWatched(canonicalId, MediaType.EPISODE)
                        } else {
                            // Without a series id, season and episode no alternate id is built, so
                            // only the direct check decides.
                            false
                        }
                    }
            }
        }
}
