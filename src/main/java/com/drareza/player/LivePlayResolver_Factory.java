package com.drareza.player;

import com.drareza.data.repository.CredentialsManager;

import di.Provider3;

/**
 * Provides a new LivePlayResolver on every get(), so instances are never shared between callers.
 */
public final class LivePlayResolver_Factory implements Provider3 {
    private final Provider3 credentialsManagerProvider;

    public LivePlayResolver_Factory(Provider3 provider3) {
        this.credentialsManagerProvider = provider3;
    }

    public static LivePlayResolver_Factory create(Provider3 provider3) {
        return new LivePlayResolver_Factory(provider3);
    }

    public static LivePlayResolver newInstance(CredentialsManager credentialsManager) {
        return new LivePlayResolver(credentialsManager);
    }

    @Override // di.Provider3
    public LivePlayResolver get() {
        // The CredentialsManager is fetched from its provider at each get(), not once at
        // construction.
        return newInstance((CredentialsManager) this.credentialsManagerProvider.get());
    }
}
