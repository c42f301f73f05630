/*
 * Plain mutable holder of a count, a title, two flags, a width and a height.
 */
package app.state2;

public final class Config {

    public int count;

    public String title;

    public boolean enabled;

    public boolean visible;

    public int width;

    public int height;
}
