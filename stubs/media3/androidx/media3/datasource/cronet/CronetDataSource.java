// Stand-in (not media3's code) for androidx.media3:media3-datasource-cronet, served at no version: an HttpDataSource whose requests go through the given CronetEngine (here the Cronet stand-in's engine); only the members the app calls.
package androidx.media3.datasource.cronet;

import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.TransferListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import org.chromium.net.CronetEngine;
import org.chromium.net.CronetException;
import org.chromium.net.UploadDataProviders;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

public final class CronetDataSource extends BaseDataSource implements HttpDataSource {

  /** Builds {@link CronetDataSource}s on one engine and executor. */
  public static final class Factory implements HttpDataSource.Factory {
    private final CronetEngine engine;
    private final Executor executor;
    private final Map<String, String> defaultRequestProperties = new HashMap<>();
    private int connectTimeoutMs = 8_000;
    private int readTimeoutMs = 8_000;
    private int readBufferSize = 32 * 1024;
    @Nullable private TransferListener transferListener;

    public Factory(CronetEngine cronetEngine, Executor executor) {
      this.engine = cronetEngine;
      this.executor = executor;
    }

    @Override
    public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
      this.defaultRequestProperties.clear();
      this.defaultRequestProperties.putAll(defaultRequestProperties);
      return this;
    }

    public Factory setConnectionTimeoutMs(int connectTimeoutMs) {
      this.connectTimeoutMs = connectTimeoutMs;
      return this;
    }

    public Factory setReadTimeoutMs(int readTimeoutMs) {
      this.readTimeoutMs = readTimeoutMs;
      return this;
    }

    public Factory setReadBufferSize(int readBufferSize) {
      this.readBufferSize = readBufferSize;
      return this;
    }

    public Factory setTransferListener(@Nullable TransferListener transferListener) {
      this.transferListener = transferListener;
      return this;
    }

    @Override
    public CronetDataSource createDataSource() {
      CronetDataSource dataSource =
          new CronetDataSource(engine, executor, connectTimeoutMs, readTimeoutMs, readBufferSize,
              defaultRequestProperties);
      if (transferListener != null) {
        dataSource.addTransferListener(transferListener);
      }
      return dataSource;
    }
  }

  private final CronetEngine engine;
  private final Executor executor;
  private final int connectTimeoutMs;
  private final int readTimeoutMs;
  private final int readBufferSize;
  private final Map<String, String> defaultRequestProperties;
  private final Map<String, String> requestProperties = new HashMap<>();

  // State shared with the request callback (guarded by lock).
  private final Object lock = new Object();
  @Nullable private UrlRequest request;
  @Nullable private UrlResponseInfo responseInfo;
  @Nullable private IOException failure;
  private boolean readDone;
  private boolean finished;

  @Nullable private DataSpec dataSpec;
  @Nullable private ByteBuffer readBuffer;
  private long bytesToSkip;
  private long bytesRemaining;
  private boolean opened;

  private CronetDataSource(CronetEngine engine, Executor executor, int connectTimeoutMs,
      int readTimeoutMs, int readBufferSize, Map<String, String> defaultRequestProperties) {
    super(/* isNetwork= */ true);
    this.engine = engine;
    this.executor = executor;
    this.connectTimeoutMs = connectTimeoutMs;
    this.readTimeoutMs = readTimeoutMs;
    this.readBufferSize = readBufferSize;
    this.defaultRequestProperties = new HashMap<>(defaultRequestProperties);
  }

  @Override
  public void setRequestProperty(String name, String value) {
    requestProperties.put(name, value);
  }

  @Override
  public void clearRequestProperty(String name) {
    requestProperties.remove(name);
  }

  @Override
  public void clearAllRequestProperties() {
    requestProperties.clear();
  }

  @Override
  public int getResponseCode() {
    UrlResponseInfo info = responseInfo;
    return info == null ? -1 : info.getHttpStatusCode();
  }

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    UrlResponseInfo info = responseInfo;
    return info == null ? Collections.emptyMap() : info.getAllHeaders();
  }

  @Override
  @Nullable
  public Uri getUri() {
    UrlResponseInfo info = responseInfo;
    if (info != null) return Uri.parse(info.getUrl());
    return dataSpec == null ? null : dataSpec.uri;
  }

  @Override
  public long open(DataSpec dataSpec) throws HttpDataSourceException {
    this.dataSpec = dataSpec;
    synchronized (lock) {
      responseInfo = null;
      failure = null;
      readDone = false;
      finished = false;
    }
    transferInitializing(dataSpec);

    UrlRequest.Builder builder =
        engine.newUrlRequestBuilder(dataSpec.uri.toString(), new Callback(), executor);
    Map<String, String> headers = new HashMap<>(defaultRequestProperties);
    headers.putAll(requestProperties);
    headers.putAll(dataSpec.httpRequestHeaders);
    for (Map.Entry<String, String> header : headers.entrySet()) {
      builder.addHeader(header.getKey(), header.getValue());
    }
    String range = rangeHeader(dataSpec.position, dataSpec.length);
    if (range != null) builder.addHeader("Range", range);
    if ((dataSpec.flags & DataSpec.FLAG_ALLOW_GZIP) == 0) {
      builder.addHeader("Accept-Encoding", "identity");
    }
    builder.setHttpMethod(dataSpec.getHttpMethodString());
    if (dataSpec.httpBody != null) {
      if (!headers.containsKey("Content-Type")) {
        throw new HttpDataSourceException("HTTP request with non-empty body must set Content-Type",
            dataSpec, PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK, HttpDataSourceException.TYPE_OPEN);
      }
      builder.setUploadDataProvider(UploadDataProviders.create(dataSpec.httpBody), executor);
    }
    UrlRequest urlRequest = builder.build();
    synchronized (lock) {
      request = urlRequest;
    }
    urlRequest.start();

    UrlResponseInfo info;
    try {
      info = awaitResponse(connectTimeoutMs);
    } catch (IOException e) {
      cancelRequest();
      throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
    }

    int code = info.getHttpStatusCode();
    Map<String, List<String>> responseHeaders = info.getAllHeaders();
    if (code < 200 || code > 299) {
      if (code == 416 && dataSpec.position == parseTotalLength(header(responseHeaders, "Content-Range"))) {
        // A range starting exactly at the end of the resource: nothing more to read.
        opened = true;
        transferStarted(dataSpec);
        bytesRemaining = 0;
        return dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : 0;
      }
      byte[] body = drainBody();
      cancelRequest();
      IOException cause =
          code == 416
              ? new androidx.media3.datasource.DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
              : null;
      throw new InvalidResponseCodeException(
          code, info.getHttpStatusText(), cause, responseHeaders, dataSpec, body);
    }

    // A 200 to a range request means the server ignored the range: skip to the position.
    bytesToSkip = code == 200 && dataSpec.position != 0 ? dataSpec.position : 0;
    boolean compressed = header(responseHeaders, "Content-Encoding") != null
        && !"identity".equalsIgnoreCase(header(responseHeaders, "Content-Encoding"));
    if (dataSpec.length != C.LENGTH_UNSET) {
      bytesRemaining = dataSpec.length;
    } else if (compressed) {
      bytesRemaining = C.LENGTH_UNSET;
    } else {
      long contentLength = contentLength(responseHeaders);
      bytesRemaining = contentLength != C.LENGTH_UNSET ? contentLength - bytesToSkip : C.LENGTH_UNSET;
    }
    opened = true;
    transferStarted(dataSpec);
    try {
      skipFully(bytesToSkip);
    } catch (IOException e) {
      throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
    }
    bytesToSkip = 0;
    return bytesRemaining;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
    if (length == 0) return 0;
    if (bytesRemaining == 0) return C.RESULT_END_OF_INPUT;
    int toRead = length;
    if (bytesRemaining != C.LENGTH_UNSET) toRead = (int) Math.min(toRead, bytesRemaining);
    int read;
    try {
      read = readInto(buffer, offset, toRead);
    } catch (IOException e) {
      throw HttpDataSourceException.createForIOException(e, castNonNull(dataSpec), HttpDataSourceException.TYPE_READ);
    }
    if (read == C.RESULT_END_OF_INPUT) {
      if (bytesRemaining != C.LENGTH_UNSET && bytesRemaining > 0) {
        throw new HttpDataSourceException(
            new IOException("Connection closed with " + bytesRemaining + " bytes left"),
            castNonNull(dataSpec), PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
            HttpDataSourceException.TYPE_READ);
      }
      return C.RESULT_END_OF_INPUT;
    }
    if (bytesRemaining != C.LENGTH_UNSET) bytesRemaining -= read;
    bytesTransferred(read);
    return read;
  }

  @Override
  public void close() {
    cancelRequest();
    readBuffer = null;
    responseInfo = null;
    dataSpec = null;
    bytesRemaining = 0;
    if (opened) {
      opened = false;
      transferEnded();
    }
  }

  // --- request handling -------------------------------------------------------------------------

  /** Copies up to length bytes into buffer, asking the request for more when its buffer is empty. */
  private int readInto(byte[] buffer, int offset, int length) throws IOException {
    ByteBuffer current = readBuffer;
    if (current == null || !current.hasRemaining()) {
      if (current == null) {
        current = ByteBuffer.allocateDirect(readBufferSize);
        readBuffer = current;
      }
      current.clear();
      if (!fillBuffer(current)) return C.RESULT_END_OF_INPUT;
      current.flip();
      if (!current.hasRemaining()) return C.RESULT_END_OF_INPUT;
    }
    int n = Math.min(length, current.remaining());
    current.get(buffer, offset, n);
    return n;
  }

  /** Reads one chunk into buffer; false at the end of the body. */
  private boolean fillBuffer(ByteBuffer buffer) throws IOException {
    UrlRequest urlRequest;
    synchronized (lock) {
      if (finished && failure == null) return false;
      if (failure != null) throw failure;
      urlRequest = request;
      readDone = false;
    }
    if (urlRequest == null) return false;
    urlRequest.read(buffer);
    long deadline = System.currentTimeMillis() + readTimeoutMs;
    synchronized (lock) {
      while (!readDone && !finished && failure == null) {
        long wait = deadline - System.currentTimeMillis();
        if (wait <= 0) throw new SocketTimeoutException("Cronet read timed out after " + readTimeoutMs + " ms");
        try {
          lock.wait(wait);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          throw new InterruptedIOException();
        }
      }
      if (failure != null) throw failure;
      return readDone;
    }
  }

  private UrlResponseInfo awaitResponse(int timeoutMs) throws IOException {
    long deadline = System.currentTimeMillis() + timeoutMs;
    synchronized (lock) {
      while (responseInfo == null && failure == null) {
        long wait = deadline - System.currentTimeMillis();
        if (wait <= 0) throw new SocketTimeoutException("Cronet connect timed out after " + timeoutMs + " ms");
        try {
          lock.wait(wait);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          throw new InterruptedIOException();
        }
      }
      if (failure != null) throw failure;
      return responseInfo;
    }
  }

  /** Reads an error response's body (best effort). */
  private byte[] drainBody() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteBuffer buffer = ByteBuffer.allocateDirect(readBufferSize);
    try {
      while (true) {
        buffer.clear();
        if (!fillBuffer(buffer)) break;
        buffer.flip();
        if (!buffer.hasRemaining()) break;
        byte[] chunk = new byte[buffer.remaining()];
        buffer.get(chunk);
        out.write(chunk, 0, chunk.length);
      }
    } catch (IOException ignored) {
      // The status code is what the caller needs.
    }
    return out.toByteArray();
  }

  private void skipFully(long bytes) throws IOException {
    byte[] scratch = new byte[4096];
    while (bytes > 0) {
      int read = readInto(scratch, 0, (int) Math.min(scratch.length, bytes));
      if (read == C.RESULT_END_OF_INPUT) {
        throw new IOException("End of input before the requested position");
      }
      bytes -= read;
    }
  }

  private void cancelRequest() {
    UrlRequest urlRequest;
    synchronized (lock) {
      urlRequest = request;
      request = null;
      finished = true;
      lock.notifyAll();
    }
    if (urlRequest != null && !urlRequest.isDone()) urlRequest.cancel();
  }

  private final class Callback extends UrlRequest.Callback {
    private boolean isCurrent(UrlRequest r) {
      return request == r;
    }

    @Override
    public void onRedirectReceived(UrlRequest r, UrlResponseInfo info, String newLocationUrl) {
      r.followRedirect();
    }

    @Override
    public void onResponseStarted(UrlRequest r, UrlResponseInfo info) {
      synchronized (lock) {
        if (!isCurrent(r)) return;
        responseInfo = info;
        lock.notifyAll();
      }
    }

    @Override
    public void onReadCompleted(UrlRequest r, UrlResponseInfo info, ByteBuffer byteBuffer) {
      synchronized (lock) {
        if (!isCurrent(r)) return;
        readDone = true;
        lock.notifyAll();
      }
    }

    @Override
    public void onSucceeded(UrlRequest r, UrlResponseInfo info) {
      synchronized (lock) {
        if (!isCurrent(r)) return;
        if (responseInfo == null) responseInfo = info;
        finished = true;
        lock.notifyAll();
      }
    }

    @Override
    public void onFailed(UrlRequest r, @Nullable UrlResponseInfo info, CronetException error) {
      synchronized (lock) {
        if (!isCurrent(r)) return;
        failure = error;
        finished = true;
        lock.notifyAll();
      }
    }

    @Override
    public void onCanceled(UrlRequest r, @Nullable UrlResponseInfo info) {
      synchronized (lock) {
        if (!isCurrent(r)) return;
        finished = true;
        lock.notifyAll();
      }
    }
  }

  // --- header helpers ---------------------------------------------------------------------------

  @Nullable
  private static String rangeHeader(long position, long length) {
    if (position == 0 && length == C.LENGTH_UNSET) return null;
    StringBuilder range = new StringBuilder("bytes=").append(position).append('-');
    if (length != C.LENGTH_UNSET) range.append(position + length - 1);
    return range.toString();
  }

  @Nullable
  private static String header(Map<String, List<String>> headers, String name) {
    for (Map.Entry<String, List<String>> e : headers.entrySet()) {
      if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
        return e.getValue().get(0);
      }
    }
    return null;
  }

  /** Body length from Content-Length, or from Content-Range ("bytes a-b/total"). */
  private static long contentLength(Map<String, List<String>> headers) {
    String contentRange = header(headers, "Content-Range");
    if (contentRange != null) {
      int space = contentRange.indexOf(' ');
      int dash = contentRange.indexOf('-');
      int slash = contentRange.indexOf('/');
      if (space >= 0 && dash > space && slash > dash) {
        try {
          long first = Long.parseLong(contentRange.substring(space + 1, dash).trim());
          long last = Long.parseLong(contentRange.substring(dash + 1, slash).trim());
          return last - first + 1;
        } catch (NumberFormatException ignored) {
          // fall through to Content-Length
        }
      }
    }
    String contentLength = header(headers, "Content-Length");
    if (contentLength != null) {
      try {
        return Long.parseLong(contentLength.trim());
      } catch (NumberFormatException ignored) {
        // unknown length
      }
    }
    return C.LENGTH_UNSET;
  }

  private static long parseTotalLength(@Nullable String contentRange) {
    if (contentRange == null) return C.LENGTH_UNSET;
    int slash = contentRange.indexOf('/');
    if (slash < 0) return C.LENGTH_UNSET;
    try {
      return Long.parseLong(contentRange.substring(slash + 1).trim());
    } catch (NumberFormatException e) {
      return C.LENGTH_UNSET;
    }
  }

  private static <T> T castNonNull(@Nullable T value) {
    return value;
  }
}
