/*
 * Supplies one Compose content lambda that renders one of three picker screens, chosen by the
 * variant field. Variants 0 and 1 show a padded lazy column whose row content is a
 * PickerRowsContent, rebuilt whenever any of its inputs change. Variant 2 reads the expanded flag
 * to optionally show a bitmap dialog, then reads the mode state: Browsing draws the entry list,
 * EntrySelected draws the detail view for the matching entry, and any other mode throws. Every
 * body stores its state in composer slots read in a fixed order, so reordering the rememberedValue
 * calls would hand later reads the wrong objects.
 */
package app.content

import actions.StateAction
import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.FillElement
import collections.ListOps
import com.drareza.data.api.NodeHashUpdater
import dialog.DialogHost
import errors.NoBranchException
import focus.FocusHandle
import functions.Callback0
import functions.Callback1
import functions.Callback2
import graphics.Palette
import handlers.ListKeyHandler
import lambda.ComposableLambdas
import lang.UnitValue
import layout.Arrangements
import layout.BoxPolicies
import lists.ListStates
import material.Surfaces
import node.NodeOps
import picker.BitmapDialogContent
import picker.Browsing
import picker.DialogFocusEffect
import picker.EntryDetailContent
import picker.EntryListContent
import picker.EntrySelected
import picker.EntrySyncEffect
import picker.FocusChangeHandler
import picker.FocusInitEffect
import picker.ListFocusEffect
import picker.PickerEntry
import picker.PickerMode
import picker.PickerSingletons
import picker.ResetScrollEffect
import picker.StateKeyHandler
import picker.SurfaceStyles
import runtime.ComposeContext
import runtime.ComposeContextImpl
import runtime.ComposerKeys
import runtime.ReadableState
import runtime.RuntimeFunctions
import runtime.RuntimeToken
import runtime.ScopeHolder
import runtime.ValueState
import shapes.Corners
import support.FocusRequesters
import ui.Alignments
import ui.ModifierMaterializer
import ui.ModifierRoot
import viewmodel.ScreenViewModel

/**
 * Composable content lambda; [variant] selects which body runs.
 */
class PickerComposable : Callback2<Any?, Any?, Any?> {
    /**
     * Picks the body in invoke: 0 and 1 run the lazy-column bodies, and any other value runs the
     * dialog-plus-list/detail body.
     */
    @JvmField val variant: Int
    /**
     * Passed into the row content in variants 0 and 1; in variant 2 its value is cast to Boolean
     * to decide whether the dialog shows, and the dismiss, click and key handlers receive it.
     */
    @JvmField val expanded: ValueState
    /**
     * Holds a ScreenViewModel from the first constructor or a Bitmap from the second; each body
     * casts it to the type its constructor stored.
     */
    @JvmField val payload: Any?
    @JvmField val labelFor: Callback1<Any?, Any?>
    /**
     * Mode state; variant 2 casts its value to PickerMode to choose between the list and the
     * detail screen.
     */
    @JvmField val mode: ValueState
    /**
     * Holds a PickerController from the first constructor or a ReadableState of the entry list
     * from the second.
     */
    @JvmField val source: Any?
    @JvmField val hiddenIds: ValueState
    /**
     * Holds a FocusHandle from the first constructor or a ValueState from the second, which
     * variant 2 hands to its key handler and content lambdas.
     */
    @JvmField val backTarget: Any?
    @JvmField val hostRef: Any?
    @JvmField val detailRef: Any?

    constructor(
        variant: Int,
        labelFor: Callback1<Any?, Any?>,
        expanded: ValueState,
        mode: ValueState,
        hiddenIds: ValueState,
        model: ScreenViewModel,
        backFocus: FocusHandle,
        hostFocus: FocusHandle,
        detailFocus: FocusHandle,
        controller: PickerController,
    ) {
        // First constructor: the caller picks the variant, and the four focus handles and the
        // controller go into the shared untyped fields, which the bodies cast back to their stored
        // types.
        this.variant = variant
        this.expanded = expanded
        this.payload = model
        this.labelFor = labelFor
        this.mode = mode
        this.source = controller
        this.hiddenIds = hiddenIds
        this.backTarget = backFocus
        this.hostRef = hostFocus
        this.detailRef = detailFocus
    }

    /**
     * Takes the composer and the changed-bit flags as untyped arguments, in the order Compose
     * lambdas use, and always returns the Unit instance.
     */
    override fun invoke(composerArg: Any?, changedFlags: Any?): Any? {
        val detailObject = this.detailRef
        val hostObject = this.hostRef
        val sourceObject = source
        val backObject = this.backTarget
        val payloadObject = this.payload
        // Sentinel returned by rememberedValue for a slot that has never been written; each body
        // compares against it with identity to decide when to create a value.
        val empty = ComposerKeys.empty
        val done = UnitValue.instance
        when (variant) {
            0 -> {
                val composer = composerArg as ComposeContext
                // When the low two flag bits equal 2 and the composer allows skipping, the whole
                // body is skipped and its group left as it was; otherwise it recomposes.
                if (((changedFlags as Int) and 3) == 2) {
                    val skipping = composer as ComposeContextImpl
                    if (skipping.isSkipping()) {
                        skipping.skipToGroupEnd()
                        return done
                    }
                }
                // Padding and spacing values are rebuilt on every recomposition rather than
                // remembered.
                val padding = androidx.compose.foundation.layout.a_2.a(48f, 2, 0.0f)
                val spacing = Arrangements.spaced(12f)
                val impl = composer as ComposeContextImpl
                val expandedState = expanded
                // The change checks are combined with the non-short-circuit or, so every changed
                // call runs and records its argument in its slot even after an earlier one already
                // reported a change.
                val expandedChanged = impl.changed(expandedState)
                val model = payloadObject as ScreenViewModel
                val modelChanged = expandedChanged or impl.changedInstance(model)
                val select = this.labelFor
                val selectChanged = modelChanged or impl.changed(select)
                val modeState = this.mode
                val modeChanged = selectChanged or impl.changed(modeState)
                val controller = sourceObject as PickerController
                val controllerChanged = modeChanged or impl.changedInstance(controller)
                val hidden = hiddenIds
                val anyChanged = controllerChanged or impl.changed(hidden)
                // Reads the slot holding the row content; it is rebuilt only if an input changed
                // or the slot is still empty.
                var content = impl.rememberedValue()
                if (anyChanged || content === empty) {
                    val hostFocus = hostObject as FocusHandle
                    val detailFocus = detailObject as FocusHandle
                    val backFocus = backObject as FocusHandle
                    // Variant 0 builds its row content with variant number 1, while variant 1
                    // below passes 0.
                    content = PickerRowsContent(1, select, expandedState, modeState, hidden, model, backFocus, hostFocus, detailFocus, controller)
                    impl.updateRememberedValue(content)
                }
                // Hands the remembered row content to the lazy column; the trailing integers are
                // passed through as the call's flag arguments.
                Components.lazyColumn(null, null, padding, false, spacing, null, null, false, content as Callback1<Any?, Any?>, impl, 24960, 235)
                return done
            }
            1 -> {
                val composer = composerArg as ComposeContext
                // Same skip check as variant 0; the variant 1 body differs only in the number
                // passed to PickerRowsContent.
                if (((changedFlags as Int) and 3) == 2) {
                    val skipping = composer as ComposeContextImpl
                    if (skipping.isSkipping()) {
                        skipping.skipToGroupEnd()
                        return done
                    }
                }
                val padding = androidx.compose.foundation.layout.a_2.a(48f, 2, 0.0f)
                val spacing = Arrangements.spaced(12f)
                val impl = composer as ComposeContextImpl
                val expandedState = expanded
                val expandedChanged = impl.changed(expandedState)
                val model = payloadObject as ScreenViewModel
                val modelChanged = expandedChanged or impl.changedInstance(model)
                val select = this.labelFor
                val selectChanged = modelChanged or impl.changed(select)
                val modeState = this.mode
                val modeChanged = selectChanged or impl.changed(modeState)
                val controller = sourceObject as PickerController
                val controllerChanged = modeChanged or impl.changedInstance(controller)
                val hidden = hiddenIds
                val anyChanged = controllerChanged or impl.changed(hidden)
                var content = impl.rememberedValue()
                // Same rebuild rule as in variant 0: any input change, or an empty slot, creates a
                // new row-content object.
                if (anyChanged || content === empty) {
                    val hostFocus = hostObject as FocusHandle
                    val detailFocus = detailObject as FocusHandle
                    val backFocus = backObject as FocusHandle
                    content = PickerRowsContent(0, select, expandedState, modeState, hidden, model, backFocus, hostFocus, detailFocus, controller)
                    impl.updateRememberedValue(content)
                }
                Components.lazyColumn(null, null, padding, false, spacing, null, null, false, content as Callback1<Any?, Any?>, impl, 24960, 235)
                return done
            }
            else -> {
                val composer = composerArg as ComposeContext
                if (((changedFlags as Int) and 3) == 2) {
                    val skipping = composer as ComposeContextImpl
                    if (skipping.isSkipping()) {
                        skipping.skipToGroupEnd()
                        return done
                    }
                }
                val expandedState = expanded
                // The cast fails unless the expanded state holds a Boolean; true opens the dialog
                // branch.
                val showDialog = expandedState.value as Boolean
                val policy = RuntimeToken.structuralPolicy
                val impl: ComposeContextImpl
                // Each branch opens a replace group under its own key, so the dialog's slots
                // belong only to the dialog group and the slots read after the branch line up the
                // same way either way.
                if (showDialog) {
                    impl = composer as ComposeContextImpl
                    impl.startReplaceGroup(417552519)
                    val focusSlot = impl.rememberedValue()
                    // Reuses the stored focus handle if the slot is filled; otherwise
                    // FocusRequesters.create makes one.
                    val dialogFocus = (if (focusSlot === empty) FocusRequesters.create(impl) else focusSlot) as FocusHandle
                    var flagSlot = impl.rememberedValue()
                    if (flagSlot === empty) {
                        // Flag state created once with the structural policy and passed to the
                        // dialog content.
                        flagSlot = RuntimeFunctions.stateOf(false, policy)
                        impl.updateRememberedValue(flagSlot)
                    }
                    val dialogState = flagSlot as ValueState
                    var effectSlot = impl.rememberedValue()
                    if (effectSlot === empty) {
                        effectSlot = DialogFocusEffect(dialogFocus, null)
                        impl.updateRememberedValue(effectSlot)
                    }
                    // Launched with the constant done value as its key, so recomposition never
                    // hands it a different key.
                    RuntimeFunctions.launchedEffect(effectSlot as Callback2<Any?, Any?, Any?>, impl, done)
                    var dismissSlot = impl.rememberedValue()
                    if (dismissSlot === empty) {
                        // The dismiss action is stored once and only captures expandedState, which
                        // it shares with the dialog content.
                        dismissSlot = StateAction(16, expandedState)
                        impl.updateRememberedValue(dismissSlot)
                    }
                    val onDismiss = dismissSlot as Callback0<Any?>
                    val bitmap = payloadObject as Bitmap
                    // Shows the dialog with the remembered dismiss action and a remembered
                    // BitmapDialogContent lambda built from the bitmap payload, the dialog focus
                    // and the flag state.
                    DialogHost.show(
                        onDismiss,
                        null,
                        ComposableLambdas.remember(909691249, BitmapDialogContent(expandedState, bitmap, dialogFocus, dialogState), impl),
                        impl,
                        390,
                        2,
                    )
                } else {
                    impl = composer as ComposeContextImpl
                    impl.startReplaceGroup(379812003)
                }
                // Closes whichever replace group the if/else opened, keeping groups balanced
                // before the screen body.
                impl.end(false)
                val modeState = this.mode
                val current = modeState.value as PickerMode
                // Browsing selects the list screen; otherwise the mode must be EntrySelected.
                val browsing = current is Browsing
                val overlayAlign = Alignments.overlayAlignment
                val boxScope = androidx.compose.foundation.layout.b_2.a
                val contentAlign = Alignments.contentAlignment
                val root = ModifierRoot.instance
                // In variant 2 these untyped fields hold the back state, the entry list state, a
                // Context and a linked ValueState, as set by the second constructor.
                val backState = backObject as ValueState
                val entriesState = sourceObject as ReadableState
                val hidden = hiddenIds
                val select = this.labelFor
                if (!browsing) {
                    // A mode that is neither Browsing nor EntrySelected opens and closes an empty
                    // group so the group stack stays balanced, then throws NoBranchException.
                    if (current !is EntrySelected) {
                        val failing = composer as ComposeContextImpl
                        failing.startReplaceGroup(-1094662092)
                        failing.end(false)
                        throw NoBranchException(0)
                    }
                    val detail = composer as ComposeContextImpl
                    detail.startReplaceGroup(449937692)
                    // Linear search for the first entry whose id equals the selected id; for ids
                    // [3, 7, 9] and selected id 7 the loop stops on the second element, and with
                    // no match it leaves match null.
                    val iterator = (entriesState.value as List<*>).iterator()
                    var match: Any?
                    do {
                        if (!iterator.hasNext()) {
                            match = null
                            break
                        }
                        match = iterator.next()
                    } while ((match as PickerEntry).id != current.id)
                    val entry = match as PickerEntry?
                    val entryChanged = detail.changed(entry)
                    var syncSlot = detail.rememberedValue()
                    // The sync effect receives the found entry, which may be null, and the mode
                    // state; it is launched with the entry as its key.
                    if (entryChanged || syncSlot === empty) {
                        syncSlot = EntrySyncEffect(entry, modeState, null)
                        detail.updateRememberedValue(syncSlot)
                    }
                    RuntimeFunctions.launchedEffect(syncSlot as Callback2<Any?, Any?, Any?>, detail, entry)
                    // The detail view needs a real entry; with null an empty replace group stands
                    // in, so slot positions stay stable.
                    if (entry != null) {
                        detail.startReplaceGroup(450352286)
                        // Focus handles and Boolean flag states follow, each held in its own slot;
                        // their order must stay fixed across recompositions.
                        val listFocusSlot = detail.rememberedValue()
                        val listFocus = (if (listFocusSlot === empty) FocusRequesters.create(detail) else listFocusSlot) as FocusHandle
                        var keyHeldSlot = detail.rememberedValue()
                        if (keyHeldSlot === empty) {
                            keyHeldSlot = RuntimeFunctions.stateOf(false, policy)
                            detail.updateRememberedValue(keyHeldSlot)
                        }
                        val keyHeld = keyHeldSlot as ValueState
                        val linkFocusSlot = detail.rememberedValue()
                        val linkFocus = (if (linkFocusSlot === empty) FocusRequesters.create(detail) else linkFocusSlot) as FocusHandle
                        val infoFocusSlot = detail.rememberedValue()
                        val infoFocus = (if (infoFocusSlot === empty) FocusRequesters.create(detail) else infoFocusSlot) as FocusHandle
                        val lastFocusSlot = detail.rememberedValue()
                        val lastFocus = (if (lastFocusSlot === empty) FocusRequesters.create(detail) else lastFocusSlot) as FocusHandle
                        val nextFocusSlot = detail.rememberedValue()
                        val nextFocus = (if (nextFocusSlot === empty) FocusRequesters.create(detail) else nextFocusSlot) as FocusHandle
                        var menuSlot = detail.rememberedValue()
                        if (menuSlot === empty) {
                            menuSlot = RuntimeFunctions.stateOf(false, policy)
                            detail.updateRememberedValue(menuSlot)
                        }
                        val menuOpen = menuSlot as ValueState
                        var infoSlot = detail.rememberedValue()
                        if (infoSlot === empty) {
                            infoSlot = RuntimeFunctions.stateOf(false, policy)
                            detail.updateRememberedValue(infoSlot)
                        }
                        val infoOpen = infoSlot as ValueState
                        var confirmSlot = detail.rememberedValue()
                        if (confirmSlot === empty) {
                            confirmSlot = RuntimeFunctions.stateOf(false, policy)
                            detail.updateRememberedValue(confirmSlot)
                        }
                        val confirmOpen = confirmSlot as ValueState
                        var removeSlot = detail.rememberedValue()
                        if (removeSlot === empty) {
                            removeSlot = RuntimeFunctions.stateOf(false, policy)
                            detail.updateRememberedValue(removeSlot)
                        }
                        val removeOpen = removeSlot as ValueState
                        val buttonFocusSlot = detail.rememberedValue()
                        val buttonFocus = (if (buttonFocusSlot === empty) FocusRequesters.create(detail) else buttonFocusSlot) as FocusHandle
                        var buttonFocusedSlot = detail.rememberedValue()
                        if (buttonFocusedSlot === empty) {
                            buttonFocusedSlot = RuntimeFunctions.stateOf(false, policy)
                            detail.updateRememberedValue(buttonFocusedSlot)
                        }
                        val buttonFocused = buttonFocusedSlot as ValueState
                        // Recomputed on every recomposition: all entries except the current one
                        // and any whose id is in the hidden set. For ids [3, 7, 9], current 7 and
                        // hidden {9}, others is [3] and hasOthers is true.
                        val allEntries = entriesState.value as Iterable<*>
                        val others = ArrayList<Any?>()
                        val currentId = entry.id
                        for (item in allEntries) {
                            val other = item as PickerEntry
                            if (other.id != currentId && !(hidden.value as Set<*>).contains(other.id)) {
                                others.add(item)
                            }
                        }
                        val hasOthers = !others.isEmpty()
                        // The entry from ListOps.headOrNull over the others list, typed nullable
                        // and passed on to the detail content.
                        val nextEntry = ListOps.headOrNull(others) as PickerEntry?
                        val listState = ListStates.rememberScroll(detail)
                        // The composition scope is created once and wrapped in a ScopeHolder so
                        // the slot holds a single object; later recompositions read the same scope
                        // back.
                        var scopeSlot = detail.rememberedValue()
                        if (scopeSlot === empty) {
                            val createdScope = RuntimeFunctions.compositionScope(detail)
                            val holder = ScopeHolder(createdScope)
                            detail.updateRememberedValue(holder)
                            scopeSlot = holder
                        }
                        val scope = (scopeSlot as ScopeHolder).scope
                        val selectedId = current.id
                        val listChanged = detail.changed(listState)
                        var resetSlot = detail.rememberedValue()
                        if (listChanged || resetSlot === empty) {
                            // Rebuilt only if the scroll state changes, but launched with the
                            // selected id as its key, so each new selection gives the effect a new
                            // key.
                            resetSlot = ResetScrollEffect(listState, null)
                            detail.updateRememberedValue(resetSlot)
                        }
                        RuntimeFunctions.launchedEffect(resetSlot as Callback2<Any?, Any?, Any?>, detail, selectedId)
                        // Rebuilt when the scroll state or the hasOthers flag changes, because the
                        // effect captures both together with the list, next and last focus
                        // handles.
                        val initChanged = detail.changed(listState) or detail.changedBoolean(hasOthers)
                        var initSlot = detail.rememberedValue()
                        if (initChanged || initSlot === empty) {
                            initSlot = FocusInitEffect(listState, listFocus, hasOthers, nextFocus, lastFocus, null)
                            detail.updateRememberedValue(initSlot)
                        }
                        RuntimeFunctions.launchedEffect(initSlot as Callback2<Any?, Any?, Any?>, detail, done)
                        val idChanged = detail.changed(currentId)
                        var labelSlot = detail.rememberedValue()
                        if (idChanged || labelSlot === empty) {
                            // The label is fetched from labelFor once per id and cached; the cast
                            // requires labelFor to return a String.
                            labelSlot = select.invoke(currentId) as String
                            detail.updateRememberedValue(labelSlot)
                        }
                        val label = labelSlot as String
                        val fill: FillElement = androidx.compose.foundation.layout.c_2.c
                        // Starts a layout node that fills its parent, with a box measure policy
                        // built from contentAlign, holding the detail surface and the overlay
                        // button.
                        val boxPolicy = BoxPolicies.create(contentAlign, false)
                        val keyHash = detail.compoundKeyHash
                        val locals = detail.currentLocalMap()
                        val materialized = ModifierMaterializer.materialize(detail, fill)
                        val factory = NodeOps.factory
                        detail.startReusableNode()
                        // Creates the node on first insertion and reuses the existing one on
                        // recomposition.
                        if (detail.inserting) {
                            detail.createNode(factory)
                        } else {
                            detail.useNode()
                        }
                        RuntimeFunctions.setNodeValue(NodeOps.setMeasurePolicy, detail, boxPolicy)
                        RuntimeFunctions.setNodeValue(NodeOps.setLocals, detail, locals)
                        val setKeyHash = NodeOps.setKeyHash
                        // The key hash is written only while inserting or when the value read from
                        // the slot differs from the current compound key hash.
                        if (detail.inserting || detail.rememberedValue() != keyHash) {
                            NodeHashUpdater.update(keyHash, detail, keyHash, setKeyHash)
                        }
                        RuntimeFunctions.setNodeValue(NodeOps.setModifier, detail, materialized)
                        // The list key handler is rebuilt whenever the scroll state or the
                        // coroutine scope instance changes, since it captures both along with the
                        // mode and keyHeld states.
                        val handlerChanged = detail.changed(listState) or detail.changedInstance(scope)
                        var keySlot = detail.rememberedValue()
                        if (handlerChanged || keySlot === empty) {
                            keySlot = ListKeyHandler(listState, scope, modeState, keyHeld)
                            detail.updateRememberedValue(keySlot)
                        }
                        val keyModifier = androidx.compose.ui.input.key.a_2.b(fill, keySlot as Callback1<Any?, Any?>)
                        val flatShape = Corners.rounded(0f)
                        // In variant 2 these two fields carry the Context and the linked state
                        // rather than focus handles.
                        val context = hostObject as Context
                        val linkedState = detailObject as ValueState
                        // The detail content lambda is remembered under a fixed key and receives
                        // every focus handle and flag state created above, together with the entry
                        // and its label.
                        val detailContent = ComposableLambdas.remember(
                            -1155118884,
                            EntryDetailContent(
                                listState, listFocus, hasOthers, entry, label, nextFocus, lastFocus, keyHeld, linkFocus,
                                context, infoFocus, nextEntry, menuOpen, linkedState, modeState, infoOpen, hidden,
                                confirmOpen, backState, removeOpen,
                            ),
                            detail,
                        )
                        // Draws the detail surface with flat corners under the key-handling
                        // modifier; it is the first child of the box node.
                        Surfaces.draw(keyModifier, flatShape, SurfaceStyles.plain, 0L, 0.0f, 0.0f, null, detailContent, detail, 12583296, 120)
                        // Positions the overlay button with overlayAlign inside the box scope,
                        // adds padding, and attaches buttonFocus so it can be focused
                        // programmatically.
                        val focusModifier = androidx.compose.ui.focus.a_2.b(
                            androidx.compose.foundation.layout.a_2.m(boxScope.a(root, overlayAlign), 56f, 0.0f, 0.0f, 40f, 6),
                            buttonFocus,
                        )
                        var focusChangeSlot = detail.rememberedValue()
                        if (focusChangeSlot === empty) {
                            // Focus-change handler stored once; it receives the buttonFocused
                            // state, which decides below whether the border is drawn.
                            focusChangeSlot = FocusChangeHandler(7, buttonFocused)
                            detail.updateRememberedValue(focusChangeSlot)
                        }
                        val focusableModifier = androidx.compose.foundation.f_2.b(
                            androidx.compose.ui.focus.a_2.c(focusModifier, focusChangeSlot as Callback1<Any?, Any?>),
                            true,
                            null,
                        )
                        var clickSlot = detail.rememberedValue()
                        if (clickSlot === empty) {
                            clickSlot = StateAction(18, expandedState)
                            detail.updateRememberedValue(clickSlot)
                        }
                        // Makes the button focusable and clickable; the click action is stored
                        // once and captures only expandedState.
                        val clickableModifier = androidx.compose.foundation.a_2.f(focusableModifier, false, null, clickSlot as Callback0<Any?>, 7)
                        var buttonKeySlot = detail.rememberedValue()
                        if (buttonKeySlot === empty) {
                            buttonKeySlot = StateKeyHandler(11, expandedState)
                            detail.updateRememberedValue(buttonKeySlot)
                        }
                        // Adds the key handler and, while buttonFocused holds true, a 3f outline
                        // border with 8f rounded corners; otherwise it chains the plain root
                        // modifier.
                        val buttonModifier = androidx.compose.ui.input.key.a_2.a(clickableModifier, buttonKeySlot as Callback1<Any?, Any?>)
                            .then(if (buttonFocused.value as Boolean) Components.border(root, 3f, Palette.outline, Corners.rounded(8f)) else root)
                        val buttonShape = Corners.rounded(8f)
                        val buttonColor = Palette.outline
                        val buttonContent = PickerSingletons.detailButton
                        // Draws the button surface with the same 8f rounded shape and outline
                        // color, using the shared detailButton content.
                        Surfaces.draw(buttonModifier, buttonShape, SurfaceStyles.framed, buttonColor, 0.0f, 0.0f, null, buttonContent, detail, 12586368, 112)
                        // Closes the box node; the two end(false) calls that follow close the
                        // entry replace group and the detail group, in that order.
                        detail.end(true)
                    } else {
                        detail.startReplaceGroup(379812003)
                    }
                    detail.end(false)
                    detail.end(false)
                    return done
                }
                // Browsing screen: a replace group under its own key holds all list-screen slots.
                val list = composer as ComposeContextImpl
                list.startReplaceGroup(424236801)
                // Focus handles and flag states for the list screen, read in a fixed slot order
                // like the detail branch.
                val panelFocusSlot = list.rememberedValue()
                val panelFocus = (if (panelFocusSlot === empty) FocusRequesters.create(list) else panelFocusSlot) as FocusHandle
                val entryFocusSlot = list.rememberedValue()
                val entryFocus = (if (entryFocusSlot === empty) FocusRequesters.create(list) else entryFocusSlot) as FocusHandle
                var openSlot = list.rememberedValue()
                if (openSlot === empty) {
                    openSlot = RuntimeFunctions.stateOf(false, policy)
                    list.updateRememberedValue(openSlot)
                }
                val openState = openSlot as ValueState
                var hideSlot = list.rememberedValue()
                if (hideSlot === empty) {
                    hideSlot = RuntimeFunctions.stateOf(false, policy)
                    list.updateRememberedValue(hideSlot)
                }
                // When true, the shown list drops entries whose id is in the hidden set; the flag
                // is passed into the list content, which receives this state.
                val hideExcluded = hideSlot as ValueState
                val optionFocusSlot = list.rememberedValue()
                val optionFocus = (if (optionFocusSlot === empty) FocusRequesters.create(list) else optionFocusSlot) as FocusHandle
                val extraFocusSlot = list.rememberedValue()
                val extraFocus = (if (extraFocusSlot === empty) FocusRequesters.create(list) else extraFocusSlot) as FocusHandle
                var optionSlot = list.rememberedValue()
                if (optionSlot === empty) {
                    optionSlot = RuntimeFunctions.stateOf(false, policy)
                    list.updateRememberedValue(optionSlot)
                }
                val optionState = optionSlot as ValueState
                var extraSlot = list.rememberedValue()
                if (extraSlot === empty) {
                    extraSlot = RuntimeFunctions.stateOf(false, policy)
                    list.updateRememberedValue(extraSlot)
                }
                val extraState = extraSlot as ValueState
                val actionFocusSlot = list.rememberedValue()
                val actionFocus = (if (actionFocusSlot === empty) FocusRequesters.create(list) else actionFocusSlot) as FocusHandle
                var actionSlot = list.rememberedValue()
                if (actionSlot === empty) {
                    actionSlot = RuntimeFunctions.stateOf(false, policy)
                    list.updateRememberedValue(actionSlot)
                }
                val actionState = actionSlot as ValueState
                val buttonFocusSlot = list.rememberedValue()
                val buttonFocus = (if (buttonFocusSlot === empty) FocusRequesters.create(list) else buttonFocusSlot) as FocusHandle
                var buttonFocusedSlot = list.rememberedValue()
                if (buttonFocusedSlot === empty) {
                    buttonFocusedSlot = RuntimeFunctions.stateOf(false, policy)
                    list.updateRememberedValue(buttonFocusedSlot)
                }
                val buttonFocused = buttonFocusedSlot as ValueState
                val shown: List<*>
                // Filters a fresh list on every recomposition; for ids [1, 2, 3] with hidden {2}
                // the shown list is [1, 3], and with the flag off the source list is passed
                // through.
                if (hideExcluded.value as Boolean) {
                    val allEntries = entriesState.value as Iterable<*>
                    val kept = ArrayList<Any?>()
                    for (item in allEntries) {
                        val entry = item as PickerEntry
                        if (!(hidden.value as Set<*>).contains(entry.id)) {
                            kept.add(item)
                        }
                    }
                    shown = kept
                } else {
                    shown = entriesState.value as List<*>
                }
                var focusEffectSlot = list.rememberedValue()
                if (focusEffectSlot === empty) {
                    // Created once from the entry focus handle and launched with the constant done
                    // key.
                    focusEffectSlot = ListFocusEffect(entryFocus, null)
                    list.updateRememberedValue(focusEffectSlot)
                }
                RuntimeFunctions.launchedEffect(focusEffectSlot as Callback2<Any?, Any?, Any?>, list, done)
                val fill: FillElement = androidx.compose.foundation.layout.c_2.c
                // Same box node setup as the detail screen: create or reuse the node, then set its
                // measure policy, locals, key hash and modifier.
                val boxPolicy = BoxPolicies.create(contentAlign, false)
                val keyHash = list.compoundKeyHash
                val locals = list.currentLocalMap()
                val materialized = ModifierMaterializer.materialize(list, fill)
                val factory = NodeOps.factory
                list.startReusableNode()
                if (list.inserting) {
                    list.createNode(factory)
                } else {
                    list.useNode()
                }
                RuntimeFunctions.setNodeValue(NodeOps.setMeasurePolicy, list, boxPolicy)
                RuntimeFunctions.setNodeValue(NodeOps.setLocals, list, locals)
                val setKeyHash = NodeOps.setKeyHash
                if (list.inserting || list.rememberedValue() != keyHash) {
                    NodeHashUpdater.update(keyHash, list, keyHash, setKeyHash)
                }
                RuntimeFunctions.setNodeValue(NodeOps.setModifier, list, materialized)
                // The root key handler captures only backState and is stored once.
                var rootKeySlot = list.rememberedValue()
                if (rootKeySlot === empty) {
                    rootKeySlot = StateKeyHandler(4, backState)
                    list.updateRememberedValue(rootKeySlot)
                }
                val keyModifier = androidx.compose.ui.input.key.a_2.b(fill, rootKeySlot as Callback1<Any?, Any?>)
                val flatShape = Corners.rounded(0f)
                // The list content is remembered under a fixed key and receives the shown list,
                // the label function, every list-screen focus handle and flag, and the shared
                // expanded, hidden, mode and back states.
                val listContent = ComposableLambdas.remember(
                    994124120,
                    EntryListContent(
                        shown, select, optionFocus, extraFocus, actionFocus, optionState, hideExcluded, extraState,
                        actionState, expandedState, panelFocus, hidden, modeState, entryFocus, openState, backState,
                    ),
                    list,
                )
                // Draws the list surface first, so the overlay button added after it is the box's
                // second child.
                Surfaces.draw(keyModifier, flatShape, SurfaceStyles.plain, 0L, 0.0f, 0.0f, null, listContent, list, 12583296, 120)
                val focusModifier = androidx.compose.ui.focus.a_2.b(
                    androidx.compose.foundation.layout.a_2.m(boxScope.a(root, overlayAlign), 56f, 0.0f, 0.0f, 40f, 6),
                    buttonFocus,
                )
                // Same overlay button as the detail screen, but with its own focus-change, click
                // and key handler variants and the listButton content.
                var focusChangeSlot = list.rememberedValue()
                if (focusChangeSlot === empty) {
                    focusChangeSlot = FocusChangeHandler(6, buttonFocused)
                    list.updateRememberedValue(focusChangeSlot)
                }
                val focusableModifier = androidx.compose.foundation.f_2.b(
                    androidx.compose.ui.focus.a_2.c(focusModifier, focusChangeSlot as Callback1<Any?, Any?>),
                    true,
                    null,
                )
                var clickSlot = list.rememberedValue()
                if (clickSlot === empty) {
                    clickSlot = StateAction(17, expandedState)
                    list.updateRememberedValue(clickSlot)
                }
                val clickableModifier = androidx.compose.foundation.a_2.f(focusableModifier, false, null, clickSlot as Callback0<Any?>, 7)
                var buttonKeySlot = list.rememberedValue()
                if (buttonKeySlot === empty) {
                    buttonKeySlot = StateKeyHandler(10, expandedState)
                    list.updateRememberedValue(buttonKeySlot)
                }
                // The border appears only while buttonFocused holds true; otherwise the plain root
                // modifier is chained.
                val buttonModifier = androidx.compose.ui.input.key.a_2.a(clickableModifier, buttonKeySlot as Callback1<Any?, Any?>)
                    .then(if (buttonFocused.value as Boolean) Components.border(root, 3f, Palette.outline, Corners.rounded(8f)) else root)
                val buttonShape = Corners.rounded(8f)
                val buttonColor = Palette.outline
                val buttonContent = PickerSingletons.listButton
                Surfaces.draw(buttonModifier, buttonShape, SurfaceStyles.framed, buttonColor, 0.0f, 0.0f, null, buttonContent, list, 12586368, 112)
                // Closes the box node, then the list replace group opened at the start of this
                // branch.
                list.end(true)
                list.end(false)
                return done
            }
        }
    }

    /**
     * Second constructor: always sets variant 2 and stores the bitmap, the entry list state, the
     * back state, the Context and the linked state in the shared untyped fields.
     */
    constructor(
        expanded: ValueState,
        bitmap: Bitmap,
        mode: ValueState,
        entries: ReadableState,
        hiddenIds: ValueState,
        backState: ValueState,
        labelFor: Callback1<Any?, Any?>,
        context: Context,
        linkedState: ValueState,
    ) {
        // Variant 2 is the only body that casts payload to Bitmap and source to ReadableState,
        // matching what this constructor stores.
        this.variant = 2
        this.expanded = expanded
        this.payload = bitmap
        this.mode = mode
        this.source = entries
        this.hiddenIds = hiddenIds
        this.backTarget = backState
        this.labelFor = labelFor
        this.hostRef = context
        this.detailRef = linkedState
    }
}
