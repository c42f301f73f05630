/*
 * Pairs a List with a KotlinType, giving the base class a FunctionAdapter built from that type
 * with the fixed argument 7.
 */
package app.collections;

import java.util.List;

import functions.FunctionAdapter;
import types.KotlinType;

public final class ListView extends AbstractListView {
    public final KotlinType owner;
    public ListView(List list, KotlinType kotlinType) {
        super(list, new FunctionAdapter(kotlinType, 7));
        this.owner = kotlinType;
    }
}
