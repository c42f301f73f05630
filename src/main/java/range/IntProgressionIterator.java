/*
 * Steps through an arithmetic int sequence from first by step; iteration ends only when next
 * equals last, so last must be a value the sequence hits exactly.
 */
package range;

import java.util.NoSuchElementException;

import t3.z_2;

public final class IntProgressionIterator extends z_2 {
    public final int step;
    public final int last;
    public boolean hasNext;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean z = true;
        // Empty when step is positive and first > last, or step is non-positive and first < last;
        // e.g. (5,1,1) is empty, while (5,1,-2) yields 5, 3, 1.
        if (step <= 0 ? first < last : first > last) {
            z = false;
        }
        this.hasNext = z;
        // An empty iterator parks next at last, so the first call to a() throws.
        this.next = !z ? last : first;
    }

    /**
     * Returns the current value; reaching last clears hasNext instead of advancing, so last comes
     * out once and the next call throws.
     */
    @Override
    public final int a() {
        int i = this.next;
        if (i != this.last) {
            this.next = this.step + i;
        } else {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        }
        return i;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNext;
    }
}
