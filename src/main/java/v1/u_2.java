/*
 * An interface whose one method, a, takes a string, an H3.k_2 block and a z3.c_2 continuation, and
 * returns an Object.
 */
package v1;

public interface u_2 {
    Object a(String text, H3.k_2 block, z3.c_2 continuation);
}
