// Stand-in (not Cronet's code): the engine builder behind CronetEngine.Builder; it keeps the options and builds a JavaCronetEngine.
package org.chromium.net.impl;

import android.content.Context;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import org.chromium.net.ConnectionMigrationOptions;
import org.chromium.net.CronetEngine;
import org.chromium.net.DnsOptions;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ICronetEngineBuilder;
import org.chromium.net.ProxyOptions;
import org.chromium.net.QuicOptions;

public class JavaCronetEngineBuilderImpl extends ICronetEngineBuilder {
    private final Context context;
    String userAgent;
    String experimentalOptions;

    public JavaCronetEngineBuilderImpl(Context context) {
        this.context = context;
    }

    @Override public ICronetEngineBuilder addPublicKeyPins(String host, Set<byte[]> pins, boolean includeSubdomains, Date expiration) { return this; }
    @Override public ICronetEngineBuilder addQuicHint(String host, int port, int alternatePort) { return this; }
    @Override public ICronetEngineBuilder enableHttp2(boolean value) { return this; }
    @Override public ICronetEngineBuilder enableHttpCache(int cacheMode, long maxSize) { return this; }
    @Override public ICronetEngineBuilder enablePublicKeyPinningBypassForLocalTrustAnchors(boolean value) { return this; }
    @Override public ICronetEngineBuilder enableQuic(boolean value) { return this; }
    @Override public ICronetEngineBuilder enableSdch(boolean value) { return this; }
    @Override public ICronetEngineBuilder enableBrotli(boolean value) { return this; }
    @Override public ICronetEngineBuilder setQuicOptions(QuicOptions options) { return this; }
    @Override public ICronetEngineBuilder setDnsOptions(DnsOptions options) { return this; }
    @Override public ICronetEngineBuilder setConnectionMigrationOptions(ConnectionMigrationOptions options) { return this; }
    @Override public ICronetEngineBuilder setProxyOptions(ProxyOptions options) { return this; }
    @Override public ICronetEngineBuilder enableNetworkQualityEstimator(boolean value) { return this; }
    @Override public ICronetEngineBuilder setThreadPriority(int priority) { return this; }

    @Override
    protected Set<Integer> getSupportedConfigOptions() {
        Set<Integer> all = new HashSet<>();
        all.add(CONNECTION_MIGRATION_OPTIONS);
        all.add(DNS_OPTIONS);
        all.add(QUIC_OPTIONS);
        all.add(PROXY_OPTIONS);
        return all;
    }

    @Override
    public ICronetEngineBuilder setExperimentalOptions(String options) {
        experimentalOptions = options;
        return this;
    }

    @Override
    public ICronetEngineBuilder setLibraryLoader(CronetEngine.Builder.LibraryLoader loader) { return this; }

    @Override
    public ICronetEngineBuilder setStoragePath(String path) { return this; }

    @Override
    public ICronetEngineBuilder setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    @Override
    public String getDefaultUserAgent() {
        return "Cronet/" + ImplVersion.getCronetVersion() + " (Java stand-in)";
    }

    @Override
    public ExperimentalCronetEngine build() {
        return new JavaCronetEngine(userAgent != null ? userAgent : getDefaultUserAgent(), experimentalOptions);
    }
}
