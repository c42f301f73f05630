/*
 * Base class for coroutine dispatchers. It is a context element keyed by ContinuationInterceptor,
 * so adding it to a CoroutineContext makes it that context's interceptor. Subclasses supply
 * dispatchImpl, which dispatchRunnable forwards to, and limitedParallelism wraps the dispatcher in
 * a LimitedDispatcher. The overridden get and minusKey let a lookup by either
 * ContinuationInterceptor or the polymorphic Key find or remove it.
 */
@file:OptIn(ExperimentalStdlibApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import parallel.LimitedDispatcher
import parallel.checkParallelism

public abstract class CoroutineDispatcher :
        AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

    /**
     * The only abstract member; subclasses run or schedule block here.
     */
    abstract fun dispatchImpl(context: CoroutineContext, block: Runnable)

    /**
     * Dispatches [block] through [dispatchImpl].
     */
    public open fun dispatchRunnable(context: CoroutineContext, block: Runnable) {
        dispatchImpl(context, block)
    }

    /**
     * Returns `false` only for a [DirectDispatcher]; every other dispatcher goes through [dispatchImpl].
     */
    public open fun needsDispatch(): Boolean = this !is DirectDispatcher

    /**
     * Checks [parallelism] and returns a [LimitedDispatcher] over this dispatcher for it.
     */
    public open fun limitedParallelism(parallelism: Int): CoroutineDispatcher {
        parallelism.checkParallelism()
        return LimitedDispatcher(this, parallelism)
    }

    /**
     * With a polymorphic key, a match also needs tryCast to accept this object, so Key finds any
     * CoroutineDispatcher, while a subclass key matches only its own type.
     */
    @Suppress("UNCHECKED_CAST")
    final override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
        if (key is AbstractCoroutineContextKey<*, *>) {
            @Suppress("UNCHECKED_CAST")
            if (key.isSubKey(this.key))
                key.tryCast(this) as? E
            else null
        } else {
            @Suppress("UNCHECKED_CAST")
            if (ContinuationInterceptor === key) this as E else null
        }
    /**
     * Based on ContinuationInterceptor; its cast accepts only CoroutineDispatcher instances.
     */
    public companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, CoroutineDispatcher>(
        ContinuationInterceptor,
        { it as? CoroutineDispatcher })
    /**
     * Mirrors get: a key that get would answer with this element removes it and leaves an empty
     * context; any other key leaves the element in place.
     */
    public final override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        if (key is AbstractCoroutineContextKey<*, *>) {
            if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
        } else {
            if (ContinuationInterceptor === key) EmptyCoroutineContext else this
        }

    /**
     * Uses the runtime class's simple name, so each subclass prints its own name.
     */
    override fun toString(): String = "${javaClass.simpleName}@$hexAddress"
}
