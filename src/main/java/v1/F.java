/*
 * Extends u_2 with two operations, c and d, each taking a z3.i_2 continuation as its last
 * argument.
 */
package v1;

public interface F extends u_2 {
    Object c(z3.i_2 continuation);

    Object d(E type, H3.n_2 block, z3.i_2 continuation);
}
