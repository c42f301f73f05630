/*
 * Adapts a Function1 that returns a Boolean into a java.util.function.Predicate. test unboxes the
 * function's result, and and, or and negate are handed to the default implementations in
 * Predicate$_CC.
 */
package app.playback;

import java.util.function.Predicate;

import functions.Function1;
import j$.util.function.Predicate$_CC;

public final class FilterPredicate implements Predicate {
    public final int kind;
    public final Function1 function;

    public FilterPredicate(Function1 function, int kind) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public final Predicate and(Predicate predicate) {
        int kind = this.kind;
        // Standard default composition: the other predicate is tested only when this one returns
        // true.
        return Predicate$_CC.$default$and(this, predicate);
    }

    @Override
    public final Predicate negate() {
        switch (kind) {
            case 0:
                return Predicate$_CC.$default$negate(this);
            case 1:
                return Predicate$_CC.$default$negate(this);
            default:
                return Predicate$_CC.$default$negate(this);
        }
    }

    @Override
    public final Predicate or(Predicate predicate) {
        int kind = this.kind;
        // Standard default composition: the other predicate is tested only when this one returns
        // false.
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        switch (kind) {
            case 0:
                // The result is cast and unboxed, so a null return throws NullPointerException and
                // a non-Boolean return throws ClassCastException.
                return ((Boolean) function.invoke(obj)).booleanValue();
            case 1:
                return ((Boolean) function.invoke(obj)).booleanValue();
            default:
                return ((Boolean) function.invoke(obj)).booleanValue();
        }
    }
}
