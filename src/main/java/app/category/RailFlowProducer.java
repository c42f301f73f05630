/*
 * Flow source that subscribes a read-only state flow through a wrapping N_2 collector. The kind
 * picks the N_2 variant code: 13 for kind 0, 17 for kind 1 and 18 for any other value.
 */
package app.category;

import ads.flow.N_2;

import ads.flow.T_2;

import ads.flow.f_2;

import ads.flow.g_2;

import x3.c_2;

public final class RailFlowProducer implements f_2 {
    public final int kind;
    public final T_2 source;

    public RailFlowProducer(T_2 readOnlyStateFlow, int i) {
        this.kind = i;
        this.source = readOnlyStateFlow;
    }

    /**
     * Each branch passes the caller's continuation straight to source.a, then reports
     * y3.a_2.COROUTINE_SUSPENDED whatever source.a returned.
     */
    @Override
    public final Object a(g_2 flowCollector, c_2 continuation) {
        switch (this.kind) {
            case 0:
                N_2 transformingCollector = new N_2(flowCollector, 13);
                this.source.a(transformingCollector, continuation);
                return y3.a_2.COROUTINE_SUSPENDED;
            case 1:
                N_2 transformingCollector2 = new N_2(flowCollector, 17);
                this.source.a(transformingCollector2, continuation);
                return y3.a_2.COROUTINE_SUSPENDED;
            default:
                N_2 transformingCollector3 = new N_2(flowCollector, 18);
                this.source.a(transformingCollector3, continuation);
                return y3.a_2.COROUTINE_SUSPENDED;
        }
    }
}
