/*
 * Immutable holder pairing a k0_2 with an E; it adds no behaviour of its own.
 */
package app.text2;

import B.E;

import K.k0_2;

public final class ValuePair {
    public final k0_2 first;
    public final E second;

    public ValuePair(k0_2 first, E second) {
        this.first = first;
        this.second = second;
    }
}
