/*
 * Shows one roadbook's details and decides, from the current time, which action its main button
 * offers: buy, download or redownload, open, or a countdown to opening. onCreate runs loadRoadbook
 * to set rb and fills the static views; each onResume then asks the getTime callable for the time,
 * and handleError starts a one-shot GPS reading whose time can stand in for the server's. That
 * time lands in now and goes to updateRoadbook, which online fetches the server metadata and lets
 * onMetadata pick the button, and offline judges only the cached file. Paid roadbooks whose rental
 * has ended go through the billing client first, and a validated purchase extends rentalEndda and
 * reruns updateRoadbook. Downloads write the encrypted roadbook to the <id>_alpha cache file and
 * uploads send the results of the <id>_run file, each step chained through callable callbacks.
 */
package com.evvavel.rds

import android.Manifest
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.location.LocationListenerCompat
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.functions.HttpsCallableResult
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import com.evvavel.rds.encryption.EncryptionEngine
import com.evvavel.rds.storage.RoadbookResult
import com.squareup.picasso.Picasso
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.Date
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.concurrent.thread
import kotlin.math.pow
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray

private const val TAG = "TP-RB_DETAIL"

var currentRbId: String? = null

/**
 * Implements the map callback for the markers, the location listener for the GPS time fallback,
 * and the purchases listener that both the billing flow and queryPurchases report to.
 */
class RoadbookDetail : AppCompatActivity(), OnMapReadyCallback, LocationListenerCompat, PurchasesUpdatedListener {
    /**
     * Set during onCreate's loadRoadbook; isRbInitialized tests it, and onCreate closes the screen
     * while it is still unset, since every later step reads it.
     */
    lateinit var rb: Roadbook
    /**
     * Taken from the saved state or the intent; this and theUserId must both be non-null or the
     * screen closes.
     */
    private var theId : String? = null
    private var theUserId : String? = null
    private lateinit var btnOpen : Button
    private lateinit var btnGoToStart : Button
    private lateinit var btnUploadRun : Button
    /**
     * Assigned in drawItinerary; the growth animation checks isInitialized before writing points
     * to it.
     */
    private lateinit var polyline: Polyline

    /**
     * Set only when the product query returns at least one entry; onMetadata and initBillingClient
     * test isInitialized to tell whether the product can be offered.
     */
    private lateinit var productDetails: ProductDetails
    private lateinit var billingClient: BillingClient
    private lateinit var lm : LocationManager
    /**
     * Current time in epoch milliseconds from the server or a GPS reading, 0 when the server reply
     * has no timestamp; performDownload also stamps the cached file with it.
     */
    var now : Long = 0
    private var pos : Int = -1
    /**
     * When true, the next onResume hides the loading bar; openMainActivity and openMaps set it
     * again so that coming back from them hides the bar.
     */
    private var firstResume = true
    lateinit var config : TPConfiguration
    private lateinit var billingResult : BillingResult
    private lateinit var productDetailsResult : ProductDetailsResult
    private lateinit var rootView : View
    /**
     * Billing connection callbacks: response code 0 (OK) runs updateAfterBillingSetup on the main
     * thread, and any other setup code is handled like a lost connection, hiding the action
     * buttons and offering a retry snackbar.
     */
    private val billingClintListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == 0) {
                lifecycleScope.launch(Dispatchers.Main) {
                    updateAfterBillingSetup()
                }
            } else {
                onBillingServiceDisconnected()
            }
        }

        override fun onBillingServiceDisconnected() {
            clearBillingButtons()
            val snackbar = Snackbar.make(rootView, "Service disconnected", Snackbar.LENGTH_LONG)
            snackbar.setBackgroundTint(ContextCompat.getColor(applicationContext, R.color.Snack_bk_color))
            snackbar.setTextColor(ContextCompat.getColor(applicationContext, R.color.Snack_text_color))
            val actionColor = ContextCompat.getColor(applicationContext, R.color.Snack_text_color)
            ((snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(actionColor)
            snackbar.setAction("Retry", RoadbookDetailActionListener(this@RoadbookDetail, 3))
            snackbar.show()
        }
    }
    /**
     * The smoothed points last drawn by drawItinerary.
     */
    private var itineraryLocations : List<LatLng> = mutableListOf()
    @Suppress("PrivatePropertyName")
    private val functions = Firebase.functions("europe-west1")

    /**
     * Order matters here: App Check is installed before any callable runs, the layout is chosen
     * from config before views are looked up, and both ids and the roadbook must be present before
     * any view is filled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseApp.initializeApp(this)
        FirebaseAppCheck.getInstance()
            .installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance())
        config = ConfigurationManager.getConfiguration()
        val layout : Int = if (config.isTablet()) R.layout.activity_roadbook_detail_t else R.layout.activity_roadbook_detail
        setContentView(layout)
        rootView= findViewById(R.id.rootView)

        if (savedInstanceState != null) {
            theId = savedInstanceState.getString("theId")
            // After recreation the saved user id wins, then the signed-in user, then the intent
            // extra; the roadbook id comes only from the saved state on this path.
            theUserId = savedInstanceState.getString("theUserId") ?: FirebaseAuth.getInstance().currentUser?.uid ?: intent.getStringExtra("userId")
        } else {
            theId = intent.getStringExtra("roadbookId")
            theUserId =  FirebaseAuth.getInstance().currentUser?.uid ?: intent.getStringExtra("userId")
        }
        // Without both ids no roadbook can be loaded; the return stops onCreate before it reads
        // the unset rb.
        if (theId == null || theUserId == null) {
            finish()
            return
        }

        // runBlocking holds the main thread until loadRoadbook returns, so isRbInitialized is
        // settled on the next line.
        runBlocking { loadRoadbook() }
        if (!isRbInitialized) {
            Toast.makeText(
                applicationContext,
                "Please refresh the Roadbook list",
                Toast.LENGTH_LONG
            ).show()
            finish()
            return
        }
        val iv = findViewById<ImageView>(R.id.imv_org)
        // Picasso loads asynchronously, so only an exception thrown while starting the request
        // hides the logo here; the logo file is named after the organizer uid inside the orgLogos
        // cache folder.
        try {
            val ad = File(cacheDir, "orgLogos")
            Picasso.get().load(File(ad, rb.organizerUid)).into(iv)
            iv.visibility = View.VISIBLE
        } catch (e: Exception) {
            iv.visibility = View.GONE
        }
        btnGoToStart = findViewById(R.id.btnGoToStart)
        btnOpen = findViewById(R.id.btnOpenRB)
        btnUploadRun = findViewById(R.id.btnUploadRun)

        val tvTitle = findViewById<TextView>(R.id.tvItemName)
        tvTitle.text = rb.name
        findViewById<LinearLayout>(R.id.llInfoPortraitButton).visibility = View.GONE
        findViewById<FragmentContainerView>(R.id.mapFrag).visibility = View.VISIBLE
        val f = supportFragmentManager.findFragmentById(R.id.mapFrag)
        // Only a SupportMapFragment receives the two map callbacks; anything else in that
        // container leaves the map untouched.
        val mf = if (f is SupportMapFragment) f else null
        mf?.getMapAsync(this)
        mf?.getMapAsync(RoadbookMapCallback(this))
        // A roadbook whose claim is user hides the placeholder table; any other claim shows
        // Loading.. until updateRoadbook writes its status.
        if (rb.claim == "user") {
            findViewById<LinearLayout>(R.id.llDummyTable).visibility = View.GONE
        } else {
            val tvAction = findViewById<TextView>(R.id.tvNoRbFound)
            tvAction.text = "Loading.."
        }

        val tvDist = findViewById<TextView>(R.id.tvInfoDistance)
        tvDist.text = rb.distance
        val tvTime = (findViewById<TextView>(R.id.tvInfoTime))
        tvTime.text = rb.autonomy
        val tvWp = (findViewById<TextView>(R.id.tvInfoWp))
        tvWp.text = rb.waypoints
        val pb0 = findViewById<ProgressBar>(R.id.pbTerrain0)
        // fitnessPerc must be a decimal integer string; parseInt throws NumberFormatException
        // otherwise, as it does for the terrain values below.
        pb0.progress = Integer.parseInt(rb.fitnessPerc)
        // A terrain row shows only with a non-empty name and a value above 0; the && skips parsing
        // the value when the name is empty, and a row that fails the test is hidden.
        if (rb.ter01name != "" && Integer.parseInt(rb.ter01value) > 0) {
            val tv1 = findViewById<TextView>(R.id.tvTerrain1)
            tv1.text = rb.ter01name
            val pb1 = findViewById<ProgressBar>(R.id.pbTerrain1)
            pb1.progress = Integer.parseInt(rb.ter01value)
        } else {
            findViewById<LinearLayout>(R.id.llRbProgress01).visibility = View.GONE
        }

        if (rb.ter02name != "" && Integer.parseInt(rb.ter02value) > 0) {
            val tv2 = (findViewById<TextView>(R.id.tvTerrain2))
            tv2.text = rb.ter02name
            val pb2 = findViewById<ProgressBar>(R.id.pbTerrain2)
            pb2.progress = Integer.parseInt(rb.ter02value)
        } else {
            findViewById<LinearLayout>(R.id.llRbProgress02).visibility = View.GONE
        }

        if (rb.ter03name != "" && Integer.parseInt(rb.ter03value) > 0) {
            val tv3 = findViewById<TextView>(R.id.tvTerrain3)
            tv3.text = rb.ter03name
            val pb3 = findViewById<ProgressBar>(R.id.pbTerrain3)
            pb3.progress = Integer.parseInt(rb.ter03value)
        } else {
            findViewById<LinearLayout>(R.id.llRbProgress03).visibility = View.GONE
        }
        val con = findViewById<TextView>(R.id.conOne)
        val con1 = findViewById<TextView>(R.id.conTwo)
        val con2 = findViewById<TextView>(R.id.conThree)
        val nav = findViewById<TextView>(R.id.navOne)
        val nav1 = findViewById<TextView>(R.id.navTwo)
        val nav2 = findViewById<TextView>(R.id.navThree)
        val phy = findViewById<TextView>(R.id.phyOne)
        val phy1 = findViewById<TextView>(R.id.phyTwo)
        val phy2 = findViewById<TextView>(R.id.phyThree)
        val drawable = ContextCompat.getDrawable(this, R.drawable.biker_background_swatch)
        // Values 1 to 3 highlight one of the three cells; any other value leaves all three plain,
        // and the same drawable serves all three rows.
        when (rb.difficulty) {
            "1" -> con.background = drawable
            "2" -> con1.background = drawable
            "3" -> con2.background = drawable
        }
        when (rb.navigation) {
            "1" -> nav.background = drawable
            "2" -> nav1.background = drawable
            "3" -> nav2.background = drawable
        }
        when (rb.fitness) {
            "1" -> phy.background = drawable
            "2" -> phy1.background = drawable
            "3" -> phy2.background = drawable
        }
        val tvDesc = findViewById<TextView>(R.id.tvInfoDescription)
        tvDesc.text = rb.description
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a client that initBillingClient built is closed; the screen may end without ever
        // needing billing.
        if (this::billingClient.isInitialized) billingClient.endConnection()
    }

    /**
     * Firebase and App Check are set up again here as in onCreate; when rb could not be loaded,
     * the ids are looked up once more and onResumeTask retries.
     */
    override fun onResume() {
        super.onResume()
        FirebaseApp.initializeApp(this)
        FirebaseAppCheck.getInstance()
            .installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance())
        if (!isRbInitialized) {
            if (theId == null) {
                theId = intent.getStringExtra("roadbookId")
            }
            if (theUserId == null) {
                theUserId =  FirebaseAuth.getInstance().currentUser?.uid ?: intent.getStringExtra("userId")
            }
            if (theId != null && theUserId != null) {
                // runBlocking waits for the IO work, so the main thread is held until onResumeWork
                // returns.
                runBlocking { onResumeTask() }
            } else {
                finish()
            }
        }
        // Only the first resume after start, or after coming back from the main reader or maps,
        // hides the loading bar.
        if (firstResume) {
            firstResume = false
            val pb = findViewById<ProgressBar>(R.id.pbLoading)
            pb.visibility = View.GONE
        }
        // Every resume asks for the time again, so the buttons and timers are rebuilt after coming
        // back from another screen.
        refreshServerTime()
    }

    fun onResumeWork() {
        loadRoadbookOnResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("theId",theId)
        outState.putString("theUserId",theUserId)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // getString's default covers a missing or null saved value, falling back to the intent
        // extra and the signed-in user.
        theId = savedInstanceState.getString("theId",intent.getStringExtra("roadbookId"))
        theUserId = savedInstanceState.getString("theUserId",FirebaseAuth.getInstance().currentUser?.uid)
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Receives the GPS reading requested by showLocationFallback; a real reading becomes now and
     * drives the offline branch of updateRoadbook.
     */
    override fun onLocationChanged(location: Location) {
        // isMock exists from Android 12 (API 31); older versions use the deprecated
        // isFromMockProvider.
        val isMock = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            location.isMock
        } else location.isFromMockProvider
        if (location.provider == "gps") {
            // Updates stop after the first gps reading, mock or not, so a mock reading ends the
            // fallback without another try.
            if (this::lm.isInitialized) lm.removeUpdates(this)
            if (!isMock) {
                Snackbar.make(rootView, "GPS uplink complete", Snackbar.LENGTH_SHORT).show()
                now = location.time
                updateRoadbook(now,false)
            } else {
                Toast.makeText(applicationContext,"Fake GPS detected.", Toast.LENGTH_LONG).show()
            }
        } else {
            // A reading from any other provider only gets a message, and updates keep running.
            Toast.makeText(applicationContext,"No GPS detected!!", Toast.LENGTH_LONG).show()
        }
    }

    override fun onProviderDisabled(provider: String) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onMapReady(map: GoogleMap) {
        val start = LatLng(rb.startLat.toDouble(), rb.startLon.toDouble())
        val finish = LatLng(rb.endLat.toDouble(), rb.endLon.toDouble())
        // A loop starts and ends at the same point, so its one marker is labelled for both.
        val title = if (rb.loop) "START / FINISH" else "START"
        val startMarker = MarkerOptions()
        startMarker.position(start)
        startMarker.title(rb.name.toString())
        startMarker.snippet(title)
        startMarker.icon(BitmapDescriptorFactory.fromAsset("wp_dss.png"))
        startMarker.anchor(0.5f, 0.5f)
        map.addMarker(startMarker)
        if (!rb.loop) {
            val finishMarker = MarkerOptions()
            finishMarker.position(finish)
            finishMarker.title(rb.name.toString())
            finishMarker.snippet("FINISH")
            finishMarker.icon(BitmapDescriptorFactory.fromAsset("wp_ass.png"))
            finishMarker.anchor(0.5f, 0.5f)
            map.addMarker(finishMarker)
        }
        // camera update centered on the start at zoom 12
        // The call builds a camera update centered on the start at zoom 12, which is then
        // applied to the map.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 12.0f))
    }

    private val isRbInitialized : Boolean
        get() = this::rb.isInitialized

    fun readRoadbookId() = theId

    fun readUserId() = theUserId

    /**
     * Calls getTime and passes the timestamp to updateRoadbookState; a missing timestamp becomes
     * null and then now = 0, while a failed call or a non-numeric timestamp makes the continuation
     * throw, which ends at the failure listener.
     */
    private fun refreshServerTime() {
        functions
            .getHttpsCallable("getTime")
            .call()
            .continueWith { task ->
                (task.result?.data as HashMap<*, *>?)?.get("timestamp")?.toString()?.toLong()
            }.addOnSuccessListener {
                updateRoadbookState(it)
            }.addOnFailureListener(DetailFailureListener(this, 2))
    }

    /**
     * Whatever exception arrives, the response is the same GPS fallback; the exception is not
     * inspected.
     */
    fun handleError(e: Exception) {
        showLocationFallback(e)
    }

    /**
     * Used when billing cannot connect: hides all three action buttons and puts the message into
     * the status text.
     */
    private fun clearBillingButtons() {
        btnOpen.visibility = View.GONE
        btnGoToStart.visibility = View.GONE
        btnUploadRun.visibility = View.GONE
        findViewById<TextView>(R.id.tvNoRbFound).text = "Service disconnected"
    }

    /**
     * Queries the single in-app product whose id is rb.sku and keeps the first result; an empty or
     * null list leaves productDetails unset, which onMetadata reports as not available.
     * billingClient must already be built.
     */
    suspend fun getProductDetails() {
        val q = QueryProductDetailsParams.Product.newBuilder().setProductId(rb.sku).setProductType("inapp")
        val products = listOf(q.build())
        val client = billingClient
        val queryParams = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        productDetailsResult = client.queryProductDetails(queryParams)
        if (!productDetailsResult.productDetailsList.isNullOrEmpty())
            productDetails = productDetailsResult.productDetailsList!![0]
    }

    /**
     * Feeds already owned in-app purchases into onPurchasesUpdated, so an unacknowledged earlier
     * purchase goes through the same validation as a new one.
     */
    fun queryPurchases() {
        val client = billingClient
        val listener = PurchasesResponseListener { result, purchases -> onPurchasesUpdated(result, purchases) }
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), listener)
    }

    /**
     * productDetails must be set first; launchBillingFlow only starts the flow, and the purchase
     * result arrives later at onPurchasesUpdated.
     */
    private fun launchBilling() {
        val pdP = BillingFlowParams.ProductDetailsParams.newBuilder()
        pdP.setProductDetails(productDetails)
        val list = ArrayList<BillingFlowParams.ProductDetailsParams>(listOf(pdP.build()))
        val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(list)
        billingResult = billingClient.launchBillingFlow(this, flowParams.build())
    }

    /**
     * Asks for GPS updates only when the GPS provider is on and fine or coarse location is
     * granted; otherwise it does nothing. Readings arrive at onLocationChanged, and lm is kept so
     * the updates can be removed there.
     */
    private fun showLocationFallback(exception: Exception) {
        lm = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED)
        ) {
            Snackbar.make(
                rootView,
                "No internet. Establishing GPS uplink..",
                Snackbar.LENGTH_LONG
            ).show()
            findViewById<TextView>(R.id.tvNoRbFound).text = "Waiting for GPS fix.."
            lm.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                config.getGpsMinTime(),
                0f,
                this
            )
        }
    }

    /**
     * Second step of the results upload: once uploadUserRun succeeded, the run file itself is
     * sent; a failure hands the exception text to DataUpdateCallback.
     */
    private fun onUploadResult(f: File, v: View, task: Task<*>) {
        if (task.isSuccessful) {
            uploadRunFile(f)
        } else {
            DataUpdateCallback(this, btnUploadRun, v, f)(task.exception.toString())
        }
    }

    /**
     * Restores the upload button from the run file's presence and offers a retry action for the
     * same file.
     */
    fun showRetryUpload(b: Button, f: File, v: View) {
        updateUploadButton(b)
        val snackbar = Snackbar.make(v, "ERROR while uploading the file.", Snackbar.LENGTH_LONG)
        snackbar.setAction("TRY AGAIN", RoadbookDetailClickListener(this, f, 1))
        snackbar.setBackgroundTint(ContextCompat.getColor(applicationContext, R.color.Snack_bk_color))
        snackbar.setTextColor(ContextCompat.getColor(applicationContext, R.color.Snack_text_color))
        snackbar.show()
    }

    /**
     * Picks the main button from the server metadata: buy, download or redownload, open, or a
     * countdown, and also shows the go-to-start button. An empty map changes nothing but a log
     * line.
     */
    private fun onMetadata(now: Long, f: File, pb: TextView, o: Any?) {
        val meta = o as Map<String, *>
        if (!meta.isEmpty()) {
            btnGoToStart.visibility = View.VISIBLE
            btnGoToStart.setOnClickListener(RoadbookDetailActionListener(this, 1))
            // roadbook timestamp expressed in UTC
            val serverDate = meta["updated"].toString()
            // LocalDateTime.parse rejects a zone suffix, so the trailing Z is cut and the value is
            // then read as UTC seconds.
            val sdt: LocalDateTime =
                LocalDateTime.parse(serverDate.substringBefore("Z"))
            val etime = sdt.toEpochSecond(ZoneOffset.UTC)
            // now is in milliseconds and etime in seconds, so now is divided first; the difference
            // is the time since the server copy changed.
            showOfflineTimer(now / 1000 - etime)
            // The cached copy counts as current when its modification time in seconds is not older
            // than the server update: updated at 1000 s with a file stamped 1 000 500 ms gives
            // 1000 >= 1000, so available.
            val available = f.exists() && f.lastModified() / 1000 >= etime
            // Paid roadbook, rental ended before now, and not the organizer's own: the buy button
            // replaces every other action and the method returns. With now = 0 this is skipped
            // unless rentalEndda is negative.
            if (rb.sku != "" && rb.rentalEndda < now && rb.organizerUid != Firebase.auth.currentUser?.uid) {
                Log.d("TP-RB_DETAIL", "showBuyRoadbook")
                if (!this::productDetails.isInitialized) {
                    val snackbar = Snackbar.make(rootView, "Roadbook currently not available.", Snackbar.LENGTH_LONG)
                    snackbar.setTextColor(ContextCompat.getColor(this, R.color.Snack_text_color))
                    snackbar.setBackgroundTint(ContextCompat.getColor(this, R.color.Snack_bk_color))
                    snackbar.show()
                    return
                }
                // The store's formatted price wins; without a one-time offer the roadbook's own
                // price text is shown.
                val price: String = productDetails.oneTimePurchaseOfferDetails?.formattedPrice ?: "${rb.price}€ (+VAT)"
                // Durations from 48 hours show as whole days: 72 gives 3 DAYS, 60 gives 2 DAYS, 47
                // gives 47 HOURS.
                val m: String = if (rb.duration >= 48) "${rb.duration/24} DAYS" else "${rb.duration} HOURS"
                btnOpen = findViewById(R.id.btnOpenRB)
                btnOpen.text = "BUY ROADBOOK $price - FOR $m"
                btnOpen.visibility = View.VISIBLE
                btnOpen.setOnClickListener(RoadbookDetailActionListener(this, 2))
                return
            }
            if (f.exists() && available) {
                // An opening time already reached opens at once; before it the button becomes a
                // live countdown.
                if (now >= rb.opens) {
                    btnOpen.text = getString(R.string.btnOpenRB)
                    btnOpen.setOnClickListener(RoadbookDetailActionListener(this, 0))
                    btnOpen.visibility = View.VISIBLE
                } else {
                    showOpenTimer(btnOpen, now)
                }
            } else {
                val button = btnOpen
                val exists = f.exists()
                button.text =
                    if (exists) getString(R.string.btnReDownloadOpenRB) else getString(R.string.btnDownloadOpenRB)
                // For an outdated cached copy, the stage data recorded against it is wiped before
                // the redownload button appears.
                if (exists) {
                    Log.d("TP-RB_DETAIL", "resetStageData upon update")
                    resetStageData()
                }
                button.setOnClickListener(RoadbookFileClickListener(button, this, f, 0))
                button.visibility = View.VISIBLE
            }
            // A running rental shows its end in the status text; Date's toString uses the device's
            // default time zone.
            if (rb.sku != "" && rb.rentalEndda > now && rb.organizerUid != Firebase.auth.currentUser?.uid) {
                pb.text = "Available until " + Date(rb.rentalEndda)
            }
        } else {
            Log.d("TP-RB_DETAIL", "no metadata")
        }
    }

    /**
     * Blocks the calling thread until the track recordings for rb.id are deleted on the IO
     * dispatcher.
     */
    private fun resetStageData() {
        runBlocking { deleteStageData() }
    }

    private suspend fun deleteStageData() {
        resetStageDataTask()
    }

    /**
     * Hands rb.id and the user id to MainActivity and leaves the loading bar visible; firstResume
     * makes the next onResume hide it.
     */
    private fun openMainActivity() {
        findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
        firstResume = true
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("theRbId", rb.id)
        intent.putExtra("userId", theUserId)
        ContextCompat.startActivity(this, intent, null)
    }

    /**
     * Opens an app that handles geo URIs at the start coordinates; when none resolves, nothing
     * happens.
     */
    private fun openMaps() {
        val mapIntent = Intent(Intent.ACTION_VIEW)
        mapIntent.data = Uri.parse("geo:0,0?q=" + rb.startLat + "," + rb.startLon)
        if (mapIntent.resolveActivity(packageManager) != null) {
            firstResume = true
            startActivity(mapIntent)
        }
    }

    fun closeDetail() {
        finish()
    }

    /**
     * A null timestamp becomes 0. A paid roadbook whose rental ended before now, for a user who is
     * not its organizer, goes through billing instead of updating directly: rentalEndda 5000 with
     * now 6000 takes that path.
     */
    private fun updateRoadbookState(timestamp : Long?) {
        now = timestamp ?: 0L
        if (rb.sku != "" && rb.rentalEndda < now && rb.organizerUid != Firebase.auth.currentUser?.uid) {
            initBillingClient(false)
            return
        }
        updateRoadbook(now, true)
    }

    /**
     * Builds the client once, or anew when force is set. While connecting it returns and leaves
     * the pending setup to finish; when connected it updates at once if the product is known, else
     * loads it blocking and then updates; any other state starts a connection reported to
     * billingClintListener.
     */
    private fun initBillingClient(force: Boolean) {
        if (!this::billingClient.isInitialized || force) {
            val builder = BillingClient.newBuilder(this)
            builder.setListener(this)
            builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            billingClient = builder.build()
        }
        // connection state: 1 = connecting, 2 = connected
        val state = billingClient.connectionState
        if (state == 1)
            return
        val state2 = billingClient.connectionState
        if (state2 == 2) {
            if (this::productDetails.isInitialized) {
                updateRoadbook(now, true)
                return
            }
            runBlocking { initBillingClient() }
            updateRoadbook(now, true)
            return
        }
        billingClient.startConnection(billingClintListener)
    }

    /**
     * Public entry to the billing path; force rebuilds the client.
     */
    fun refresh(force: Boolean) {
        initBillingClient(force)
    }

    /**
     * Only response code 0 (OK) with a non-null list is processed, and acknowledged purchases are
     * skipped, so a repeated report of an acknowledged purchase does nothing.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == 0 && purchases != null) {
            for (purchase in purchases) {
                if (!purchase.isAcknowledged) {
                    handlePurchase(purchase)
                }
            }
        }
    }

    /**
     * Pending purchases wait; others go with their token to validateGPlayPurchase. The uid is read
     * once here and reused on success, as an empty string when nobody is signed in. The loading
     * bar stays until success or cancel hides it.
     */
    fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PENDING && !purchase.isAcknowledged) {
            findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
            val uid = Firebase.auth.currentUser?.uid ?: ""
            val data = hashMapOf<String, Any?>(
                "geoStamp" to UUID.randomUUID().toString(),
                "token" to purchase.purchaseToken,
                "sku" to rb.sku,
                "rbId" to rb.id,
                "orgId" to rb.organizerUid,
                "product" to (purchase.products[0] ?: ""),
                "client" to (Firebase.auth.currentUser?.uid ?: ""),
                "state" to purchase.purchaseState,
                "extra" to purchase.developerPayload
            )
            functions
                .getHttpsCallable("validateGPlayPurchase")
                .call(data)
                .addOnSuccessListener { handlePurchaseSuccess(uid, it) }
                .addOnFailureListener(DetailFailureListener(this, 0))
                .addOnCanceledListener { findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE }
        }
    }

    /**
     * Central state refresh: shows the upload button if a run file exists, stops early for an
     * expired free roadbook, and otherwise asks the server for metadata when online or judges the
     * cached file when offline.
     */
    fun updateRoadbook(timestamp: Long, isOnline: Boolean) {
        val pb = findViewById<TextView>(R.id.tvNoRbFound)
        updateUploadButton(btnUploadRun)
        pb.text = "Loading.."
        val f = File(cacheDir, rb.id + "_alpha")
        // Expiry applies only to free roadbooks (empty sku), and expires 0 means none: expires
        // 1000 with timestamp 1000 already counts as expired, and the cached file is deleted.
        if (timestamp >= rb.expires && rb.expires != 0L && rb.sku == "") {
            if (f.exists()) f.delete()
            pb.text = "This Roadbook has expired."
            findViewById<LinearLayout>(R.id.llDummyTable).visibility = View.VISIBLE
            return
        }
        if (isOnline) {
            // The server name is the last path part of metadataUrl: a/b/rb7 gives rb7.
            val data = hashMapOf(
                "geoStamp" to Firebase.auth.currentUser?.uid,
                "rbName" to rb.metadataUrl.substringAfterLast("/"),
                "orgId" to rb.organizerUid
            )
            // A failed metadata call is only logged, and the status text keeps showing Loading..
            functions
                .getHttpsCallable("getRoadbookMetadata")
                .call(data)
                .continueWith { task ->
                    val result : HttpsCallableResult? = task.result
                    (((result?.data as HashMap<*, *>?)?.get("metadata") as HashMap<String, String>?))
                }.addOnSuccessListener { onMetadata(timestamp, f, pb, it) }
                .addOnFailureListener { Log.d("TP", "sro "+it) }
                .addOnCanceledListener(CancelLogListener(0))
        } else {
            // Offline, the cached file decides everything: its age comes from its modification
            // time, and the opening time is checked against the GPS time.
            Log.d("TP-RB_DETAIL", "offline")
            if (f.exists()) {
                showOfflineTimer((timestamp - f.lastModified()) / 1000)
                if (timestamp >= rb.opens) {
                    updateUploadButton(btnUploadRun)
                    btnOpen.text = getString(R.string.btnOpenRB)
                    btnOpen.setOnClickListener(RoadbookDetailActionListener(this, 0))
                    btnOpen.visibility = View.VISIBLE
                } else {
                    showOpenTimer(btnOpen, timestamp)
                }
            } else {
                // Without a cached file or a connection, only the go-to-start button below is
                // offered.
                pb.text = "Activate internet to download roadbook data."
            }
            btnGoToStart.visibility = View.VISIBLE
            btnGoToStart.setOnClickListener(RoadbookDetailActionListener(this, 1))
        }
    }

    /**
     * Shows whole days from a difference in seconds, rounded down: 200 000 s is 2 days and uses
     * the template with {tag} replaced; 90 000 s is 1 day; anything under 86 400, negatives
     * included, uses the less-than-a-day text.
     */
    private fun showOfflineTimer(secondsDiff: Long) {
        val tvTimer = findViewById<TextView>(R.id.tvNoRbFound)
        val llMain = findViewById<LinearLayout>(R.id.llDummyTable)
        val days = secondsDiff / 60 / 60 / 24
        if (days <= 0) {
            tvTimer.text = getString(R.string.timer_less_than_day)
        } else if (days == 1L) {
            tvTimer.text = getString(R.string.timer_one_day_left)
        } else {
            val timerString = getString(R.string.timer_days_left)
            tvTimer.text = timerString.replace("{tag}", days.toString())
        }
        llMain.visibility = View.VISIBLE
    }

    /**
     * Clicks are ignored while counting; remaining is positive because both callers come here only
     * with a timestamp below rb.opens.
     */
    private fun showOpenTimer(button: Button, timestamp: Long) {
        button.setOnClickListener(IgnoreClickListener())
        val remaining = rb.opens - timestamp
        // Each call starts a new timer; the button shows the countdown until its onFinish calls
        // onOpenTimerFinished.
        val timer = OpenCountDownTimer(remaining, button, this)
        timer.start()
        button.visibility = View.VISIBLE
    }

    /**
     * Turns the countdown button into the open button; showOpenTimer already made it visible.
     */
    fun onOpenTimerFinished() {
        val button = btnOpen
        button.text = getString(R.string.btnOpenRB)
        button.setOnClickListener(RoadbookDetailActionListener(this, 0))
    }

    /**
     * Gets a signed upload address from getSU4upload and PUTs the run file there, with separate
     * callbacks for failure and success. A failed address request only restores the upload button.
     */
    private fun uploadRunFile(f: File) {
        val v = findViewById<View>(R.id.rootView)
        val button = findViewById<Button>(R.id.btnUploadRun)
        val data = hashMapOf(
            "geoStamp" to UUID.randomUUID().toString(),
            "userId" to (Firebase.auth.currentUser?.uid ?: ""),
            "userEmail" to (Firebase.auth.currentUser?.email ?: ""),
            "rbId" to rb.id,
            "orgId" to rb.organizerUid,
            "eventId" to rb.event
        )
        functions
            .getHttpsCallable("getSU4upload")
            .call(data)
            .continueWith { task ->
                updateUploadButton(button)
                if (task.isSuccessful) {
                    val url = (task.result?.data as Map<String, String>)["surl"].toString()
                    putRunFile(url, f, UploadCallback(DataUpdateCallback(this, button, v, f),
                        RoadbookDownloadAction(this, v, f, button, 1)::invoke))
                }
            }
    }

    /**
     * The run file is deleted first, so updateUploadButton hides the button that would resume it.
     */
    fun showResultsSaved(v: View, f: File, b: Button) {
        f.delete()
        updateUploadButton(b)
        val snackbar = Snackbar.make(v, "THANKS, RESULTS SAVED!", Snackbar.LENGTH_LONG)
        snackbar.setBackgroundTint(ContextCompat.getColor(applicationContext, R.color.white))
        snackbar.setTextColor(ContextCompat.getColor(applicationContext, R.color.green_muted))
        snackbar.show()
    }

    /**
     * First step of the results upload: the stored results go to uploadUserRun as a type-to-value
     * map, and only on success does onUploadResult send the file. Without a run file nothing
     * happens.
     */
    private fun startUpload(f: File) {
            if (!f.exists())
                return
            val button = findViewById<Button>(R.id.btnUploadRun)
            button.setOnClickListener(IgnoreClickListener())
            button.text = "CONNECTING.."
            val v = findViewById<View>(R.id.rootView)
            val snackbar = Snackbar.make(v, "STARTING UPLOAD OF RESULTS", Snackbar.LENGTH_LONG)
            snackbar.setBackgroundTint(ContextCompat.getColor(applicationContext, R.color.white))
            snackbar.setTextColor(ContextCompat.getColor(applicationContext, R.color.green_muted))
            snackbar.show()
            var results: List<RoadbookResult> = emptyList()
            // A failure while reading the results is recorded, and the upload goes on with an
            // empty penalty map.
            try {
                runBlocking { results = readRoadbookResults() }
            } catch (e: Exception) {
                Firebase.crashlytics.recordException(e)
            }
            val exitList = HashMap<Any?,Any?>()
            // Keyed by result type; when two results share a type, the later value wins.
            results.forEach { exitList[it.type] = it.value }
            val data: MutableMap<String, Any?> = HashMap()
            data["geoStamp"] = Firebase.auth.currentUser?.uid
            data["rbId"] = rb.id
            data["orgId"] = rb.organizerUid
            data["eventId"] = rb.event
            data["gpx"] = ""
            data["penalties"] = exitList
            functions
                .getHttpsCallable("uploadUserRun")
                .call(data)
                .continueWith { task -> onUploadResult(f, v, task) }
    }

    fun uploadRun(f: File) {
        startUpload(f)
    }

    /**
     * Hands an empty ObjectRef to loadRoadbookResults and returns what that call leaves in
     * element.
     */
    private suspend fun readRoadbookResults(): List<RoadbookResult> {
        return Ref.ObjectRef<List<RoadbookResult>>().also { loadRoadbookResults(it) }.element
    }

    /**
     * Draws the itinerary as a smoothed line that grows in over 3 s and fits the camera to it.
     * Without itinerary JSON only a non-loop roadbook gets its camera fitted to start and finish.
     */
    fun drawItinerary(map: GoogleMap) {
        val tr = LatLngBounds.Builder()
        if (rb.eventItinerary == "") {
            if (!rb.loop) {
                tr.include(LatLng(rb.startLat.toDouble(), rb.startLon.toDouble()))
                tr.include(LatLng(rb.endLat.toDouble(), rb.endLon.toDouble()))
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(tr.build(), 0))
            }
            return
        }
        // Points run start, then each JSON entry's latitude and longitude, then the finish, or the
        // start again for a loop; an entry without either field makes getDouble throw
        // JSONException.
        var locations : ArrayList<LatLng> = arrayListOf(LatLng(rb.startLat.toDouble(), rb.startLon.toDouble()))
        val ja = JSONArray(rb.eventItinerary)
        for (i in 0 until ja.length()) {
            val jo = ja.getJSONObject(i)
            locations.add(LatLng(jo.getDouble("latitude"), jo.getDouble("longitude")))
        }
        locations.add(
            if (rb.loop) LatLng(
                rb.startLat.toDouble(),
                rb.startLon.toDouble()
            ) else LatLng(rb.endLat.toDouble(), rb.endLon.toDouble())
        )
        if (locations.size >= 2) {
            // cubic Hermite interpolation with 30 steps between consecutive points
            val curvedlocations = ArrayList<LatLng>()
            val N = 30

            // Tangents are half the difference between the neighbours, with the end points
            // repeated at the ends. Each segment gives 31 points, j from 0 to 30, so shared ends
            // appear twice: 3 input points give 62.
            for (i in 0 until locations.size - 1) {
                val p0 = if (i > 0) locations[i - 1] else locations[i]
                val p1 = locations[i]
                val p2 = locations[i + 1]
                val p3 = if (i < locations.size - 2) locations[i + 2] else locations[i + 1]

                for (j in 0..N) {
                    val t = j.toDouble() / N

                    val m1Lat = (p2.latitude - p0.latitude) / 2
                    val m1Lng = (p2.longitude - p0.longitude) / 2
                    val m2Lat = (p3.latitude - p1.latitude) / 2
                    val m2Lng = (p3.longitude - p1.longitude) / 2

                    // At t = 0 only h00 is 1, giving p1; at t = 1 only h01 is 1, giving p2, so
                    // each segment starts and ends on its input points.
                    val h00 = t.pow(3) * 2 - t.pow(2) * 3 + 1
                    val h01 = t.pow(2) * 3 + t.pow(3) * -2
                    val h10 = t.pow(3) - t.pow(2) * 2 + t
                    val h11 = t.pow(3) - t.pow(2)

                    val latitude = h00 * p1.latitude + h01 * p2.latitude + h10 * m1Lat + h11 * m2Lat
                    val longitude = h00 * p1.longitude + h01 * p2.longitude + h10 * m1Lng + h11 * m2Lng

                    curvedlocations.add(LatLng(latitude, longitude))
                }
            }
            locations = curvedlocations
        }
        val points = locations.toMutableList()
        itineraryLocations = points
        for (p : LatLng in points) tr.include(p)
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(tr.build(), 0))
        // Opaque yellow by default; the Y1000 model, whatever its brand, gets a slightly
        // transparent red.
        var color = Color.argb(255, 254, 207, 79)
        if (Build.MODEL == "Y1000")
            color = Color.argb(240, 235, 34, 39)
        val p = PolylineOptions()
        p.color(color)
        p.width(10f)
        p.geodesic(true)
        // The line starts empty; the animator fills it.
        val newPolyline: Polyline = map.addPolyline(p)
        polyline = newPolyline
        // Each update shows the first value + 1 points, so the line grows from start to finish
        // across the 3000 ms.
        val anim = ValueAnimator.ofInt(0, locations.size - 1)
        anim.duration = 3000
        val animatedLocations = locations
        anim.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val shown = animatedLocations.subList(0, value + 1)
            if (this::polyline.isInitialized) {
                polyline.points = shown
            }
        }
        // Posted to the main looper so the animator starts on the UI thread whichever thread
        // called drawItinerary.
        Handler(Looper.getMainLooper()).post { anim.start() }
    }

    /**
     * On status ok the rental ends duration hours after the store's purchase time: 1 000 000 ms
     * plus 48 h gives 173 800 000 ms. The roadbook is saved blocking, then updateRoadbook runs
     * and, with rentalEndda after now, skips the buy button.
     */
    private fun handlePurchaseSuccess(uid: String, it: HttpsCallableResult) {
        val map = it.data as Map<*, *>
        if (map["status"] == "ok") {
            val m2 = map["data"] as Map<*, *>
            rb.rentalEndda = m2["purchaseTimeMillis"].toString().toLong() + rb.duration * 3600000L
            runBlocking { saveRoadbook(uid) }
            updateRoadbook(now, true)
            findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
        } else {
            Toast.makeText(
                applicationContext,
                "Purchase could not be validated.",
                Toast.LENGTH_LONG
            ).show()
            findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
        }
    }

    private suspend fun saveRoadbook(userId: String) {
        markRoadbookPurchased(userId)
    }

    /**
     * Disables the button and asks getRoadbook for a download address; ResultCallback receives it
     * with the target file, and a failed request reruns updateRoadbook to rebuild the buttons.
     */
    private fun download(b: Button) {
        val f = File(cacheDir, rb.id + "_alpha")
        b.text = getString(R.string.btnDownloading)
        b.setOnClickListener(IgnoreClickListener())
        val data = hashMapOf(
            "geoStamp" to Firebase.auth.currentUser?.uid,
            "rbId" to rb.id,
            "orgId" to rb.organizerUid,
            "sku" to rb.sku,
            "rbName" to rb.metadataUrl.substringAfterLast("/")
        )
        functions
            .getHttpsCallable("getRoadbook")
            .call(data)
            .continueWith { task ->
                (task.result?.data as Map<*, *>?)?.get("url") as String?
            }.addOnSuccessListener(ResultCallback(this, b, f, 1))
            .addOnFailureListener { updateRoadbook(now, true) }
    }

    /**
     * Runs the download on the open button; download builds the target path from rb.id itself.
     */
    fun downloadRoadbookFile(f: File) {
        download(btnOpen)
    }

    companion object {
        /**
         * Streams the roadbook from url into memory, encrypts it into f, then stores the download
         * and asks for the time again so the buttons are rebuilt. It does blocking network I/O,
         * which Android refuses on the main thread, and a null url throws at the !!.
         */
        @JvmStatic
        fun performDownload(detail: RoadbookDetail, url: String?, f: File, handler: Handler) = with(detail) {
            // Read once before the download, so the file ends up stamped with this time, which
            // onMetadata compares with the server update.
            val timestamp = now
            val source = URL(url!!)
            // This first connection only supplies the length; openStream below opens a second one
            // for the data.
            val connection = source.openConnection()
            connection.connect()
            // contentLengthLong is -1 when the length is unknown, and the handler then shows 0%
            // because the ratio is negative.
            val total = connection.contentLengthLong
            val buffer = ByteArrayOutputStream()
            source.openStream().use { input ->
                buffer.use { output ->
                    val chunk = ByteArray(81920)
                    var read = input.read(chunk)
                    var done = 0L
                    while (read >= 0) {
                        output.write(chunk, 0, read)
                        done += read.toLong()
                        // One progress message per chunk, with what 0, carrying the bytes so far
                        // and the total.
                        handler.sendMessage(handler.obtainMessage(0, Pair(done, total)))
                        read = input.read(chunk)
                    }
                    // Sends done * 2 so the handler's done * 100 / total passes 100%, e.g. 1000 of
                    // 1000 bytes gives 200, and the button shows the unpacking step.
                    handler.sendMessage(handler.obtainMessage(0, Pair(done * 2, total)))
                    // The whole file is held in memory and then encrypted into f in one pass;
                    // opening the stream creates or truncates f.
                    FileOutputStream(f).use { fileOutput ->
                        val bytes = output.toByteArray()
                        try {
                            // A failed encryption deletes the partial file, so the offline path
                            // cannot take it for a usable roadbook.
                            ByteArrayInputStream(bytes).use { if (!EncryptionEngine.encryptStream(it, fileOutput)) f.delete() }
                        } catch (e: Exception) {
                        }
                    }
                    f.setLastModified(timestamp)
                }
            }
            // storeDownload runs blocking, then the fresh time request reruns the state check,
            // which now finds the current copy.
            runBlocking { storeDownload() }
            refreshServerTime()
        }

        /**
         * Static entry points that run private actions of the given screen: open the reader, open
         * maps, start the purchase.
         */
        @JvmStatic
        fun onPrimaryButtonClick(detail: RoadbookDetail) = with(detail) {
            openMainActivity()
        }

        @JvmStatic
        fun onSecondaryButtonClick(detail: RoadbookDetail) = with(detail) {
            openMaps()
        }

        @JvmStatic
        fun onTertiaryButtonClick(detail: RoadbookDetail) = with(detail) {
            launchBilling()
        }
    }

    private suspend fun storeDownload() {
        downloadFromUrl()
    }

    /**
     * A leftover <id>_run file means a run can be resumed: the button shows with that label and
     * action; otherwise it is hidden.
     */
    private fun updateUploadButton(b: Button) {
        val f = File(this.applicationContext.cacheDir, rb.id + "_run")
        if (f.exists()) {
            b.visibility = View.VISIBLE
            b.text = getString(R.string.btnResumeRun)
            b.setOnClickListener(RoadbookDetailClickListener(this, f, 0))
        } else
            b.visibility = View.GONE
    }
}
