/*
 * Another handler whose integer kind picks the answer of evaluate and provideValue. It also serves
 * as a cache policy that never prunes, a task continuation, a result converter and a factory for a
 * reCAPTCHA client. The cache-policy methods ignore kind, and the callbacks a and b do nothing.
 * The companion turns a File path or a string into an N5.B_2 by writing the text into an N5.i
 * buffer and passing it to O5.c_2.d.
 */
package handlers

import android.app.Application
import android.os.Build
import android.view.View

import com.google.android.gms.internal.firebase_auth_api.zzae
import com.google.android.gms.internal.measurement.zzpb
import com.google.android.gms.internal.measurement.zzph
import com.google.android.gms.internal.play_billing.zzlk
import com.google.android.gms.common.api.Result
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaException
import com.google.android.recaptcha.RecaptchaTasksClient
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.internal.zzbs
import com.google.firebase.database.core.persistence.CachePolicy
import com.google.firebase.database.core.persistence.TrackedQuery
import com.google.firebase.database.core.persistence.TrackedQueryManager
import com.google.firebase.database.core.utilities.Predicate
import com.google.firebase.database.core.view.QueryParams

import java.io.File

import org.json.JSONObject

class MultiTypeHandler(
    @JvmField val kind: Int,
) : ValueSupplier, U0.d_2, R.z_2, CachePolicy, Predicate<Any?>,
    com.google.android.gms.common.internal.t_2<Result, Any?>, zzbs, Continuation<Any?, Task<Void>> {

    companion object {
        @JvmStatic
        fun fromFile(file: File): N5.B_2 {
            // The file's path string is converted, not its contents, with flag false.
            return fromText(text = file.toString(),flag = false)
        }

        @JvmStatic
        fun fromText(text : String ,flag: Boolean): N5.B_2 {
            val bytes = N5.i().apply { i0(text) }
            return O5.c_2.d(bytes, flag)
        }

    }

    /**
     * Sets kind to 12. The opt getters return defaults instead of throwing when a key is missing,
     * and their results are not stored.
     */
    constructor(receipts: JSONObject) : this(12) {
        receipts.optString("billingPeriod")
        receipts.optString("priceCurrencyCode")
        receipts.optString("formattedPrice")
        receipts.optLong("priceAmountMicros")
        receipts.optInt("recurrenceMode")
        receipts.optInt("billingCycleCount")
    }
    constructor(orientationHelper: View) : this(
        15
    ) {
        // Builds R.B_2 on API 30 and above and a CalendarItemStyle of kind 14 below it.
        if (Build.VERSION.SDK_INT >= 30) {
            R.B_2(orientationHelper)
        } else {
            CalendarItemStyle(orientationHelper)
        }
    }

    override fun a(flag: Boolean, itemCount: Int, start: Int, end: Int) {


    }

    override fun evaluate(value: Any?): Boolean {
        // Kind 17 returns the Boolean as it is, and 18 checks that the default-params tracked
        // query exists and is active. Kind 19 accepts the queries that IS_QUERY_PRUNABLE_PREDICATE
        // rejects, and any other kind accepts everything.
        return when (kind) {
            17 -> {
                value as Boolean
            }
            18 -> {
                val viewData = value as Map<*, *>
                val trackedQuery = viewData[QueryParams.DEFAULT_PARAMS] as TrackedQuery?
                trackedQuery != null && trackedQuery.active
            }
            19 -> {
                val data = value as TrackedQuery
                TrackedQueryManager.IS_QUERY_PRUNABLE_PREDICATE.evaluate(data).not()
            }
            else -> true
        }
    }

    override fun b(source: Int, start: Int, count: Int, after: Int) {


    }

    /**
     * With the next three methods this policy keeps an unlimited number of queries and never
     * checks the cache size or prunes.
     */
    override fun getMaxNumberOfQueriesToKeep(): Long {
        return Long.MAX_VALUE
    }

    override fun getPercentOfQueriesToPruneAtOnce(): Float {
        return 0.0F
    }

    override fun shouldCheckCacheSize(queryCount: Long): Boolean {
        return false
    }

    override fun shouldPrune(currentSizeBytes: Long, countOfPrunableQueries: Long): Boolean {
        return false
    }

    override fun convert(value: Result): Any? {
        return null
    }



    override fun apply(task: Any): Any {
        // The argument must be a zzlk, or the cast throws ClassCastException.
        return (task as zzlk).zzh()
    }
    @Throws(com.google.android.gms.common.api.j_2::class, RecaptchaException::class)
    override fun zza(application : Application, apiKey : String) : Task<RecaptchaTasksClient>
    {
        // Returns the task from Recaptcha.fetchTaskClient for the given application and key
        // without change.
        return Recaptcha.fetchTaskClient(application,apiKey)
    }
    override fun then(task: Task<Any?>): Task<Void> {
        // A success becomes a task with a null result. A failure is wrapped in a
        // FirebaseAuthException with code INTERNAL_ERROR, and an empty string goes to zzae.zzb
        // when the task has no exception.
        return if (task.isSuccessful) {
            Tasks.forResult(null)
        } else {
            val exception = task.exception
            Tasks.forException(
                FirebaseAuthException(
                    "INTERNAL_ERROR",
                    zzae.zzb(if (exception != null) exception.message else "")
                )
            )
        }
    }

    override fun provideValue(): Any {
        // Kinds 3 and 4 are converted to Int, kinds 0 to 2 and 5 are returned as they come, and
        // any other kind uses zzph.zzc().
        return when (kind) {
            0 -> zzpb.zzai()
            1 -> zzpb.zzap()
            2 -> zzpb.zzM()
            3 -> zzpb.zzL().toInt()
            4 -> zzpb.zzo().toInt()
            5 -> zzpb.zzau()
            else -> zzph.zzc()
        }
    }


}
