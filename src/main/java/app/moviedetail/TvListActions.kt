/*
 * Supplies a toast callback that reports whether an item was added to or removed from My TV. It
 * also supplies two dispose results that build CacheClearOnLeave with 0 or 1.
 */
package app.moviedetail

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import app.category.CacheClearOnLeave

fun myTvToggleToast(context: Context): (Boolean) -> Unit = { added ->
    val message = if (added) "Added to My TV" else "Removed from My TV"
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

fun DisposableEffectScope.cacheClearOnLeave(context: Context): DisposableEffectResult = CacheClearOnLeave(context, 0)

fun DisposableEffectScope.cacheClearOnExit(context: Context): DisposableEffectResult = CacheClearOnLeave(context, 1)
