/*
 * An abstract base with one method, a, which each subclass implements to receive an E1.a_2 target.
 */
package v1;

public abstract class z_2 {
    public abstract void a(E1.a_2 target);
}
