package app.core2;

import app.epg.CategoryCache;
import app.epg.ChannelCache;
import app.di.ProviderFactory;
import app.image.CronetImageLoader;

import com.drareza.BaseAppComponent;
import com.drareza.data.repository.AuthRepository;
import com.squareup.moshi.Moshi;

/**
 * Application-level component. Each provider is keyed by the id its
 * ServiceProvider switches on; some are wired through delegate factories
 * because of cyclic dependencies.
 */
public final class AppComponent extends BaseAppComponent {

    /**
     * Holds the same reference as this.
     */
    public final AppComponent self = this;
    public final k1.m_2 appContextModule;

    public final q3.d_2 provider2;
    public final q3.d_2 provider4;
    public final q3.d_2 provider3;
    public final q3.d_2 provider6;
    public final q3.d_2 provider7;
    public final q3.d_2 provider5;
    public final q3.d_2 moshi;
    public final q3.d_2 provider1;
    public final q3.d_2 provider0;
    public final q3.d_2 provider11;
    public final q3.d_2 provider14;
    public final q3.d_2 provider13;
    public final q3.d_2 provider12;
    public final q3.d_2 provider17;
    public final q3.d_2 provider16;
    public final q3.d_2 provider15;
    public final q3.d_2 provider10;
    public final q3.d_2 provider9;
    public final q3.d_2 provider19;
    public final q3.d_2 provider20;
    public final q3.d_2 provider21;
    public final q3.d_2 provider22;
    public final q3.d_2 authRepository;
    public final q3.d_2 provider24;
    public final q3.d_2 provider25;
    public final q3.d_2 channelCache;
    public final q3.d_2 categoryCache;
    public final q3.d_2 provider28;
    public final q3.d_2 provider29;
    public final q3.d_2 provider30;
    public final q3.a_2 provider23;
    public final q3.d_2 provider31;
    public final q3.d_2 provider32;
    public final q3.d_2 provider35;
    public final q3.d_2 provider34;
    public final q3.d_2 provider33;
    public final q3.d_2 cronetImageLoader;
    public final q3.a_2 provider38;
    public final q3.d_2 provider40;
    public final q3.d_2 provider42;
    public final q3.d_2 provider41;
    public final q3.d_2 provider39;
    public final q3.d_2 provider44;
    public final q3.d_2 provider43;
    public final q3.d_2 provider45;
    public final q3.a_2 provider37;
    public final q3.d_2 provider46;
    public final q3.d_2 provider47;
    public final q3.d_2 provider48;
    public final q3.d_2 provider49;
    public final q3.d_2 provider50;
    public final q3.d_2 provider51;
    public final q3.d_2 provider52;
    public final q3.d_2 provider53;
    public final q3.d_2 provider54;
    public final q3.d_2 provider56;
    public final q3.d_2 provider57;
    public final q3.d_2 provider55;
    public final q3.d_2 provider58;
    public final q3.d_2 provider59;
    public final q3.d_2 provider60;
    public final q3.d_2 provider61;
    public final q3.d_2 provider62;
    public final q3.d_2 provider63;
    public final q3.d_2 provider64;
    public final q3.d_2 provider65;
    public final q3.d_2 provider66;
    public final q3.d_2 provider67;
    public final q3.d_2 provider68;
    public final q3.d_2 provider69;
    public final q3.d_2 provider70;
    public final q3.d_2 provider71;

    /**
     * Field order here is not id order. Each field must keep the id passed with it: moshi is id 8
     * and authRepository is id 18. Reordering lines is harmless only if no id changes.
     */
    public AppComponent(k1.m_2 appContextModule) {
        this.appContextModule = appContextModule;
        provider2 = ProviderFactory.create(this, 2);
        provider4 = ProviderFactory.create(this, 4);
        provider3 = ProviderFactory.create(this, 3);
        provider6 = ProviderFactory.create(this, 6);
        provider7 = ProviderFactory.create(this, 7);
        provider5 = ProviderFactory.create(this, 5);
        // Id 8 is created between 5 and 1. The field name does not follow the provider numbering.
        moshi = ProviderFactory.create(this, 8);
        provider1 = ProviderFactory.create(this, 1);
        provider0 = ProviderFactory.create(this, 0);
        provider11 = ProviderFactory.create(this, 11);
        provider14 = ProviderFactory.create(this, 14);
        provider13 = ProviderFactory.create(this, 13);
        provider12 = ProviderFactory.create(this, 12);
        provider17 = ProviderFactory.create(this, 17);
        provider16 = ProviderFactory.create(this, 16);
        provider15 = ProviderFactory.create(this, 15);
        provider10 = ProviderFactory.create(this, 10);
        provider9 = ProviderFactory.create(this, 9);
        provider19 = ProviderFactory.create(this, 19);
        provider20 = ProviderFactory.create(this, 20);
        provider21 = ProviderFactory.create(this, 21);
        provider22 = ProviderFactory.create(this, 22);
        authRepository = ProviderFactory.create(this, 18);
        provider24 = ProviderFactory.create(this, 24);
        provider25 = ProviderFactory.create(this, 25);
        // Ids 26 to 30 wrap a ServiceProvider built here in q3.b_2.b, not in
        // ProviderFactory.create. Keep that form if these lines move.
        channelCache = q3.b_2.b(new ServiceProvider(this, 26, 0));
        categoryCache = q3.b_2.b(new ServiceProvider(this, 27, 0));
        provider28 = q3.b_2.b(new ServiceProvider(this, 28, 0));
        provider29 = q3.b_2.b(new ServiceProvider(this, 29, 0));
        provider30 = q3.b_2.b(new ServiceProvider(this, 30, 0));
        // Created empty and filled at the q3.a_2.a call below, after ids 31 and 32 exist. This is
        // the delegate wiring for cyclic dependencies. Until that call runs, provider23 holds an
        // unfilled delegate.
        provider23 = new q3.a_2();
        provider31 = ProviderFactory.create(this, 31);
        provider32 = ProviderFactory.create(this, 32);
        q3.a_2.a(provider23, q3.b_2.b(new ServiceProvider(this, 23, 0)));
        provider35 = q3.b_2.b(new ServiceProvider(this, 35, 0));
        provider34 = ProviderFactory.create(this, 34);
        provider33 = ProviderFactory.create(this, 33);
        cronetImageLoader = ProviderFactory.create(this, 36);
        // Same pattern as provider23. It stays unfilled until after ids 39 to 46 are created.
        provider38 = new q3.a_2();
        provider40 = ProviderFactory.create(this, 40);
        provider42 = ProviderFactory.create(this, 42);
        provider41 = ProviderFactory.create(this, 41);
        provider39 = ProviderFactory.create(this, 39);
        provider44 = ProviderFactory.create(this, 44);
        provider43 = ProviderFactory.create(this, 43);
        provider45 = ProviderFactory.create(this, 45);
        // Filled right after provider38. Keep 38 before 37 and keep both after id 46.
        provider37 = new q3.a_2();
        provider46 = ProviderFactory.create(this, 46);
        // Both delegates are filled only here, once every provider they may reach has been
        // assigned.
        q3.a_2.a(provider38, q3.b_2.b(new ServiceProvider(this, 38, 0)));
        q3.a_2.a(provider37, q3.b_2.b(new ServiceProvider(this, 37, 0)));
        provider47 = q3.b_2.b(new ServiceProvider(this, 47, 0));
        provider48 = ProviderFactory.create(this, 48);
        provider49 = ProviderFactory.create(this, 49);
        provider50 = ProviderFactory.create(this, 50);
        provider51 = ProviderFactory.create(this, 51);
        provider52 = ProviderFactory.create(this, 52);
        provider53 = ProviderFactory.create(this, 53);
        provider54 = ProviderFactory.create(this, 54);
        provider56 = ProviderFactory.create(this, 56);
        provider57 = ProviderFactory.create(this, 57);
        provider55 = ProviderFactory.create(this, 55);
        provider58 = ProviderFactory.create(this, 58);
        provider59 = ProviderFactory.create(this, 59);
        provider60 = ProviderFactory.create(this, 60);
        provider61 = ProviderFactory.create(this, 61);
        provider62 = ProviderFactory.create(this, 62);
        provider63 = ProviderFactory.create(this, 63);
        provider64 = ProviderFactory.create(this, 64);
        provider65 = ProviderFactory.create(this, 65);
        provider66 = ProviderFactory.create(this, 66);
        provider67 = ProviderFactory.create(this, 67);
        provider68 = ProviderFactory.create(this, 68);
        provider69 = ProviderFactory.create(this, 69);
        provider70 = ProviderFactory.create(this, 70);
        provider71 = ProviderFactory.create(this, 71);
    }

    /**
     * Each getter casts the object from its slot. A slot whose case returns another type throws
     * ClassCastException here.
     */
    @Override
    public Moshi getMoshi() {
        return (Moshi) moshi.get();
    }

    @Override
    public AuthRepository getAuthRepository() {
        return (AuthRepository) authRepository.get();
    }

    /**
     * Returns the object held under id 27, cast to CategoryCache.
     */
    @Override
    public CategoryCache getUserProfileRepository() {
        return (CategoryCache) categoryCache.get();
    }

    /**
     * Returns the object held under id 26, cast to ChannelCache.
     */
    @Override
    public ChannelCache getPlaybackRepository() {
        return (ChannelCache) channelCache.get();
    }

    /**
     * Returns the object held under id 36, cast to CronetImageLoader.
     */
    @Override
    public CronetImageLoader getNetworkModule() {
        return (CronetImageLoader) cronetImageLoader.get();
    }
}
