/*
 * NavCallback packs a zero-argument action: an integer kind picks a branch in invoke, and two
 * untyped slots supply its inputs, each cast to the type that branch expects. Kinds 0, 1 and 6 and
 * the fallback branch pass the first slot to a callback held in the second. Kind 4 navigates to a
 * profile edit route, and kinds 5 and 7 start a favorite toggle in the view model's scope. A value
 * of the wrong type in either slot fails only when invoke runs, with a ClassCastException.
 */
package app.browse

import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.drareza.data.model.SearchApiPerson
import com.drareza.data.model.Season
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.data.profile.UserProfile
import favorites.FavoritesViewModel
import kotlinx.coroutines.launch
import java.util.Collections

/**
 * Deferred action whose behaviour is selected by [kind];
 * [first] and [second] hold the values the action works on.
 */
@Suppress("UNCHECKED_CAST")
class NavCallback : () -> Any? {
    private val kind: Int
    private val first: Any?
    private val second: Any?

    constructor(descriptor: Z3.n_2?, value: Any?, kind: Int) {
        this.kind = kind
        this.first = descriptor
        this.second = value
    }

    constructor(action: Any?, kind: Int, value: Any?) {
        this.kind = kind
        // This constructor takes the action before the value and swaps them into the slots, so
        // every branch of invoke still reads the action from second and the value from first.
        this.second = action
        this.first = value
    }

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // The callback receives the fixed key "results" followed by the first slot.
                val onResult = second as (String, Any?) -> Unit
                onResult("results", first)
            }
            1 -> {
                val onClick = second as (Any?) -> Unit
                onClick(first)
            }
            2 -> {
                val attributes = L4.I_2.h
                val typeConstructor = (first as Z3.h_2).t()
                val arguments = Collections.emptyList<Nothing>()
                val scopeFactory = Z3.f_2(this, 0)
                val storageManager = K4.m_2.e
                L4.d_2.s(E4.k_2(storageManager, scopeFactory), attributes, typeConstructor, arguments, false)
            }
            3 -> {
                val result = U4.f_2()
                for (item in (first as Z3.t_2).n() as Collection<W3.t_2>) {
                    result.add(item.d_3(second as L4.X_2))
                }
                result
            }
            4 -> {
                // For a profileId of 42, the route is "profile_edit/42".
                val route = "profile_edit/" + (first as UserProfile).profileId
                (second as NavController).navigate(route)
            }
            5 -> {
                val viewModel = second as FavoritesViewModel
                val movie = first as VodMovie
                // launch returns at once, so invoke can finish before the toggle has run.
                viewModel.viewModelScope.launch { viewModel.toggleFavorite(movie) }
                // Unit is returned explicitly so the branch yields Unit rather than the launched
                // Job.
                Unit
            }
            6 -> {
                val onPersonClick = second as (SearchApiPerson) -> Unit
                onPersonClick(first as SearchApiPerson)
            }
            7 -> {
                val viewModel = second as FavoritesViewModel
                val series = first as SeriesItem
                viewModel.viewModelScope.launch { viewModel.toggleFavorite(series) }
                Unit
            }
            else -> {
                // This branch is reached by kind 8 and by any other value outside 0 to 7,
                // including negatives.
                val onSeasonClick = second as (Season) -> Unit
                onSeasonClick(first as Season)
            }
        }
    }
}
