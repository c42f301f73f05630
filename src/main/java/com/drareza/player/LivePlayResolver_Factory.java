/*
 * Dagger factory that builds a LivePlayResolver from a CredentialsManager; get() asks the provider
 * for the manager and passes it to newInstance, which other generated code can also call directly
 * when it already holds a manager.
 */
package com.drareza.player;

import com.drareza.data.repository.CredentialsManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LivePlayResolver_Factory implements Factory<LivePlayResolver> {
    private final Provider<CredentialsManager> credentialsManagerProvider;

    public LivePlayResolver_Factory(Provider<CredentialsManager> provider3) {
        this.credentialsManagerProvider = provider3;
    }

    public static LivePlayResolver_Factory create(Provider<CredentialsManager> provider3) {
        return new LivePlayResolver_Factory(provider3);
    }

    public static LivePlayResolver newInstance(CredentialsManager credentialsManager) {
        return new LivePlayResolver(credentialsManager);
    }

    @Override
    public LivePlayResolver get() {
        // A new resolver is built on every call, and none is cached here.
        return newInstance(this.credentialsManagerProvider.get());
    }
}
