/*
 * Bundles unrelated static helpers in one companion object: Gson score parsing, PCM sample
 * conversion and channel mixing, trace-state detection, OkHttp header validation, drawable
 * layering and tinting, RecyclerView scrollbar metrics, vector path parsing, Result wrappers and
 * clip cleanup on disk. Some helpers call each other: applyMatrixMix reads every sample through
 * readSample, headersOf validates through checkHeaderName and checkHeaderValue, readAllBytes
 * drains through copyStream, and parsePathData trims its number array with copyOfFloats. The only
 * shared mutable state is the reflective trace handle and tag that isTraceEnabled caches in the
 * companion fields. The abstract class part adds instance hooks that subclasses must implement.
 */
package app.util

import android.R
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Trace
import android.text.InputFilter
import android.text.method.TransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.PathParser
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.ChannelMixingMatrix
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import app.editor.ClipStore
import app.editor.ExportFileFilter
import app.editor.GameStorage
import app.sports.BaseballState
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.ByteBuffer
import okhttp3.Headers
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Holds no instance state of its own; concrete subclasses supply the abstract hooks declared after
 * the companion object.
 */
abstract class AppUtils {
    companion object {
        /**
         * Reflective handle used by isTraceEnabled; while it is null, each call first tries
         * Trace.isEnabled, and once set that direct attempt is skipped for good.
         */
        @JvmField
        public var isTagEnabledMethod: Method? = null

        /**
         * Filled in by isTraceEnabled just before isTagEnabledMethod, and passed as the only
         * argument of every reflective call.
         */
        @JvmField
        public var traceTagApp: Long = 0L

        /**
         * A null object yields a fresh BaseballState with no fields set here. Each count is
         * clamped rather than rejected: runs to at least 0, inning to 1..30, balls to 0..3,
         * strikes and outs to 0..2. So {"balls": 5, "inning": 0} gives balls 3 and inning 1. A
         * missing or JSON-null field takes its default (0, inning 1, isTop true). Values that Gson
         * cannot read as the requested type are not caught here.
         */
        @JvmStatic
        public fun parseScoreState(obj: JsonObject?): BaseballState {
            val state = BaseballState()
            if (obj == null) return state
            state.awayRuns = getIntOrDefault(obj, "awayRuns", 0).coerceAtLeast(0)
            state.homeRuns = getIntOrDefault(obj, "homeRuns", 0).coerceAtLeast(0)
            state.inning = getIntOrDefault(obj, "inning", 1).coerceIn(1, 30)
            state.isTop = obj.get("isTop")?.takeIf { !it.isJsonNull }?.asBoolean ?: true
            state.balls = getIntOrDefault(obj, "balls", 0).coerceIn(0, 3)
            state.strikes = getIntOrDefault(obj, "strikes", 0).coerceIn(0, 2)
            state.outs = getIntOrDefault(obj, "outs", 0).coerceIn(0, 2)
            return state
        }

        /**
         * A missing key and an explicit JSON null both give the default; any other element goes
         * through Gson's asInt.
         */
        @JvmStatic
        public fun getIntOrDefault(obj: JsonObject, key: String, default: Int): Int {
            return obj.get(key)?.takeIf { !it.isJsonNull }?.asInt ?: default
        }

        /**
         * Never modifies the caller's array. A zero entry counts as a free slot. The scan stops at
         * the first zero, so the check for an existing state_checked only covers entries before
         * it. Example: [a, 0, 0] becomes a copy [a, state_checked, 0], while [a, b] grows to [a,
         * b, state_checked].
         */
        @JvmStatic
        public fun withStateChecked(states: IntArray): IntArray {
            var index = 0
            while (index < states.size) {
                val state = states[index]
                if (state == R.attr.state_checked) {
                    return states // Already has the state
                }
                if (state == 0) {
                    val copy = states.clone() // Need to modify it
                    copy[index] = R.attr.state_checked
                    return copy
                }
                index++
            }
            // No free slot, add the state
            val newArray = states.copyOf(states.size + 1)
            newArray[states.size] = R.attr.state_checked
            return newArray
        }

        /**
         * Reads one sample at the buffer's position, advancing 2 bytes for a short or 4 for a
         * float, and returns it in the output's scale: -32768..32767 when isShortOutput is true,
         * otherwise roughly -1..1. Negative and positive values scale by different factors, so
         * -1.0f maps to -32768 and 1.0f maps to 32767.
         */
        @JvmStatic
        public fun readSample(decoded: ByteBuffer, isShortInput: Boolean, isShortOutput: Boolean): Float {
            val maxValue = Short.MAX_VALUE.toInt()
            if (isShortOutput) {
                if (isShortInput) {
                    return decoded.getShort().toFloat()
                } else {
                    val unscaledSample = decoded.getFloat()
                    // A float outside -1..1 saturates: 1.5f times 32767 is 49150.5, which is
                    // clamped to 32767.
                    val scaledSample = (unscaledSample * (if (unscaledSample < 0) 32768 else maxValue)).coerceIn(
                        -32768.0f,
                        32767.0f
                    )
                    return scaledSample
                }
            } else {
                if (isShortInput) {
                    val shortValue = decoded.getShort()
                    // Uses the same asymmetric divisors: -32768 becomes exactly -1.0 and 16384
                    // becomes about 0.50002.
                    return shortValue.toFloat() / (if (shortValue < 0) 32768 else maxValue)
                } else {
                    return decoded.getFloat()
                }
            }
        }

        /**
         * Prefers Trace.isEnabled. When that method or class fails to link, it falls back to
         * reflection on Trace.isTagEnabled(TRACE_TAG_APP) and caches both the field value and the
         * method. An exception thrown inside the invoked method is unwrapped and rethrown. Any
         * other reflection failure is logged at verbose level and yields false.
         */
        @JvmStatic
        public fun isTraceEnabled(): Boolean {
            try {
                if (isTagEnabledMethod == null) {
                    return Trace.isEnabled()
                }
            } catch (unused: NoSuchMethodError) {
                // Trace.isEnabled() is unavailable, fall back to reflection
            } catch (unused: NoClassDefFoundError) {
                // Trace.isEnabled() is unavailable, fall back to reflection
            }

            try {
                if (isTagEnabledMethod == null) {
                    // The tag is read before the method is stored. If getField throws,
                    // isTagEnabledMethod stays null and the next call starts again from
                    // Trace.isEnabled.
                    traceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                    isTagEnabledMethod = Trace::class.java.getMethod("isTagEnabled", Long::class.javaPrimitiveType)
                }
                return (isTagEnabledMethod?.invoke(null, traceTagApp) as Boolean?)!!
            } catch (e: Exception) {
                if (e is InvocationTargetException) {
                    val cause = e.cause
                    if (cause is RuntimeException) {
                        throw cause
                    }
                    throw RuntimeException(cause)
                }
                Log.v("Trace", "Unable to call isTagEnabled via reflection", e)
            }
            return false
        }

        /**
         * The first string must be equal in length or exactly one character longer, otherwise it
         * throws. Characters alternate starting with firstHalf, so ("ace", "bd") gives "abcde".
         * The builder capacity equals the combined length.
         */
        @JvmStatic
        public fun interleave(firstHalf: String, secondHalf: String): String {
            val lengthDifference = firstHalf.length - secondHalf.length
            if (lengthDifference < 0 || lengthDifference > 1) throw IllegalArgumentException(
                "Invalid input received"
            )

            val maxLength = Math.max(firstHalf.length, secondHalf.length)
            return StringBuilder(maxLength + secondHalf.length)
                .apply {
                    for (i in 0..<firstHalf.length) {
                        append(firstHalf[i])
                        if (secondHalf.length > i) {
                            append(secondHalf[i])
                        }
                    }
                }
                .toString()
        }

        /**
         * Applies single-element context rules: removing the element's own key leaves an empty
         * context, and any other key leaves the element as is.
         */
        @JvmStatic
        public fun minusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
            if (element.key == key) {
                return EmptyCoroutineContext
            } else {
                return element
            }
        }

        /**
         * Starts from the element and adds each item of the context in turn with
         * CoroutineContext.plus. A context entry with the same key as the element therefore
         * replaces it. An empty context short-circuits to the bare element.
         */
        @JvmStatic
        public fun plus(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext {
            if (context === EmptyCoroutineContext) {
                return element
            }
            return context.fold(element as CoroutineContext) { acc, item -> acc + item }
        }

        /**
         * For each frame it reads every input channel, converted to the output scale. Each output
         * channel is the sum of coefficient times input, starting from the existing output sample
         * when accumulate is true and from zero otherwise. The result is clamped and written. Both
         * buffers advance by whole frames, so the caller must leave frameCount frames of room in
         * each. Example: mixing stereo shorts 1000 and 3000 to mono with coefficients 0.5 and 0.5
         * writes 2000.
         */
        @JvmStatic
        public fun applyMatrixMix(inputData: ByteBuffer, inputFormat: AudioProcessor.AudioFormat, outputData: ByteBuffer, outputFormat: AudioProcessor.AudioFormat, mixingMatrix: ChannelMixingMatrix, frameCount: Int, accumulate: Boolean) {
            val outputChannelCount = mixingMatrix.outputChannelCount
            // Encoding 2 is read and written as shorts; every other encoding goes through the
            // float path.
            val isShortInput = inputFormat.encoding == 2
            val isShortOutput = outputFormat.encoding == 2
            val inputChannelCount = mixingMatrix.inputChannelCount
            val inputSamples = FloatArray(inputChannelCount)
            val outputSamples = FloatArray(outputChannelCount)
            for (frameIndex in 0..<frameCount) {
                if (accumulate) {
                    // Start from the samples already in the output buffer
                    val position = outputData.position()
                    for (outputChannelIndex in 0..<outputChannelCount) {
                        // Both flags are the output's, so the existing samples keep their scale
                        // and are not converted.
                        outputSamples[outputChannelIndex] = readSample(outputData, isShortOutput, isShortOutput)
                    }
                    outputData.position(position)
                }
                for (inputChannelIndex in 0..<inputChannelCount) {
                    inputSamples[inputChannelIndex] = readSample(inputData, isShortInput, isShortOutput)
                }
                for (outputChannelIndex in 0..<outputChannelCount) {
                    for (inputChannelIndex in 0..<inputChannelCount) {
                        outputSamples[outputChannelIndex] =
                            mixingMatrix.getMixingCoefficient(inputChannelIndex, outputChannelIndex) *
                                inputSamples[inputChannelIndex] + outputSamples[outputChannelIndex]
                    }
                    if (isShortOutput) {
                        outputData.putShort(outputSamples[outputChannelIndex].coerceIn(-32768.0f, 32767.0f).toInt().toShort())
                    } else {
                        outputData.putFloat(outputSamples[outputChannelIndex].coerceIn(-1.0f, 1.0f))
                    }
                    // Resets the accumulator for the next frame. Without this, sums would carry
                    // from frame to frame, and in non-accumulate mode the next frame would not
                    // start from zero.
                    outputSamples[outputChannelIndex] = 0.0f
                }
            }
        }

        /**
         * Takes alternating names and values and throws on an odd count. It trims each entry in a
         * copy, so the caller's array is untouched, then validates each pair before building
         * OkHttp Headers. Trimming happens before the checks, so (" Accept ", "text/plain ") is
         * accepted as "Accept" and "text/plain".
         */
        @JvmStatic
        public fun headersOf(vararg inputs: String): Headers {
            if (inputs.size % 2 != 0) {
                throw IllegalArgumentException("Expected alternating header names and values")
            }

            // Make a defensive copy and check for null values.
            @Suppress("UNCHECKED_CAST")
            val result = inputs.clone() as Array<String>
            for (i in result.indices) {
                if (result[i] == null) {
                    throw IllegalArgumentException("Headers cannot be null")
                }
                result[i] = result[i].trim()
            }

            // Check if there are any bad values.
            for (i in 0..<result.size step 2) {
                val name = result[i]
                val value = result[i + 1]
                checkHeaderName(name)
                checkHeaderValue(value, name)
            }

            return Headers.headersOf(*result)
        }

        /**
         * A non-null transform always decides the text. Without one, null is appended as the
         * literal "null", CharSequence and Char values are appended directly, and anything else
         * uses toString.
         */
        @JvmStatic
        public fun appendElement(buffer: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
            if (transform != null) {
                buffer.append(transform(element))
            } else {
                when (element) {
                    null -> buffer.append("null")
                    is CharSequence -> buffer.append(element)
                    is Char -> buffer.append(element)
                    else -> buffer.append(element.toString())
                }
            }
        }

        /**
         * Writes two lowercase hex digits per byte. The Formatter prints a negative byte as its
         * unsigned value, so [0x0A, -1] gives "0aff".
         */
        @JvmStatic
        public fun toHex(bytes: ByteArray): String {
            val bob = StringBuilder(bytes.size * 2)
            for (b in bytes) {
                bob.append(String.format("%02x", b))
            }
            return bob.toString()
        }

        /**
         * Starts with a capacity of at least 8192 bytes or the stream's available() estimate,
         * whichever is larger, and reads to end of stream. The stream is not closed here.
         */
        @JvmStatic
        public fun readAllBytes(`is`: InputStream): ByteArray {
            val buffer = ByteArrayOutputStream(Math.max(8192, `is`.available()))
            copyStream(`is`, buffer)
            return buffer.toByteArray()
        }

        /**
         * A name must be non-empty and made only of visible ASCII, 0x21 through 0x7e. Space, tab,
         * control and non-ASCII characters fail, and the message gives the character code in hex
         * and its index. For example, "X Key" fails at index 1 with 0x20.
         */
        @JvmStatic
        public fun checkHeaderName(name: String) {
            if (name.isEmpty()) {
                throw IllegalArgumentException("name is empty")
            }
            for (i in name.indices) {
                val element = name[i]
                if (element < 0x21.toChar() || element >= 0x7f.toChar()) {
                    throw IllegalArgumentException(
                        okhttp3.internal.format(
                            "Unexpected char %#04x at %d in header name: %s",
                            element.code,
                            i,
                            name
                        )
                    )
                }
            }
        }

        /**
         * Unlike names, values may contain space and tab, and an empty value passes. Any other
         * control or non-ASCII character fails.
         */
        @JvmStatic
        public fun checkHeaderValue(value: String, name: String) {
            for (i in value.indices) {
                val valuee = value[i]
                // Values also allow space and tab; the value itself is left out of the message
                // when isSensitiveHeader(name) is true.
                if (valuee != '\t' && !(valuee >= ' ' && valuee < 0x7f.toChar())) {
                    throw IllegalArgumentException(
                        okhttp3.internal.format(
                            "Unexpected char %#04x at %d in %s value",
                            valuee.code,
                            i,
                            name
                        ) + (if (okhttp3.internal.isSensitiveHeader(name)) "" else ": $value")
                    )
                }
            }
        }

        /**
         * Checks by round trip: 3_000_000_000 narrows to -1294967296, which does not match, so
         * require throws IllegalArgumentException.
         */
        @JvmStatic
        public fun toIntExact(value: Long): Int {
            val result = value.toInt()
            require(result.toLong() == value) { "Out of range: %s".format(value) }
            return result
        }

        /**
         * Nulls sort before any value. Identical references, including two nulls, compare as 0
         * without calling compareTo.
         */
        @JvmStatic
        public fun compareNullable(
            a: Comparable<Any?>?,
            b: Comparable<Any?>?
        ): Int {
            if (a === b) {
                return 0
            }
            if (a == null) {
                return -1
            }
            if (b == null) {
                return +1
            }
            return a.compareTo(b)
        }

        /**
         * When either drawable is null, the other is returned unchanged. Otherwise person is
         * layered centered over base. A size of -1 means unspecified and falls back to person's
         * intrinsic size, then base's. A person larger than base in either dimension is shrunk to
         * fit inside base while keeping its aspect ratio. Example: base 100x100 and person 200x100
         * give ratio 2, which is at least base's ratio 1, so the layer becomes 100x50.
         */
        @JvmStatic
        public fun combineDrawables(
            base: Drawable?, person: Drawable?, intrinsicWidth: Int, intrinsicHeight: Int
        ): Drawable? {
            if (base == null) {
                return person
            }
            if (person == null) {
                return base
            }

            val w = if (intrinsicWidth != -1) intrinsicWidth else person.intrinsicWidth
                .let { if (it != -1) it else base.intrinsicWidth }
            val h = if (intrinsicHeight != -1) intrinsicHeight else person.intrinsicHeight
                .let { if (it != -1) it else base.intrinsicHeight }

            val scaledWidth: Int
            val scaledHeight: Int
            if (w > base.intrinsicWidth || h > base.intrinsicHeight) {
                val drawableAspectRatio = w / h.toFloat()
                val baseAspectRatio = base.intrinsicWidth / base.intrinsicHeight.toFloat()
                if (drawableAspectRatio >= baseAspectRatio) {
                    scaledWidth = base.intrinsicWidth
                    scaledHeight = (scaledWidth.toFloat() / drawableAspectRatio).toInt()
                } else {
                    scaledHeight = base.intrinsicHeight
                    scaledWidth = (scaledHeight.toFloat() * drawableAspectRatio).toInt()
                }
            } else {
                scaledWidth = w
                scaledHeight = h
            }

            // Layer index 1 is person, which is the layer that the size and gravity calls below
            // target.
            val avatarOutlinedDrawable = LayerDrawable(arrayOf(base, person))
            avatarOutlinedDrawable.setLayerSize(
                1,
                scaledWidth,
                scaledHeight
            )
            avatarOutlinedDrawable.setLayerGravity(1, Gravity.CENTER)
            return avatarOutlinedDrawable
        }

        /**
         * Returns 0 when there are no children or items, or when either edge child is missing.
         * Without smooth scrolling the extent is the number of positions spanned, so children at
         * positions 10 and 14 give 5. With smooth scrolling it is the pixel span between the
         * children's decorated edges, capped at the helper's total space. Its units match those of
         * computeScrollOffset and computeScrollRange.
         */
        @JvmStatic
        public fun computeScrollExtent(
            state: RecyclerView.State, helper: OrientationHelper, startChild: View?, endChild: View?,
            layoutManager: RecyclerView.LayoutManager, smoothScrollbarEnabled: Boolean
        ): Int {
            if (layoutManager.childCount == 0 || state.itemCount == 0 || startChild == null || endChild == null) {
                return 0
            }
            if (!smoothScrollbarEnabled) {
                return Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1
            }
            val extent = helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild)
            return Math.min(helper.totalSpace, extent)
        }

        /**
         * Without smooth scrolling it returns the count of items before the visible span. With
         * smooth scrolling it multiplies that count by the average pixel size of the laid-out
         * items and adds how far the start child sits before the start padding. Example: 5 items
         * before, 300 pixels over 3 items, padding 0 and start child at -40 give 500 + 40 = 540.
         */
        @JvmStatic
        public fun computeScrollOffset(
            state: RecyclerView.State, helper: OrientationHelper, startChild: View?, endChild: View?,
            layoutManager: RecyclerView.LayoutManager, smoothScrollbarEnabled: Boolean, reverseLayout: Boolean
        ): Int {
            if (layoutManager.childCount == 0 || state.itemCount == 0 || startChild == null || endChild == null) {
                return 0
            }
            val minPosition = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild))
            val maxPosition = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild))
            val itemsBefore = if (reverseLayout) {
                // In reverse layout the count runs from the far end: with state.itemCount of 50 and a
                // max of 44 this gives 5.
                Math.max(0, state.itemCount - maxPosition - 1)
            } else {
                Math.max(0, minPosition)
            }
            if (!smoothScrollbarEnabled) {
                return itemsBefore
            }
            val laidOutArea = Math.abs(helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild))
            val itemRange = Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1
            return Math.round(itemsBefore * (laidOutArea.toFloat() / itemRange) + (helper.startAfterPadding - helper.getDecoratedStart(startChild)))
        }

        /**
         * Without smooth scrolling the range is the item count. With smooth scrolling it estimates
         * the full content length as the average laid-out item size times the item count, so it
         * matches the units of the extent and offset above.
         */
        @JvmStatic
        public fun computeScrollRange(
            state: RecyclerView.State, helper: OrientationHelper, startChild: View?, endChild: View?,
            layoutManager: RecyclerView.LayoutManager, smoothScrollbarEnabled: Boolean
        ): Int {
            if (layoutManager.childCount == 0 || state.itemCount == 0 || startChild == null || endChild == null) {
                return 0
            }
            if (!smoothScrollbarEnabled) {
                return state.itemCount
            }
            val laidOutArea = helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild)
            val laidOutRange = Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1
            // Worked example: 300 laid out over 3 positions with state.itemCount of 50 gives 5000.
            return (laidOutArea.toFloat() / laidOutRange * state.itemCount).toInt()
        }

        /**
         * An IntArray is widened into a new LongArray, and a LongArray is returned as the same
         * instance. Any other value, including null, gives null.
         */
        @JvmStatic
        public fun toLongArray(value: Serializable?): LongArray? {
            if (value is IntArray) {
                return LongArray(value.size) { value[it].toLong() }
            }
            if (value is LongArray) {
                return value
            }
            return null
        }

        /**
         * Negative lengths throw. Otherwise the copy is truncated or padded with zeros: [1, 2, 3]
         * with length 5 gives [1, 2, 3, 0, 0], and with length 2 gives [1, 2].
         */
        @JvmStatic
        public fun copyOfFloats(original: FloatArray, newLength: Int): FloatArray {
            if (newLength < 0) {
                throw IllegalArgumentException()
            }
            if (original.size < 0) {
                throw java.lang.ArrayIndexOutOfBoundsException()
            }
            val copyLength = Math.min(newLength, original.size)
            val copy = FloatArray(newLength)
            System.arraycopy(original, 0, copy, 0, copyLength)
            return copy
        }

        /**
         * Copies in chunks of Kotlin's DEFAULT_BUFFER_SIZE until read returns a negative count,
         * and returns the total number of bytes. A zero-length read writes nothing and loops
         * again. Neither stream is flushed or closed.
         */
        @JvmStatic
        public fun copyStream(`in`: InputStream, out: OutputStream): Long {
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var bytesRead: Long = 0
            var count = `in`.read(buffer)
            while (count >= 0) {
                out.write(buffer, 0, count)
                bytesRead += count.toLong()
                count = `in`.read(buffer)
            }
            return bytesRead
        }

        /**
         * Splits the path string before each command letter and turns each non-empty trimmed
         * segment into one node through PathParser. The numbers in each segment are also split and
         * parsed; a malformed number throws a RuntimeException that quotes the segment. Example:
         * "M0 0L10 10Z" yields segments "M0 0" and "L10 10" in the loop, and the final "Z" is
         * added after it.
         */
        @JvmStatic
        public fun parsePathData(pathData: String): Array<PathParser.PathDataNode> {
            val list = ArrayList<PathParser.PathDataNode>()
            var start = 0
            var end = 1

            while (end < pathData.length) {
                // Move the cursor to the next command letter; 'e'/'E' belong to exponents
                while (end < pathData.length) {
                    val c = pathData[end]
                    // A product of the two differences is at most zero only when c lies between
                    // the two letters inclusive, so this matches A-Z or a-z. The e/E exclusion
                    // keeps exponents such as 2e-3 inside a number.
                    if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
                        break
                    }
                    end++
                }

                val token = pathData.substring(start, end).trim { it <= ' ' }
                if (token.isNotEmpty()) {
                    val values = if (token[0] != 'z' && token[0] != 'Z') {
                        try {
                            // Each number takes at least one character, so the token length is an
                            // upper bound on the count.
                            val results = FloatArray(token.length)
                            var count = 0
                            var startPosition = 1
                            while (startPosition < token.length) {
                                var isPrevExponent = false
                                var seenDot = false
                                var endOfNumber = false
                                // '-' or a second '.' ends this number and starts the next one
                                var startsNextNumber = false
                                var current = startPosition
                                while (current < token.length) {
                                    when (token[current]) {
                                        ' ' -> {
                                            isPrevExponent = false
                                            endOfNumber = true
                                        }
                                        'E', 'e' -> isPrevExponent = true
                                        ',' -> {
                                            isPrevExponent = false
                                            endOfNumber = true
                                        }
                                        '-' -> {
                                            // A minus at the very start of a number or right after
                                            // an exponent marker is a sign, so "-2e-3" stays one
                                            // number. Any other minus starts the next number.
                                            // Example: "M1.5.5-2e-3" yields 1.5, .5 and -2e-3.
                                            if (current != startPosition && !isPrevExponent) {
                                                endOfNumber = true
                                                startsNextNumber = true
                                            }
                                            isPrevExponent = false
                                        }
                                        '.' -> {
                                            if (!seenDot) {
                                                seenDot = true
                                            } else {
                                                endOfNumber = true
                                                startsNextNumber = true
                                            }
                                            isPrevExponent = false
                                        }
                                        else -> isPrevExponent = false
                                    }
                                    if (endOfNumber) {
                                        break
                                    }
                                    current++
                                }
                                // Back-to-back separators such as ", " leave an empty range, which
                                // is skipped rather than parsed.
                                if (startPosition < current) {
                                    results[count] = token.substring(startPosition, current).toFloat()
                                    count++
                                }
                                // When a minus or a second dot ended the number, that character
                                // begins the next number and is not skipped; a space or comma is
                                // stepped over.
                                startPosition = if (startsNextNumber) current else current + 1
                            }
                            copyOfFloats(results, count)
                        } catch (e: NumberFormatException) {
                            throw RuntimeException("error in parsing \"$token\"", e)
                        }
                    } else {
                        FloatArray(0)
                    }
                    list.add(PathParser.createNodesFromPathData(token)[0])
                }

                start = end
                end++
            }
            // After the loop, a single command letter can remain at the very end, such as a
            // closing Z. When the path ends in a digit instead, start equals the length and
            // nothing is added.
            if ((end - start) == 1 && start < pathData.length) {
                list.add(PathParser.createNodesFromPathData(pathData[start].toString())[0])
            }

            return list.toTypedArray()
        }

        /**
         * A null drawable gives null. A null tint returns the original drawable without mutating
         * it. Otherwise the returned drawable is the result of mutate(), so callers must use the
         * return value. The mode is applied only when given, so a null mode keeps the drawable's
         * current mode.
         */
        @JvmStatic
        public fun tintDrawable(drawable: Drawable?, tint: ColorStateList?, mode: PorterDuff.Mode?): Drawable? {
            var wrappedDrawable = drawable
            if (wrappedDrawable == null) {
                return null
            }
            if (tint == null) {
                return wrappedDrawable
            }

            // Mutated so changing the tint and its mode does not affect other drawables sharing the
            // same state.
            wrappedDrawable = wrappedDrawable.mutate()
            wrappedDrawable.setTintList(tint)

            if (mode != null) {
                wrappedDrawable.setTintMode(mode)
            }
            return wrappedDrawable
        }

        /**
         * Clamps instead of throwing, so 3_000_000_000 gives Int.MAX_VALUE, whereas toIntExact
         * would throw for the same input.
         */
        @JvmStatic
        public fun toIntSaturated(value: Long): Int {
            return if (value > Int.MAX_VALUE) {
                Int.MAX_VALUE
            } else if (value < Int.MIN_VALUE) {
                Int.MIN_VALUE
            } else {
                value.toInt()
            }
        }

        /**
         * Editing the returned nodes leaves the passed array's nodes unchanged.
         */
        @JvmStatic
        public fun copyPathNodes(nodesToCopy: Array<PathParser.PathDataNode>): Array<PathParser.PathDataNode> {
            return PathParser.deepCopyNodes(nodesToCopy)
        }

        @JvmStatic
        public fun findChildViewById(view: View?, id: Int): View? = findViewInChildren(view, id)

        /**
         * Searches only the view's children and their subtrees, never the view itself, in child
         * order, returning the first match. A null view or one that is not a ViewGroup yields
         * null.
         */
        @JvmStatic
        public fun findViewInChildren(view: View?, id: Int): View? {
            if (view is ViewGroup) {
                for (i in 0..<view.childCount) {
                    val found = view.getChildAt(i).findViewById<View>(id)
                    if (found != null) {
                        return found
                    }
                }
            }
            return null
        }

        @JvmStatic
        @JvmName("failure")
        public fun failure(exception: Throwable): Result<Any?> {
            return Result.failure(exception)
        }

        @JvmStatic
        @JvmName("createFailure")
        public fun createFailure(exception: Throwable): Result<Any?> = failure(exception)

        /**
         * Rethrows the stored exception itself, unwrapped.
         */
        @JvmStatic
        @JvmName("throwOnFailure")
        public fun throwOnFailure(value: Result<Any?>) {
            // Any value that is not a failure passes through without effect.
            if (value.isFailure) {
                throw value.exceptionOrNull()!!
            }
        }

        /**
         * A sample rate or channel count of -1 is treated as unset, which makes the format
         * unsupported. The accepted encodings are the two that readSample and applyMatrixMix
         * handle.
         */
        @JvmStatic
        public fun isSupportedFormat(format: AudioProcessor.AudioFormat): Boolean {
            if (format.sampleRate == -1) {
                return false
            }
            if (format.channelCount == -1) {
                return false
            }
            // Only 16-bit integer and float PCM
            val encoding = format.encoding
            return encoding == 2 || encoding == 4
        }

        /**
         * Reads only the first four bytes, most significant first. Only the top byte keeps its
         * sign, and the others are masked to avoid sign extension, so [0xFF, 0, 0, 1] gives
         * -16777215. Extra bytes are ignored.
         */
        @JvmStatic
        public fun readIntBigEndian(tempByteData: ByteArray): Int {
            require(tempByteData.size >= 4) {
                "array too small: %s < %s".format(tempByteData.size, 4)
            }
            return (tempByteData[0].toInt() shl 24) or
                    ((tempByteData[1].toInt() and 0xFF) shl 16) or
                    ((tempByteData[2].toInt() and 0xFF) shl 8) or
                    ((tempByteData[3].toInt() and 0xFF))
        }

        /**
         * A null retention turns cleanup off. A game is eligible once now is at least its start
         * time plus retentionHours times 3_600_000 ms, so 24 hours means 86_400_000 ms after the
         * start. The arithmetic runs in Long and does not overflow Int. Younger games are skipped
         * completely, including the folder check.
         */
        @JvmStatic
        public fun deleteExpiredClips(gamesRoot: File?, retentionHours: Int?) {
            if (retentionHours == null) return
            val now = System.currentTimeMillis()
            for (game in GameStorage.listGames(gamesRoot)) {
                val meta = game.meta
                val dir = game.dir
                if (now >= retentionHours * 3_600_000L + meta.startedAtMs) {
                    // A null listing, for example when the path is not a directory, skips the
                    // files. Each file's failure is swallowed by runCatching, so one bad clip does
                    // not stop the rest. The ".json" sibling is deleted before the file itself.
                    dir.listFiles(ExportFileFilter(1))
                        ?.forEach { mp4 ->
                            // Marked clips are kept
                            runCatching {
                                val clipMeta = ClipStore.readMeta(mp4)
                                if (clipMeta == null || !clipMeta.marked) {
                                    File(mp4.parentFile, mp4.nameWithoutExtension + ".json").delete()
                                    mp4.delete()
                                }
                            }
                        }
                    // Remove the game folder once no clips are left
                    if (GameStorage.countClips(dir) == 0) dir.deleteRecursively()
                }
            }
        }

        /**
         * Clips with missing metadata count as unmarked, since only marked == true is excluded.
         * Unlike the deleting helpers, nothing here catches an exception from reading the
         * metadata.
         */
        @JvmStatic
        public fun countUnmarkedClips(gamesRoot: File?): Int {
            var unmarked = 0
            for (game in GameStorage.listGames(gamesRoot)) {
                game.dir.listFiles(ExportFileFilter(2))
                    ?.forEach { mp4 ->
                        if (ClipStore.readMeta(mp4)?.marked != true) unmarked++
                    }
            }
            return unmarked
        }

        /**
         * Runs on every game regardless of age. The count includes only files whose own delete
         * succeeded; the ".json" sibling's result is not counted. The empty-folder check runs for
         * every game.
         */
        @JvmStatic
        public fun countDeletedClips(gamesRoot: File?): Int {
            var deleted = 0
            for (game in GameStorage.listGames(gamesRoot)) {
                val dir = game.dir
                dir.listFiles(ExportFileFilter(3))
                    ?.forEach { marker ->
                        runCatching {
                            val clipMeta = ClipStore.readMeta(marker)
                            if (clipMeta == null || !clipMeta.marked) {
                                File(marker.parentFile, marker.nameWithoutExtension + ".json").delete()
                                if (marker.delete()) deleted++
                            }
                        }
                    }
                // Remove the game folder once no clips are left
                if (GameStorage.countClips(dir) == 0) dir.deleteRecursively()
            }
            return deleted
        }
    }

    /**
     * Default returns 0 for any view, including null; subclasses override it as needed.
     */
    public open fun getViewIndex(view: View?): Int {
        return 0
    }

    public open fun getDefaultCount(): Int {
        return 0
    }

    /**
     * No-op by default, so subclasses override it only when they need the callback.
     */
    public open fun onItemBound(view: View?, position: Int) {}

    /**
     * The remaining members are abstract, so every concrete subclass must implement them; no
     * helper in this class calls them.
     */
    public abstract fun applyInputFilters(filters: Array<out InputFilter?>?): Array<InputFilter?>?

    public abstract fun isActive(): Boolean

    public abstract fun setSelection(selection: Int)

    public abstract fun setTypeface(typeface: Typeface?, bold: Boolean)

    public abstract fun setSpacing(spacing: Int)

    public abstract fun layoutChild(child: View?, left: Int, top: Int)

    public abstract fun translateView(view: View?, translationX: Float, translationY: Float)

    public abstract fun setOverlayVisible(visible: Boolean)

    public abstract fun setEnabledState(enabled: Boolean)

    public abstract fun canScrollView(targetView: View?, direction: Int): Boolean

    public abstract fun wrapTransformation(original: TransformationMethod?): TransformationMethod?

    public abstract fun getScrollOffset(child: View?, position: Int): Int

    public abstract fun getScrollDelta(child: View?, position: Int): Int
}
