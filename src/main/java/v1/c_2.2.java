/*
 * An interface with a single method, c, which returns an E1.b_2.
 */
package v1;

public interface c_2 {
    E1.b_2 c();
}
