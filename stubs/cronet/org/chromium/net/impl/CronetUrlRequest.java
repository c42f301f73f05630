// Stand-in (not Cronet's code): a UrlRequest of the Cronet stand-in, carried out with java.net.HttpURLConnection
// (StubRouting says where it goes); callbacks run on the caller's executor in Cronet's order.
package org.chromium.net.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import org.chromium.net.CronetException;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

public class CronetUrlRequest extends ExperimentalUrlRequest {
    /** The stand-in's "network thread": blocking I/O runs here, never on the caller's executor. */
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "CronetStandIn");
        t.setDaemon(true);
        return t;
    });

    private final JavaCronetEngine engine;
    private final UrlRequest.Callback callback;
    private final Executor executor;
    private final String userAgent;
    private final List<Map.Entry<String, String>> headers;
    private String method;
    private UploadDataProvider uploadProvider;
    private final Executor uploadExecutor;
    private JavaUploadDataSinkBase uploadSink;

    private final List<String> urlChain = new ArrayList<>();
    private String currentUrl;
    private String pendingRedirectUrl;
    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean finished = new AtomicBoolean();
    private final AtomicLong received = new AtomicLong();
    private volatile HttpURLConnection connection;
    private volatile InputStream body;
    private volatile UrlResponseInfo info;

    CronetUrlRequest(JavaCronetEngine engine, String url, UrlRequest.Callback callback, Executor executor,
                     String userAgent, List<Map.Entry<String, String>> headers, String method,
                     UploadDataProvider uploadProvider, Executor uploadExecutor) {
        this.engine = engine;
        this.currentUrl = url;
        this.callback = callback;
        this.executor = executor;
        this.userAgent = userAgent;
        this.headers = new ArrayList<>(headers);
        this.method = method;
        this.uploadProvider = uploadProvider;
        this.uploadExecutor = uploadExecutor;
    }

    @Override
    public void start() {
        if (!started.compareAndSet(false, true)) throw new IllegalStateException("Request is already started.");
        engine.requestStarted();
        urlChain.add(currentUrl);
        NETWORK.execute(this::connect);
    }

    private void connect() {
        if (finished.get()) return;
        try {
            HttpURLConnection c = StubRouting.open(currentUrl);
            connection = c;
            c.setInstanceFollowRedirects(false);
            c.setUseCaches(false);
            c.setConnectTimeout(30_000);
            c.setReadTimeout(60_000);
            String m = method != null ? method : (uploadProvider != null ? "POST" : "GET");
            c.setRequestMethod(m);
            boolean hasUserAgent = false;
            for (Map.Entry<String, String> h : headers) {
                if (h.getKey().equalsIgnoreCase("User-Agent")) hasUserAgent = true;
                c.addRequestProperty(h.getKey(), h.getValue());
            }
            if (!hasUserAgent && userAgent != null) c.setRequestProperty("User-Agent", userAgent);
            if (uploadProvider != null) {
                if (uploadSink == null) uploadSink = new JavaUploadDataSinkBase(uploadProvider, uploadExecutor);
                else uploadSink.rewind();
                byte[] data = uploadSink.readAll();
                c.setDoOutput(true);
                c.setFixedLengthStreamingMode(data.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(data);
                }
            }
            int code = c.getResponseCode();
            UrlResponseInfo responseInfo = new StubResponseInfo(urlChain, code, c.getResponseMessage(), c.getHeaderFields(), received);
            info = responseInfo;
            String location = c.getHeaderField("Location");
            if (code >= 300 && code < 400 && code != 304 && location != null) {
                String next = new URL(new URL(currentUrl), location).toString();
                c.disconnect();
                // As Cronet: a 301/302/303 turns a POST into a GET without body.
                if ((code == 303 || ((code == 301 || code == 302) && "POST".equals(m)))) {
                    method = "GET";
                    uploadProvider = null;
                }
                pendingRedirectUrl = next;
                dispatch(() -> callback.onRedirectReceived(this, responseInfo, next));
                return;
            }
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            body = in != null ? in : new ByteArrayInputStream(new byte[0]);
            dispatch(() -> callback.onResponseStarted(this, responseInfo));
        } catch (IOException e) {
            fail(StubNetworkException.from(e));
        } catch (RuntimeException e) {
            fail(new StubNetworkException("net::ERR_FAILED", StubNetworkException.ERROR_OTHER, -2, e));
        }
    }

    @Override
    public void followRedirect() {
        String next = pendingRedirectUrl;
        if (next == null) throw new IllegalStateException("No redirect to follow.");
        pendingRedirectUrl = null;
        currentUrl = next;
        urlChain.add(next);
        NETWORK.execute(this::connect);
    }

    @Override
    public void read(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) throw new IllegalArgumentException("ByteBuffer is already full.");
        InputStream in = body;
        if (in == null) throw new IllegalStateException("Unexpected read attempt.");
        NETWORK.execute(() -> {
            if (finished.get()) return;
            try {
                byte[] chunk = new byte[buffer.remaining()];
                int n = in.read(chunk);
                if (n < 0) {
                    succeed();
                    return;
                }
                buffer.put(chunk, 0, n);
                received.addAndGet(n);
                UrlResponseInfo responseInfo = info;
                dispatch(() -> callback.onReadCompleted(this, responseInfo, buffer));
            } catch (IOException e) {
                fail(StubNetworkException.from(e));
            }
        });
    }

    @Override
    public void cancel() {
        if (!finished.compareAndSet(false, true)) return;
        closeQuietly();
        terminal(() -> callback.onCanceled(this, info));
    }

    @Override
    public boolean isDone() {
        return finished.get();
    }

    @Override
    public void getStatus(UrlRequest.StatusListener listener) {
        int status = finished.get() ? UrlRequest.Status.INVALID
                : body != null ? UrlRequest.Status.READING_RESPONSE : UrlRequest.Status.IDLE;
        executor.execute(() -> listener.onStatus(status));
    }

    private interface CallbackStep { void run() throws Exception; }

    /** A non-final callback: skipped once the request is finished; an exception in it fails the request. */
    private void dispatch(CallbackStep step) {
        try {
            executor.execute(() -> {
                if (finished.get()) return;
                try {
                    step.run();
                } catch (Exception e) {
                    fail(new StubCallbackException("Exception received from UrlRequest.Callback", e));
                }
            });
        } catch (RejectedExecutionException e) {
            if (finished.compareAndSet(false, true)) closeQuietly();
        }
    }

    private void succeed() {
        if (!finished.compareAndSet(false, true)) return;
        closeQuietly();
        UrlResponseInfo responseInfo = info;
        terminal(() -> callback.onSucceeded(this, responseInfo));
    }

    private void fail(CronetException error) {
        if (!finished.compareAndSet(false, true)) return;
        closeQuietly();
        UrlResponseInfo responseInfo = info;
        terminal(() -> callback.onFailed(this, responseInfo, error));
    }

    private void terminal(Runnable r) {
        engine.requestFinished();
        try {
            executor.execute(r);
        } catch (RejectedExecutionException ignored) {
            // the caller's executor is shut down: nobody is left to tell
        }
    }

    private void closeQuietly() {
        InputStream in = body;
        if (in != null) try { in.close(); } catch (IOException ignored) {}
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
        UploadDataProvider p = uploadProvider;
        if (p != null) try { p.close(); } catch (IOException ignored) {}
    }

    static Map.Entry<String, String> header(String name, String value) {
        return new AbstractMap.SimpleImmutableEntry<>(name, value);
    }
}
