/*
 * A coroutine scope that works with use blocks: close cancels the context's Job, and does nothing
 * when the context has none.
 */
package app.scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

class CloseableScope(override val coroutineContext: CoroutineContext) :
    AutoCloseable, CoroutineScope {
    override fun close() { coroutineContext[Job]?.cancel() }
}
