/*
 * Lets PlayerActivity receive its dependencies from the Hilt activity component. The constructor
 * registers a context-available listener that calls inject, and componentManager lazily builds one
 * ActivityComponentManager per activity. onCreate sets up the SavedStateHandleHolder and onDestroy
 * clears it. inject casts this to PlayerActivity, so the class only works as that activity's
 * superclass.
 */
package com.drareza.ui.screens.player;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.ComponentActivity;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_PlayerActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
    /**
     * The field is volatile so that the unlocked null check in componentManager sees a manager
     * fully built by another thread.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock;
    private boolean injected;
    private SavedStateHandleHolder savedStateHandleHolder;

    class InjectOnContextAvailable implements OnContextAvailableListener {
        InjectOnContextAvailable() {
        }

        @Override
        public void onContextAvailable(Context context) {
            Hilt_PlayerActivity.this.inject();
        }
    }

    public Hilt_PlayerActivity() {
        this.componentManagerLock = new Object();
        this.injected = false;
        _initHiltInternal();
    }

    public Hilt_PlayerActivity(int layoutId) {
        super(layoutId);
        this.componentManagerLock = new Object();
        this.injected = false;
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        // ComponentActivity calls this listener from its onCreate ahead of the rest of that
        // method, so members are injected inside super.onCreate, before initSavedStateHandleHolder
        // runs.
        addOnContextAvailableListener(new InjectOnContextAvailable());
    }

    private void initSavedStateHandleHolder() {
        // The holder is set up only when the application is a GeneratedComponentManagerHolder.
        // Otherwise it stays null and onDestroy skips it.
        if (getApplication() instanceof GeneratedComponentManagerHolder) {
            SavedStateHandleHolder holder = componentManager().getSavedStateHandleHolder();
            this.savedStateHandleHolder = holder;
            // Extras are set only when the holder reports itself invalid, so a holder that is
            // already set up keeps the extras it has.
            if (holder.isInvalid()) {
                holder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // The outer check skips the lock once the manager exists. The inner check stops two
        // threads that both saw null from building two managers.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass factory is passed in so that DefaultViewModelFactories can delegate to
        // it.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public void inject() {
        // The flag turns repeat calls into no-ops, so fields are injected at most once even if
        // inject is called again.
        if (this.injected) {
            return;
        }
        this.injected = true;
        ((PlayerActivity_GeneratedInjector) generatedComponent()).injectPlayerActivity((PlayerActivity) this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initSavedStateHandleHolder();
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first, and the holder is cleared only if initSavedStateHandleHolder
        // stored one.
        super.onDestroy();
        SavedStateHandleHolder savedStateHandleHolder = this.savedStateHandleHolder;
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
