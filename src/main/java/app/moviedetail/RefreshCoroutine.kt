/*
 * Builds a suspend block that scrolls the requester's element into view. Passing null uses the
 * element's whole bounds.
 */
package app.moviedetail

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalFoundationApi::class)
fun bringIntoViewEffect(requester: BringIntoViewRequester): suspend CoroutineScope.() -> Unit = {
    requester.bringIntoView(null)
}
