package app.db2;

public final class ConnectionFactory implements H3.a_2 {
  public final int mode;
  public final v1.a_2 database;
  public final String query;

  public ConnectionFactory(v1.a_2 database, String query, int mode) {
    this.mode = mode;
    this.database = database;
    this.query = query;
  }

  @Override
  public final Object d() {
    switch (mode) {
      case 0:
        // Opened as a read-only connection.
        D1.a_2 connection = database.j(query);
        // SQLite then rejects writes through this connection.
        J3.a_2.r(connection, "PRAGMA query_only = 1");
        return connection;
      default:
        return database.j(query);
    }
  }
}
