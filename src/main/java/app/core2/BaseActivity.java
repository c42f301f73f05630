/*
 * Gives MainActivity its Hilt activity component. The component manager is created lazily on first
 * use, and injection is triggered by a context-available listener registered in the constructor.
 * The saved-state holder is taken in onCreate and cleared in onDestroy. The default view model
 * factory is replaced by Hilt's activity factory, which wraps the one from ComponentActivity.
 */
package app.core2;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import com.drareza.MainActivity;

/** Base Activity that owns the activity component manager. */
public abstract class BaseActivity extends ComponentActivity
        implements GeneratedComponentManagerHolder {

    /**
     * Used only by componentManager() to guard the first creation of cachedComponentManager.
     */
    public final Object componentLock = new Object();
    /**
     * volatile, so a thread that reads it as non-null also sees the fully built manager.
     */
    public volatile ActivityComponentManager cachedComponentManager;
    public SavedStateHandleHolder savedStateHandleHolder;
    public boolean injected = false;

    public BaseActivity() {
        // The listener gets this cast to MainActivity, so constructing any subclass other than
        // MainActivity throws ClassCastException right here.
        addOnContextAvailableListener(new ContextListener((MainActivity) this, 0));
    }

    public final ActivityComponentManager componentManager() {
        // Double-checked locking. The unlocked check skips the lock once the manager exists, and
        // the second check inside stops two threads from each building one.
        if (cachedComponentManager == null) {
            synchronized (componentLock) {
                if (cachedComponentManager == null) {
                    cachedComponentManager = new ActivityComponentManager(this);
                }
            }
        }
        return cachedComponentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this,
                super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only when the application implements GeneratedComponentManagerHolder. Otherwise
        // savedStateHandleHolder stays null.
        if (getApplication() instanceof GeneratedComponentManagerHolder) {
            savedStateHandleHolder =
                    componentManager().getSavedStateHandleHolder();
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Null when onCreate did not obtain a holder, so clear() runs only for a holder that was
        // actually taken.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
