/*
 * Runs a block against an AutoCloseable executor, with a flag for transaction-control statements.
 */
package app.db2;

public interface QueryExecutor extends AutoCloseable {
  Object execute(boolean transactionControlStatements, H3.n_2 block, z3.c_2 continuation);
}
