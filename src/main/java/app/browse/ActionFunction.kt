/*
 * Wraps a set of UI actions as one zero-argument function value, and functionId picks which action
 * runs. arg1 and arg2 carry the values that action needs, and each branch casts them to its own
 * types, so a mismatched id and arguments throws ClassCastException. Most branches act on view
 * models, state holders or navigation and return Unit, but branch 6 returns a filtered list. Any
 * id outside 0 to 11 falls through to copying a device key to the clipboard.
 */
package app.browse

import app.adult.AdultViewModel
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.navigation.NavController
import app.crash.DrainLogsCoroutine
import app.crash.LogStreamer
import app.crash.LogcatParser
import favorites.FavoriteItem
import favorites.RemoveFavoriteCoroutine
import home.HomeViewModel
import app.home.LastWatchedItem
import home.MessageItem
import home.setStateVisible
import hooks.BrowseChipHolder
import app.catalog.Hook
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.navigation2.NavLambda
import app.player.ui.ProfileGate
import refresh.RefreshTarget
import app.seriesdetail.RefreshCoroutine
import app.settings2.CategoryRegionGroup
import app.settings2.SettingsUserInfo
import app.settings2.SettingsViewModel
import java.io.BufferedReader
import java.io.InputStreamReader

class ActionFunction(val arg2: Any?, val functionId: Int, val arg1: Any?) : Function0<Any?> {

    /**
     * Builds the branch 10 action, with the focus requester in arg1 and the keyboard controller,
     * which may be null, in arg2, matching that branch's casts.
     */
    constructor(focusRequester: FocusRequester, keyboardController: SoftwareKeyboardController?) :
        this(keyboardController, 10, focusRequester)

    override operator fun invoke(): Any? {
        when (functionId) {
            0 -> {
                val value = this.arg1 as FocusRequester
                val h = this.arg2 as BrowseViewModel
                // The search is cleared first, so the query stays cleared even when moving focus
                // fails below.
                h.search("")
                try {
                    // Any exception from requestFocus is ignored, so the action still completes
                    // and returns Unit.
                    value.requestFocus()
                } catch (unused: Exception) {
                }
                return Unit
            }
            1 -> {
                val holder = this.arg2 as BrowseChipHolder
                val hook = this.arg1 as Hook
                holder.items.remove(hook)
                return Unit
            }
            2 -> {
                val logStreamer = this.arg2 as LogStreamer
                val process = this.arg1 as Process
                val parser = LogcatParser()
                try {
                    // Reads the process output one line at a time until the stream ends, and use
                    // closes the reader however the loop exits.
                    BufferedReader(InputStreamReader(process.inputStream, Charsets.UTF_8), 8192).use { bufferedReader ->
                        for (readLine in bufferedReader.lineSequence()) {
                            // Lines the parser cannot turn into an entry give null and are skipped
                            // without touching the buffer.
                            val parse = parser.parse(readLine) ?: continue
                            // The buffer is capped at 10000 entries by dropping the oldest and
                            // counting each drop: adding one line to a full buffer makes 10001, so
                            // one entry is removed and droppedLines goes up by one.
                            val drain = synchronized(logStreamer.lock) {
                                logStreamer.logBuffer.addLast(parse)
                                while (logStreamer.logBuffer.size > 10000) {
                                    logStreamer.logBuffer.removeFirst()
                                    logStreamer.droppedLines++
                                }
                                // The drain check is made under the lock but the launch happens
                                // after it is released, so a drain is launched after every added
                                // line while the buffer holds at least 3000 entries.
                                logStreamer.logBuffer.size >= 3000
                            }
                            if (drain) {
                                logStreamer.scope.launch(block = DrainLogsCoroutine(logStreamer))
                            }
                        }
                    }
                } catch (e: Exception) {
                }
                return Unit
            }
            3 -> {
                val visible = this.arg1 as MutableState<Boolean>
                val navController = this.arg2 as NavController
                // The flag is cleared before navigating to the login route.
                visible.value = false
                navController.navigate("login", NavLambda(6))
                return Unit
            }
            4 -> {
                val focusRequester = this.arg1 as FocusRequester
                val adultViewModel = this.arg2 as AdultViewModel
                // Same steps as branch 0, but clearing the adult view model's search.
                adultViewModel.search("")
                try {
                    focusRequester.requestFocus()
                } catch (unused2: Exception) {
                }
                return Unit
            }
            5 -> {
                val group = this.arg1 as CategoryRegionGroup
                val settingsViewModel = this.arg2 as SettingsViewModel
                val regionCode: String = group.regionCode
                // The section is looked up again by region code in the view model's current
                // sections, so the group passed in only supplies the code; if no section matches,
                // nothing changes.
                val categoryGroup: CategoryRegionGroup? =
                    settingsViewModel.categorySections.value.firstOrNull { section: CategoryRegionGroup ->
                        section.regionCode == regionCode
                    }
                if (categoryGroup != null) {
                    // One value is written for every category id in the section: true when none of
                    // its categories is visible, false otherwise.
                    val visible = categoryGroup.hasNoVisibleCategories()
                    for (categoryVisibility in categoryGroup.categories) {
                        val id = categoryVisibility.category.categoryId
                        settingsViewModel.legacySlowMode.put(id, visible)
                    }
                    // Profile refresh, section rebuild and the server push run in this order, and
                    // only when a matching section was found.
                    ProfileGate.refreshProfiles()
                    settingsViewModel.buildCategorySections()
                    settingsViewModel.pushSettingsToServer()
                }
                return Unit
            }
            6 -> {
                val hiddenIds = this.arg1 as MutableState<Set<String>>
                val items = this.arg2 as List<*>
                // Builds a new list that keeps the original order and drops items whose id is in
                // hiddenIds; every element must be a MessageItem or the cast throws.
                val visibleItems: MutableList<Any?> = ArrayList()
                items.forEach { element: Any? ->
                    if (!hiddenIds.value.contains((element as MessageItem).id)) {
                        visibleItems.add(element)
                    }
                }
                return visibleItems
            }
            7 -> {
                val visible = this.arg1 as MutableState<Boolean>
                val callback = this.arg2 as Function0<*>
                setStateVisible(visible, false)
                callback()
                return Unit
            }
            8 -> {
                val homeViewModel = this.arg2 as HomeViewModel
                val favoriteItem = this.arg1 as FavoriteItem
                val id = favoriteItem.id
                val favoritesManager = homeViewModel.favoritesManager
                val type = favoriteItem.type
                val favorites = favoritesManager.favorites
                // Removes the entry locally before the server call, matching on both id and type,
                // so a favorite with the same id but a different type stays.
                favorites.value = favorites.value.filterNot { item: FavoriteItem ->
                    item.id == id && item.type == type
                }
                // The removal coroutine runs on the favorites manager's own scope, so this action
                // returns without waiting for it.
                favoritesManager.scope.launch(block = RemoveFavoriteCoroutine(favoritesManager, type, id))
                return Unit
            }
            9 -> {
                val homeViewModel = this.arg2 as HomeViewModel
                val string = this.arg1 as String
                // Drops every history entry with this id and assigns a new list, so observers of
                // movieHistory see the change.
                homeViewModel.movieHistory.value =
                    homeViewModel.movieHistory.value.filter { lastWatchedItem: LastWatchedItem ->
                        lastWatchedItem.id != string
                    }
                return Unit
            }
            10 -> {
                val focusRequester = this.arg1 as FocusRequester
                // Focus is requested before the keyboard is shown; unlike branches 0 and 4 an
                // exception here is not caught, and a null controller just skips showing.
                focusRequester.requestFocus()
                val keyboardController = this.arg2 as SoftwareKeyboardController?
                keyboardController?.show()
                return Unit
            }
            11 -> {
                val target = this.arg1 as RefreshTarget
                val scope = this.arg2 as CoroutineScope
                // Starts the refresh on the given scope without waiting for it.
                scope.launch(block = RefreshCoroutine(target))
                return Unit
            }
            else -> {
                // A null device key leaves the clipboard untouched; otherwise the key is copied as
                // plain text labelled "Device Key".
                val deviceKey = (arg2 as SettingsUserInfo).deviceKey
                if (deviceKey != null) {
                    val clipboardManager =
                        (arg1 as Context).getSystemService("clipboard") as ClipboardManager
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Device Key", deviceKey))
                }
                return Unit
            }
        }
    }
}
