/*
 * Flow that can be rebuilt through fuse with a new context, buffer capacity and overflow mode.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.flow.Flow;

public interface FusableFlow extends Flow {
    public Flow fuse(CoroutineContext context, int capacity, int onBufferOverflow);
}
