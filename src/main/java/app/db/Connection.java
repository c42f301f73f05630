package app.db;

/** A connection on which statements are prepared. */
public interface Connection extends AutoCloseable {
    /**
     * The returned Cursor2 is AutoCloseable; close it once its rows are read.
     */
    Cursor2 prepare(String sql);
}
