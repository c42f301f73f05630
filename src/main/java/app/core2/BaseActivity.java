package app.core2;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.drareza.MainActivity;

/** Base Activity that owns the activity component manager. */
public abstract class BaseActivity extends b.o_2
        implements p3.b_2 {

    public final Object componentLock = new Object();
    public volatile n3.b_2 cachedComponentManager;
    public n3.h_2 savedStateHandleHolder;
    public boolean injected = false;

    public BaseActivity() {
        // Only MainActivity may extend this class. The cast throws ClassCastException for any
        // other subclass during construction.
        addOnContextAvailableListener(new ContextListener((MainActivity) this, 0));
    }

    public final n3.b_2 componentManager() {
        // Double-checked locking. The volatile field publishes the manager to other threads, and
        // the lock ensures only one is created.
        if (cachedComponentManager == null) {
            synchronized (componentLock) {
                if (cachedComponentManager == null) {
                    cachedComponentManager = new n3.b_2(this);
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
        return i1.b_2.r(this,
                super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only when the application implements p3.b_2. Otherwise savedStateHandleHolder stays
        // null.
        if (getApplication() instanceof p3.b_2) {
            savedStateHandleHolder =
                    componentManager().b();
            // Sets the extras only when empty, so an existing value is kept.
            if (savedStateHandleHolder.a == null) {
                savedStateHandleHolder.a = getDefaultViewModelCreationExtras();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Null when the onCreate branch was skipped.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.a = null;
        }
    }
}
