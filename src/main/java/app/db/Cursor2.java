package app.db;

/**
 * A prepared statement: parameters are bound by index, rows are stepped with
 * {@link #advance()} and columns of the current row are read by index.
 */
public interface Cursor2 extends AutoCloseable {

    /** Binds the text {@code value} to parameter {@code index}. */
    void bindText(int index, String value);

    /** Binds null to parameter {@code index}. */
    void bindNull(int index);

    /** Binds the long {@code value} to parameter {@code index}. */
    void bindLong(int index, long value);

    /** Advances to the next row. */
    boolean advance();

    /** Reports whether a row is current. */
    boolean hasRow();

    /** Number of result columns. */
    int columnCount();

    /** Returns the name of column {@code index}. */
    String readColumnName(int index);

    /** Returns the value of column {@code index} as a string. */
    String readString(int index);

    /** Reports whether the value of column {@code index} is null. */
    boolean isNull(int index);

    /** Returns the value of column {@code index} as a long. */
    long readLong(int index);

    /** Resets the statement so it can be executed again. */
    void reset();
}
