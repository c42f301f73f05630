/*
 * Shows a Compose fault modal whose dismiss callback finishes the activity, and wires the activity
 * into Hilt through a lazily created component manager. onCreate has to run initializeComponent
 * before setContent, because that method calls super.onCreate and, when the application is a
 * ComponentProvider, fetches the SavedStateHandleHolder. onDestroy clears that holder.
 */
package com.drareza.debug

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import androidx.activity.ComponentActivity as HostActivity
import app.core2.ContextListener
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager as ComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManagerHolder as ComponentProvider
import obrevo.FaultModal

class ContentFaultDebugActivity : HostActivity(), ComponentProvider {
    /**
     * Volatile so the unlocked null check in componentManager() sees a manager that another thread
     * published inside the lock.
     */
    @Volatile
    var componentManager: ComponentManager? = null
    val lock = Any()
    @JvmField var injected = false

    init {
        // Registered in init so the listener is in place before the context becomes available,
        // which happens before onCreate runs.
        addOnContextAvailableListener(ContextListener(this, 1))
    }

    var viewModelHolder: SavedStateHandleHolder? = null

    /**
     * Routes view model creation through the Hilt activity factory, which wraps the default
     * factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Calls super.onCreate itself, so callers must not call it again.
     */
    fun initializeComponent(bundle: Bundle?) {
        super.onCreate(bundle)
        val application = application
        // If the application is not a ComponentProvider, viewModelHolder stays null and onDestroy
        // skips clearing it.
        if (application is ComponentProvider) {
            val holder = componentManager().getSavedStateHandleHolder()
            viewModelHolder = holder
            // Creation extras are supplied only when the holder reports itself invalid.
            if (holder.isInvalid()) {
                holder.setExtras(defaultViewModelCreationExtras)
            }
        }
    }

    // Lazily creates the component manager using double-checked locking
    override fun componentManager(): ComponentManager {
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = ComponentManager(this)
                }
            }
        }
        // Nothing in this class sets the field back to null, so the non-null assertion holds once
        // the block above has run.
        return componentManager!!
    }

    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initializeComponent(savedInstanceState)
        setContent { FaultModal({ finish() }) }
    }

    override fun onDestroy() {
        super.onDestroy()
        val viewModelHolder = this.viewModelHolder
        // The holder exists only if initializeComponent fetched one.
        if (viewModelHolder != null) {
            viewModelHolder.clear()
        }
    }
}
