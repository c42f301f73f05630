/*
 * A ListIterator that reads and writes straight through to a backing List at a cursor position, so
 * each change made through it shows in the list at once.
 */
package collect;

import java.util.List;
import java.util.ListIterator;

public final class ListBackedIterator implements ListIterator, I3.a_2 {
    public final Object list;
    public int cursor;
    /**
     * Index of the element last returned by next or previous; set writes to this slot.
     */
    private int lastReturned;

    public ListBackedIterator(List list, int i) {
        this.list = list;
        this.cursor = i;
    }

    /**
     * Inserts at the cursor and steps past the new element, so a following next returns the
     * element that was at the cursor before.
     */
    @Override
    public final void add(Object obj) {
        ((List) this.list).add(this.cursor, obj);
        this.cursor++;
    }

    @Override
    public final boolean hasNext() {
        return this.cursor < ((List) this.list).size();
    }

    @Override
    public final boolean hasPrevious() {
        return this.cursor > 0;
    }

    @Override
    public final Object next() {
        // No bounds check is made here; reading past either end surfaces as the list's own
        // exception from get.
        int i = this.cursor;
        this.cursor = i + 1;
        this.lastReturned = i;
        return ((List) this.list).get(i);
    }

    @Override
    public final int nextIndex() {
        return this.cursor;
    }

    @Override
    public final Object previous() {
        int i = this.cursor - 1;
        this.cursor = i;
        this.lastReturned = i;
        return ((List) this.list).get(i);
    }

    @Override
    public final int previousIndex() {
        return this.cursor - 1;
    }

    /**
     * Removes the element just before the cursor and moves the cursor back, e.g. after next
     * returned index 2, the cursor goes from 3 to 2 and index 2 is removed.
     */
    @Override
    public final void remove() {
        int i = this.cursor - 1;
        this.cursor = i;
        ((List) this.list).remove(i);
    }

    @Override
    public final void set(Object obj) {
        ((List) this.list).set(this.lastReturned, obj);
    }
}
