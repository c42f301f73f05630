/*
 * Lets callers get the current D1.a_2 connection without knowing which database source holds it.
 */
package app.db2;

public interface DatabaseProvider {
  D1.a_2 getConnection();
}
