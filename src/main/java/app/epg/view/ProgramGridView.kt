/*
 * Draws a TV programme guide as one custom view: a fixed channel column with logos and names on
 * the left, a time header along the top, and a grid of programme blocks laid out by time across
 * and by channel down. Whenever channels, EPG data or the time window change, each channel's
 * listings are merged into blocks by buildProgramBlocks and stored by stream id in
 * programsByChannel, which drawing, focus movement and selection lookups all read. D-pad keys move
 * a selection made of a channel row, a programme index and an anchor time, scroll it into view
 * with short animations and report it through the callback properties. Enter is reported as a
 * click on key-up unless holding it reached the long-press repeat count first. Drawing covers only
 * the rows between firstVisibleRow and lastVisibleRow, and logos are fetched through logoLoader
 * into an LRU cache.
 */
package app.epg.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.SystemClock
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.LruCache
import android.view.KeyEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.catalog.LogoUrls
import app.livetv.EpgChannelData
import app.livetv.MergedProgram
import com.drareza.data.model.EpgListing
import com.drareza.data.model.LiveChannel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Custom View that renders the EPG program grid, drawing only the visible rows.
 *
 * Coordinate system:
 * - X axis = program timeline (30-min slots, horizontal scroll)
 * - Y axis = channels (vertical scroll)
 *
 * Coordinates:
 * - time -> x: (time - windowStart) / 60 * minuteWidth
 * - channel -> y: channelIndex * (rowHeight + rowGap)
 */
class ProgramGridView(
    context: Context
) : View(context, null, 0) {

    /**
     * Scale factor for every dp size below; it must stay declared first because Kotlin runs
     * property initializers in order and dp() reads it.
     */
    val density = resources.displayMetrics.density

    val rowHeight: Int = dp(48f)
    val channelWidth: Int = dp(120f)
    val headerHeight: Int = dp(28f)
    /**
     * Horizontal scale of the timeline, 6dp per minute, so at density 2 a minute is 12px and a
     * 30-minute slot is 360px.
     */
    val minuteWidth: Float = 6f * density
    val slotWidth: Int = (minuteWidth * 30).roundToInt()
    val programInset: Int = dp(1f)
    val programVerticalInset: Int = dp(1f)
    val cornerRadius: Float = 3f * density

    val channelGap: Int = dp(1f)
    val rowGap: Int = dp(1f)

    /**
     * Colors are ARGB ints; the negative literals are values with the top alpha bit set, written
     * this way because Kotlin Int is signed.
     */
    val backgroundColor: Int = -0xe9e8e9
    val headerColor: Int = -0xe5e5e6
    val channelPanelColor: Int = -0xe1e1e2
    val normalProgramColor: Int = -0xddddde
    val liveProgramColor: Int = -0xd5bfa0
    val selectedProgramColor: Int = -0xff571f
    val selectedBorderColor: Int = -0x1
    val textColor: Int = -0x1
    val dimTextColor: Int = -0x555556
    val secondaryTextColor: Int = -0xaaaaab
    val timeBarColor: Int = -0xcccccd
    val gridLineColor: Int = -0xd5d5d6
    val favoriteColor: Int = 0x50E91E63
    val selectedEmptyColor: Int = -0xd5d5d6

    var channels: List<LiveChannel> = emptyList()
        set(newChannels) {
            // Identity check, not equality: only a new list instance triggers a rebuild, so
            // changing the contents of the current list in place does not.
            if (newChannels === field) return
            field = newChannels
            rebuildProgramMap()
            updateScrollBounds()
            // Keeps the selection inside the new list, e.g. selected row 10 with a new list of 5
            // becomes row 4, and its programme is picked again from focusTime.
            if (channels.isEmpty()) {
                selectedChannelIndex = 0
                selectedProgramIndex = 0
            } else if (selectedChannelIndex >= channels.size) {
                selectedChannelIndex = channels.size - 1
                updateFocusedProgramIndex()
            }
            // Deferred with post so the visible-row report runs on a later pass of the UI thread's
            // message queue instead of inside the setter.
            post { notifyVisibleRows() }
            invalidate()
        }

    var epgData: Map<String, EpgChannelData> = emptyMap()
        set(newData) {
            // Same identity rule as channels; after the rebuild the selected programme index is
            // recomputed because the row's block list may have changed length or order.
            if (newData === field) return
            field = newData
            rebuildProgramMap()
            updateFocusedProgramIndex()
            invalidate()
        }

    /**
     * Unix seconds. Time slots are rebuilt only when none exist or the new time falls outside
     * [windowStart, windowEnd]; otherwise only a redraw is needed, for the now-line and the live
     * highlight.
     */
    var currentTime: Long = System.currentTimeMillis() / 1000L
        set(value) {
            if (value == field) return
            field = value
            if (timeSlots.isEmpty() || value < windowStart || value > windowEnd) {
                rebuildTimeSlots()
            }
            invalidate()
        }

    var favorites: Set<String> = emptySet()
        set(ids) {
            // Compared by set equality, so passing an equal set with different identity causes no
            // redraw.
            if (ids == field) return
            field = ids
            invalidate()
        }

    /**
     * Stream id to merged blocks for the current window; replaced as a whole by rebuildProgramMap,
     * and every channel in the list gets an entry, possibly empty.
     */
    private var programsByChannel: Map<String, List<MergedProgram>> = emptyMap()

    /**
     * Invoked as (url, width, height, callback) and expected to call back with the same url and a
     * bitmap or null.
     */
    var logoLoader: LogoLoader? = null
    var onChannelFocused: ((LiveChannel) -> Unit)? = null
    var onProgramSelect: ((LiveChannel, EpgListing) -> Unit)? = null
    var onProgramClick: ((LiveChannel) -> Unit)? = null
    var onLongPressProgram: ((LiveChannel, MergedProgram) -> Unit)? = null
    var onLongPressChannel: ((LiveChannel) -> Unit)? = null
    /**
     * Receives the first and last visible row, both inclusive, from notifyVisibleRows.
     */
    var onVisibleRowsChanged: ((Int, Int) -> Unit)? = null
    var onNavigateUp: (() -> Unit)? = null
    var onLoadMore: (() -> Unit)? = null
    var onFocusRestored: (() -> Unit)? = null
    /**
     * Gates every onLoadMore call made from moveChannelBy.
     */
    var canLoadMore: Boolean = false

    /**
     * Time window in Unix seconds; timeToX measures from windowStart, and the pair 0/0 marks a
     * window never built, which rebuildProgramMap checks for.
     */
    private var windowStart: Long = 0L
    private var windowEnd: Long = 0L

    /**
     * Slot start times; the header draws one label for each and maxScrollX counts them as slots of
     * slotWidth pixels.
     */
    private var timeSlots: List<Long> = emptyList()

    /**
     * Pixel offsets into the content: scrollX 0 puts windowStart at the left edge of the programme
     * area, scrollY 0 puts row 0 directly under the header; both are kept within [0, maxScroll].
     */
    @JvmField internal var scrollX: Float = 0f
    @JvmField internal var scrollY: Float = 0f

    private var maxScrollX: Float = 0f
    private var maxScrollY: Float = 0f
    private var scrollXAnimator: ValueAnimator? = null
    private var scrollYAnimator: ValueAnimator? = null

    /**
     * Row index into channels and block index into that row's programs; the block index is -1 when
     * the row has no blocks.
     */
    @JvmField internal var selectedChannelIndex: Int = 0
    @JvmField internal var selectedProgramIndex: Int = 0
    /**
     * Unix seconds the selection is anchored to, so moving between channels keeps roughly the same
     * point in time.
     */
    @JvmField internal var focusTime: Long = 0L
    /**
     * Mirrors the view's focus from onFocusChanged; selection highlights are drawn only while it
     * is true.
     */
    private var hasFocus: Boolean = false

    /** Focus time the guide starts at (and returns to when nothing was tuned): now. */
    internal val defaultFocusTime: Long get() = currentTime

    /**
     * Formatters use the default time zone and are used only inside onDraw, where their output is
     * lowercased.
     */
    private val timeFormat = SimpleDateFormat("h:mm a", Locale.UK)
    private val dayFormat = SimpleDateFormat("EEE dd MMM", Locale.UK)
    private val hourFormat = SimpleDateFormat("h:mm a", Locale.UK)
    /**
     * Last range passed to onVisibleRowsChanged; -1 means nothing reported yet, which lets the
     * first report skip the small-move filter.
     */
    private var lastFirstRow = -1
    private var lastLastRow = -1

    /**
     * Vertical moves use lastFocusMoveTime and horizontal moves use lastMoveTime, so each axis is
     * throttled to one move per keyThrottleMillis independently of the other.
     */
    private var lastFocusMoveTime = 0L
    private val keyThrottleMillis = 120L // minimum interval between key-driven moves
    /**
     * Repeat count of a held Enter key at which the hold becomes a long press; how long that takes
     * depends on the system key repeat rate.
     */
    private val longPressRepeatCount = 15
    private var longPressHandled = false
    private var lastMoveTime = 0L

    /**
     * Counts entries, not bytes: roughly one logo per row that fits the screen height, plus 2.
     * E.g. a 1080px screen at density 2 gives 1080 / (96 + 2) = 11, so 13 logos.
     */
    private val bitmapCache = LruCache<String, Bitmap>(resources.displayMetrics.heightPixels / (rowHeight + rowGap) + 2)
    /**
     * Both text caches are keyed by text size, text and width, so a change in any of them makes a
     * new entry rather than reusing a stale one.
     */
    private val ellipsizedTitleCache = LruCache<String, CharSequence>(24)
    private val layoutCache = LruCache<String, StaticLayout>(36)
    /**
     * URLs with a load in flight, so repeated onDraw calls do not request the same logo twice; the
     * callback removes the URL whether or not a bitmap arrived, so a failed load is requested
     * again on a later draw.
     */
    private val pendingLogoUrls = mutableSetOf<String>()

    /**
     * Scratch rectangles reused on every draw so onDraw allocates no geometry objects.
     */
    private val tmpRectF = RectF()
    private val tmpRect = Rect()

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val programPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
    }
    /**
     * Shared by programme titles, empty-row labels and the hint line; its color, typeface, size
     * and alpha are changed during drawing, so each use sets what it needs first.
     */
    private val programTitlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = 10f * density
        typeface = Typeface.DEFAULT
    }
    private val timePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = dimTextColor
        textSize = 11f * density
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
    private val dayPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = dimTextColor
        textSize = 10f * density
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
    private val channelNamePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = 10f * density
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
    private val nowLinePaint = Paint().apply {
        color = Color.RED
        strokeWidth = 2f * density
    }
    private val favoritePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = favoriteColor
        textSize = 24f * density
    }
    /**
     * Focusable in touch mode too, so the view can hold key focus; setWillNotDraw(false) makes
     * sure onDraw is called.
     */
    init {
        isFocusable = true
        isFocusableInTouchMode = true
        setWillNotDraw(false)
        setBackgroundColor(backgroundColor)
    }

    /**
     * Converts dp to whole pixels, e.g. dp(48f) at density 1.5 is 72.
     */
    private fun dp(value: Float): Int = (value * density).roundToInt()

    /** Current selection: RailItem(channelStreamId, focusTime, programStartTime?, channelIndex),
     *  or null when no channel is selected. */
    fun getSelectionInfo(): RailItem? {
        // The range check also covers an empty channel list.
        if (selectedChannelIndex < 0 || selectedChannelIndex >= channels.size) return null
        val prog = focusedProgram
        // The programme start is null when the row has no blocks or the selected index is -1.
        return RailItem(channels[selectedChannelIndex].streamId, focusTime, prog?.startTimestamp, selectedChannelIndex)
    }

    /**
     * Screen x where the programme grid begins: the channel column plus the gap after it.
     */
    private val programAreaLeft: Int get() = channelWidth + channelGap
    private val firstVisibleRow: Int
        get() = (scrollY / (rowHeight + rowGap)).toInt().coerceAtLeast(0)

    private val lastVisibleRow: Int
        get() = (((scrollY + (height - headerHeight)) / (rowHeight + rowGap)).toInt() + 1)
            .coerceAtMost(channels.size - 1)

    private val focusedProgram: MergedProgram?
        get() {
            // Null when the selected index is -1 or out of range for the row.
            val programs = getProgramsForRow(selectedChannelIndex)
            return if (selectedProgramIndex in programs.indices) programs[selectedProgramIndex] else null
        }

    fun getProgramsForRow(rowIndex: Int): List<MergedProgram> {
        // Out-of-range rows and channels without a map entry both give an empty list.
        if (rowIndex !in channels.indices) return emptyList()
        val sid = channels[rowIndex].streamId
        return programsByChannel[sid] ?: emptyList()
    }

    // ----- focus helpers -----

    private fun moveTimeBy(direction: Int) {
        // Elapsed realtime is monotonic, so clock changes do not upset the throttle.
        val now = SystemClock.elapsedRealtime()
        if (now - lastMoveTime < keyThrottleMillis) return
        lastMoveTime = now

        val programs = getProgramsForRow(selectedChannelIndex)
        if (programs.isEmpty()) {
            // No programs — jump in 30-min increments
            focusTime = (focusTime + direction * 1800L).coerceIn(windowStart, (windowEnd - 1800L).coerceAtLeast(windowStart))
            scrollToFocus(animate = true)
            invalidate()
            return
        }

        // Clamped at both ends, so at the first or last block the key press does nothing, not even
        // a scroll or callback.
        val newIndex = (selectedProgramIndex + direction).coerceIn(0, programs.size - 1)
        if (newIndex == selectedProgramIndex) return // no move possible
        selectedProgramIndex = newIndex
        val prog = programs[newIndex]
        // Focus goes to the block's midpoint, e.g. 20:00–21:00 gives 20:30, so moving up or down
        // later picks the block covering 20:30 in the new row.
        focusTime = (prog.startTimestamp + prog.endTimestamp) / 2L
        scrollToFocus(animate = true)
        notifyProgramSelected()
        invalidate()
    }

    /**
     * Stepping above the first row hands control to onNavigateUp and stepping past the last row
     * only asks for more channels; neither changes the selection.
     */
    private fun moveChannelBy(direction: Int) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastFocusMoveTime < keyThrottleMillis) return
        lastFocusMoveTime = now

        val newIndex = selectedChannelIndex + direction
        if (newIndex < 0) {
            onNavigateUp?.invoke()
            return
        }
        if (newIndex >= channels.size) {
            if (canLoadMore) onLoadMore?.invoke()
            return
        }
        selectedChannelIndex = newIndex
        // The programme index must be recomputed before scrolling, because scrollToFocus and the
        // callbacks read the focused block of the new row.
        updateFocusedProgramIndex()
        scrollToFocus(animate = true)
        notifyChannelFocused()
        notifyProgramSelected()
        // Requests more channels while the selection is within the last three rows, e.g. with 50
        // channels from row 47 on, and does so again on each move within that range.
        if (canLoadMore && selectedChannelIndex >= channels.size - 3) {
            onLoadMore?.invoke()
        }
        invalidate()
    }

    internal fun notifyChannelFocused() {
        if (selectedChannelIndex in channels.indices) {
            onChannelFocused?.invoke(channels[selectedChannelIndex])
        }
        // Also reports the visible range, so any focus change keeps row loading in step.
        notifyVisibleRows()
    }

    internal fun notifyProgramSelected() {
        if (selectedChannelIndex !in channels.indices) return
        val channel = channels[selectedChannelIndex]
        // Nothing is reported when the row has no focused block.
        val merged = focusedProgram ?: return
        val channelData = epgData[channel.streamId]
        // Matches the raw listing by decoded title alone, not by time; the first listing in list
        // order with the block's title is passed, and no callback fires when none matches.
        val matchedListing = channelData?.getEpgListings()?.find { listing ->
            listing.decodedTitle == merged.title
        }
        if (matchedListing != null) {
            onProgramSelect?.invoke(channel, matchedListing)
        }
    }

    private fun rebuildProgramMap() {
        // A 0/0 window means no slots were ever built, so they are created from currentTime before
        // blocks are cut to the window.
        if (windowStart == 0L && windowEnd == 0L) {
            rebuildTimeSlots()
            updateScrollBounds()
        }

        val newMap = mutableMapOf<String, List<MergedProgram>>()
        channels.forEach { channel ->
            val data = epgData[channel.streamId]
            val listings = data?.getEpgListings() ?: emptyList()
            // Every channel gets an entry, empty when it has no EPG data, so getProgramsForRow
            // does not need the data map.
            newMap[channel.streamId] = buildProgramBlocks(listings, windowStart, windowEnd)
        }
        programsByChannel = newMap
    }

    private fun rebuildTimeSlots() {
        val slots = mutableListOf<Long>()
        val slotDuration = 30 * 60L
        // Rounds down to the half hour, e.g. 10:47 becomes 10:30, and the window runs three days
        // from there: 144 slots, with windowEnd 259200 seconds after windowStart.
        var slot = (currentTime / slotDuration) * slotDuration
        val end = slot + 3 * 24 * 3600L
        while (slot < end) {
            slots.add(slot)
            slot += slotDuration
        }
        timeSlots = slots
        windowStart = slots.firstOrNull() ?: currentTime
        windowEnd = end
    }

    private fun updateScrollBounds() {
        // Content width minus the visible programme width, e.g. 144 slots of 360px is 51840px;
        // before layout the width is 0, so onSizeChanged runs this again with real sizes.
        maxScrollX = (slotWidth.toFloat() * timeSlots.size - (width - channelWidth - channelGap))
            .coerceAtLeast(0f)
        maxScrollY = (channels.size.toFloat() * (rowHeight + rowGap) - (height - headerHeight))
            .coerceAtLeast(0f)
        // Existing offsets are clamped into the new bounds, so shrinking content cannot leave the
        // grid scrolled past its end.
        scrollX = scrollX.coerceIn(0f, maxScrollX)
        scrollY = scrollY.coerceIn(0f, maxScrollY)
    }

    fun updateFocusedProgramIndex() {
        val programs = getProgramsForRow(selectedChannelIndex)
        if (programs.isEmpty()) {
            selectedProgramIndex = -1
            return
        }
        // First block containing focusTime, with start inclusive and end exclusive, so at a
        // boundary the later block wins.
        val overlapIndex = programs.indexOfFirst { program ->
            focusTime >= program.startTimestamp && focusTime < program.endTimestamp
        }
        if (overlapIndex >= 0) {
            selectedProgramIndex = overlapIndex
            return
        }
        // Otherwise the block whose centre is nearest; the strict comparison keeps the earlier one
        // on ties. E.g. centres 18:30 and 19:45 with focus at 19:10 are 40 and 35 minutes away, so
        // the second is chosen.
        var nearest = 0
        var best = kotlin.math.abs((programs[0].startTimestamp + programs[0].endTimestamp) / 2L - focusTime)
        for (i in 1 until programs.size) {
            val center = (programs[i].startTimestamp + programs[i].endTimestamp) / 2L
            val dist = kotlin.math.abs(center - focusTime)
            if (best > dist) {
                best = dist
                nearest = i
            }
        }
        selectedProgramIndex = nearest
    }

    internal fun scrollToFocus(animate: Boolean) {
        val targetProgram = focusedProgram
        // Scrolls as little as possible: it stays put when the block is fully visible, aligns the
        // block's left edge when it starts off the left side, and otherwise aligns its right edge
        // with the area's right edge.
        val targetScrollX = if (targetProgram != null) {
            val progLeft = timeToX(targetProgram.startTimestamp)
            val progRight = timeToX(targetProgram.endTimestamp)
            val availableWidth = (width - programAreaLeft).toFloat()
            when {
                progLeft >= scrollX && progRight <= scrollX + availableWidth -> scrollX
                progLeft < scrollX -> progLeft
                else -> (progRight - availableWidth).coerceAtLeast(0f)
            }
        } else scrollX

        // Top of the selected row in content coordinates; the vertical target follows the same
        // stay, align-top or align-bottom choice as the horizontal one.
        val rowY = selectedChannelIndex * (rowGap + rowHeight).toFloat()
        val viewHeight = (height - headerHeight).toFloat()
        val targetScrollY = if (rowY >= scrollY && rowY + rowHeight <= scrollY + viewHeight) {
            scrollY
        } else if (rowY < scrollY) {
            rowY
        } else {
            (rowY + rowHeight - viewHeight).coerceAtLeast(0f)
        }

        // Targets are clamped, so a block near the window end cannot scroll past maxScrollX.
        val clampedX = targetScrollX.coerceIn(0f, maxScrollX)
        val clampedY = targetScrollY.coerceIn(0f, maxScrollY)
        if (animate) {
            // Animates only moves over 1px and snaps smaller ones; the previous animator is
            // cancelled first so two animations never drive the same offset.
            if (kotlin.math.abs(scrollX - clampedX) > 1f) {
                scrollXAnimator?.cancel()
                scrollXAnimator = ValueAnimator.ofFloat(scrollX, clampedX).apply {
                    duration = 150
                    interpolator = DecelerateInterpolator()
                    addUpdateListener { animator ->
                        scrollX = animator.animatedValue as Float
                        invalidate()
                    }
                    start()
                }
            } else {
                scrollX = clampedX
            }

            if (kotlin.math.abs(scrollY - clampedY) > 1f) {
                scrollYAnimator?.cancel()
                scrollYAnimator = ValueAnimator.ofFloat(scrollY, clampedY).apply {
                    duration = 150
                    interpolator = DecelerateInterpolator()
                    addUpdateListener { animator ->
                        scrollY = animator.animatedValue as Float
                        invalidate()
                    }
                    // The visible-row report waits for the vertical animation to end instead of
                    // firing on each frame.
                    addListener(object : android.animation.AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: android.animation.Animator) {
                            notifyVisibleRows()
                        }
                    })
                    start()
                }
            } else {
                scrollY = clampedY
                notifyVisibleRows()
            }
            invalidate()
        } else {
            // The immediate path only sets the offsets; it neither invalidates nor reports visible
            // rows, so callers must do that.
            scrollX = clampedX
            scrollY = clampedY
        }
    }

    /**
     * Reports the visible range only after it has changed by 2 or more rows at either end. E.g.
     * after reporting 10..20, a move to 11..21 is suppressed, while 12..22 is reported; suppressed
     * moves leave the stored range alone, so small steps add up.
     */
    internal fun notifyVisibleRows() {
        if (channels.isEmpty()) return
        val first = firstVisibleRow
        val last = lastVisibleRow
        if (last < first) return
        if (first == lastFirstRow && last == lastLastRow) return
        if (lastFirstRow >= 0) {
            val firstDelta = kotlin.math.abs(first - lastFirstRow)
            val lastDelta = kotlin.math.abs(last - lastLastRow)
            if (firstDelta < 2 && lastDelta < 2) return
        }
        lastFirstRow = first
        lastLastRow = last
        onVisibleRowsChanged?.invoke(first, last)
    }

    private fun timeToX(time: Long): Float {
        // Content x of a time, e.g. 90 minutes after windowStart at 12px per minute is 1080px;
        // callers subtract scrollX and add programAreaLeft to get screen x.
        val minutes = (time - windowStart) / 60.0f
        return minutes * minuteWidth
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling the animators stops their listeners from changing scroll and invalidating
        // once detached; clearing pending URLs lets logos be requested again after reattaching.
        scrollXAnimator?.cancel()
        scrollYAnimator?.cancel()
        bitmapCache.evictAll()
        pendingLogoUrls.clear()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (channels.isEmpty()) return

        val firstRow = firstVisibleRow
        val lastRow = lastVisibleRow

        // Programme area (scrolls horizontally and vertically)
        if (lastRow >= 0) {
            canvas.save()
            tmpRect.set(programAreaLeft, headerHeight, width, height)
            canvas.clipRect(tmpRect)
            for (row in firstRow..lastRow) {
                // Screen y of the row: content offset, shifted down by the header and up by the
                // scroll.
                val y = row * (rowHeight + rowGap) + headerHeight - scrollY
                val rowBottom = y + rowHeight

                // Skips rows lying fully above the header or below the view.
                if (rowBottom < headerHeight || y > height) continue

                val programs = getProgramsForRow(row)
                if (programs.isEmpty()) {
                    // An empty row is highlighted as a whole, with a border, when it holds the
                    // selection.
                    val isSelectedRow = hasFocus && row == selectedChannelIndex
                    // Selection accent for empty EPG rows.
                    backgroundPaint.color = if (isSelectedRow) selectedEmptyColor else backgroundColor
                    canvas.drawRect(programAreaLeft.toFloat(), y, width.toFloat(), rowBottom, backgroundPaint)
                    if (isSelectedRow) {
                        borderPaint.color = selectedBorderColor
                        tmpRectF.set(programAreaLeft.toFloat() + 1f, y + 1f, width.toFloat() - 1f, rowBottom - 1f)
                        canvas.drawRoundRect(tmpRectF, cornerRadius, cornerRadius, borderPaint)
                    }
                    val selectedChannel = if (row in channels.indices) channels[row] else null
                    val channelName = if (row in channels.indices) channels[row].name else ""
                    val channelData = selectedChannel?.let { epgData[it.streamId] }
                    // A channel with a non-blank epgUrl shows a loading label until its short EPG
                    // has loaded; any other empty row says no guide is available.
                    val isClientXtream = !selectedChannel?.epgUrl.isNullOrBlank()
                    val label = if (isClientXtream && (channelData == null || !channelData.shortEpgLoaded)) {
                        if (channelName.isNotBlank()) "$channelName | Loading guide..." else "Loading guide..."
                    } else {
                        if (channelName.isNotBlank()) "$channelName | No guide available" else "No guide available"
                    }
                    val availableWidth = (width - programAreaLeft).toFloat()
                    programTitlePaint.color = if (isSelectedRow) dimTextColor else secondaryTextColor
                    val labelWidth = programTitlePaint.measureText(label)
                    // The label is centred horizontally, with its baseline near one third of the
                    // row height.
                    canvas.drawText(
                        label,
                        programAreaLeft.toFloat() + (availableWidth - labelWidth) / 2f,
                        y + rowHeight / 3.0f + programTitlePaint.textSize / 3f,
                        programTitlePaint
                    )
                    // Smaller, dimmed hint line under the label.
                    run {
                        // The hint is drawn at 80% size and 85% alpha, and both are restored
                        // afterwards so later draws with the shared paint are unaffected.
                        val originalSize = programTitlePaint.textSize
                        programTitlePaint.textSize = originalSize * 0.8f
                        programTitlePaint.color = secondaryTextColor
                        val originalAlpha = programTitlePaint.alpha
                        programTitlePaint.alpha = (originalAlpha * 0.85f).toInt().coerceIn(0, 255)
                        val hint = "Press select to preview - press again for full screen"
                        val hintWidth = programTitlePaint.measureText(hint)
                        canvas.drawText(
                            hint,
                            programAreaLeft.toFloat() + (availableWidth - hintWidth) / 2f,
                            y + rowHeight * 2f / 3f + programTitlePaint.textSize / 3f,
                            programTitlePaint
                        )
                        programTitlePaint.textSize = originalSize
                        programTitlePaint.alpha = originalAlpha
                    }
                } else {
                    programs.forEachIndexed { idx, program ->
                        val progLeft = timeToX(program.startTimestamp)
                        val progRight = timeToX(program.endTimestamp)

                        // Skips blocks lying fully outside the visible time range.
                        if (progRight <= scrollX || progLeft >= scrollX + (width - programAreaLeft)) return@forEachIndexed

                        // Block edges are clamped to the window, so a programme that began before
                        // windowStart starts at content x 0.
                        val left = timeToX(program.startTimestamp.coerceAtLeast(windowStart)) - scrollX + programAreaLeft
                        val right = timeToX(program.endTimestamp.coerceAtMost(windowEnd)) - scrollX + programAreaLeft
                        val blockLeft = left + programInset
                        val blockRight = right - programInset
                        val blockTop = y + programVerticalInset
                        val blockBottom = rowBottom - programVerticalInset

                        // Insets can leave very short blocks with no width, e.g. under 4px at 1dp
                        // inset and density 2, and those are skipped.
                        if (blockRight <= blockLeft) return@forEachIndexed

                        // Focus colour takes precedence over the live colour.
                        val isFocused = hasFocus && row == selectedChannelIndex && idx == selectedProgramIndex
                        val isLive = program.startTimestamp <= currentTime && currentTime < program.endTimestamp

                        programPaint.color = when {
                            isFocused -> selectedProgramColor
                            isLive -> liveProgramColor
                            else -> normalProgramColor
                        }
                        tmpRectF.set(blockLeft, blockTop, blockRight, blockBottom)
                        canvas.drawRoundRect(tmpRectF, cornerRadius, cornerRadius, programPaint)

                        if (isFocused) {
                            borderPaint.color = selectedBorderColor
                            canvas.drawRoundRect(tmpRectF, cornerRadius, cornerRadius, borderPaint)
                        }

                        programTitlePaint.color = textColor
                        programTitlePaint.typeface = if (isLive) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                        // Leaves 6dp of padding on each side of the title.
                        val maxTitleWidthPx = (blockRight - blockLeft - 12f * density).coerceAtLeast(0f).toInt()
                        val ellipsizedTitle = run {
                            val cacheKey = "${programTitlePaint.textSize}|${program.title}|$maxTitleWidthPx"
                            ellipsizedTitleCache.get(cacheKey) ?: TextUtils.ellipsize(
                                program.title,
                                programTitlePaint,
                                maxTitleWidthPx.toFloat(),
                                TextUtils.TruncateAt.END
                            ).also { ellipsizedTitleCache.put(cacheKey, it) }
                        }
                        // A third of the text size below the centre puts the baseline near the
                        // vertical middle of the block.
                        val textOffset = programTitlePaint.textSize / 3f
                        canvas.drawText(
                            ellipsizedTitle.toString(),
                            blockLeft + 6f * density,
                            (blockTop + (blockBottom - blockTop) / 2f) + textOffset,
                            programTitlePaint
                        )
                    }
                }
                // Grid line under the row (inside clip)
                backgroundPaint.color = gridLineColor
                // The grid line fills the rowGap strip below each row.
                canvas.drawRect(programAreaLeft.toFloat(), rowBottom, width.toFloat(), (rowBottom + rowGap), backgroundPaint)
            }
            canvas.restore()
        }

        // Channel logos (fixed horizontal, scrolls vertically)
        val firstChannelRow = firstVisibleRow
        val lastChannelRow = lastVisibleRow
        if (lastChannelRow >= 0) {
            canvas.save()
            tmpRect.set(0, headerHeight, programAreaLeft, height)
            canvas.clipRect(tmpRect)
            // Rows come from the same visible range as the grid, so both columns stay aligned
            // while scrolling.
            for (row in firstChannelRow..lastChannelRow) {
                val channel = channels[row]
                val y = row * (rowHeight + rowGap) + headerHeight - scrollY
                val rowBottom = y + rowHeight

                if (rowBottom < headerHeight || y > height) continue

                backgroundPaint.color = channelPanelColor
                canvas.drawRect(0f, y, channelWidth.toFloat(), rowBottom, backgroundPaint)

                val logoSize = dp(28f)
                val logoPadding = dp(6f)
                val logoX = logoPadding.toFloat()
                val logoY = y + (rowHeight - logoSize) / 2f
                val logoUrl = LogoUrls.channelIconUrl(channel)
                // A logo is drawn only once it is cached; otherwise a single load is requested per
                // URL at 56dp, then drawn scaled into a 28dp square, and a successful load redraws
                // the view.
                if (logoUrl != null) {
                    val bmp = bitmapCache.get(logoUrl)
                    if (bmp != null) {
                        tmpRectF.set(logoX, logoY, logoX + logoSize, logoY + logoSize)
                        canvas.drawBitmap(bmp, null, tmpRectF, null)
                    } else {
                        val decodeSize = dp(56f)
                        if (logoUrl !in pendingLogoUrls) {
                            pendingLogoUrls.add(logoUrl)
                            logoLoader?.invoke(logoUrl, decodeSize, decodeSize) { loadedUrl, loadedBitmap ->
                                pendingLogoUrls.remove(loadedUrl)
                                if (loadedBitmap != null) {
                                    bitmapCache.put(loadedUrl, loadedBitmap)
                                    invalidate()
                                }
                            }
                        }
                    }
                }

                // Favourites get a heart glyph drawn over the logo area.
                if (channel.streamId in favorites) {
                    favoritePaint.color = favoriteColor
                    val heartSize = dp(34f)
                    val heartOffset = (logoSize - heartSize) / 2f
                    canvas.drawText("♥", logoX + heartOffset + heartSize * 0.15f, logoY + heartOffset + heartSize * 0.75f, favoritePaint)
                }

                val textLeft = logoX + logoSize + dp(6f)
                // Width is at least 1 because StaticLayout needs a positive width.
                val maxTextWidth = (channelWidth.toFloat() - textLeft - dp(4f)).toInt().coerceAtLeast(1)
                channelNamePaint.color = textColor
                val layoutCacheKey = "${channelNamePaint.textSize}|${maxTextWidth}|${channel.name}"
                // Line count is how many lines fit in the row minus 2dp, clamped to 1–3; e.g. a
                // 12dp font spacing gives 46 / 12 = 3 lines.
                val layout = layoutCache.get(layoutCacheKey)
                    ?: StaticLayout.Builder.obtain(channel.name, 0, channel.name.length, channelNamePaint, maxTextWidth)
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setLineSpacing(0f, 1f)
                        .setIncludePad(false)
                        .setMaxLines(((rowHeight - 2f * density) / channelNamePaint.fontSpacing.coerceAtLeast(1f)).toInt().coerceIn(1, 3))
                        .setEllipsize(TextUtils.TruncateAt.END)
                        .build().also { layoutCache.put(layoutCacheKey, it) }
                // Centres the wrapped name vertically in the row.
                val textHeight = layout.height.toFloat()
                val textYAdjust = (rowHeight - textHeight) / 2f
                canvas.save()
                canvas.translate(textLeft, y + textYAdjust)
                layout.draw(canvas)
                canvas.restore()

                backgroundPaint.color = gridLineColor
                canvas.drawRect(0f, rowBottom, channelWidth.toFloat(), rowBottom + rowGap, backgroundPaint)
            }
            // Fills the gap between the channel column and the grid for the visible height.
            backgroundPaint.color = timeBarColor
            canvas.drawRect(channelWidth.toFloat(), headerHeight.toFloat(), programAreaLeft.toFloat(), height.toFloat(), backgroundPaint)
            canvas.restore()
        }

        // Header
        backgroundPaint.color = headerColor
        canvas.drawRect(programAreaLeft.toFloat(), 0f, width.toFloat(), headerHeight.toFloat(), backgroundPaint)

        canvas.save()
        tmpRect.set(programAreaLeft, 0, width, headerHeight)
        canvas.clipRect(tmpRect)
        // Slots ascend, so the loop stops at the first one starting past the right edge and skips
        // those ending before the programme area.
        for (slotTime in timeSlots) {
            val x = timeToX(slotTime) - scrollX + programAreaLeft
            if (x > width) break
            if (x + slotWidth < programAreaLeft) continue

            // Slot times are seconds, while Date takes milliseconds.
            val slotText = hourFormat.format(Date(slotTime * 1000)).lowercase()
            canvas.drawText(slotText, x + 4f * density, headerHeight / 2f + timePaint.textSize / 3f, timePaint)
        }
        canvas.restore()

        backgroundPaint.color = timeBarColor
        // A 1px strip along the bottom of the time header.
        canvas.drawRect(programAreaLeft.toFloat(), (headerHeight - 1f).toFloat(), width.toFloat(), headerHeight.toFloat(), backgroundPaint)

        backgroundPaint.color = headerColor
        // The top-left corner shows the current day and time over the channel column.
        canvas.drawRect(0f, 0f, channelWidth.toFloat(), headerHeight.toFloat(), backgroundPaint)

        val now = Date(currentTime * 1000)
        val dateText = "${dayFormat.format(now)} - ${timeFormat.format(now).lowercase()}"
        canvas.drawText(dateText, 8f * density, headerHeight / 2f + dayPaint.textSize / 3f, dayPaint)

        backgroundPaint.color = timeBarColor
        canvas.drawRect(channelWidth.toFloat(), 0f, programAreaLeft.toFloat(), headerHeight.toFloat(), backgroundPaint)

        // Current-time line
        if (currentTime in windowStart..windowEnd) {
            val nowX = timeToX(currentTime) - scrollX + programAreaLeft
            if (nowX in programAreaLeft.toFloat()..width.toFloat()) {
                canvas.drawLine(nowX, 0f, nowX, height.toFloat(), nowLinePaint)
            }
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        hasFocus = gainFocus
        // On gaining focus the current channel and programme are announced again so listeners
        // catch up.
        if (gainFocus && channels.isNotEmpty()) {
            notifyChannelFocused()
            notifyProgramSelected()
        }
        invalidate()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // With no channels all keys go to default handling, which lets focus leave the view.
        if (channels.isEmpty()) return super.onKeyDown(keyCode, event)

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                moveTimeBy(-1)
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                moveTimeBy(1)
                return true
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                moveChannelBy(-1)
                return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                moveChannelBy(1)
                return true
            }
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                // Fires once, when the key has auto-repeated 15 times. longPressHandled then stops
                // the matching key-up from also counting as a click. A fresh press clears it: the
                // key-up of a hold that opened the programme's actions goes to that popup.
                if (event.repeatCount == 0) longPressHandled = false
                if (event.repeatCount == longPressRepeatCount) {
                    longPressHandled = true
                    if (selectedChannelIndex in channels.indices) {
                        val channel = channels[selectedChannelIndex]
                        val prog = focusedProgram
                        if (prog != null) {
                            onLongPressProgram?.invoke(channel, prog)
                        } else {
                            // No program info — use a one-hour block starting now
                            val now = currentTime
                            val fallback = MergedProgram(channel.name, now, now + 3600)
                            onLongPressProgram?.invoke(channel, fallback)
                        }
                    }
                }
                // Every Enter key-down is consumed; the click itself is handled on key-up.
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                // A key-up after a long press only clears the flag, so one hold never also counts
                // as a click.
                if (!longPressHandled) {
                    if (selectedChannelIndex in channels.indices) {
                        onProgramClick?.invoke(channels[selectedChannelIndex])
                    }
                } else {
                    longPressHandled = false
                }
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Scroll bounds depend on the view size, so they are recomputed here and the visible range is
     * reported after this pass.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateScrollBounds()
        post { notifyVisibleRows() }
    }

    fun setTimeSlots(slots: List<Long>) {
        if (slots == timeSlots) return
        timeSlots = slots
        // The list is taken as ascending half-hour slots: the window runs from the first entry to
        // 30 minutes after the last, or from currentTime for 30 minutes when the list is empty.
        windowStart = slots.firstOrNull() ?: currentTime
        windowEnd = (slots.lastOrNull() ?: currentTime) + 1800
        rebuildProgramMap()
        updateScrollBounds()
        invalidate()
    }

    companion object {
        /**
         * Keeps listings overlapping the window, with a missing start read as 0 and a missing stop
         * as start plus 30 minutes, sorts them by start, and joins neighbours that share a title
         * and follow within 5 minutes. E.g. News 18:00–18:30 and News 18:33–19:00 become one block
         * 18:00–19:00, while News again at 19:10 starts a new block.
         */
        fun buildProgramBlocks(listings: List<EpgListing>, windowStart: Long, windowEnd: Long): List<MergedProgram> {
            if (listings.isEmpty()) return emptyList()
            val sorted = listings
                .filter { (it.startTimestamp ?: 0L) < windowEnd && (it.stopTimestamp ?: ((it.startTimestamp ?: 0L) + 1800)) > windowStart }
                .sortedBy { it.startTimestamp ?: 0L }
            if (sorted.isEmpty()) return emptyList()
            val result = mutableListOf<MergedProgram>()
            var currentTitle = sorted.first().decodedTitle
            // For the first listing only, a missing start falls back to windowStart instead of 0.
            var currentStart = sorted.first().startTimestamp ?: windowStart
            var currentEnd = sorted.first().stopTimestamp ?: currentStart + 1800
            for (i in 1 until sorted.size) {
                val prog = sorted[i]
                val title = prog.decodedTitle
                val start = prog.startTimestamp ?: 0L
                val end = prog.stopTimestamp ?: start + 1800
                if (title != currentTitle || start > currentEnd + 300) {
                    // Runs with an empty title are dropped but still split runs, so an untitled
                    // listing between two same-title runs keeps them as separate blocks.
                    if (currentTitle.isNotEmpty()) {
                        result.add(MergedProgram(currentTitle, currentStart, currentEnd))
                    }
                    currentTitle = title
                    currentStart = start
                }
                // The block's end always becomes the stop of the latest listing in the run.
                currentEnd = end
            }
            if (currentTitle.isNotEmpty()) {
                result.add(MergedProgram(currentTitle, currentStart, currentEnd))
            }
            return result
        }
    }
}
