// Stand-in (not Cronet's code): the CronetEngine of the Java stand-in; its UrlRequests go through java.net (StubRouting).
package org.chromium.net.impl;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import org.chromium.net.BidirectionalStream;
import org.chromium.net.ExperimentalBidirectionalStream;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UrlRequest;

public class JavaCronetEngine extends ExperimentalCronetEngine {
    private final String userAgent;
    final String experimentalOptions;
    private final AtomicInteger active = new AtomicInteger();
    private volatile boolean shutdown;

    JavaCronetEngine(String userAgent, String experimentalOptions) {
        this.userAgent = userAgent;
        this.experimentalOptions = experimentalOptions;
    }

    void requestStarted() {
        if (shutdown) throw new IllegalStateException("Engine is shut down.");
        active.incrementAndGet();
    }

    void requestFinished() { active.decrementAndGet(); }

    @Override public String getVersionString() { return "Cronet/" + ImplVersion.getCronetVersion() + "@stand-in"; }

    @Override
    public void shutdown() {
        if (active.get() > 0) throw new IllegalStateException("Cannot shutdown with running requests.");
        shutdown = true;
    }

    @Override public void startNetLogToFile(String fileName, boolean logAll) {}
    @Override public void stopNetLog() {}
    @Override public byte[] getGlobalMetricsDeltas() { return new byte[0]; }
    @Override public int getActiveRequestCount() { return active.get(); }

    @Override
    public URLConnection openConnection(URL url) throws IOException {
        return StubRouting.open(url.toString());
    }

    @Override
    public URLStreamHandlerFactory createURLStreamHandlerFactory() {
        throw new UnsupportedOperationException("not in the Cronet stand-in");
    }

    @Override
    public ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(
            String url, BidirectionalStream.Callback callback, Executor executor) {
        throw new UnsupportedOperationException("not in the Cronet stand-in");
    }

    @Override
    public ExperimentalUrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
        if (url == null) throw new NullPointerException("URL is required.");
        if (callback == null) throw new NullPointerException("Callback is required.");
        if (executor == null) throw new NullPointerException("Executor is required.");
        return new Builder(url, callback, executor);
    }

    private final class Builder extends ExperimentalUrlRequest.Builder {
        private final String url;
        private final UrlRequest.Callback callback;
        private final Executor executor;
        private final List<Map.Entry<String, String>> headers = new ArrayList<>();
        private String method;
        private UploadDataProvider upload;
        private Executor uploadExecutor;

        Builder(String url, UrlRequest.Callback callback, Executor executor) {
            this.url = url;
            this.callback = callback;
            this.executor = executor;
        }

        @Override public ExperimentalUrlRequest.Builder setHttpMethod(String method) {
            if (method == null) throw new NullPointerException("Method is required.");
            this.method = method;
            return this;
        }

        @Override public ExperimentalUrlRequest.Builder addHeader(String name, String value) {
            if (name == null || value == null) throw new NullPointerException("Invalid header.");
            headers.add(CronetUrlRequest.header(name, value));
            return this;
        }

        @Override public ExperimentalUrlRequest.Builder disableCache() { return this; }
        @Override public ExperimentalUrlRequest.Builder setPriority(int priority) { return this; }
        @Override public ExperimentalUrlRequest.Builder allowDirectExecutor() { return this; }

        @Override public ExperimentalUrlRequest.Builder setUploadDataProvider(UploadDataProvider provider, Executor executor) {
            if (provider == null || executor == null) throw new NullPointerException("Invalid UploadDataProvider.");
            this.upload = provider;
            this.uploadExecutor = executor;
            return this;
        }

        @Override public ExperimentalUrlRequest build() {
            if (upload != null && !hasContentType())
                throw new IllegalArgumentException("Requests with upload data must have a Content-Type.");
            return new CronetUrlRequest(JavaCronetEngine.this, url, callback, executor, userAgent, headers, method, upload, uploadExecutor);
        }

        private boolean hasContentType() {
            for (Map.Entry<String, String> h : headers) if (h.getKey().equalsIgnoreCase("Content-Type")) return true;
            return false;
        }
    }
}
