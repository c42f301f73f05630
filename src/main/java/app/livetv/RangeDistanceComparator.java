/*
 * Orders integer indices by their distance from an inclusive range, putting in-range indices first
 * with a distance of 0.
 */
package app.livetv;

import app.update2.d0_2;

import java.util.Comparator;

public final class RangeDistanceComparator implements Comparator {
    public final int rangeStart;
    public final int rangeEnd;

    public RangeDistanceComparator(int rangeStart, int rangeEnd) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        int intValue = ((Number) obj).intValue();
        int end = this.rangeEnd;
        int start = this.rangeStart;
        int distance = 0;
        if (!(start <= intValue && intValue <= end)) {
            // Distance below the range adds 1 and distance above adds 2. With a range of 10..15,
            // index 9 scores 2, index 16 scores 3, and index 8 ties with 16. The two scores are
            // then passed to d0_2.a.
            distance = intValue < start ? (start - intValue) + 1 : (intValue - end) + 2;
        }
        int intValue2 = ((Number) obj2).intValue();
        return d0_2.a(Integer.valueOf(distance), Integer.valueOf(!(start <= intValue2 && intValue2 <= end) ? intValue2 < start ? (start - intValue2) + 1 : (intValue2 - end) + 2 : 0));
    }
}
