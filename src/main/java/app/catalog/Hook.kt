/*
 * Pairs a required release callback with an optional restore callback.
 */
package app.catalog

import callbacks.ActionCallback

internal data class Hook(val onRelease: ActionCallback, val onRestore: ActionCallback?)
