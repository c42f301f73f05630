/*
 * An immutable singly linked node holding an x_2 and the link after it.
 */
package store;

import L4.x_2;

public final class Link {
    public final x_2 element;
    public final Link next;

    public Link(x_2 kotlinType, Link link) {
        this.element = kotlinType;
        this.next = link;
    }
}
