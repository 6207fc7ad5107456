/*
 * Gathers many small adapters in one class that implements several interfaces at once: a
 * reflective ViewModel factory, lookup of JCA crypto objects chosen by kind, muxer and executor
 * creation, profile-installer logging and clock access. kind is fixed by the constructor used, and
 * newCryptoInstance is the only method here that reads it. The companion holds stateless helpers
 * for protocol-list encoding, byte and hex conversion, deleting text around an Editable's cursor,
 * font matching and a binary search over a newline-separated sorted byte list, plus one shared
 * mutable instance field.
 */
package compat

import android.graphics.fonts.Font
import android.graphics.fonts.FontFamily
import android.graphics.fonts.FontStyle
import android.media.MediaMuxer
import android.os.SystemClock
import android.text.Editable
import android.text.Selection
import android.util.Log

import androidx.fragment.app.w0_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import okhttp3.Protocol

import c2.f_2
import c2.j0_2
import c2.r_2

import e1.v_2

import j3.k0_2

import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.Provider
import java.security.Signature
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

import javax.crypto.Cipher
import javax.crypto.Mac

import k1.b_2

import k3.e_2

import l.n_2
import l.z_2

import o6.k_2

import okio.Buffer

import q9.m_2

import v5.h1_2
import v5.n0_2

import kotlin.reflect.KClass

open class CompatImpl(
    val kind: Int,
) : b_2,
    ViewModelProvider.Factory,
    f_2,
    r_2,
    j4.b_2,
    i3.a_2,
    e_2,
    z_2,
    k_2,
    s9.a_2,
    p4.a_2 {

    /**
     * The arguments are not stored; this constructor only sets kind to 14, and the next two set 19
     * and 1.
     */
    constructor(bs: ByteArray, hashAndSign: Array<k7.c_2>, set: LinkedHashSet<*>) : this(14)

    constructor() : this(19) {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(source: w0_2) : this(1)

    override fun onInstallState(menu: n_2, flag: Boolean) {}

    /**
     * Each of the three listed reflection failures becomes a RuntimeException that names the
     * class; an exception thrown inside the constructor itself arrives as
     * InvocationTargetException, which is not caught here.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return try {
            modelClass.getDeclaredConstructor().newInstance()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }

    override fun clear() {}

    override fun logger(): s9.b_2 {
        return org.slf4j.helpers.b_2.d
    }

    /**
     * MediaMuxer opens the output at path s when it is built, so a bad path fails here; the
     * IOException is rethrown as i3.b_2 with the cause kept.
     */
    override fun createMuxer(s: String): i3.c_2 {
        val muxer: MediaMuxer = try {
            MediaMuxer(s, 0)
        } catch (e: IOException) {
            throw i3.b_2("Error creating muxer", e)
        }
        return k0_2(muxer)
    }

    /**
     * Only codes 2 and 1 have their own results; every other value, 0 included, maps to h1_2.h.
     */
    override fun fromCode(code: Int): n0_2 {
        return if (code == 2) k0_2.k
        else if (code == 1) k0_2.l
        else h1_2.h
    }

    override fun createCollector(id: Int, type: Int): j0_2 {
        return c2.n_2()
    }

    /**
     * Both the KClass overload and the extras overload end in the reflective create, so extras
     * never affect the result.
     */
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        return create(modelClass.java, extras)
    }

    override fun get(): Any {
        return h4.g_2(Executors.newSingleThreadExecutor())
    }

    /**
     * Code 9 and unknown codes log an empty message. For codes 6 to 8, data is cast to Throwable
     * and attached to an error log, so it must be null or a Throwable or the cast throws
     * ClassCastException; other codes log at debug level and ignore data.
     */
    override fun logResult(code: Int, data: Any?) {
        val statusStr: String = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }

        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", statusStr, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", statusStr)
        }
    }

    override fun toElapsed(time: Long): Long {
        return time
    }

    override fun logCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun isSkipped(menu: n_2): Boolean {
        return false
    }

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return create(modelClass)
    }

    override fun onStateChanged(state: c2.d0_2) {}

    /**
     * 22 picks Cipher, 23 KeyFactory, 24 Mac and any other kind Signature. A null provider lets
     * JCA search the installed providers for s; getInstance throws NoSuchAlgorithmException when
     * none offers it.
     */
    override fun newCryptoInstance(s: String, provider: Provider?): Any {
        when (this.kind) {
            22 -> return if (provider == null) Cipher.getInstance(s) else Cipher.getInstance(s, provider)
            23 -> return if (provider == null) KeyFactory.getInstance(s) else KeyFactory.getInstance(s, provider)
            24 -> return if (provider == null) Mac.getInstance(s) else Mac.getInstance(s, provider)
            else -> return if (provider == null) Signature.getInstance(s) else Signature.getInstance(s, provider)
        }
    }

    override fun elapsedRealtime(): Long {
        return SystemClock.elapsedRealtime()
    }

    companion object {
        /**
         * Nothing in this file assigns it, so any reader must allow for null.
         */
        var instance: CompatImpl? = null

        /**
         * Each name is written as one length byte followed by its UTF-8 bytes, so [HTTP_1_1,
         * HTTP_2] becomes 8 http/1.1 2 h2. The length comes from the char count, which matches the
         * byte count only for ASCII names.
         */
        fun encodeProtocols(protocols: List<Protocol>): ByteArray {
            val buffer = Buffer()

            for (proto in filterProtocols(protocols)) {
                buffer.writeByte(proto.length)
                buffer.writeUtf8(proto)
            }

            return buffer.readByteArray(buffer.size)
        }

        fun encodeUtf8(text: String): m_2 {
            val bytes = text.toByteArray(Charsets.UTF_8)

            val byteString = m_2(bytes)
            byteString.f = text
            return byteString
        }

        /**
         * The value r9.b_2.a gives for the first char of each pair is shifted 4 bits left and
         * added to that of the second; an odd length fails require with IllegalArgumentException.
         */
        fun decodeHex(s: String): m_2 {
            require(s.length % 2 == 0) { "Unexpected hex string: ".plus(s) }

            val bytes = ByteArray(s.length / 2)
            for (i in bytes.indices) {
                val index = i * 2
                val high = r9.b_2.a(s.get(index)) shl 4
                val low = r9.b_2.a(s.get(index + 1))
                bytes[i] = (high + low).toByte()
            }
            return m_2(bytes)
        }

        fun isDalvik(): Boolean {
            return "Dalvik" == System.getProperty("java.vm.name")
        }

        /**
         * Deletes only when the computed range meets at least one v_2 span; the range is then
         * widened to cover each such span whole. Returns false and deletes nothing for a null
         * editable, negative lengths, a selection that is not a single cursor, a split surrogate
         * pair in code-point mode, or a range that touches no v_2 span.
         */
        fun deleteSurrounding(
            inputConnection: g1.b_2,
            editable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            inCodePoints: Boolean
        ): Boolean {
            if (editable == null || beforeLength < 0 || afterLength < 0) {
                return false
            }
            var selectionStart: Int = Selection.getSelectionStart(editable)
            var selectionEnd: Int = Selection.getSelectionEnd(editable)
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
                return false
            }
            if (inCodePoints) {
                // Walk back over code points; a broken surrogate pair yields -1.
                var iMax = Math.max(beforeLength, 0)
                val length = editable.length
                if (selectionStart < 0 || length < selectionStart || iMax < 0) {
                    selectionStart = -1
                } else {
                    var expectHigh = false
                    var currentStart = selectionStart
                    // A code point is counted only once all of it has been passed: with text a😀
                    // and the cursor at 3, beforeLength 1 meets the low surrogate at 2 and sets
                    // expectHigh, then the high surrogate at 1 completes the pair, leaving start
                    // 1.
                    while (iMax != 0) {
                        currentStart--
                        if (currentStart < 0) {
                            // Reaching the start of the text ends the walk at 0 even if fewer code
                            // points were found, unless a low surrogate is still waiting for its
                            // high half.
                            currentStart = if (expectHigh) -1 else 0
                            break
                        }
                        val charAt = editable.get(currentStart)
                        if (expectHigh) {
                            if (!Character.isHighSurrogate(charAt)) {
                                currentStart = -1
                                break
                            }
                            iMax--
                            expectHigh = false
                        } else if (!Character.isSurrogate(charAt)) {
                            iMax--
                        } else if (Character.isHighSurrogate(charAt)) {
                            currentStart = -1
                            break
                        } else {
                            expectHigh = true
                        }
                    }
                    selectionStart = currentStart
                }
                // Walk forward over code points; a broken surrogate pair yields -1.
                var iMax2 = Math.max(afterLength, 0)
                val length2 = editable.length
                if (selectionEnd >= 0 && length2 >= selectionEnd && iMax2 >= 0) {
                    var expectLow = false
                    var currentEnd = selectionEnd
                    while (iMax2 != 0) {
                        // Reaching the end of the text stops at its length, unless a high
                        // surrogate was just passed without its low half.
                        if (currentEnd >= length2) {
                            if (expectLow) {
                                currentEnd = -1
                            }
                            break
                        }
                        val charAt2 = editable.get(currentEnd)
                        if (expectLow) {
                            if (!Character.isLowSurrogate(charAt2)) {
                                currentEnd = -1
                                break
                            }
                            iMax2--
                            currentEnd++
                            expectLow = false
                        } else if (!Character.isSurrogate(charAt2)) {
                            iMax2--
                            currentEnd++
                        } else if (Character.isLowSurrogate(charAt2)) {
                            currentEnd = -1
                            break
                        } else {
                            currentEnd++
                            expectLow = true
                        }
                    }
                    selectionEnd = currentEnd
                } else {
                    selectionEnd = -1
                }
                if (selectionStart == -1 || selectionEnd == -1) {
                    return false
                }
            } else {
                // In char mode the range is only clamped to the text, so a cursor at 2 with
                // beforeLength 5 starts at 0.
                val iMax3 = Math.max(selectionStart - beforeLength, 0)
                val iMin = Math.min(selectionEnd + afterLength, editable.length)
                selectionStart = iMax3
                selectionEnd = iMin
            }

            // Both ends grow to the outermost edges of the overlapping spans, so a range 4..5 that
            // meets a span at 3..6 deletes 3..6.
            val spans = editable.getSpans(selectionStart, selectionEnd, v_2::class.java)
            if (spans != null && !spans.isEmpty()) {
                var spanStart = selectionStart
                var spanEnd = selectionEnd
                spans.forEach { span ->
                    val actualSpanStart = editable.getSpanStart(span)
                    val actualSpanEnd = editable.getSpanEnd(span)
                    spanStart = Math.min(actualSpanStart, spanStart)
                    spanEnd = Math.max(actualSpanEnd, spanEnd)
                }
                selectionStart = Math.max(spanStart, 0)
                selectionEnd = Math.min(spanEnd, editable.length)
                inputConnection.beginBatchEdit()
                editable.delete(selectionStart, selectionEnd)
                inputConnection.endBatchEdit()
                return true
            } else {
                return false
            }
        }

        /**
         * Bit 1 of style asks for bold weight and bit 2 for italic slant. The first font with the
         * lowest styleDistance wins, so ties keep the lower index. getFont(0)!! requires the
         * family to hold at least one font.
         */
        fun matchFont(family: FontFamily, style: Int): Font {
            val fontStyle = FontStyle(
                if ((style and 1) != 0) FontStyle.FONT_WEIGHT_BOLD else FontStyle.FONT_WEIGHT_NORMAL,
                if ((style and 2) != 0) FontStyle.FONT_SLANT_ITALIC else FontStyle.FONT_SLANT_UPRIGHT,
            )
            var lastScore = Int.MAX_VALUE
            var bestFont = family.getFont(0)!!
            for (i in 0..<family.size) {
                val currentFont = family.getFont(i)!!
                val score = styleDistance(fontStyle, currentFont.style)
                if (score < lastScore) {
                    lastScore = score
                    bestFont = currentFont
                }
            }
            return bestFont
        }

        /**
         * A slant mismatch costs 2 and each whole 100 of weight difference costs 1, so against
         * bold italic a 700 upright font scores 2 and a 400 italic one scores 3.
         */
        fun styleDistance(style: FontStyle, other: FontStyle): Int {
            return ((if (style.slant == other.slant) 0 else 2) +
                    (Math.abs(style.weight - other.weight) / 100))
        }

        /**
         * The result holds a copy, so later changes to bs don't reach it.
         */
        fun toByteString(bs: ByteArray): m_2 {
            q9.b_2.e(bs.size.toLong(), 0L, bs.size.toLong())
            return m_2(bs.copyOfRange(0, bs.size))
        }

        // Binary search for the labels starting at labelIndex in a newline-separated, sorted list.
        fun matchDomain(bs: ByteArray, labels: Array<ByteArray>, labelIndex: Int): String? {
            // Returns the whole matching line as a UTF-8 string, or null. bs must end with a
            // newline and hold no empty lines, because the end scan starts one byte past lineStart
            // and runs until a newline; labels are compared as if joined by dots, and each must be
            // non-empty.
            var low = 0
            var high = bs.size
            while (low < high) {
                // Back up to the start of the line holding the midpoint.
                var mid = (low + high) / 2
                // Stopping at -1 makes the first line start at index 0.
                while (mid > -1 && bs[mid] != '\n'.code.toByte()) {
                    mid--
                }
                val lineStart = mid + 1
                var offset = 1
                while (bs[lineStart + offset] != '\n'.code.toByte()) {
                    offset++
                }
                val lineEnd = lineStart + offset
                val lineLength = lineEnd - lineStart

                var currentLabel = labelIndex
                var expectDot = false
                var labelByteIndex = 0
                var lineByteIndex = 0
                var compareResult: Int
                // Compares unsigned bytes until one differs, the line ends, or the last label runs
                // out; in the last two cases compareResult stays 0.
                while (true) {
                    val labelByte: Int
                    if (expectDot) {
                        labelByte = '.'.code
                        expectDot = false
                    } else {
                        labelByte = labels[currentLabel][labelByteIndex].toInt() and 0xff
                    }
                    compareResult = labelByte - (bs[lineStart + lineByteIndex].toInt() and 0xff)
                    if (compareResult != 0) break
                    lineByteIndex++
                    labelByteIndex++
                    if (lineByteIndex == lineLength) break
                    if (labels[currentLabel].size != labelByteIndex) continue
                    if (currentLabel == labels.size - 1) break
                    currentLabel++
                    labelByteIndex = -1
                    expectDot = true
                }
                // A positive difference means the labels sort after this line, so the search moves
                // right; a negative one falls through to high = mid.
                if (compareResult >= 0) {
                    if (compareResult > 0) {
                        low = lineEnd + 1
                        continue
                    }
                    // When one is a prefix of the other, the remaining lengths decide. For labels
                    // co, uk and the line co.uk both remainders are 0, so the line is returned.
                    // More label bytes left moves the search right, and fewer moves it left.
                    val lineBytesLeft = lineLength - lineByteIndex
                    var labelBytesLeft = labels[currentLabel].size - labelByteIndex
                    currentLabel++
                    while (currentLabel < labels.size) {
                        labelBytesLeft += labels[currentLabel].size
                        currentLabel++
                    }
                    if (labelBytesLeft >= lineBytesLeft) {
                        if (labelBytesLeft <= lineBytesLeft) {
                            return String(bs, lineStart, lineLength, StandardCharsets.UTF_8)
                        }
                        low = lineEnd + 1
                        continue
                    }
                }
                high = mid
            }
            return null
        }

        /**
         * HTTP_1_0 is dropped and the others keep their order; if only HTTP_1_0 was given,
         * encodeProtocols returns an empty array.
         */
        fun filterProtocols(protocols: List<Protocol>): ArrayList<String> {
            val filteredProtocols = ArrayList<Protocol>()

            for (protocol in protocols) {
                if (protocol !== Protocol.HTTP_1_0) {
                    filteredProtocols.add(protocol)
                }
            }

            val mappedProtocols = ArrayList<String>(filteredProtocols.size)
            for (protocol in filteredProtocols) {
                mappedProtocols.add(protocol.toString())
            }
            return mappedProtocols
        }
    }
}
