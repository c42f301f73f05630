package com.drareza.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import org.chromium.net.CronetEngine;
import org.chromium.net.CronetException;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the app's Cronet engines: the shared engine for API, image, update and playback requests, and the
 * progressive-TS engine that can be flushed on its own. Engines are built through the ordinary
 * {@link ExperimentalCronetEngine.Builder}, with the host resolver rules of {@link DnsBootstrap}
 * (persisted lldns map, else the asset seed, plus the pins). Also holds the callback executors, the app identity
 * and playback headers, and the resolve-failure notice that makes DnsBootstrap refetch its map.
 */
public final class CronetManager {
    private static final String TAG = "CronetManager";
    private static final long GET_BYTES_TIMEOUT_MS = 30_000L;

    public static final CronetManager instance = new CronetManager();
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        public CronetManager getInstance() {
            return instance;
        }
    }

    public static CronetManager getInstance() {
        return instance;
    }

    private final ExecutorService executor = Executors.newFixedThreadPool(4, named("cronet-cb"));
    private final Executor directExecutor = Runnable::run;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(named("cronet-sched"));

    private volatile Context appContext;
    private volatile CronetEngine engine;
    private volatile CronetEngine progressiveTsEngine;
    private volatile String appliedResolverRules;
    private volatile String userAgent;
    private volatile String deviceKey;
    private volatile String streamingBaseUrl;
    private static final long LEAVE_WAIT_MS = 300L;
    private static final long HANGUP_WAIT_MS = 1_500L;
    private final Map<String, java.util.List<CronetEngine>> leftProgressiveTsEngines = new java.util.HashMap<>();

    public CronetManager() {}

    private static java.util.concurrent.ThreadFactory named(String name) {
        AtomicInteger n = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    /** Builds the engine once; later calls return at once. */
    public synchronized void initialize(Context context) {
        if (engine != null) return;
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        userAgent = buildUserAgent(appContext);
        String rules = DnsBootstrap.INSTANCE.resolverRules(appContext);
        engine = buildEngine(appContext, rules);
        appliedResolverRules = rules;
        Log.i(TAG, "Cronet engine ready " + engine.getVersionString() + " rules=" + (rules == null ? 0 : rules.split(",").length));
        // A stale or absent lldns cache is refreshed once the engine can carry the request.
        Context ctx = appContext;
        executor.execute(() -> {
            try {
                if (DnsBootstrap.INSTANCE.isStale(ctx)) DnsBootstrap.INSTANCE.refresh(ctx, this);
            } catch (Exception e) {
                Log.w(TAG, "DNS bootstrap refresh skipped: " + e.getMessage());
            }
        });
    }

    public boolean isInitialized() {
        return engine != null;
    }

    /** Rebuilds the engines with the current resolver rules (DnsBootstrap calls this when its map changed). */
    public synchronized void restart(Context context) {
        Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext == null) appContext = ctx;
        if (userAgent == null) userAgent = buildUserAgent(ctx);
        String rules = DnsBootstrap.INSTANCE.resolverRules(ctx);
        CronetEngine old = engine;
        engine = buildEngine(ctx, rules);
        appliedResolverRules = rules;
        // requests already built on the old engine may still start: it is shut down once they are done
        scheduler.schedule(() -> shutdownQuietly(old), 30, TimeUnit.SECONDS);
        flushProgressiveTsEngine();
        Log.i(TAG, "Cronet engine restarted");
    }

    public synchronized void shutdown() {
        shutdownQuietly(engine);
        shutdownQuietly(progressiveTsEngine);
        engine = null;
        progressiveTsEngine = null;
        appliedResolverRules = null;
    }

    /** The resolver rules the live engine was built with (null before initialize). */
    public String appliedResolverRulesSnapshot() {
        return appliedResolverRules;
    }

    public CronetEngine getEngine() {
        CronetEngine e = engine;
        if (e == null) throw new IllegalStateException("CronetManager not initialized");
        return e;
    }

    public Executor getExecutor() {
        return executor;
    }

    public Executor getDirectExecutor() {
        return directExecutor;
    }

    public UrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
        return getEngine().newUrlRequestBuilder(url, callback, executor);
    }

    public UrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback) {
        return newUrlRequestBuilder(url, callback, executor);
    }

    /** Adds the headers that name the app and the device to a request. */
    public UrlRequest.Builder addAppIdentityHeaders(UrlRequest.Builder builder) {
        for (Map.Entry<String, String> h : identityHeaders().entrySet()) builder.addHeader(h.getKey(), h.getValue());
        return builder;
    }

    /** Headers for media requests (player data sources, playlist polls, image fetches). */
    public Map<String, String> getPlaybackHttpHeaders() {
        return identityHeaders();
    }

    public Map<String, String> getProgressivePlaybackHttpHeaders(String url) {
        return getPlaybackHttpHeaders();
    }

    /** The engine for progressive TS bodies: a separate engine, so a flush drops only those connections. */
    public synchronized CronetEngine getProgressiveTsEngineForUrl(String url) {
        if (progressiveTsEngine == null) {
            Context ctx = appContext;
            if (ctx == null) throw new IllegalStateException("CronetManager not initialized");
            progressiveTsEngine = buildEngine(ctx, appliedResolverRules);
        }
        return progressiveTsEngine;
    }

    /** Drops the progressive TS engine (and with it any endless body still streaming); true when one was dropped. */
    public synchronized boolean flushProgressiveTsEngine() {
        CronetEngine old = progressiveTsEngine;
        progressiveTsEngine = null;
        if (old == null) return false;
        shutdownQuietly(old);
        return true;
    }

    public void scheduleFlushProgressiveTsEngine(long delayMs) {
        scheduler.schedule(this::flushProgressiveTsEngine, delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Leaves the progressive TS engine that carried {@code playUrl}: it is detached, so the next progressive open
     * builds a fresh engine and no connection still bound to an endless body is reused, and it is shut down once its
     * requests have ended (waiting here when {@code blocking}, else on the scheduler). An engine whose requests are
     * still running then is kept under the URL's origin root for {@link #hangupProgressiveTs}. True when an engine
     * was left.
     */
    public boolean leaveProgressiveTs(String playUrl, boolean blocking) {
        if (playUrl == null || playUrl.trim().isEmpty()) return false;
        CronetEngine left;
        synchronized (this) {
            left = progressiveTsEngine;
            if (left == null) return false;
            progressiveTsEngine = null;
        }
        String root = originRootForHangup(playUrl);
        if (blocking) {
            if (!shutdownWhenIdle(left, LEAVE_WAIT_MS)) keepForHangup(root, left);
        } else {
            scheduler.execute(() -> {
                if (!shutdownWhenIdle(left, LEAVE_WAIT_MS)) keepForHangup(root, left);
            });
        }
        return true;
    }

    /**
     * Hangs up the progressive TS engines left for {@code originRoot} whose requests were still running: each is shut
     * down once its requests have ended (waiting here when {@code blocking}, else on the scheduler); one still busy
     * after the wait is dropped without shutdown, as a flush does.
     */
    public void hangupProgressiveTs(String originRoot, boolean blocking) {
        if (originRoot == null) return;
        // Off the caller's thread this runs on the single scheduler thread, after a leave queued just before it.
        Runnable hangup = () -> {
            java.util.List<CronetEngine> engines;
            synchronized (leftProgressiveTsEngines) {
                engines = leftProgressiveTsEngines.remove(originRoot);
            }
            if (engines == null) return;
            for (CronetEngine e : engines) {
                if (!shutdownWhenIdle(e, HANGUP_WAIT_MS)) Log.w(TAG, "hangup " + originRoot + ": requests still running, engine dropped");
            }
        };
        if (blocking) hangup.run(); else scheduler.execute(hangup);
    }

    private void keepForHangup(String root, CronetEngine engine) {
        if (root == null) return;
        synchronized (leftProgressiveTsEngines) {
            leftProgressiveTsEngines.computeIfAbsent(root, k -> new java.util.ArrayList<>()).add(engine);
        }
    }

    /** Waits up to waitMs for the engine's requests to end, then shuts it down; false when they were still running. */
    private static boolean shutdownWhenIdle(CronetEngine e, long waitMs) {
        long deadline = System.currentTimeMillis() + waitMs;
        while (e.getActiveRequestCount() > 0) {
            if (System.currentTimeMillis() >= deadline) return false;
            try {
                Thread.sleep(20L);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shutdownQuietly(e);
        return true;
    }

    /** scheme://host[:port]/ of a play URL, or null when it has none. */
    public String originRootForHangup(String url) {
        if (url == null || url.trim().isEmpty()) return null;
        try {
            URI u = URI.create(url.trim());
            if (u.getScheme() == null || u.getHost() == null) return null;
            return u.getScheme() + "://" + u.getHost() + (u.getPort() >= 0 ? ":" + u.getPort() : "") + "/";
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setStreamingBaseUrl(String url, Context context) {
        String root = originRootForHangup(url);
        String previous = streamingBaseUrl;
        streamingBaseUrl = url;
        if (root != null && (previous == null || !root.equals(originRootForHangup(previous)))) warmupHead(root);
    }

    /**
     * A request failed: when the failure is a name resolution one, DnsBootstrap refetches its host map
     * (single-flight, at most once a minute) and restarts the engine if the rules changed.
     */
    public void notifyResolveFailure(String message) {
        if (message == null) return;
        String m = message.toUpperCase(Locale.ROOT);
        boolean resolve = m.contains("NAME_NOT_RESOLVED") || m.contains("ERRORCODE=1,") || m.contains("UNKNOWNHOST")
                || m.contains("UNABLE TO RESOLVE") || m.contains("HOSTNAME_NOT_RESOLVED");
        Context ctx = appContext;
        if (!resolve || ctx == null || engine == null) return;
        Log.w(TAG, "resolve failure: " + message);
        executor.execute(() -> {
            try {
                DnsBootstrap.INSTANCE.onDomainFailure(ctx, this);
            } catch (Exception e) {
                Log.w(TAG, "DNS bootstrap after resolve failure skipped: " + e.getMessage());
            }
        });
    }

    /** A HEAD request whose only purpose is to open the connection early; its outcome is ignored. */
    public void warmupHead(String url) {
        CronetEngine e = engine;
        if (e == null || url == null) return;
        try {
            UrlRequest.Callback callback = new UrlRequest.Callback() {
                @Override public void onRedirectReceived(UrlRequest r, UrlResponseInfo i, String next) { r.cancel(); }
                @Override public void onResponseStarted(UrlRequest r, UrlResponseInfo i) { r.cancel(); }
                @Override public void onReadCompleted(UrlRequest r, UrlResponseInfo i, ByteBuffer b) { r.cancel(); }
                @Override public void onSucceeded(UrlRequest r, UrlResponseInfo i) {}
                @Override public void onFailed(UrlRequest r, UrlResponseInfo i, CronetException error) {
                    Log.d(TAG, "warmup failed " + url + ": " + error.getMessage());
                }
            };
            addAppIdentityHeaders(e.newUrlRequestBuilder(url, callback, executor).setHttpMethod("HEAD")).build().start();
        } catch (RuntimeException ex) {
            Log.d(TAG, "warmup not started " + url + ": " + ex.getMessage());
        }
    }

    /** GET of a whole body (images); throws IOException on failure or a non-2xx status. */
    public byte[] getBytes(String url) throws IOException {
        CompletableFuture<byte[]> result = new CompletableFuture<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        UrlRequest.Callback callback = new UrlRequest.Callback() {
            @Override public void onRedirectReceived(UrlRequest r, UrlResponseInfo i, String next) { r.followRedirect(); }

            @Override public void onResponseStarted(UrlRequest r, UrlResponseInfo i) {
                int code = i.getHttpStatusCode();
                if (code < 200 || code >= 300) {
                    result.completeExceptionally(new IOException("HTTP " + code + " for " + url));
                    r.cancel();
                    return;
                }
                r.read(ByteBuffer.allocateDirect(32 * 1024));
            }

            @Override public void onReadCompleted(UrlRequest r, UrlResponseInfo i, ByteBuffer b) {
                b.flip();
                byte[] chunk = new byte[b.remaining()];
                b.get(chunk);
                body.write(chunk, 0, chunk.length);
                b.clear();
                r.read(b);
            }

            @Override public void onSucceeded(UrlRequest r, UrlResponseInfo i) { result.complete(body.toByteArray()); }

            @Override public void onFailed(UrlRequest r, UrlResponseInfo i, CronetException error) {
                notifyResolveFailure(error.getMessage());
                result.completeExceptionally(error);
            }

            @Override public void onCanceled(UrlRequest r, UrlResponseInfo i) {
                result.completeExceptionally(new IOException("canceled " + url));
            }
        };
        UrlRequest request = addAppIdentityHeaders(newUrlRequestBuilder(url, callback, executor)).build();
        request.start();
        try {
            return result.get(GET_BYTES_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            request.cancel();
            Thread.currentThread().interrupt();
            throw new IOException("interrupted " + url, e);
        } catch (TimeoutException e) {
            request.cancel();
            throw new IOException("timeout " + url, e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) throw (IOException) cause;
            throw new IOException(cause);
        }
    }

    private Map<String, String> identityHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        String ua = userAgent;
        if (ua != null) headers.put("User-Agent", ua);
        Context ctx = appContext;
        if (ctx != null) headers.put("X-App-Package", ctx.getPackageName());
        String key = deviceKey;
        if (key != null && !key.isEmpty()) headers.put("X-Device-Key", key);
        return Collections.unmodifiableMap(headers);
    }

    private CronetEngine buildEngine(Context context, String resolverRules) {
        ExperimentalCronetEngine.Builder builder = new ExperimentalCronetEngine.Builder(context);
        if (userAgent != null) builder.setUserAgent(userAgent);
        builder.enableHttp2(true).enableQuic(true).enableBrotli(true);
        if (resolverRules != null && !resolverRules.isEmpty()) {
            try {
                JSONObject options = new JSONObject().put("HostResolverRules",
                        new JSONObject().put("host_resolver_rules", resolverRules));
                builder.setExperimentalOptions(options.toString());
            } catch (JSONException e) {
                Log.w(TAG, "resolver rules not applied", e);
            }
        }
        return builder.build();
    }

    private static String buildUserAgent(Context context) {
        String version = "0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) version = info.versionName;
        } catch (Exception e) {
            // no package info (tests): version 0
        }
        return "DrareZa/" + version + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    private static void shutdownQuietly(CronetEngine e) {
        if (e == null) return;
        try {
            e.shutdown();
        } catch (RuntimeException ex) {
            // requests still running: the engine is dropped and its threads end with them
        }
    }
}
