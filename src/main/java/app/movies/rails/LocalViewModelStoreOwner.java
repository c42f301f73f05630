/*
 * Composition local for the view-model store owner. Its lookup falls back to Q_2.g applied to the
 * current Android View when no value is provided.
 */
package app.movies.rails;

import K.W_2;

import K.m_2;

import K.q;

import K.z_2;

import android.view.View;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import androidx.lifecycle.Q_2;

import androidx.lifecycle.c0_2;

public abstract class LocalViewModelStoreOwner {
    public static final z_2 LocalViewModelStoreOwner = new z_2(NullResultLambda.INSTANCE, W_2.k);

    public static c0_2 currentViewModelStoreOwner(m_2 $composer) {
        q composer = (q) $composer;
        // Each composer.W call is matched by a composer.p(false), and the inner pair runs only on
        // the null path, so keep the pairs together when editing.
        composer.W(-584162872);
        c0_2 viewModelStoreOwner = (c0_2) composer.k(LocalViewModelStoreOwner);
        if (viewModelStoreOwner == null) {
            composer.W(1382572291);
            viewModelStoreOwner = Q_2.g((View) composer.k(AndroidCompositionLocals_androidKt.f));
            composer.p(false);
        }
        composer.p(false);
        return viewModelStoreOwner;
    }
}
