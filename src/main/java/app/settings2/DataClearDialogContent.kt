/*
 * Supplies fixed-text composable lambdas for the titles and messages of sign-out and data-clearing
 * dialogs. It also holds two fold operators over coroutine contexts. The suppression lets this
 * file name CombinedContext, which the standard library keeps internal. joinElements builds a
 * description starting from an empty string, and addElement merges one element into an accumulated
 * context.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.settings2

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object DataClearDialogContent {

    val signOutMessage: @Composable () -> Unit = {
        Text("You will need to sign in again to use the app.")
    }

    val clearCacheTitle: @Composable () -> Unit = {
        Text("Clear Cache")
    }

    val clearCacheMessage: @Composable () -> Unit = {
        Text("This frees storage space. Your login and settings will not be changed.")
    }

    val clearWatchHistoryTitle: @Composable () -> Unit = {
        Text("Clear Watch History")
    }

    val clearWatchHistoryMessage: @Composable () -> Unit = {
        Text("This removes Continue Watching, recently watched channels, and watch progress for this profile. It cannot be undone.")
    }

    val clearFavoritesTitle: @Composable () -> Unit = {
        Text("Clear Favorites")
    }

    val clearFavoritesMessage: @Composable () -> Unit = {
        Text("This removes every item from My List. It cannot be undone.")
    }

    // Joins context elements into a comma-separated description
    val joinElements: (String, CoroutineContext.Element) -> String = { v, l ->
        if (v.length == 0) l.toString() else v + ", " + l
    }

    // Adds an element to a context, keeping the continuation interceptor outermost
    val addElement: (CoroutineContext, CoroutineContext.Element) -> CoroutineContext = { acc, element ->
        var intercepted: CoroutineContext = element
        val minusKey = acc.minusKey(element.key)
        if (minusKey != EmptyCoroutineContext) {
            // minusKey has already dropped any older element with the same key, so the new element
            // replaces it.
            val interceptor = minusKey[ContinuationInterceptor]
            if (interceptor == null) {
                // With no interceptor present, the element is simply appended on the right.
                intercepted = CombinedContext(minusKey, element)
            } else {
                // The interceptor is taken out so it can be re-added as the rightmost element. For
                // example, acc [Job, Dispatcher] plus Name gives ((Job, Name), Dispatcher).
                val left = minusKey.minusKey(ContinuationInterceptor)
                intercepted = if (left == EmptyCoroutineContext) {
                    // Only the interceptor remained, so the result is the element followed by the
                    // interceptor.
                    CombinedContext(element, interceptor)
                } else {
                    CombinedContext(CombinedContext(left, element), interceptor)
                }
            }
        }
        intercepted
    }
}
