/*
 * Stand-in for the app's cloud backend: the Firebase callables (region europe-west1) run on a server that can't
 * be had here, so this small replacement answers them. The Functions stand-in hands every call to [Backend.call];
 * each answer is computed from the data folder and from what the app sends. Layout of the data folder:
 * stubs/backend/README.md.
 */
package localbackend

import com.google.firebase.FirebaseException
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

object Backend {
    private const val DAY = 24L * 60 * 60 * 1000

    /** The data folder: the system property `rds.backend.dir`, by default `stubs/backend` (the project's root is
     *  the working directory of the build and of the tests). */
    val dir: File
        get() = File(System.getProperty("rds.backend.dir") ?: "stubs/backend")

    fun call(name: String, data: Any?): Any? {
        val request = data as? Map<*, *> ?: emptyMap<Any, Any>()
        // as on the server, a callable other than the clock needs a signed-in caller
        if (name != "getTime" && FirebaseAuth.getInstance().currentUser == null) {
            throw FirebaseException("UNAUTHENTICATED: $name needs a signed-in user")
        }
        return when (name) {
            "getTime" -> hashMapOf("timestamp" to System.currentTimeMillis())
            "getRoadbookList" -> ArrayList(roadbooks().map { listEntry(it) })
            "getRoadbookMetadata" -> hashMapOf("metadata" to metadata(request))
            "getRoadbook" -> hashMapOf("url" to roadbookUrl(request))
            "getOrgLogoUrl" -> hashMapOf("url" to urlIfExists("Organizers/${request["orgId"]}/logo.png"))
            "getBannerUrl" -> hashMapOf("url" to urlIfExists(request["url"].toString()))
            "getFileMetadata" -> fileMetadata(request["url"].toString())
            "registerSession" -> {
                store("Sessions", request["geoStamp"].toString(), hashMapOf("sessionId" to request["sessionId"]))
                "OK"
            }
            "relayToRDS" -> {
                store("Relays", "${request["roadbook"]}_${request["geoStamp"]}_${request["wpId"]}", request)
                "OK"
            }
            "uploadUserRun" -> {
                store("Runs", "${request["rbId"]}_${request["geoStamp"]}", request)
                hashMapOf("result" to "ok")
            }
            "getSU4upload" -> hashMapOf(
                "surl" to LoopbackServer.uploadUrl(
                    File(dir, "uploads/${request["orgId"]}/${request["rbId"]}/${request["userId"]}.gpx")
                )
            )
            // licence checks: no account tier and no purchase can be granted by this stand-in
            "userHasRDS" -> false
            "validateGPlayPurchase" -> hashMapOf("status" to "refused")
            else -> throw FirebaseException("NOT_FOUND: no callable $name")
        }
    }

    /** The file behind a storage path (e.g. `Organizers/<orgUid>/banner.png`). */
    fun file(path: String): File = File(dir, path)

    private fun roadbooks(): List<HashMap<String, Any?>> {
        val array = JSONArray(File(dir, "roadbooks.json").readText())
        return (0 until array.length()).map { @Suppress("UNCHECKED_CAST") (plain(array.get(it)) as HashMap<String, Any?>) }
    }

    /** A roadbook as the app's list reads it: opens/expires in ms from the day offsets, updated from its file. */
    private fun listEntry(rb: HashMap<String, Any?>): HashMap<String, Any?> {
        val now = System.currentTimeMillis()
        val entry = HashMap(rb)
        entry.remove("opensInDays")?.let { entry["opens"] = now + ((it as Number).toDouble() * DAY).toLong() }
        entry.remove("expiresInDays")?.let { entry["expires"] = now + ((it as Number).toDouble() * DAY).toLong() }
        entry["updated"] = Instant.ofEpochMilli(file(rb["metadata"].toString()).lastModified()).toString()
        return entry
    }

    private fun find(key: String, matches: (HashMap<String, Any?>) -> Boolean): HashMap<String, Any?> =
        roadbooks().map { listEntry(it) }.firstOrNull(matches) ?: throw FirebaseException("NOT_FOUND: roadbook $key")

    private fun metadata(request: Map<*, *>): HashMap<String, String> {
        val rb = find(request["rbName"].toString()) {
            it["metadata"].toString().startsWith("Organizers/${request["orgId"]}/") &&
                it["metadata"].toString().endsWith(request["rbName"].toString())
        }
        return hashMapOf("updated" to rb["updated"].toString())
    }

    /** The download of a roadbook, under the rule the app lists it by; a paid one only for its organiser, since
     *  no purchase can be validated. */
    private fun roadbookUrl(request: Map<*, *>): String {
        val rb = find(request["rbId"].toString()) { it["id"] == request["rbId"] }
        val now = System.currentTimeMillis()
        val orgUid = rb["metadata"].toString().substringAfter("Organizers/").substringBefore("/")
        val own = orgUid == request["geoStamp"]
        val opens = (rb["opens"] as Long?) ?: 0L
        val expires = (rb["expires"] as Long?) ?: 0L
        val threshold = ((rb["downloadThreshold"] as Number?)?.toLong() ?: 2L) * DAY
        val inWindow = expires > now && opens - threshold < now
        if (!(inWindow || own || rb["status"] == "Public" || rb["status"] == "Marketplace")) {
            throw FirebaseException("PERMISSION_DENIED: roadbook ${rb["id"]} is not open for download")
        }
        if ((rb["sku"] ?: "") != "" && !own) {
            throw FirebaseException("PERMISSION_DENIED: roadbook ${rb["id"]} has no valid purchase")
        }
        return LoopbackServer.fileUrl(rb["metadata"].toString())
    }

    private fun urlIfExists(path: String): String = if (file(path).isFile) LoopbackServer.fileUrl(path) else ""

    private fun fileMetadata(path: String): HashMap<String, String> {
        val f = file(path)
        if (!f.isFile) return hashMapOf()
        // timeCreated in UTC with six fraction digits, as the storage metadata gives it
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'")
        format.timeZone = TimeZone.getTimeZone("UTC")
        return hashMapOf(
            "timeCreated" to format.format(f.lastModified()),
            "updated" to Instant.ofEpochMilli(f.lastModified()).toString()
        )
    }

    private fun store(collection: String, document: String, data: Map<*, *>) {
        val fields = HashMap<Any?, Any?>(data)
        fields["received"] = Timestamp.now()
        FirebaseFirestore.getInstance().collection(collection).document(document).set(fields)
    }

    /** org.json values as the plain maps, lists and numbers a callable's data holds. */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> HashMap<String, Any?>().also { map -> value.keys().forEach { map[it] = plain(value.get(it)) } }
        is JSONArray -> ArrayList((0 until value.length()).map { plain(value.get(it)) })
        JSONObject.NULL -> null
        else -> value
    }
}
