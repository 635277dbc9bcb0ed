/*
 * Combines many unrelated roles in one class: a single untyped storage field holds whatever the
 * chosen constructor received or built, such as an open helper, a map delegate, a consent EnumMap,
 * a memory cache, a header array, or a ContentInfo or its builder. Most methods cast storage to
 * the type they expect, so callers must only use methods that match how the instance was built, or
 * the cast fails. Apart from the constructor that takes only a mode, toString is the only code
 * that reads mode. The session methods share the tracker's preferences, and both checkForeground
 * and updateSession can end in startSession.
 */
package sqlite

import common.BatteryClickListener

import cache.CacheUtil
import cache.MemoryCache

import rpcmeta.Headers

import rpcstream.InUseListener
import rpcstream.StreamHandle

import rpctransport.ClientStream
import rpctransport.StreamSupport

import signatures.PackageFragment

import handlers.ConsentCodes
import handlers.ConsentSource
import handlers.ConsentState
import handlers.ConsentType
import handlers.ErrorReporter
import handlers.EventLogger
import handlers.LogChannel
import handlers.LoggingComponent
import handlers.SessionManager
import handlers.Tracker

import compat.ContentCompat
import compat.ContentInfoBuilder
import compat.ContentInfoSupport
import compat.ContentInfoView
import compat.ContentInfoWrapper
import compat.InsetsListener
import compat.InsetsState

import accessibility.NodeInfo
import accessibility.NodeProvider
import accessibility.NodeProviderApi26

import layout.ChildParams

import maps.MapDelegate
import mapmodel.ItemOptions
import camera.ViewUpdate

import results.ResultStatus
import results.ResultWithList

import channels.ResultSink
import channels.ResultSinkImpl

import http.HeaderListBuilder

import lazyvalues.LazyValues

import tracing.TraceSupport

import encoding.BaseCodec

import tasks.TaskCallback

import streams.StreamSource

import driver.Connection
import driver.ConnectionFactory

import db.OpenHelper

import android.app.ActivityManager
import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.view.ContentInfo
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.gms.common.internal.u_2
import com.google.android.gms.internal.maps.zza
import com.google.android.gms.internal.maps.zzai
import com.google.android.gms.internal.maps.zzc
import com.google.android.gms.internal.measurement.zzr

import java.io.InputStream
import java.util.EnumMap
import java.util.Objects

open class SqliteHolder : ConnectionFactory, InsetsListener, StreamSource, InUseListener, zzr, ErrorReporter, TaskCallback, ContentInfoBuilder, ContentInfoView {
    // Selects which of the combined behaviours this instance provides.
    @JvmField
    val mode: Int

    /**
     * Mutable because takeStream clears it; its type depends on the constructor used.
     */
    @JvmField
    var storage: Any? = null

    constructor(mode: Int, flag: Boolean) {
        this.mode = mode
    }

    override fun setExtras(bundle: Bundle?) {
        ContentInfoSupport.setExtras(storage as ContentInfo.Builder, bundle)
    }

    override fun setLinkUri(uri: Uri?) {
        ContentInfoSupport.setLinkUri(storage as ContentInfo.Builder, uri)
    }

    override fun build(): ContentInfoWrapper {
        // The built ContentInfo is wrapped in a new holder in mode 27, so that holder's toString
        // uses the ContentInfoCompat branch.
        return ContentInfoWrapper(SqliteHolder((storage as ContentInfo.Builder).build()))
    }

    /**
     * Only a null or empty process name is accepted; any other value throws before anything is
     * logged. An accepted call logs an _err event with origin auto, the given bundle and the
     * current wall-clock time.
     */
    override fun setProcessName(processName: String?, sessionId: String?, bundle: Bundle?) {
        val empty = TextUtils.isEmpty(processName)
        val logger = storage as EventLogger
        if (!empty) {
            throw IllegalStateException("Unexpected call on client side")
        }
        logger.logEvent("auto", "_err", bundle, true, true, System.currentTimeMillis())
    }

    override fun setFlags(flags: Int) {
        ContentInfoSupport.setFlags(storage as ContentInfo.Builder, flags)
    }

    override fun getSource(): Int {
        return (storage as ContentInfo).source
    }

    override fun getClip(): ClipData {
        return (storage as ContentInfo).clip
    }

    /**
     * fileName is not used; each call wraps the helper's writable database in a new SqliteDriver.
     */
    override fun open(fileName: String): Connection {
        return SqliteDriver((storage as OpenHelper).getWritableDatabase())
    }

    override fun getFlags(): Int {
        return (storage as ContentInfo).flags
    }

    override fun getWrapped(): ContentInfo {
        return storage as ContentInfo
    }

    /**
     * Gets a parcel from the delegate, writes the options into it, makes a call that returns a
     * reply, reads one strong binder from that reply and then recycles the reply. A
     * RemoteException is rethrown wrapped in BatteryClickListener.
     */
    fun addMapItem(options: ItemOptions?) {
        try {
            val delegate: zza = storage as MapDelegate
            val parcel = delegate.zza()
            zzc.zze(parcel, options)
            val reply = delegate.zzJ(11, parcel)
            zzai.zzb(reply.readStrongBinder())
            reply.recycle()
        } catch (e: RemoteException) {
            throw BatteryClickListener(e)
        }
    }

    /**
     * Does nothing but return the insets when they equal those already held in the layout's x.
     * Otherwise it stores them, sets y to whether the top inset is positive, allows the layout to
     * skip drawing only when there is no top inset and no background, and requests a new layout;
     * e.g. a top inset of 24 sets y to true and keeps drawing on. The same insets object is
     * returned in every case.
     */
    override fun isMarginedScrollAllowed(view: View, supportFragmentManager: InsetsState): InsetsState {
        val layout = storage as CoordinatorLayout
        if (!Objects.equals(layout.x, supportFragmentManager)) {
            layout.x = supportFragmentManager
            val topInset = supportFragmentManager.getTopInset()
            var index = 0
            val hasTopInset: Boolean
            if (topInset > 0) {
                hasTopInset = true
            } else {
                hasTopInset = false
            }
            layout.y = hasTopInset
            layout.setWillNotDraw(!hasTopInset && layout.background == null)
            val impl = supportFragmentManager.impl
            if (!impl.isConsumed()) {
                val childCount = layout.childCount
                while (index < childCount) {
                    val child = layout.getChildAt(index)
                    val viewMap = ContentCompat.viewMap
                    if (child.fitsSystemWindows && (child.layoutParams as ChildParams).behavior != null && impl.isConsumed()) {
                        break
                    }
                    index++
                }
            }
            layout.requestLayout()
        }
        return supportFragmentManager
    }

    /**
     * Writes the update's wrapper into a parcel from the delegate and sends it without reading a
     * reply; a RemoteException is wrapped as in addMapItem.
     */
    fun applyUpdate(update: ViewUpdate) {
        try {
            val delegate: zza = storage as MapDelegate
            val wrapper = update.wrapper
            val parcel = delegate.zza()
            zzc.zzg(parcel, wrapper)
            delegate.zzc(5, parcel)
        } catch (e: RemoteException) {
            throw BatteryClickListener(e)
        }
    }

    open fun createNodeInfo(id: Int): NodeInfo? {
        return null
    }

    open fun findFocus(focus: Int): NodeInfo? {
        return null
    }

    // Hands the stream over once; later calls get null.
    fun takeStream(): InputStream? {
        // The cast is nullable, so a stream that was already taken, or a null storage, yields null
        // instead of failing.
        val stream = storage as InputStream?
        storage = null
        return stream
    }

    /**
     * status must not be null; a null status throws before the sink is completed.
     */
    fun sendResult(status: ResultStatus?, items: ArrayList<*>?) {
        val sink: ResultSink = storage as ResultSinkImpl
        sink.complete(ResultWithList(status!!, items))
    }

    open fun receiveRequest(count: Int, count_1: Int, bundle: Bundle?): Boolean {
        return false
    }

    fun onInUseChanged(inUse: Boolean) {
        val handle = storage as StreamHandle
        handle.aggregator.setInUse(handle.owner, inUse)
    }

    /**
     * The path is a slash followed by the method's full name, e.g. /a/B. With a payload, the
     * stream is switched to GET and the path becomes /a/B? followed by the payload's base64 text.
     * The headers are written while holding the stream state's lock.
     */
    fun writeHeaders(headers: Headers?, payload: ByteArray?) {
        TraceSupport.start()
        var path = "/" + (storage as ClientStream).method.fullName
        if (payload != null) {
            (storage as ClientStream).useGet = true
            path = path + "?" + BaseCodec.base64.encode(payload)
        }
        synchronized((storage as ClientStream).state.lock) {
            StreamSupport.writeHeaders((storage as ClientStream).state, headers, path)
        }
    }

    override fun toString(): String {
        when (mode) {
            13 -> {
                // Mode 13 output is a leading 1 followed by one code for each ConsentType in
                // declaration order, with UNSET's code used for types that have no entry; e.g.
                // with two types and only the first set to API, the result is 1, then API's code,
                // then UNSET's code.
                val builder = StringBuilder("1")
                for (type in ConsentType.values()) {
                    var source = (storage as EnumMap<ConsentType, ConsentSource>).get(type)
                    if (source == null) {
                        source = ConsentSource.UNSET
                    }
                    builder.append(source.code)
                }
                return builder.toString()
            }
            20 -> {
                // Entries are stored as name, value pairs.
                val builder = StringBuilder()
                val entries = storage as Array<String?>
                // The pair count rounds down, so an odd trailing entry is not printed; e.g. [a, 1,
                // b, 2] prints "a: 1" and "b: 2" on separate lines, and a null entry prints as
                // null.
                val pairCount = entries.size / 2
                for (pair in 0 until pairCount) {
                    var index = pair * 2
                    var value: String? = null
                    builder.append(if (index >= 0 && index < entries.size) entries[index] else null)
                    builder.append(": ")
                    if (++index >= 0 && index < entries.size) {
                        value = entries[index]
                    }
                    builder.append(value)
                    builder.append("\n")
                }
                return builder.toString()
            }
            24 -> {
                val fragment = storage as PackageFragment
                // Prints the fragment, then the key set of the map that LazyValues returns for the
                // fragment's contents and its first property.
                return fragment.toString() + ": " + (LazyValues.getValue(fragment.contents, PackageFragment.properties[0]) as Map<*, *>).keys
            }
            27 -> return "ContentInfoCompat{" + (storage as ContentInfo) + "}"
            else -> return super.toString()
        }
    }

    /**
     * If the stored session has expired at the current time, a new session is flagged. It starts
     * at once only when this process reports foreground importance; otherwise the flag stays set,
     * and updateSession acts on it later.
     */
    fun checkForeground() {
        val manager = storage as SessionManager
        manager.checkOnWorker()
        val tracker = manager.service as Tracker
        val prefs = tracker.prefs
        Tracker.checkPrefs(prefs)
        if (prefs.hasSessionExpired(System.currentTimeMillis())) {
            Tracker.checkPrefs(prefs)
            prefs.startNewSession.set(true)
            val info = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(info)
            // A session starts right away only in the foreground.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                val log = tracker.log
                Tracker.checkLog(log)
                log.debug.log("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    /**
     * Expiry is judged against the given timestamp before lastActivityTime is set to that
     * timestamp, and an expired session also resets the session store. A pending startNewSession
     * flag, whether set here or earlier, starts a session at that timestamp.
     */
    fun updateSession(timestamp: Long, flag: Boolean) {
        val manager = storage as SessionManager
        manager.checkOnWorker()
        manager.checkInitialized()
        val tracker = manager.service as Tracker
        val prefs = tracker.prefs
        Tracker.checkPrefs(prefs)
        val expired = prefs.hasSessionExpired(timestamp)
        if (expired) {
            Tracker.checkPrefs(prefs)
            prefs.startNewSession.set(true)
            tracker.sessionStore().reset()
        }
        Tracker.checkPrefs(prefs)
        prefs.lastActivityTime.set(timestamp)
        if (prefs.startNewSession.get()) {
            startSession(timestamp)
        }
    }

    /**
     * Does nothing when the tracker is disabled. Otherwise it records the timestamp as the last
     * activity, sets both the _sid user property and the preference to the session id, clears the
     * pending flag and logs an _s event. A non-empty stored referrer adds an _ssr event that
     * carries it as _ffr. Integer division truncates the id, e.g. 5999 ms gives 5.
     */
    fun startSession(timestamp: Long) {
        val manager = storage as SessionManager
        manager.checkOnWorker()
        val tracker = manager.service as Tracker
        if (tracker.isEnabled()) {
            val prefs = tracker.prefs
            Tracker.checkPrefs(prefs)
            prefs.lastActivityTime.set(timestamp)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val log = tracker.log
            Tracker.checkLog(log)
            log.debug.logOne(elapsedRealtime, "Session started, time")
            // The session id is the start time in seconds.
            val sessionId = timestamp / 1000L
            val events = tracker.events
            Tracker.checkEvents(events)
            events.setUserProperty(timestamp, sessionId, "auto", "_sid")
            Tracker.checkPrefs(prefs)
            prefs.sessionIdPref.set(sessionId)
            prefs.startNewSession.set(false)
            val bundle = Bundle()
            bundle.putLong("_sid", sessionId)
            Tracker.checkEvents(events)
            events.logEventAt("auto", "_s", bundle, timestamp)
            val referrer = prefs.referrer.get()
            if (!TextUtils.isEmpty(referrer)) {
                val referrerBundle = Bundle()
                referrerBundle.putString("_ffr", referrer)
                Tracker.checkEvents(events)
                events.logEventAt("auto", "_ssr", referrerBundle, timestamp)
            }
        }
    }

    /**
     * Maps code -30 to TCF, -20 and 0 to API, -10 to MANIFEST and 30 to INITIALIZATION; any other
     * code stores UNSET, and any earlier source for the type is replaced.
     */
    fun setSourceFromCode(type: ConsentType, code: Int) {
        var source = ConsentSource.UNSET
        if (code != -30) {
            if (code != -20) {
                if (code == -10) {
                    source = ConsentSource.MANIFEST
                } else if (code != 0) {
                    if (code == 30) {
                        source = ConsentSource.INITIALIZATION
                    }
                } else {
                    source = ConsentSource.API
                }
            } else {
                source = ConsentSource.API
            }
        } else {
            source = ConsentSource.TCF
        }
        (storage as EnumMap<ConsentType, ConsentSource>).put(type, source)
    }

    fun setSource(type: ConsentType, source: ConsentSource) {
        (storage as EnumMap<ConsentType, ConsentSource>).put(type, source)
    }

    /**
     * With level = errorType - 1, errorType 1 goes to verbose, 4 to debug, and any value other
     * than 1, 2, 4 or 5 goes to info. For errorTypes 2 and 5, selectionArgs picks the service
     * channel first, then id picks the client channel, and otherwise the plain error or warning
     * channel is used.
     */
    override fun zza(errorType: Int, message: String?, list: List<*>, selectionArgs: Boolean, id: Boolean) {
        val level = errorType - 1
        val component = storage as LoggingComponent
        val channel: LogChannel
        if (level != 0) {
            if (level != 1) {
                if (level != 3) {
                    if (level != 4) {
                        val log = (component.service as Tracker).log
                        Tracker.checkLog(log)
                        channel = log.info
                    } else if (selectionArgs) {
                        val log = (component.service as Tracker).log
                        Tracker.checkLog(log)
                        channel = log.serviceWarning
                    } else if (!id) {
                        val log = (component.service as Tracker).log
                        Tracker.checkLog(log)
                        channel = log.warning
                    } else {
                        val log = (component.service as Tracker).log
                        Tracker.checkLog(log)
                        channel = log.clientWarning
                    }
                } else {
                    val log = (component.service as Tracker).log
                    Tracker.checkLog(log)
                    channel = log.debug
                }
            } else if (selectionArgs) {
                val log = (component.service as Tracker).log
                Tracker.checkLog(log)
                channel = log.serviceError
            } else if (!id) {
                val log = (component.service as Tracker).log
                Tracker.checkLog(log)
                channel = log.error
            } else {
                val log = (component.service as Tracker).log
                Tracker.checkLog(log)
                channel = log.clientError
            }
        } else {
            val log = (component.service as Tracker).log
            Tracker.checkLog(log)
            channel = log.verbose
        }
        // List sizes from one to three are passed along with the message, where logOne and logTwo
        // take the first argument before the message and logThree takes the message first. Any
        // other size, including zero, logs only the message.
        val size = list.size
        if (size != 1) {
            if (size != 2) {
                if (size != 3) {
                    channel.log(message)
                    return
                }
                channel.logThree(message, list[0], list[1], list[2])
                return
            }
            channel.logTwo(list[0], message, list[1])
            return
        }
        channel.logOne(list[0], message)
    }

    /**
     * Any object can be paired with any mode, e.g. the collection item from obtainCollectionItem
     * with mode 28; the methods called later must match that pairing.
     */
    constructor(storage: Any?, mode: Int) {
        this.mode = mode
        this.storage = storage
    }

    /**
     * Mode 29 builds an accessibility node provider bound to this holder, using the API 26 variant
     * on SDK 26 and above; every other mode gets an empty consent EnumMap.
     */
    constructor(mode: Int) {
        this.mode = mode
        when (mode) {
            29 -> {
                if (Build.VERSION.SDK_INT >= 26) {
                    storage = NodeProviderApi26(this)
                } else {
                    storage = NodeProvider(this)
                }
            }
            else -> {
                storage = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
            }
        }
    }

    /**
     * Mode 3 keeps the delegate for addMapItem and applyUpdate.
     */
    constructor(delegate: MapDelegate) {
        mode = 3
        HashMap<Any?, Any?>()
        HashMap<Any?, Any?>()
        u_2.h(delegate)
        storage = delegate
    }

    /**
     * Copies the entries into a new EnumMap, so later puts on this holder leave the given map
     * unchanged.
     */
    constructor(map: EnumMap<ConsentType, ConsentSource>) {
        mode = 13
        val copy = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        storage = copy
        copy.putAll(map)
    }

    constructor(openHelper: OpenHelper) {
        mode = 0
        storage = openHelper
    }

    constructor(packageFragment: PackageFragment) {
        mode = 24
        storage = packageFragment
    }

    constructor(context: Context) {
        mode = 2
        val builder = CacheUtil.builder
        val systemService = context.getSystemService("activity") as ActivityManager
        // A seventh of the memory class (large when the app asks for a large heap), in bytes.
        val size = (((if ((context.applicationInfo.flags and 0x100000) != 0) systemService.largeMemoryClass
                else systemService.memoryClass) * 1048576L) / 7L).toInt()
        // The cache capacity is that byte count; e.g. a memory class of 192 gives 192 × 1048576 /
        // 7 = 28760941. The Long arithmetic keeps a memory class of 2048 or more from overflowing
        // before the division.
        storage = MemoryCache(size)
    }

    /**
     * The array is read by the mode 20 branch of toString as alternating name and value entries.
     */
    constructor(headerBuilder: HeaderListBuilder) {
        mode = 20
        val entries = headerBuilder.entries
        storage = entries.toArray(arrayOfNulls<String>(entries.size))
    }

    constructor(info: ContentInfo) {
        mode = 27
        storage = info
    }

    constructor(data: ClipData, source: Int) {
        mode = 26
        storage = ContentInfoSupport.newBuilder(data, source)
    }

    companion object {
        @JvmStatic
        fun obtainCollectionItem(selected: Boolean, rowIndex: Int, rowSpan: Int, columnIndex: Int, columnSpan: Int): SqliteHolder {
            // heading is always false, and selected is passed last, matching the platform order of
            // rowIndex, rowSpan, columnIndex, columnSpan, heading, selected.
            return SqliteHolder(AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected), 28)
        }

        @JvmStatic
        fun receiveUpdate(face: String?): SqliteHolder {
            // Only a one-character string is decoded through ConsentCodes; a null, empty or longer
            // string gives UNINITIALIZED, and the result is held under mode 14.
            val state = if (!TextUtils.isEmpty(face) && face!!.length <= 1) ConsentCodes.fromCode(face[0]) else ConsentState.UNINITIALIZED
            return SqliteHolder(state, 14)
        }
    }
}
