// Stand-in (not Cronet's code): the UploadDataSink through which the Cronet stand-in pulls a POST body from the app's UploadDataProvider.
package org.chromium.net.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UploadDataSink;

public class JavaUploadDataSinkBase extends UploadDataSink {
    private final UploadDataProvider provider;
    private final Executor executor;
    private volatile CompletableFuture<Boolean> pending;

    JavaUploadDataSinkBase(UploadDataProvider provider, Executor executor) {
        this.provider = provider;
        this.executor = executor;
    }

    /** Reads the whole body: up to getLength() bytes, or until a last chunk when the length is unknown (-1). */
    byte[] readAll() throws IOException {
        long length = provider.getLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocateDirect(16 * 1024);
        while (length < 0 || out.size() < length) {
            buffer.clear();
            boolean last = await(() -> provider.read(this, buffer));
            buffer.flip();
            byte[] chunk = new byte[buffer.remaining()];
            buffer.get(chunk);
            out.write(chunk);
            if (length < 0 && last) break;
            if (length >= 0 && chunk.length == 0 && last) break;
        }
        if (length >= 0 && out.size() != length) {
            throw new IOException("Read upload data length " + out.size() + " does not match expected " + length);
        }
        return out.toByteArray();
    }

    void rewind() throws IOException {
        await(() -> provider.rewind(this));
    }

    private interface Step { void run() throws Exception; }

    private boolean await(Step step) throws IOException {
        CompletableFuture<Boolean> f = new CompletableFuture<>();
        pending = f;
        executor.execute(() -> {
            try {
                step.run();
            } catch (Exception e) {
                f.completeExceptionally(e);
            }
        });
        try {
            return f.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } catch (ExecutionException e) {
            throw new IOException("Exception received from UploadDataProvider", e.getCause());
        }
    }

    @Override public void onReadSucceeded(boolean finalChunk) { pending.complete(finalChunk); }
    @Override public void onReadError(Exception exception) { pending.completeExceptionally(exception); }
    @Override public void onRewindSucceeded() { pending.complete(false); }
    @Override public void onRewindError(Exception exception) { pending.completeExceptionally(exception); }
}
