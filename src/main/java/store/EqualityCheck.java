/*
 * A single-method test of whether two L_2 values match, usable as a lambda.
 */
package store;

import L4.L_2;

public interface EqualityCheck {
    boolean matches(L_2 key1, L_2 key2);
}
