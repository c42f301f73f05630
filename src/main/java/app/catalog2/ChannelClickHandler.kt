/*
 * Dispatches a click by kind: kind 2 passes a query string to updateQuery, and every other kind
 * casts the argument to LiveChannel and launches one favorite-toggling coroutine in
 * viewModelScope.
 */
package app.catalog2

import androidx.lifecycle.viewModelScope
import com.drareza.data.model.LiveChannel
import kotlinx.coroutines.launch

class ChannelClickHandler(
    private val viewModel: SearchViewModel,
    private val kind: Int,
) : (Any) -> Unit {
    override fun invoke(arg: Any) {
        // Kind 3 and the else branch call different functions, though both toggle a SPORT
        // favorite; a wrong argument type throws ClassCastException.
        when (kind) {
            0 -> (arg as LiveChannel).let { ch -> viewModel.viewModelScope.launch { playLiveTvChannelCoroutine(viewModel, ch) } }
            2 -> (arg as String).let { query -> viewModel.updateQuery(query) }
            1 -> (arg as LiveChannel).let { ch -> viewModel.viewModelScope.launch { play247ChannelCoroutine(viewModel, ch) } }
            3 -> (arg as LiveChannel).let { ch -> viewModel.viewModelScope.launch { sportChannelCoroutine(viewModel, ch) } }
            else -> (arg as LiveChannel).let { ch -> viewModel.viewModelScope.launch { playSportChannelCoroutine(viewModel, ch) } }
        }
    }
}
