/*
 * When d runs, it reads an index from indexProvider and derives a node from modifierValue and that
 * index. It then passes the node with the stored scroll values to owner.G0.
 */
package app.update2

class RestoreScrollLambda(
    val owner: Z_2,
    val modifierValue: W.n_2,
    val indexProvider: V_2,
    val scrollOffset: Long,
    val scrollState: o_2,
    val reverseLayout: Boolean,
    val vertical: Boolean
) : kotlin.jvm.internal.l_2(0), H3.a_2 {
    override fun d(): Any {
        val index = this.indexProvider.a()
        val node: W.n_2 = a0_2.a(this.modifierValue, index)
        owner.G0(node, this.indexProvider, this.scrollOffset, this.scrollState, this.reverseLayout, this.vertical)
        return s3.r_2.a
    }
}
