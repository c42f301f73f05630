/*
 * Checks whether entries of two lists match at positions shifted by a shared offset. init copies
 * all six constructor arguments into fields.
 */
package app.update2

class DiffHelper(
    lookahead: K.u_2,
    modifier: W.n_2,
    offset: Int,
    oldList: M.d_2,
    newList: M.d_2,
    host: Boolean
) {
    fun areItemsEqual(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // The offset is added to both positions. With offset 2, old position 0 and new position 1
        // read old entry 2 and new entry 3.
        val oldItem = this.oldList.f[oldItemPosition + this.offset] as W.m_2
        val newItem = this.newList.f[this.offset + newItemPosition] as W.m_2
        val nodeKind: T_2 = U_2.a
        return oldItem == newItem || W.a_2.a(oldItem, newItem)
    }

    var host: Boolean
    val lookahead: K.u_2
    var modifier: W.n_2
    var newList: M.d_2
    var oldList: M.d_2
    var offset: Int

    init {
        this.lookahead = lookahead
        this.modifier = modifier
        this.offset = offset
        this.oldList = oldList
        this.newList = newList
        this.host = host
    }
}
