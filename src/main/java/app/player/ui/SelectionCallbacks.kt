/*
 * Packs several small UI actions into one zero-argument function object, with the behaviour picked
 * by an integer mode and three untyped slots holding whatever that mode needs. Each constructor
 * fills the slots in its own order. The typed constructors fix the mode to 1, 4 or 5, while the
 * two generic ones take the mode from the caller and rely on it matching the values given. invoke
 * casts the slots to the types its branch expects, so a mismatch surfaces only when the object is
 * invoked, as a ClassCastException.
 */
package app.player.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.lifecycle.viewModelScope
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.MovieData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import messages.MessageItem
import app.navigation2.PlayerUrlBuilder
import app.catalog2.SearchViewModel
import app.settings2.SettingsViewModel
import util.formatDuration

/** Callbacks whose action is chosen by [mode]; mode 2 yields a Boolean, the others Unit. */
@Suppress("UNCHECKED_CAST")
class SelectionCallbacks : () -> Any {
    /**
     * Values 0 to 6 have their own branches; any other value runs the settings refresh branch.
     */
    @JvmField val mode: Int
    /**
     * The slots are typed Any? and are reinterpreted per mode; the casts in invoke show what each
     * mode expects in each slot.
     */
    @JvmField val payload: Any?
    @JvmField val callback: Any?
    @JvmField val extra: Any?

    constructor(payload: MutableState<*>, callback: MutableState<*>, extra: MutableState<*>) {
        // In mode 1, payload is the flag set to true, callback is the flag set to false, and extra
        // holds a pending action.
        mode = 1
        this.payload = payload
        this.callback = callback
        this.extra = extra
    }

    constructor(payload: MovieData, extra: String, callback: (String) -> Unit) {
        mode = 4
        this.payload = payload
        this.extra = extra
        this.callback = callback
    }

    /**
     * When the second argument is a MutableState, this overload is the more specific of the two
     * generic ones and wins, so that argument lands in payload rather than extra.
     */
    constructor(callback: Any?, payload: MutableState<*>, extra: Any?, mode: Int) {
        this.mode = mode
        this.callback = callback
        this.payload = payload
        this.extra = extra
    }

    /**
     * Here the second argument lands in extra and the third in payload, and nothing checks that
     * mode fits them.
     */
    constructor(callback: Any?, extra: Any?, payload: Any?, mode: Int) {
        this.mode = mode
        this.callback = callback
        this.extra = extra
        this.payload = payload
    }

    constructor(extra: SearchViewModel, payload: LiveChannel, callback: (String) -> Unit) {
        mode = 5
        this.extra = extra
        this.payload = payload
        this.callback = callback
    }

    override fun invoke(): Any {
        when (mode) {
            // The string is reported before the flag is cleared.
            0 -> {
                (callback as (String) -> Unit).invoke(extra as String)
                (payload as MutableState<Boolean>).value = false
            }
            1 -> {
                (payload as MutableState<Boolean>).value = true
                (callback as MutableState<Boolean>).value = false
                // The pending action is read and cleared before it runs, so it runs at most once,
                // even if running it fires this callback again.
                val pending = extra as MutableState<(() -> Any?)?>
                val value = pending.value
                pending.value = null
                value?.invoke()
            }
            2 -> {
                // True when some message is neither seen nor hidden.
                val list = callback as List<MessageItem>
                // any stops at the first message found in neither set, and an empty list gives
                // false.
                return list.any {
                    !(payload as MutableState<Set<String>>).value.contains(it.id) &&
                        !(extra as MutableState<Set<String>>).value.contains(it.id)
                }
            }
            // The flag is set first, and then the focus request is launched in the supplied scope
            // rather than made directly.
            3 -> {
                (payload as MutableState<Boolean>).value = true
                (callback as CoroutineScope).launch {
                    (extra as FocusRequester).requestFocus()
                }
            }
            4 -> {
                val data = payload as MovieData
                val streamId = data.streamId
                // A null streamId falls back to extra; for example, streamId null with extra "123"
                // gives "123".
                val streamIdOrDefault = streamId ?: extra as String
                val name = data.name ?: "Movie"
                val playUrl = data.playUrl
                val cover = data.cover
                val containerExtension = data.containerExtension
                val releaseDate = data.releaseDate
                // year is the first four characters of releaseDate when it has that many; a
                // shorter value is kept whole, and null stays null.
                val url = PlayerUrlBuilder.buildPlayerUrl(
                    "vod",
                    streamIdOrDefault,
                    name,
                    playUrl,
                    cover = cover,
                    containerExtension = containerExtension,
                    year = releaseDate?.take(4),
                    duration = formatDuration(data.duration),
                    rating = data.rating,
                    tmdbId = data.tmdbId,
                )
                val adult = data.isAdult
                // The url is built before this call, but it reaches callback only from inside the
                // lambda handed to ProfileGate.requestPin along with the adult flag.
                ProfileGate.requestPin(null, { (callback as (String) -> Unit).invoke(url) }, adult)
            }
            5 -> {
                val channel = payload as LiveChannel
                val viewModel = extra as SearchViewModel
                val onPlay = callback as (String) -> Unit
                // openChannel runs in the view model's scope, so the work is cancelled if that
                // view model is cleared; onPlay receives whatever string it passes back.
                viewModel.viewModelScope.launch {
                    viewModel.openChannel(channel) { onPlay(it) }
                }
            }
            // The keyboard is hidden only if a controller was given; focus is cleared and the
            // search is reset in either case.
            6 -> {
                (callback as SoftwareKeyboardController?)?.hide()
                (extra as FocusManager).clearFocus()
                (payload as SearchViewModel).clearSearch()
            }
            else -> {
                val viewModel = callback as SettingsViewModel
                // The refresh is launched and not awaited, so the flag is cleared and extra is
                // invoked without waiting for refresh to complete.
                viewModel.viewModelScope.launch {
                    viewModel.refresh()
                }
                (payload as MutableState<Boolean>).value = false
                (extra as () -> Unit).invoke()
            }
        }
        return Unit
    }
}
