package app.db;

/** Opens a {@link Connection}. */
public interface ConnectionFactory {
    /**
     * The returned Connection is AutoCloseable; close it after its statements are done.
     */
    Connection open(String path);
}
