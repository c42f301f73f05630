/*
 * Keeps three loosely typed fields (holder, startIndex, spec), and what they hold depends on the
 * constructor and methods used; each method casts them to the types its role expects. In the
 * interval role, the no-argument constructor puts an ItemVector in holder, addInterval appends
 * consecutive IndexIntervals with startIndex as the running total, and checkIndex and intervalAt
 * read them back with spec caching the last interval found. In the key-map role, the two-argument
 * constructor walks such intervals over a clamped index range and fills an ObjectIndexMap and a
 * key array, which getIndex and keyAt query. In the key-store role, the Context constructor stores
 * an alias, setKeyScheme flags a default scheme, and build validates a KeyGenParameterSpec and
 * creates an AES key under a lock. In the pointer role, dispatchPointerEvent forwards events to
 * the handler in spec using the coordinates in holder.
 */
package app.crypto

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import content.CollectionIndices
import events.MotionEventHandler
import geometry.PackedOffset
import items.DefaultItemKey
import items.IndexInterval
import items.IntervalItem
import items.KeyIndexLookup
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.ProviderException
import java.util.Arrays
import javax.crypto.KeyGenerator
import layout.Coordinates
import maps.EmptyMapHolder
import maps.ObjectIndexMap
import pointer.TouchChange
import pointer.TouchEvent
import pointer.TouchInteropFilter
import range.IndexRange
import schemes.KeySchemeOrdinals
import search.IntervalSearch
import vectors.ItemVector

class KeyStoreBuilder : KeyIndexLookup {
    /**
     * Holds an ItemVector, ObjectIndexMap, alias String or Coordinates, depending on the role the
     * instance is used in.
     */
    @JvmField
    var holder: Any? = null

    /**
     * Holds the total interval size in the interval role, the first covered index in the key-map
     * role, the scheme flag 1 in the key-store role, and the gesture state in the pointer role.
     */
    @JvmField
    var startIndex: Int = 0

    /**
     * Holds the key array, the cached IndexInterval, the KeyGenParameterSpec or the
     * TouchInteropFilter, matching what holder contains.
     */
    @JvmField
    var spec: Any? = null

    constructor() {
        // Starts with room for 16 intervals; startIndex stays 0 until addInterval grows it.
        val intervals = ItemVector(arrayOfNulls<IndexInterval>(16))
        this.holder = intervals
    }

    constructor(nearestRange: IndexRange, content: CollectionIndices) {
        val range = content.intervals()

        val first = nearestRange.first
        // Only the upper end of the range is clamped; a negative first index is rejected instead.
        if (first < 0) {
            throw IllegalStateException("negative nearestRange.first")
        }

        // On the interval list, startIndex is the total size, so a is the last valid index.
        // Example: nearestRange 5..20 over 12 items clamps last to 11.
        val a = range.startIndex - 1
        val last = Math.min(nearestRange.last, a)
        // When there is no overlap, for example first 15 over 12 items, the map and key array are
        // left empty, so getIndex and keyAt find nothing.
        if (last < first) {
            val ALL_KEYS_ARRAY = EmptyMapHolder.EMPTY
            this.holder = ALL_KEYS_ARRAY
            this.spec = arrayOfNulls<Any>(0)
            this.startIndex = 0
            return
        }

        // Example: first 5 and last 11 give 7 slots, and spec[0] holds the key of index 5.
        val size = last - first + 1
        this.spec = arrayOfNulls<Any>(size)
        this.startIndex = first

        val object_int_map = ObjectIndexMap(size)
        range.checkIndex(first)
        range.checkIndex(last)
        if (last < first) {
            throw IllegalArgumentException(
                "toIndex ($last) should be not smaller than fromIndex ($first)"
            )
        }
        val vector = range.holder as ItemVector
        // Starts at the interval containing first and moves forward until an interval begins after
        // last.
        var intervalIndex = IntervalSearch.findInterval(first, vector)
        var intervalStart = (vector.content[intervalIndex] as IndexInterval).start
        while (intervalStart <= last) {
            val interval = vector.content[intervalIndex] as IndexInterval
            val keyFactory = interval.content.getKey()
            val start = interval.start
            // Clips the loop to both the interval and first..last. Example: an interval starting
            // at 4 with size 5 covers 4..8, so with first 5 and last 11 the loop visits 5..8.
            var index = Math.max(first, start)
            val end = Math.min(last, interval.size + start - 1)
            while (index <= end) {
                // The key factory gets the index relative to the interval start. A missing factory
                // or a null result falls back to DefaultItemKey for the absolute index.
                val invoke = keyFactory?.invoke(index - start)
                val if_none = if (keyFactory == null || invoke == null) DefaultItemKey(index) else invoke
                // The map stores each key with its absolute index, while spec stores the key at
                // its offset from startIndex, so getIndex and keyAt invert each other over the
                // range.
                object_int_map.put(index, if_none)
                (spec as Array<Any?>)[index - startIndex] = if_none
                // Breaking at end, instead of incrementing past it, keeps index from overflowing
                // when end is Int.MAX_VALUE.
                if (index != end) index++ else break
            }
            // Advances by size instead of rereading the start, which relies on the intervals being
            // contiguous as addInterval lays them out.
            intervalStart += interval.size
            intervalIndex++
        }
        this.holder = object_int_map
    }

    constructor(context: Context) {
        context.applicationContext
        // Keeps the alias for the default spec that build() creates; the context itself is not
        // stored.
        this.holder = "_androidx_security_master_key_"
    }

    constructor(i: Int)

    /**
     * Returns the absolute index captured for key, or -1 if the key is not in the map.
     */
    override fun getIndex(key: Any?): Int {
        val k = this.holder as ObjectIndexMap
        val slot = k.findSlot(key)
        return if (slot >= 0) k.values[slot] else -1
    }

    /**
     * Each interval starts where the previous one ended, and zero-size intervals are dropped.
     * Example: sizes 3 then 4 give starts 0 and 3, and startIndex becomes 7.
     */
    fun addInterval(number_of_keys: Int, value: IntervalItem) {
        if (number_of_keys < 0) {
            throw IllegalArgumentException(
                "size should be >=0, but was $number_of_keys"
            )
        }
        if (number_of_keys == 0) return
        val interval = IndexInterval(startIndex, number_of_keys, value)
        startIndex += number_of_keys
        (holder as ItemVector).add(interval)
    }

    /**
     * Needs either a spec or an earlier setKeyScheme call; when the scheme flag is set, it builds
     * the default spec from the stored alias.
     */
    @Throws(IOException::class, GeneralSecurityException::class)
    fun build(): EncryptionKeyHandle {
        if (startIndex == 0 && spec as KeyGenParameterSpec? == null) {
            throw IllegalArgumentException("build() called before setKeyGenParameterSpec or setKeyScheme.")
        }
        if (startIndex == 1) {
            // The default spec uses the alias from holder, purposes 3, GCM, no padding and a
            // 256-bit key, so it passes every check below.
            spec = KeyGenParameterSpec.Builder(
                holder as String,
                3
            )
                .setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding")
                .setKeySize(256)
                .build()
        }
        val keyGenParameterSpec = spec as KeyGenParameterSpec?
            ?: throw NullPointerException("KeyGenParameterSpec was null after build() check")

        val lock = KeyStoreLock.LOCK
        // Every spec, default or supplied, must match these exact settings; only the first
        // mismatch is reported.
        if (keyGenParameterSpec.keySize != 256) {
            throw IllegalArgumentException("invalid key size, want 256 bits got ${keyGenParameterSpec.keySize} bits")
        } else if (!Arrays.equals(keyGenParameterSpec.blockModes, arrayOf<String>("GCM"))) {
            throw IllegalArgumentException(
                "invalid block mode, want GCM got " +
                        Arrays.toString(keyGenParameterSpec.blockModes)
            )
        } else if (keyGenParameterSpec.purposes != 3) {
            throw IllegalArgumentException(
                "invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got " +
                        keyGenParameterSpec.purposes
            )
        } else if (!Arrays.equals(keyGenParameterSpec.encryptionPaddings, arrayOf<String>("NoPadding"))) {
            throw IllegalArgumentException(
                "invalid padding mode, want NoPadding got " +
                        Arrays.toString(keyGenParameterSpec.encryptionPaddings)
            )
        } else if (
            keyGenParameterSpec.isUserAuthenticationRequired &&
            keyGenParameterSpec.userAuthenticationValidityDurationSeconds < 1
        ) {
            // A spec that requires user authentication must also allow a validity of at least one
            // second.
            throw IllegalArgumentException(
                "per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)"
            )
        }
        // The shared lock makes the alias check and key generation one step, so concurrent builds
        // for the same alias generate the key only once.
        synchronized(KeyStoreLock.LOCK) {
            val keystoreAlias = keyGenParameterSpec.keystoreAlias
            val keystore = KeyStore.getInstance("AndroidKeyStore").apply {
                load(null)
            }
            // An existing key under the alias is reused as it is; its parameters are not compared
            // with this spec.
            if (!keystore.containsAlias(keystoreAlias)) {
                try {
                    KeyGenerator.getInstance("AES", "AndroidKeyStore").apply {
                        init(keyGenParameterSpec)
                        generateKey()
                    }
                } catch (e: ProviderException) {
                    // ProviderException is unchecked, so it is wrapped to reach callers through
                    // the declared GeneralSecurityException.
                    throw GeneralSecurityException(e.message, e)
                }
            }
        }
        val keyAlias = keyGenParameterSpec.keystoreAlias
        return EncryptionKeyHandle(spec as KeyGenParameterSpec, keyAlias)
    }

    /**
     * Valid indices run from 0 up to, but not including, the running total in startIndex;
     * intervalAt checks this first.
     */
    fun checkIndex(index: Int) {
        if (index >= 0 && index < startIndex) {
            return
        }
        throw IndexOutOfBoundsException("Index $index, size $startIndex")
    }

    // startIndex records whether the view took the gesture: 2 when it did, 3 when it did not.
    fun dispatchPointerEvent(pointerEvent: TouchEvent) {
        // Scans the changes; if any change is already consumed, control leaves the loop for the
        // cancel path below instead of forwarding the event.
        val pointers = pointerEvent.changes as List<*>
        val size = pointers.size
        var i = 0
        while (true) {
            if (i >= size) {
                val coordinates = holder as Coordinates?
                    ?: throw IllegalStateException("layoutCoordinates not set")
                // Shifts the MotionEvent into local space by the root offset and shifts it back
                // afterwards, restoring its action, so later receivers see it unchanged.
                val rootOffset = coordinates.toRoot(0L)
                val motionEvent = pointerEvent.motionEvent()
                    ?: throw IllegalArgumentException(
                        "The PointerEvent receiver cannot have a null MotionEvent."
                    )
                val action = motionEvent.getAction()
                motionEvent.offsetLocation(
                    -PackedOffset.x(rootOffset),
                    -PackedOffset.y(rootOffset)
                )
                // Only an event whose masked action is 0 sets the state, from the handler's
                // Boolean result; other events are forwarded and their result is ignored.
                if (motionEvent.actionMasked == 0) {
                    startIndex =
                        if (((spec as TouchInteropFilter).touchHandler() as MotionEventHandler).invoke(motionEvent) as Boolean) 2 else 3
                } else {
                    ((spec as TouchInteropFilter).touchHandler() as MotionEventHandler).invoke(motionEvent)
                }
                motionEvent.offsetLocation(
                    PackedOffset.x(rootOffset),
                    PackedOffset.y(rootOffset)
                )
                motionEvent.action = action
                // Once the handler has taken the gesture, every change is consumed, and movement
                // is suppressed unless the filter disallows intercept.
                if (startIndex == 2) {
                    val size2 = pointers.size
                    for (index in 0 until size2) {
                        (pointers[index] as TouchChange).consume()
                    }
                    val dispatchState = pointerEvent.dispatchState
                    if (dispatchState != null) {
                        dispatchState.suppressMovement = !(spec as TouchInteropFilter).disallowIntercept
                    }
                }
                return
            }
            if ((pointers[i] as TouchChange).isConsumed()) {
                break
            }
            i++
        }
        // A consumed change ends this view's part in the gesture. If it had taken the gesture, the
        // handler gets the event with action 3 in local coordinates; the state then resets to 3
        // either way.
        if (startIndex == 2) {
            val coordinates = holder as Coordinates?
                ?: throw IllegalStateException("layoutCoordinates not set")
            val rootOffset = coordinates.toRoot(0L)
            val motionEvent2 = pointerEvent.motionEvent()
                ?: throw IllegalArgumentException(
                    "The PointerEvent receiver cannot have a null MotionEvent."
                )
            val action = motionEvent2.getAction()
            motionEvent2.action = 3
            motionEvent2.offsetLocation(
                -PackedOffset.x(rootOffset),
                -PackedOffset.y(rootOffset)
            )
            ((spec as TouchInteropFilter).touchHandler() as MotionEventHandler).invoke(motionEvent2)
            motionEvent2.offsetLocation(
                PackedOffset.x(rootOffset),
                PackedOffset.y(rootOffset)
            )
            motionEvent2.action = action
        }
        startIndex = 3
    }

    /**
     * Returns the cached interval in spec when it contains index, so repeated nearby lookups skip
     * the search; otherwise the interval found replaces the cache.
     */
    fun intervalAt(index: Int): IndexInterval {
        checkIndex(index)
        var invoke = spec as IndexInterval?
        if (invoke != null) {
            if (
                index < invoke.size + invoke.start &&
                invoke.start <= index
            ) {
                return invoke
            }
        }
        val vector = holder as ItemVector
        val result = IntervalSearch.findInterval(index, vector)
        invoke = vector.content[result] as IndexInterval
        spec = invoke
        return invoke
    }

    /**
     * Indices outside the captured range, including those below startIndex, give null instead of
     * throwing.
     */
    fun keyAt(index: Int): Any? {
        val i = index - startIndex
        return if (
            i >= 0 &&
            i <= (spec as Array<Any?>).lastIndex
        ) {
            (spec as Array<Any?>)[i]
        } else {
            null
        }
    }

    /**
     * Sets startIndex to 1, which build() turns into the default spec. It is rejected once a spec
     * is already set, and reported unsupported when KeySchemeOrdinals.ordinal(1) is not 0.
     */
    fun setKeyScheme() {
        val str = "AES256_GCM"
        if (KeySchemeOrdinals.ordinal(1) == 0) {
            if ((spec as KeyGenParameterSpec?) != null) {
                throw IllegalArgumentException(
                    "KeyScheme set after setting a KeyGenParamSpec"
                )
            }
            startIndex = 1
            return
        }
        throw IllegalArgumentException("Unsupported scheme: $str")
    }
}
