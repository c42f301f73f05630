/*
 * Abstract ValueHolder subtype that hands its value straight to the superclass.
 */
package app.collections;

public abstract class RestrictedCoroutine extends ValueHolder {
    public RestrictedCoroutine(Object value) {
        super(value);
    }
}
