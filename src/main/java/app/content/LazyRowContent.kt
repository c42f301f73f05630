/*
 * Builds the item block for a lazy list in one of two setups, chosen by which constructor is used.
 * The first public constructor passes state holders, and their current values are read each time
 * the lambda runs. The second fixes mode 2 and passes a plain list with string label and visible
 * values. The private constructor stores everything as Any, and invoke casts each field back to
 * the type its mode's constructor supplied, so mode and field types must stay paired.
 */
package app.content

import K.d0_2
import S.a_2
import app.browse.IndexedContentTypeLambdas
import app.browse.RowIndexedKeyLambdas
import app.browse.RowKeyLambdas
import app.keys.ColumnKeyLambdas
import app.lookup.ColumnIndexedKeyLambdas
import app.model.ScreenModel
import app.focus.o_2
import n.t0_2
import lazylist.i_2
import lazylist.r_2

/**
 * LazyRow / LazyColumn 内容 lambda
 * mode 0、1 向 LazyRow 添加状态中的条目，并在可见状态为 true 时追加尾部条目；
 * mode 2 向 LazyColumn 添加列表条目
 */
class LazyRowContent private constructor(
    private val mode: Int,
    private val items: Any,
    private val screenModel: ScreenModel,
    private val bodyBuilder: (Any?) -> Unit,
    private val scrollState: o_2,
    private val focusNext: Any,
    private val focusPrevious: Any,
    private val scope: Any,
    private val label: Any,
    private val visible: Any
) : (r_2) -> Unit {

    /**
     * Used for modes 0 and 1; items, label and visible stay as state holders and are unwrapped
     * only inside invoke.
     */
    constructor(
        mode: Int,
        bodyBuilder: (Any?) -> Unit,
        items: d0_2<*>,
        label: d0_2<*>,
        visible: d0_2<*>,
        screenModel: ScreenModel,
        scrollState: o_2,
        focusNext: o_2,
        focusPrevious: o_2,
        scope: RowItemHandler
    ) : this(mode, items, screenModel, bodyBuilder, scrollState, focusNext, focusPrevious, scope, label, visible)

    /**
     * Always yields mode 2, which the else branch of invoke handles.
     */
    constructor(
        items: List<*>,
        label: String,
        visible: String,
        scrollState: o_2,
        bodyBuilder: (Any?) -> Unit,
        focusNext: () -> Unit,
        focusPrevious: (Any?) -> Unit,
        scope: (Any?, Any?) -> Unit,
        screenModel: ScreenModel
    ) : this(2, items, screenModel, bodyBuilder, scrollState, focusNext, focusPrevious, scope, label, visible)

    /**
     * Item count, keys, content types and content all come from the same list snapshot, so they
     * agree on size within one call.
     */
    override fun invoke(scopeObj: r_2) {
        when (mode) {
            0 -> {
                // The state value must be a List; ItemContent receives both this snapshot and the
                // state holder itself.
                val itemsState = items as d0_2<*>
                val value = itemsState.value as List<*>
                val keyOf = RowKeyLambdas(17)
                val size = value.size
                val key = RowIndexedKeyLambdas(keyOf, 23, value)
                val contentType = IndexedContentTypeLambdas(value, 5)
                val content = ItemContent(
                    value,
                    screenModel,
                    bodyBuilder,
                    scrollState,
                    focusNext as o_2,
                    focusPrevious as o_2,
                    scope as RowItemHandler,
                    label as d0_2<*>,
                    itemsState,
                    1
                )
                val itemContent = a_2(-1091073711, content, true)
                (scopeObj as i_2).Z(size, key, contentType, itemContent)
                // The visible value must be a non-null Boolean; when it is true, one trailing
                // entry is added after the items.
                if ((visible as d0_2<*>).value as Boolean) {
                    t0_2.n(scopeObj, null, TrailingItems.second, 3)
                }
            }
            // Same as mode 0 except for the lambda codes (16, 22 and 4 instead of 17, 23 and 5), a
            // final ItemContent argument of 0 instead of 1, and the trailing entry
            // TrailingItems.first instead of second.
            1 -> {
                val itemsState = items as d0_2<*>
                val value = itemsState.value as List<*>
                val keyOf = RowKeyLambdas(16)
                val size = value.size
                val key = RowIndexedKeyLambdas(keyOf, 22, value)
                val contentType = IndexedContentTypeLambdas(value, 4)
                val content = ItemContent(
                    value,
                    screenModel,
                    bodyBuilder,
                    scrollState,
                    focusNext as o_2,
                    focusPrevious as o_2,
                    scope as RowItemHandler,
                    label as d0_2<*>,
                    itemsState,
                    0
                )
                val itemContent = a_2(-1091073711, content, true)
                (scopeObj as i_2).Z(size, key, contentType, itemContent)
                if ((visible as d0_2<*>).value as Boolean) {
                    t0_2.n(scopeObj, null, TrailingItems.first, 3)
                }
            }
            else -> {
                // Mode 2 adds no trailing entry and never reads visibility; label and visible go
                // to ItemContent as strings.
                val keyOf = ColumnKeyLambdas(17)
                val list = items as List<*>
                val size = list.size
                val key = ColumnIndexedKeyLambdas(keyOf, 19, list)
                val contentType = IndexedContentTypeLambdas(list, 14)
                val content = ItemContent(
                    list,
                    label as String,
                    visible as String,
                    scrollState,
                    bodyBuilder,
                    focusNext as () -> Unit,
                    focusPrevious as (Any?) -> Unit,
                    scope as (Any?, Any?) -> Unit,
                    screenModel
                )
                val itemContent = a_2(-1091073711, content, true)
                (scopeObj as i_2).Z(size, key, contentType, itemContent)
            }
        }
    }
}
