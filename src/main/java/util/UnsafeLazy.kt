package util

/** A lazy value without synchronization: for values first read on one thread (DAO getters, URL tables). */
fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
