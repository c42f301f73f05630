/*
 * Mutable pair of flags, both false until set.
 */
package app.state2;

public final class Flags {
    public boolean enabled;
    public boolean loading;
}
