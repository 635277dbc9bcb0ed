/*
 * Builds the list of roadbooks handed to a RoadbookCallback, from rows stored through
 * LocalRoadbookDao and, when asked, from the getRoadbookList cloud function. getRoadbookSet is the
 * entry point: it records cacheDir and now, then either reads rows from the DAO or fetches fresh
 * data, whose entries saveRoadbooks turns into LocalRoadbook rows before reloading them.
 * refreshRoadbooks and getToken then filter localRbList, start logo and banner downloads into
 * cacheDir, and pass a sorted array to the callback. localRbList, rbList, logos and the token kept
 * in DataSourceManager are shared across these calls, so getRoadbookSet must run before
 * refreshRoadbooks is called on its own.
 */
package com.evvavel.rds.data

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.ktx.auth
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.evvavel.rds.ConfigurationManager
import com.evvavel.rds.Roadbook
import com.evvavel.rds.RoadbookCallback
import com.evvavel.rds.storage.LocalRoadbook
import com.evvavel.rds.storage.LocalRoadbookDao
import com.evvavel.rds.util.Verbose
import com.evvavel.rds.util.VerboseManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * Holds one DAO and one functions client for its lifetime; DAO access blocks the calling thread
 * through runBlocking, while cloud calls report back through Task listeners.
 */
class DataSource(ctx: Context) {

    private val verbose: Verbose = VerboseManager.getInstance()
    private val rbDao: LocalRoadbookDao = ConfigurationManager.getConfiguration().database(ctx).localRoadbookDao()
    /**
     * Rows last read from the DAO; refreshRoadbooks filters this list, so it must be loaded before
     * that call.
     */
    private var localRbList: List<LocalRoadbook> = listOf()
    /**
     * Output of the last getToken pass; cleared at the start of each refresh and of
     * getRoadbookSet.
     */
    private val rbList = mutableListOf<Roadbook>()
    /**
     * Set only by getRoadbookSet; reaching getToken before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cacheDir: File
    /**
     * Maps organizer uid to a cached logo file path; reset does not clear it, so a path found once
     * is reused on later refreshes without a new logo request.
     */
    private val logos = mutableMapOf<String, String>()
    /**
     * Callable functions client bound to a fixed region; every cloud call in this class goes
     * through it.
     */
    private var functions: FirebaseFunctions = Firebase.functions("europe-west1")
    /**
     * Reference time in milliseconds from getRoadbookSet; 0 means only shared roadbooks are
     * listed, and it also selects the organizer query there.
     */
    private var now: Long = 0
    private var online: Boolean = false
    private val context: Context = ctx

    /**
     * Asks the getRoadbookList function for the user's roadbooks, sending the user id as geoStamp.
     * A cancelled call still refreshes from whatever localRbList already holds.
     */
    private fun updateDatabase(userId: String, o: RoadbookCallback) {
        val data = HashMap<String, Any>()
        data["geoStamp"] = userId
        val getRoadbookListTask = this.functions.getHttpsCallable("getRoadbookList").call(data)
        getRoadbookListTask
            .addOnSuccessListener { result ->
                updateDatabase(o, userId, result)
            }
            .addOnFailureListener(FailureLogger(this, o))
            .addOnCanceledListener {
                refreshRoadbooks(o)
            }
    }

    /**
     * Handles a successful getRoadbookList result: stores the entries, reloads the user's rows,
     * then refreshes. Both DAO steps block the calling thread until done, so the reload always
     * sees the rows just saved. The result data must be a List or the cast throws.
     */
    fun updateDatabase(o: RoadbookCallback, userId: String, result: HttpsCallableResult) {
        val results = result.data as List<*>
        runBlocking {
            withContext(Dispatchers.IO) {
                saveRoadbooks(results, userId)
            }
        }
        localRbList = runBlocking {
            withContext(Dispatchers.IO) {
                rbDao.findAllByUserUid(userId)
            }
        }
        refreshRoadbooks(o)
    }

    /**
     * Drops the in-memory lists only; stored rows and the logos map are kept.
     */
    fun reset() {
        rbList.clear()
        localRbList = listOf<LocalRoadbook>()
    }

    /**
     * Stored rows go first, so a following getRoadbookSet reading the DAO finds none of this
     * user's roadbooks.
     */
    fun deleteUserData(userId: String) {
        runBlocking {
            withContext(Dispatchers.IO) {
                rbDao.deleteByUserUid(userId)
            }
        }
        reset()
    }

    /**
     * Replaces the user's stored rows with the server list. Rows are deleted only when the list
     * has entries, so an empty response keeps the previous copy. Any exception inside one entry
     * skips just that entry, so a missing id or start, or a non-numeric opens, drops it.
     */
    private fun saveRoadbooks(list: List<*>, user_id: String) {
        if (list.isNotEmpty()) {
            rbDao.deleteByUserUid(user_id)
        }
        list.forEach {
            try {
                // Each entry is re-serialized with Gson so org.json can read it by key, including
                // nested maps such as start and end.
                val json = Gson().toJson(it)
                val jsonObj = JSONObject(json)
                val id = jsonObj.get("id").toString()

                val loop = jsonValueOrDefault(jsonObj, "loop", "false") == "true"
                val metadata = jsonValueOrDefault(jsonObj, "metadata", "").toString()
                // Example: metadata x/Organizers/abc/y gives abc. Without Organizers/ the whole
                // string is kept up to its first slash, and empty metadata gives an empty uid.
                val organizerUid = metadata.substringAfter("Organizers/").substringBefore("/")
                val status = jsonValueOrDefault(jsonObj, "status", "Private").toString()
                val rId = jsonValueOrDefault(jsonObj, "id", "").toString()
                val rName = jsonValueOrDefault(jsonObj, "name", "Roadbook").toString()
                val opens = jsonValueOrDefault(jsonObj, "opens", "0").toString().toLong()
                val expires = jsonValueOrDefault(jsonObj, "expires", "0").toString().toLong()
                val imageUrl = jsonValueOrDefault(jsonObj, "imageUrl", "").toString()
                val notes2close = jsonValueOrDefault(jsonObj, "notes2close", "300").toString().toInt()
                val categories = jsonValueOrDefault(jsonObj, "categories", "1;1;1").toString()
                val countryIso2 = jsonValueOrDefault(jsonObj, "country_iso2", "PT").toString()
                val distance = jsonValueOrDefault(jsonObj, "distance", "0 km").toString()
                val location = jsonValueOrDefault(jsonObj, "location", "").toString()
                val locationStart = jsonValueOrDefault(jsonObj, "location_start", "").toString()
                // Loop roadbooks end where they start, so end location and end coordinates are
                // blanked rather than read.
                val locationEnd = if (!loop) jsonValueOrDefault(jsonObj, "location_end", "").toString() else ""
                // start is a nested object holding _latitude and _longitude; if it is absent the
                // get throws and the entry is skipped.
                val startLatitude = JSONObject(jsonObj.get("start").toString()).get("_latitude").toString()
                val startLongitude = JSONObject(jsonObj.get("start").toString()).get("_longitude").toString()
                val endLatitude = if (!loop) JSONObject(jsonObj.get("end").toString()).get("_latitude").toString() else "0.0"
                val endLongitude = if (!loop) JSONObject(jsonObj.get("end").toString()).get("_longitude").toString() else "0.0"
                val terrain1Name = jsonValueOrDefault(jsonObj, "terrain_01_name", "").toString()
                val terrain1Value = jsonValueOrDefault(jsonObj, "terrain_01_value", "0").toString()
                val terrain2Name = jsonValueOrDefault(jsonObj, "terrain_02_name", "").toString()
                val terrain2Value = jsonValueOrDefault(jsonObj, "terrain_02_value", "0").toString()
                val terrain3Name = jsonValueOrDefault(jsonObj, "terrain_03_name", "").toString()
                val terrain3Value = jsonValueOrDefault(jsonObj, "terrain_03_value", "0").toString()
                val updated = jsonValueOrDefault(jsonObj, "updated", "").toString()
                val description = jsonValueOrDefault(jsonObj, "description", "").toString()
                val difficulty = jsonValueOrDefault(jsonObj, "difficulty", "1").toString()
                val navigation = jsonValueOrDefault(jsonObj, "navigation", "1").toString()
                val autonomy = jsonValueOrDefault(jsonObj, "autonomy", "0 kms").toString()
                val waypoints = jsonValueOrDefault(jsonObj, "waypoints", "0").toString()
                val fitness = jsonValueOrDefault(jsonObj, "fitness", "1").toString()
                val seasonality = jsonValueOrDefault(jsonObj, "seasonality", "0;0;0;0;0;0;0;0;0;0;0;0").toString()
                val fitness_perc = jsonValueOrDefault(jsonObj, "fitness_perc", "50").toString()
                val claim = jsonValueOrDefault(jsonObj, "claim", "").toString()
                val timed = jsonValueOrDefault(jsonObj, "timed", false) == true
                val event = jsonValueOrDefault(jsonObj, "event", "").toString()
                val liveTracking = jsonValueOrDefault(jsonObj, "liveTracking", false) == true
                val liveTrackingInterval = jsonValueOrDefault(jsonObj, "liveTrackingInterval", "5").toString().toInt()
                val liveTrackingBegda = jsonValueOrDefault(jsonObj, "liveTrackingBegda", "0").toString().toLong()
                val liveTrackingEndda = jsonValueOrDefault(jsonObj, "liveTrackingEndda", "0").toString().toLong()
                val enforceSpeedZone = jsonValueOrDefault(jsonObj, "enforceSpeedZone", false) == true
                val disableForceOpen = jsonValueOrDefault(jsonObj, "disableForceOpen", false) == true
                var globalSpeedLimit = 0
                // Unlike the other numeric fields, a non-integer speed limit falls back to 0
                // instead of dropping the entry.
                try {
                    globalSpeedLimit = jsonValueOrDefault(jsonObj, "globalSpeedLimit", "0").toString().toInt()
                } catch (e: Exception) {}
                val validateByProximity = jsonValueOrDefault(jsonObj, "validateByProximity", false) == true
                val orgaNumber = jsonValueOrDefault(jsonObj, "orgaNumber", "").toString()
                val downloadThreshold = jsonValueOrDefault(jsonObj, "downloadThreshold", "2").toString().toInt()
                val sku = jsonValueOrDefault(jsonObj, "sku", "").toString()
                val duration = jsonValueOrDefault(jsonObj, "duration", "0").toString().toInt()
                val price = jsonValueOrDefault(jsonObj, "price", "0").toString().toDouble()
                val rentalEndda = jsonValueOrDefault(jsonObj, "rentalEndda", "0").toString().toLong()
                val eventItinerary = jsonValueOrDefault(jsonObj, "eventItinerary", "").toString()
                val ignoreWpts = jsonValueOrDefault(jsonObj, "ignoreWpts", false) == true

                val localRoadbook = LocalRoadbook(rId, user_id, rName, "", opens, expires, imageUrl,
                    notes2close, loop, categories, countryIso2, distance, location,
                    locationStart, locationEnd, startLatitude, startLongitude,
                    endLatitude, endLongitude, terrain1Name, terrain1Value,
                    terrain2Name, terrain2Value, terrain3Name, terrain3Value, updated,
                    description, difficulty, navigation, autonomy, waypoints, fitness,
                    seasonality, fitness_perc, metadata, claim, organizerUid, timed,
                    event, liveTracking, liveTrackingInterval, liveTrackingBegda,
                    liveTrackingEndda, status, enforceSpeedZone,
                    disableForceOpen, globalSpeedLimit, validateByProximity, orgaNumber,
                    downloadThreshold, sku, duration, price, rentalEndda,
                    eventItinerary, ignoreWpts)

                // After the delete above, a row is found here only when an earlier entry in this
                // same list had the same id, so a repeated id goes to update rather than insert.
                if (rbDao.findByIdAndUserUid(id, user_id) == null) {
                    rbDao.insert(localRoadbook)
                } else {
                    rbDao.update(localRoadbook)
                }
            } catch (e: Exception) {}
        }

    }

    /**
     * JSONObject.get throws when the key is missing, so any missing key yields the default. A
     * present value keeps its JSON type, which is why callers add toString, and an explicit JSON
     * null comes back as JSONObject.NULL rather than the default.
     */
    private fun jsonValueOrDefault(json: JSONObject, key: String, dfault: Any): Any {
        return try {
            json.get(key)
        } catch (e: Exception) {
            dfault
        }
    }

    /**
     * Clears rbList and, when stored rows exist, gets the current user's ID token without forcing
     * a refresh; the listing then continues in getToken once the token task completes, so the
     * callback is reached asynchronously in that case.
     */
    fun refreshRoadbooks(o: RoadbookCallback) {
        this.rbList.clear()
        if (this.localRbList.isEmpty()) {
            o.onRoadbooksLoaded(arrayOf())
        } else {
            // With no signed-in user nothing is listed, and the caller is told so.
            val currentUser = FirebaseAuth.getInstance().currentUser ?: return o.onRoadbooksLoaded(arrayOf())
            currentUser.getIdToken(false)?.addOnCompleteListener { task ->
                getToken(task, o)
            }
        }
    }

    /**
     * On success the token is stored in DataSourceManager for the cloud calls below, or USER if
     * the result has none; if the task failed, the previously stored token is used unchanged.
     */
    private fun getToken(task: Task<GetTokenResult>, o: RoadbookCallback) {
        if (task.isSuccessful) {
            val token = task.result?.token ?: "USER"
            DataSourceManager.token = token
        }
        // Banner and logo folders live under cacheDir and are made with mkdir, which needs
        // cacheDir itself to exist.
        val rbBannersDir = File(cacheDir, "rbBanners")
        val orgLogos = File(cacheDir, "orgLogos")
        if (!orgLogos.exists()) {
            orgLogos.mkdir()
        }
        if (!rbBannersDir.exists()) {
            rbBannersDir.mkdir()
        }
        this.localRbList.forEach { rb ->
            val downloadThreshold = (rb.downloadThreshold * 1000L * 60L * 60L * 24L).toLong()
            val uid = Firebase.auth.currentUser?.uid ?: ""
            var downloadableRoadbook = false
            val loadingAll = this.now == 0L
            if (!loadingAll) {
                // Example: with now 1,000,000,000, opens 1,100,000,000 and a 2-day threshold,
                // opens minus threshold is 927,200,000, below now, so the roadbook is listed if
                // expires is later than now.
                if ((rb.expires > this.now) && ((rb.opens - downloadThreshold) < this.now)) {
                    downloadableRoadbook = true
                }
            }
            // Public, own and marketplace roadbooks are always listed; others only inside their download window
            val sharedRoadbook = rb.status == "Public" || rb.organizerUid == uid || rb.status == "Marketplace"
            if (downloadableRoadbook || sharedRoadbook) {
                var logo = this.logos[rb.organizerUid] ?: ""
                if (logo != "") {
                    this.logos[rb.organizerUid] = logo
                }
                // Organizer USER never gets a logo request. Otherwise the file is recreated empty
                // and its path is used at once, before getOrgLogoUrl answers, so the Roadbook can
                // be built while the logo file is still empty.
                if ((rb.organizerUid != "USER") && (logo == "")) {
                    val logoFile = File(orgLogos, rb.organizerUid)
                    val org = rb.organizerUid
                    logoFile.delete()
                    logoFile.createNewFile()

                    val geoStamp = DataSourceManager.token
                    val data = hashMapOf(
                        "geoStamp" to geoStamp,
                        "orgId" to org
                    )
                    val getLogoUrlTask = this.functions.getHttpsCallable("getOrgLogoUrl").call(data)
                    getLogoUrlTask
                        .addOnSuccessListener(DownloadUrlHandler(this, logoFile, 1))
                        .addOnFailureListener { exception ->
                            exception.printStackTrace()
                        }
                        .addOnCanceledListener { }

                    logo = logoFile.absolutePath
                    this.logos[rb.organizerUid] = logo
                }
                // A banner missing on disk is requested right away; an existing one is only
                // rechecked when stale.
                if (rb.bannerUrl != "") {
                    val banner = File(rbBannersDir, rb.id)
                    if (!banner.exists()) {
                        downloadBanner(rb.bannerUrl, banner, rb.organizerUid)
                    } else {
                        val bannerUrl = rb.bannerUrl
                        val organizerUid = rb.organizerUid
                        // A non-positive difference, from a modification time in the future, is
                        // treated as stale too.
                        val timeDiff = System.currentTimeMillis() - banner.lastModified()
                        // A cached banner older than five minutes is checked against the stored file's metadata
                        if ((timeDiff >= (1000L * 60L * 5L)) || (timeDiff <= 0L)) {
                            val geoStamp = DataSourceManager.token
                            val data = hashMapOf(
                                "geoStamp" to geoStamp,
                                "url" to bannerUrl
                            )
                            val getFileMetadataTask = this.functions.getHttpsCallable("getFileMetadata").call(data)
                            getFileMetadataTask
                                .addOnSuccessListener { result ->
                                    val fileMetadata = result.data as Map<*, *>
                                    var upToDate = false
                                    if (fileMetadata["timeCreated"] != null) {
                                        val timeCreated = fileMetadata["timeCreated"].toString()
                                        // timeCreated is UTC; parse reads it up to the seconds,
                                        // so any fraction and the Z are left unread. If it does
                                        // not start in this form, parse throws inside the
                                        // success listener.
                                        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(timeCreated)
                                        // The local copy counts as current only if it was written
                                        // after the stored file was created; a missing timeCreated
                                        // forces a new download.
                                        if (banner.lastModified() > date.time) {
                                            upToDate = true
                                        }
                                    }
                                    if (!upToDate) {
                                        downloadBanner(bannerUrl, banner, organizerUid)
                                    }
                                }
                                .addOnFailureListener { exception ->
                                    exception.printStackTrace()
                                }
                                .addOnCanceledListener { }
                        }
                    }
                }
                // The Roadbook is added without waiting for any logo or banner call, so the
                // callback below can run while those requests are still pending.
                this.rbList.add(Roadbook(rb, logo))
            }
        }

        // Already-opened roadbooks come first, since false sorts before true, and each group is
        // ordered by opens descending. Example: opens 100 and 200 in the past and 2000 and 3000
        // ahead give the order 200, 100, 3000, 2000.
        val comparator = compareBy<Roadbook>({ it.opens >= System.currentTimeMillis() }, { -it.opens })
        this.rbList.sortWith(comparator)
        val roadbookSet = this.rbList.toTypedArray()
        o.onRoadbooksLoaded(roadbookSet)
    }

    /**
     * Creating the file first means it exists on the next refresh and goes through the staleness
     * check instead of a second immediate request; createNewFile leaves an existing file as it is.
     */
    fun downloadBanner(bannerUrl: String, banner: File, organizerUid: String) {
        banner.createNewFile()
        val geoStamp = DataSourceManager.token
        val bannerObject = hashMapOf(
            "geoStamp" to geoStamp,
            "orgId" to organizerUid,
            "url" to bannerUrl
        )
        val getBannerUrlTask = this.functions.getHttpsCallable("getBannerUrl").call(bannerObject)
        getBannerUrlTask
            .addOnSuccessListener(DownloadUrlHandler(this, banner, 1))
            .addOnFailureListener { exception ->
                exception.printStackTrace()
                // An empty file would pass as an up-to-date banner on the next pass.
                banner.delete()
            }
            .addOnCanceledListener { }
    }

    /**
     * Entry point for a listing. Stored rows are used when updateCache is false or when offline; a
     * now of 0 reads rows by organizer uid instead of user uid. Online with no stored rows for the
     * user, it calls itself with updateCache true, which goes straight to the server branch, so
     * the recursion is only one level deep.
     */
    fun getRoadbookSet(user: String, o: RoadbookCallback, cacheDir: File, updateCache: Boolean, online: Boolean, now: Long) {
        this.online = online
        this.cacheDir = cacheDir
        this.rbList.clear()
        this.now = now
        this.verbose.deactivate()
        if (!updateCache || !online) {
            if (now == 0L) {
                runBlocking {
                    withContext(Dispatchers.IO) {
                        localRbList = rbDao.findAllByOrganizerUid(user)
                    }
                }
                refreshRoadbooks(o)
            } else {
                runBlocking {
                    withContext(Dispatchers.IO) {
                        localRbList = rbDao.findAllByUserUid(user)
                    }
                }
                // In this branch an online call always has updateCache false, so the else is
                // reached only when online with no stored rows.
                if (localRbList.isNotEmpty() || updateCache || !online) {
                    refreshRoadbooks(o)
                } else {
                    getRoadbookSet(user, o, cacheDir, true, online, now)
                }
            }
        } else {
            updateDatabase(user, o)
        }
    }

    /**
     * Copies a URL's content into a file on an IO coroutine and reports on the main thread. Each
     * call starts its own CoroutineScope that nothing cancels, so the copy runs on even if the
     * caller goes away. On failure the callback gets a null file and the exception.
     */
    fun downloadFileSimple(
        fileUrl: String,
        destinationFile: File,
        onComplete: (success: Boolean, file: File?, error: Exception?) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // use closes both streams even when the copy throws; if the URL cannot be opened,
                // the destination file is never opened.
                URL(fileUrl).openStream().use { input ->
                    FileOutputStream(destinationFile).use { output ->
                        input.copyTo(output)
                    }
                }
                withContext(Dispatchers.Main) {
                    onComplete(true, destinationFile, null)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    onComplete(false, null, e)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    onComplete(false, null, e)
                }
            }
        }
    }

}
