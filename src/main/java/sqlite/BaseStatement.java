/*
 * Shared base for statements that hold a database, their SQL text and a closed flag that
 * checkNotClosed tests.
 */
package sqlite;

public abstract class BaseStatement implements D1.c_2 {
    public final E1.a_2 database;
    public final String sql;
    public boolean closed;

    public BaseStatement(E1.a_2 database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    @Override
    public final boolean F() {
        // True for any nonzero C(0), such as 1 or -1.
        return C(0) != 0L;
    }

    public final void checkNotClosed() {
        if (this.closed) {
            J3.a_2.T(21, "statement is closed");
            throw null;
        }
    }
}
