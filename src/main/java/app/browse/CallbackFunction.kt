/*
 * Wraps a set of one-argument callbacks as a single function value, and functionId picks the
 * branch. arg is the captured value and p1 is the call argument; both are cast to the types the
 * branch expects. Some branches act on state and return Unit, and others return a string, a
 * boolean or a created object. Branches 12 and 13 render collection elements and map entries,
 * printing a placeholder in place of a self-reference.
 */
package app.browse

import app.playback.ExpiringBarcodeCache
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.SearchApiPerson
import com.drareza.player.CensusMediaCodecAdapter
import com.drareza.player.ProgressiveTsRenderersFactory
import effects.DisposeAction
import app.image.CronetImageLoader
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import player.PlayerScreenState
import playback.AbstractPlaybackNotifier
import progress.ProgressHolder
import app.settings2.SettingsViewModel
import ralravik.SportEventItem
import sqlite.Database
import app.progress.DoneState
import app.progress.Progress
import app.progress.UpdateUiState
import app.progress.UpdateViewModel
import java.text.SimpleDateFormat
import java.util.Date

class CallbackFunction(val arg: Any?, val functionId: Int) : Function1<Any?, Any?> {

    /**
     * Makes branch 3, which ignores p1 and returns whatever the wrapped action returns.
     */
    constructor(action: Function0<*>) : this(action, 3)

    override operator fun invoke(p1: Any?): Any? {
        when (this.functionId) {
            0 -> {
                val chip = p1 as BrowseChip
                (this.arg as BrowseViewModel).selectTag(chip.slug, chip.label)
                return Unit
            }
            1 -> {
                val jSONArray = this.arg as JSONArray
                // p1 is an index into the JSON array, so ["a"] with 0 gives "• a"; an index out of
                // range makes getString throw JSONException.
                return "\u2022 " + jSONArray.getString(p1 as Int)
            }
            2 -> {
                // True when the entry's key has no progress recorded yet, so used as a predicate
                // it keeps only untracked entries.
                return !(this.arg as ProgressHolder).progressByKey.containsKey((p1 as Map.Entry<*, *>).key)
            }
            3 -> return (this.arg as Function0<*>).invoke()
            4 -> return ProgressiveTsRenderersFactory.captureAdapter(
                this.arg as Ref.ObjectRef<*>,
                p1 as CensusMediaCodecAdapter
            )
            5 -> return (this.arg as AbstractPlaybackNotifier).getClientDisplayName(p1 as String)
            6 -> return (this.arg as SettingsViewModel).legacySlowMode.get(p1 as String)
            7 -> return DisposeAction(this.arg as CronetImageLoader, 6)
            8 -> {
                val messageId = p1 as String
                // The part after the last '-' of a message id is its timestamp.
                val timestamp = messageId.substringAfterLast("-", messageId).toLongOrNull()
                val date = Date(timestamp ?: System.currentTimeMillis())
                return (this.arg as SimpleDateFormat).format(date)
            }
            9 -> {
                val index = p1 as Int
                val id = ((this.arg as ArrayList<*>)[index] as SportEventItem).id
                // A blank id falls back to an index-based key, so a blank id at index 3 becomes
                // "ev_blank_3".
                return if (!id.isBlank()) "ev_$id" else "ev_blank_$index"
            }
            10 -> return DisposeAction(this.arg as PlayerScreenState, 8)
            11 -> {
                val channel = p1 as LiveChannel
                (this.arg as Function3<Any?, Any?, Any?, Any?>).invoke(channel, -1, null)
                return Unit
            }
            12 -> {
                // The identity check stops a collection that contains itself from recursing
                // forever while being turned into a string.
                return if (p1 === this.arg as AbstractCollection<*>) "(this Collection)" else p1.toString()
            }
            13 -> {
                val entry = p1 as Map.Entry<*, *>
                val map = this.arg as AbstractMap<*, *>
                val key = entry.key
                val builder = StringBuilder()
                    .append(if (key === map) "(this Map)" else key.toString())
                    .append('=')
                val value = entry.value
                // Both the key and the value are checked against the map itself for the same
                // reason, so a self-reference prints as "(this Map)".
                return builder.append(if (value !== map) value.toString() else "(this Map)").toString()
            }
            14 -> {
                val person = p1 as SearchApiPerson
                (this.arg as Function2<Any?, Any?, Any?>).invoke(person.id, person.name)
                return Unit
            }
            15 -> {
                (this.arg as ExpiringBarcodeCache).database = p1 as Database
                return Unit
            }
            else -> {
                // Any value of 100 or more becomes DoneState and anything less becomes Progress,
                // so 42 gives Progress(42) and 100 gives DoneState; percent is stored in both
                // cases.
                val percent = p1 as Int
                val mutableStateFlow = (this.arg as UpdateViewModel).uiState
                mutableStateFlow.value = UpdateUiState.copy(
                    mutableStateFlow.value as UpdateUiState,
                    if (percent >= 100) DoneState else Progress(percent),
                    percent,
                    6
                )
                return Unit
            }
        }
    }
}
