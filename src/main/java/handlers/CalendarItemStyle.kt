/*
 * Bundles several unrelated callbacks behind one class, and the integer kind picks some of their
 * behavior: a predicate over booleans and tracked queries, two task continuations, a value
 * supplier, and an insets listener that adds insets to padding. The same kind field is read by
 * both evaluate and provideValue, so one instance answers both according to the number fixed at
 * construction. The secondary constructors set kind to 21 and 14. The companion object holds
 * static helpers that read theme attributes into a style, decode Base64 and hex text into N5.l_2
 * byte wrappers, build line paths and project types.
 */
package handlers

import android.content.Context
import android.graphics.Path
import android.graphics.Rect
import android.view.View

import com.google.android.gms.internal.measurement.zzpb
import com.google.android.gms.internal.measurement.zzpk
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.database.core.persistence.TrackedQuery
import com.google.firebase.database.core.utilities.Predicate
import com.google.firebase.database.core.view.QueryParams

import java.util.Arrays
import java.util.concurrent.ConcurrentHashMap

import kotlin.reflect.jvm.internal.impl.types.KotlinType

open class CalendarItemStyle(
    @JvmField val kind: Int
) : ValueSupplier, Predicate<Any?>, f2.o_2, Continuation<Any?, Task<Any?>>, SuccessContinuation<Void?, Boolean> {


    companion object {

        @JvmStatic
        fun fromStyleResource(context: Context, style: Int): CalendarItemStyle {
            // The check with this message rejects a style id of 0 before any attribute is read.
            Q.d_2.b(
                style != 0,
                "Cannot create a CalendarItemStyle with a styleResId of 0"
            )
            val a = context.obtainStyledAttributes(style, O1.a.s)

            // Indices are positions in the O1.a.s attribute array, not resource ids; start is 0
            // and end is 1 while top is 2, so the Rect is filled left, top, right, bottom from
            // indices 0, 2, 1, 3.
            val marginStart = a.getDimensionPixelOffset(0, 0)
            val marginTop = a.getDimensionPixelOffset(2, 0)
            val marginEnd = a.getDimensionPixelOffset(1, 0)
            val marginBottom = a.getDimensionPixelOffset(3, 0)
            val itemInsets: Rect = Rect(marginStart, marginTop, marginEnd, marginBottom)
            val itemTextColor = u2.c_2.r(context, a, 4)
            val selectedItemTextColor = u2.c_2.r(context, a, 9)
            val todayItemTextColor = u2.c_2.r(context, a, 7)
            val testCoreAnimation = a.getDimensionPixelSize(8, 0)
            val todayItemStrokeColor= o2.a(0)
            val todayItemShape = o2.k_2.a(
                context,
                a.getResourceId(5, 0),
                a.getResourceId(6, 0),
                todayItemStrokeColor
            ).a()
            // Recycling must come after the last read from a, because a recycled typed array
            // cannot be read again.
            a.recycle()

            val style = CalendarItemStyle(27)
            Q.d_2.c(itemInsets.left)
            Q.d_2.c(itemInsets.top)
            Q.d_2.c(itemInsets.right)
            Q.d_2.c(itemInsets.bottom)
            return style
        }

        @JvmStatic
        fun encodeUtf8(value: String): N5.l_2 {
            val data = value.toByteArray(t5.a.a)
            val result = N5.l_2(data)
            result.c=value
            return result
        }

        @JvmStatic
        fun decodeBase64(base64: String): N5.l_2? {
            var limit = base64.length
            // Trailing padding and whitespace are trimmed first, so '=' never reaches the loop
            // below, where it would make the decode fail.
            while (limit > 0 && (base64[limit - 1] == '=' || base64[limit - 1] == '\n' || base64[limit - 1] == '\r' || base64[limit - 1] == ' ' || base64[limit - 1] == '\t')) {
                limit--
            }
            // Each Base64 character carries 6 bits, so limit * 6 / 8 bytes is enough; for example
            // 8 characters give 6 bytes. Long arithmetic keeps the multiply from overflowing on
            // very long input.
            val out = ByteArray((limit * 6L / 8L).toInt())
            var outCount = 0
            var inCount = 0
            var word = 0
            for (pos in 0 until limit) {
                val c : Char = base64[pos]
                // Both the standard and the URL-safe alphabet are accepted: '+' or '-' map to 62,
                // '/' or '_' to 63. Inner whitespace is skipped, and any other character makes the
                // whole call return null.
                val bits: Int = when (c) {
                    in 'A'..'Z' -> c - 'A' // 'A' = 65, 'Z' = 90
                    in 'a'..'z' -> c - 'a' + 26
                    in '0'..'9' -> c - '0' + 52
                    '+', '-' -> 62
                    '/', '_' -> 63
                    '\n', '\r', ' ', '\t' -> continue
                    else -> return null
                }
                // Bits pile up in word; after every fourth character its low 24 bits hold three
                // whole bytes, written high to low. Older bits above those are dropped by the byte
                // conversions.
                word = (word shl 6) or bits
                inCount++
                if (inCount % 4 == 0) {
                    out[outCount++] = (word shr 16).toByte() // ((word & 0x00ff0000) >> 16)
                    out[outCount++] = (word shr 8).toByte() // ((word & 0x0000ff00) >> 8)
                    out[outCount++] = (word shr 0).toByte() // word & 0x000000ff
                }
            }

            // Convert last (0, 1, 2, or 3) character group.
            when (inCount % 4) {
                0 -> {
                }
                // One leftover character holds only 6 bits, not enough for a byte, so the input is
                // rejected.
                1 -> {
                    return null
                }
                // Two characters give 12 bits, and shifting by 12 moves them to bits 16 to 23 for
                // one byte; for example "QQ" gives word 0x410, then 0x410000, then the byte 0x41.
                2 -> {
                    word = word shl 12
                    out[outCount++] = (word shr 16).toByte()
                }
                // Three characters give 18 bits, and shifting by 6 lines them up to 24 bits so two
                // bytes come out.
                3 -> {
                    word = word shl 6
                    out[outCount++] = (word shr 16).toByte()
                    out[outCount++] = (word shr 8).toByte()
                }
            }

            // The output is shorter than the estimate only when whitespace inside the text was
            // skipped, and in that case the array is cut to the bytes written.
            return if (outCount == out.size) N5.l_2(out) else N5.l_2(
                Arrays.copyOf(
                    out,
                    outCount
                )
            )
        }
        @JvmStatic
        fun fromBytes(value: ByteArray): N5.l_2 {
            // Copying the input means later changes by the caller do not reach the wrapper.
            return N5.l_2(value.copyOf())
        }

        @JvmStatic
        fun decodeHex(hex: String): N5.l_2 {
            // Each byte takes two hex characters, so an odd length throws
            // IllegalArgumentException.
            require(hex.length % 2 == 0) { "Unexpected hex string: $hex" }
            val result = ByteArray(hex.length / 2)
            for (i2 in result.indices) {
                // The character at the even index fills the high four bits and the next character
                // is added as the low part.
                val d1: Int = O5.b_2.a(hex[i2 * 2]) shl 4
                val d2: Int = O5.b_2.a(hex[i2 * 2 + 1])
                result[i2] = (d1 + d2).toByte()
            }
            return N5.l_2(result)
        }

        @JvmStatic
        fun makeLinePath(x1: Float, y1: Float, x2: Float, y2: Float): Path {
            val m=  Path()
            m.moveTo(x1, y1)
            m.lineTo(x2, y2)
            return m
        }

        @JvmStatic
        fun isNotClassFile(it: N5.B_2): Boolean {
            return !t5.o_2.J(it.b(), ".class", true)
        }

        @JvmStatic
        fun projectType(mode: t4.P_2, typeAttr: H4.a, typeParameterUpperBoundEraser: Y0.f_2, erasedUpperBound: KotlinType) : i5.P_2 {
            var attr1 = typeAttr
            // The attribute is replaced through b(1) only when its c flag is false.
            if (!attr1.c) attr1 = attr1.b(1)
            val isRaw = w.e_2.e(attr1.b)
            var isTypeParameter = true
            // The value from w.e_2.e chooses the branch: 2 wraps erasedUpperBound with 1, any
            // value other than 0, 1 or 2 throws, and 0 or 1 go on to check mode.X().
            val expand: i5.P_2 = if (isRaw != 0 && isRaw != 1) {
                if (isRaw != 2) throw A2.u_2(0)
                i5.Q_2(1, erasedUpperBound)
            } else {
                val variance = mode.X()
                // A variance of 2 clears isTypeParameter, 1 and 3 keep it, and any other value
                // throws NullPointerException.
                if (variance != 1) {
                    if (variance != 2) {
                        if (variance != 3) throw NullPointerException()
                    } else {
                        isTypeParameter = false
                    }
                }
                if (!isTypeParameter) i5.Q_2(
                    1,
                    Y4.f_2.e(mode).n()
                ) else {
                    // If erasedUpperBound has type parameters it is wrapped with 3; otherwise the
                    // result comes from i5.Z_2.k.
                    val parameters = erasedUpperBound.b0().parameters
                    if (!parameters.isEmpty()) i5.Q_2(
                        3,
                        erasedUpperBound
                    ) else i5.Z_2.k(mode, attr1)
                }
            }
            return expand
        }
    }

    /**
     * Sets kind to 21 whatever storageManager is passed.
     */
    constructor(storageManager: h5.o_2) : this(21) {
        ConcurrentHashMap<Any, Any>(3, 1.0F, 2)
    }

    constructor(view: View) : this(14)

    /**
     * Adds insets.a() to padding.d and gives the start and end insets to padding.a and padding.c
     * by layout direction. It then applies all four values as relative padding and returns the
     * insets unchanged. Because padding is changed in place, each call adds on top of earlier
     * ones.
     */
    override fun a(
        view: View,
        insets: R.z0_2,
        padding: f2.p
    ): R.z0_2 {
        padding.d += insets.a()
        val isRtl: Boolean =
            view.layoutDirection == 1
        val startInset: Int = insets.b()
        val endInset: Int = insets.c()
        // With RTL (layoutDirection 1) the sides swap; for example start 10 and end 4 add 4 to a
        // and 10 to c.
        padding.a += if (isRtl) endInset else startInset
        padding.c += if (isRtl) startInset else endInset
        view.setPaddingRelative(
            padding.a, padding.b, padding.c,
            padding.d
        )
        return insets
    }

    override fun evaluate(value: Any?): Boolean {
        // Kind 16 negates a Boolean, and kind 17 checks that the map entry for default params is a
        // complete tracked query. Every other kind reads a TrackedQuery and returns true when it
        // is inactive. A value of the wrong type throws ClassCastException.
        return when (kind) {
            16 -> {
                val data = value as Boolean
                return data.not()
            }
            17 -> {
                val viewData = value as Map<*, *>
                val trackedQuery = viewData[QueryParams.DEFAULT_PARAMS] as TrackedQuery?
                return trackedQuery != null && trackedQuery.complete
            }
            else -> {
                val data = value as TrackedQuery
                return data.active.not()
            }
        }
    }

    override fun then(task: Task<Any?>): Task<Any?> {
        // A failure carrying the internal-success sign-out error code becomes a successful null
        // result; every other task passes through as it is.
        return if (!task.isSuccessful && task.exception is FirebaseAuthException && (task.exception as FirebaseAuthException).errorCode == "ERROR_INTERNAL_SUCCESS_SIGN_OUT") {
            Tasks.forResult(null)
        } else task
    }


    override fun then(result: Void?): Task<Boolean> {
        // The incoming result is ignored and the task succeeds with true.
        return Tasks.forResult(true)
    }

    override fun provideValue(): Any {
        // Kind chooses the zzpb or zzpk value; kinds 1, 2, 3 and any unlisted kind are converted
        // to Int, while 0 and 4 are returned as they come.
        return when (kind) {
            0 -> zzpk.zzb()
            1 -> zzpb.zzT().toInt()
            2 -> zzpb.zzK().toInt()
            3 -> zzpb.zzp().toInt()
            4 -> zzpb.zzat()
            else -> zzpb.zzu().toInt()
        }
    }
}
