package com.drareza.debug

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.navigation.HostActivity
import app.core2.ContextListener
import lambdas.ContentLambda
import content.ContentHost
import components.ComponentManager
import components.ViewModelHolder
import providers.ComponentProvider
import factories.CollectionIndices
import ui.ContentFaultScreen

/**
 * Activity that shows the content fault screen and exposes its component through
 * ComponentProvider.
 */
class ContentFaultDebugActivity : HostActivity(), ComponentProvider {
    @Volatile
    var componentManager: ComponentManager? = null
    val lock = Any()
    var injected = false

    init {
        // Registered in the constructor so the listener is attached before the context becomes
        // available during creation.
        addOnContextAvailableListener(ContextListener(this, 1))
    }

    var viewModelHolder: ViewModelHolder? = null

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return CollectionIndices.wrapFactory(this, super.getDefaultViewModelProviderFactory())
    }

    fun initializeComponent(bundle: Bundle?) {
        // super.onCreate runs here, so onCreate must not call it again.
        super.onCreate(bundle)
        val application = application
        // The holder is created only when the application is a ComponentProvider; otherwise
        // viewModelHolder stays null.
        if (application is ComponentProvider) {
            val holder = componentManager().createViewModelHolder()
            viewModelHolder = holder
            // Existing extras are kept; defaults are filled in only when none were set.
            if (holder.extras == null) {
                holder.extras = defaultViewModelCreationExtras
            }
        }
    }

    // Lazily creates the component manager using double-checked locking
    fun componentManager(): ComponentManager {
        // The volatile field plus a second check under the lock yield exactly one
        // ComponentManager, even with concurrent callers.
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = ComponentManager(this)
                }
            }
        }
        return componentManager!!
    }

    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initializeComponent(savedInstanceState)
        // Initialization must come first because it performs super.onCreate.
        ContentHost.showContent(this, ContentLambda(-492229166, ContentFaultScreen(this, 0), true))
    }

    override fun onDestroy() {
        super.onDestroy()
        val viewModelHolder = this.viewModelHolder
        if (viewModelHolder != null) {
            // Extras are released after destruction so the holder no longer references this
            // activity's creation data.
            viewModelHolder.extras = null
        }
    }
}
