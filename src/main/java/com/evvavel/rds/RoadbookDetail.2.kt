package com.evvavel.rds

import H1.u0_2
import P0.l_2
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
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.Purchase
import com.google.android.gms.internal.maps.zzaq
import com.google.android.gms.internal.maps.zzc
import com.google.android.gms.internal.play_billing.zzbe
import com.google.android.gms.internal.play_billing.zzco
import com.google.android.gms.internal.play_billing.zze
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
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
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.Date
import java.util.UUID
import kotlin.concurrent.thread
import kotlin.math.pow
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray

class RoadbookDetail : g.i(), C1.c_2, L.b_2 {
    lateinit var rb: Roadbook
    private var theId : String? = null
    private var theUserId : String? = null
    private lateinit var btnOpen : Button
    private lateinit var btnGoToStart : Button
    private lateinit var btnUploadRun : Button
    private lateinit var polyline: E1.j_2

    private lateinit var productDetails: P0.i
    private lateinit var billingClient: P0.b_2
    private lateinit var lm : LocationManager
    private var now : Long = 0
    private var pos : Int = -1
    private var firstResume = true
    private lateinit var config : TPConfiguration
    private lateinit var billingResult : P0.f_2
    private lateinit var productDetailsResult : P0.j_2
    private lateinit var rootView : View
    private val billingClintListener = object : P0.d_2 {
        override fun a(billingResult: P0.f_2) {
            // A response code of 0 means success; any other code goes through the disconnect path,
            // which offers a retry.
            if (billingResult.a_2 == 0) {
                lifecycleScope.launch(Dispatchers.Main) {
                    getProductDetails()
                    queryPurchases()
                    updateRoadbook(now, true)
                }
            } else {
                b()
            }
        }

        override fun b() {
            clearBillingButtons()
            val snackbar = q2.j_2.f(rootView, "Service disconnected", 0)
            snackbar.h(G.d_2.getColor(applicationContext, R.color.Snack_bk_color))
            snackbar.i(G.d_2.getColor(applicationContext, R.color.Snack_text_color))
            val actionColor = G.d_2.getColor(applicationContext, R.color.Snack_text_color)
            (snackbar.i_2.getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(actionColor)
            snackbar.g("Retry") { initBillingClient(true) }
            snackbar.j()
        }
    }
    private var itineraryLocations : List<LatLng> = mutableListOf()
    @Suppress("PrivatePropertyName")
    private val functions = Firebase.functions("europe-west1")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseApp.initializeApp(this)
        FirebaseAppCheck.getInstance()
            .installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance())
        config = ConfigurationManager.getConfiguration()
        val layout : Int = if (config.isTablet()) R.layout.activity_roadbook_detail_t else R.layout.activity_roadbook_detail
        setContentView(layout)
        rootView= findViewById(R.id.rootView)

        // After recreation the saved ids are used first, then the signed-in user, then the intent
        // extras.
        if (savedInstanceState != null) {
            theId = savedInstanceState.getString("theId")
            theUserId = savedInstanceState.getString("theUserId") ?: FirebaseAuth.getInstance().currentUser?.uid ?: intent.getStringExtra("userId")
        } else {
            theId = intent.getStringExtra("roadbookId")
            theUserId =  FirebaseAuth.getInstance().currentUser?.uid ?: intent.getStringExtra("userId")
        }
        // Without a roadbook id and a user id nothing can load, so the screen closes.
        if (theId == null || theUserId == null) {
            finish()
            return
        }

        // The roadbook is loaded synchronously because every view below reads rb.
        runBlocking { loadRoadbook() }
        // If the roadbook still is not loaded, the user is asked to refresh the list, since the
        // detail screen has no data to show.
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
        try {
            val ad = File(cacheDir, "orgLogos")
            // A missing logo or a load failure hides the organizer image instead of failing.
            B3.y_2.d().f(File(ad, rb.organizerUid)).a(iv)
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
        val mf = if (f is SupportMapFragment) f else null
        mf?.getMapAsync(this)
        mf?.getMapAsync { map -> drawItinerary(map) }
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
        // parseInt throws on an empty or non-numeric string, so these fields must hold integers.
        pb0.progress = Integer.parseInt(rb.fitnessPerc)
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
        val drawable = G.d_2.getDrawable(this, R.drawable.biker_background_swatch)
        // Values other than "1", "2" or "3" leave every cell unhighlighted.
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
        if (this::billingClient.isInitialized) billingClient.a()
    }

    override fun onResume() {
        super.onResume()
        FirebaseApp.initializeApp(this)
        FirebaseAppCheck.getInstance()
            .installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance())
        // Reloads when the roadbook was not loaded in onCreate; if the ids are still missing, the
        // screen closes.
        if (!isRbInitialized) {
            if (theId == null) {
                theId = intent.getStringExtra("roadbookId")
            }
            if (theUserId == null) {
                theUserId =  FirebaseAuth.getInstance().currentUser?.uid ?: intent.getStringExtra("userId")
            }
            if (theId != null && theUserId != null) {
                runBlocking { loadRoadbook() }
            } else {
                finish()
            }
        }
        // The loading spinner is hidden once; opening another screen sets firstResume again so it
        // hides on return.
        if (firstResume) {
            firstResume = false
            val pb = findViewById<ProgressBar>(R.id.pbLoading)
            pb.visibility = View.GONE
        }
        // Every resume re-checks the server time, so open, rental and expiry state follow the
        // current clock.
        refreshServerTime()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("theId",theId)
        outState.putString("theUserId",theUserId)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        theId = savedInstanceState.getString("theId",intent.getStringExtra("roadbookId"))
        theUserId = savedInstanceState.getString("theUserId",FirebaseAuth.getInstance().currentUser?.uid)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onLocationChanged(location: Location) {
        val isMock = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            location.isMock
        } else location.isFromMockProvider
        // Only a real GPS fix is accepted. Updates stop after the first gps fix so the time is
        // taken once.
        if (location.provider == "gps") {
            if (this::lm.isInitialized) lm.removeUpdates(this)
            // Mock locations are rejected so their time cannot stand in for the server time.
            if (!isMock) {
                q2.j_2.f(rootView, "GPS uplink complete", -1).j()
                // The fix time (epoch ms) replaces the server time when "getTime" could not be
                // reached.
                now = location.time
                updateRoadbook(now,false)
            } else {
                Toast.makeText(applicationContext,"Fake GPS detected.", Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(applicationContext,"No GPS detected!!", Toast.LENGTH_LONG).show()
        }
    }

    override fun onProviderDisabled(provider: String) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun a(map: B0.c_2) {
        val start = LatLng(rb.startLat.toDouble(), rb.startLon.toDouble())
        val finish = LatLng(rb.endLat.toDouble(), rb.endLon.toDouble())
        // A loop route shares its start and finish, so only one marker is added.
        val title = if (rb.loop) "START / FINISH" else "START"
        val startMarker = E1.f_2()
        startMarker.a = start
        startMarker.b = rb.name.toString()
        startMarker.c = title
        startMarker.d = v1.g_2.n("wp_dss.png")
        // Anchor 0.5, 0.5 centers the icon on the coordinate.
        startMarker.e = 0.5f
        startMarker.f = 0.5f
        map.j(startMarker)
        if (!rb.loop) {
            val finishMarker = E1.f_2()
            finishMarker.a = finish
            finishMarker.b = rb.name.toString()
            finishMarker.c = "FINISH"
            finishMarker.d = v1.g_2.n("wp_ass.png")
            finishMarker.e = 0.5f
            finishMarker.f = 0.5f
            map.j(finishMarker)
        }
        // camera update centered on the start at zoom 12
        val cu: u1.a
        try {
            val factory = v1.g_2.c
            com.google.android.gms.common.internal.u_2.i(factory, "CameraUpdateFactory is not initialized")
            val request = factory.zza()
            zzc.zze(request, start)
            request.writeFloat(12.0f)
            // The call builds a camera update centered on the start at zoom 12, which is then
            // applied to the map.
            val reply = factory.zzJ(9, request)
            cu = u1.b_2.a(reply.readStrongBinder())
            reply.recycle()
            com.google.android.gms.common.internal.u_2.h(cu)
        } catch (e: RemoteException) {
            throw A2.u_2(e)
        }
        try {
            val delegate = map.b as D1.d_2
            val request = delegate.zza()
            zzc.zzg(request, cu)
            delegate.zzc(4, request)
        } catch (e: RemoteException) {
            throw A2.u_2(e)
        }
    }

    private val isRbInitialized : Boolean
        get() = this::rb.isInitialized

    private suspend fun loadRoadbook() {
    }

    private fun refreshServerTime() {
        functions
            .getHttpsCallable("getTime")
            .call()
            .continueWith { task ->
                (task.result?.data as HashMap<*, *>?)?.get("timestamp")?.toString()?.toLong()
            }.addOnSuccessListener {
                updateRoadbookState(it)
            }.addOnFailureListener {
                showLocationFallback(it)
            }
    }

    private fun clearBillingButtons() {
        btnOpen.visibility = View.GONE
        btnGoToStart.visibility = View.GONE
        btnUploadRun.visibility = View.GONE
        findViewById<TextView>(R.id.tvNoRbFound).text = "Service disconnected"
    }

    private suspend fun getProductDetails() {
        val q = A2.f_2()
        q.b = rb.sku
        if (q.b == null) {
            throw IllegalArgumentException("Product id must be provided.")
        }
        val products = listOf(l_2(q))
        val params = P0.k_2()
        if (products.isEmpty()) {
            throw IllegalArgumentException("Product list cannot be empty.")
        }
        val productTypes = HashSet<String>()
        for (product in products) {
            productTypes.add("inapp")
        }
        if (productTypes.size > 1) {
            throw IllegalArgumentException("All products should be of the same product type.")
        }
        params.a = zzco.zzk(products)
        val client = billingClient
        if (params.a == null) {
            throw IllegalArgumentException("Product list must be set to a non empty list.")
        }
        val queryParams = P0.k_2()
        queryParams.a = params.a
        val deferred = CompletableDeferred<P0.j_2>()
        val callback = B0.c_2(25, false)
        callback.b = deferred
        client.c(queryParams, callback)
        productDetailsResult = deferred.await()
        if (!productDetailsResult.b.isEmpty())
            productDetails = productDetailsResult.b[0] as P0.i
    }

    private fun queryPurchases() {
        val client = billingClient
        val listener = com.google.gson.internal.g_2(this, 1)
        val impl = client as P0.c_2
        if (!impl.e()) {
            val result = P0.z_2.i
            impl.s(2, 9, result)
            listener.c(result, zzco.zzl())
        } else if (TextUtils.isEmpty("inapp")) {
            zze.zzl("BillingClient", "Please provide a valid product type.")
            val result = P0.z_2.e
            impl.s(50, 9, result)
            listener.c(result, zzco.zzl())
        } else if (P0.c_2.f(u0_2(3, impl, listener), 30000L, B5.g_2(24, impl, listener, false), impl.q(), impl.j()) == null) {
            val result = impl.g()
            impl.s(25, 9, result)
            listener.c(result, zzco.zzl())
        }
    }

    private fun launchBilling() {
        val pdP = B.h(22)
        pdP.b = productDetails
        if (productDetails.a() != null) {
            val offerToken = productDetails.a()!!.b
            if (offerToken != null) {
                pdP.c = offerToken
            }
        }
        zzbe.zzc(pdP.b as P0.i, "ProductDetails is required for constructing ProductDetailsParams.")
        if ((pdP.b as P0.i).h != null) {
            zzbe.zzc(pdP.c as String, "offerToken is required for constructing ProductDetailsParams for subscriptions.")
        }
        val list = ArrayList<P0.e_2>(listOf(P0.e_2(pdP)))
        val empty = list.isEmpty()
        if (empty) {
            throw IllegalArgumentException("Details of the products must be provided.")
        }
        list.forEach(P0.w_2())
        val flowParams = A2.i()
        flowParams.c = !empty && !list[0].a.d().isEmpty()
        val hasOldPurchase = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null))
        val noExternalTransaction = TextUtils.isEmpty(null)
        if (hasOldPurchase && !noExternalTransaction) {
            throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
        }
        flowParams.b = H1.A_2(11)
        flowParams.e = ArrayList<Any>()
        flowParams.d = zzco.zzk(list)
        billingResult = billingClient.b(this, flowParams)
    }

    private fun showLocationFallback(exception: Exception) {
        lm = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS updates are requested only when the provider is on and some location permission is
        // granted. Otherwise nothing further happens after the failure.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && (G.d_2.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED || G.d_2.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED)
        ) {
            q2.j_2.f(
                rootView,
                "No internet. Establishing GPS uplink..",
                0
            ).j()
            findViewById<TextView>(R.id.tvNoRbFound).text = "Waiting for GPS fix.."
            lm.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                config.getGpsMinTime(),
                0f,
                this
            )
        }
    }

    private fun onUploadResult(f: File, v: View, task: Task<*>) {
        if (task.isSuccessful) {
            uploadRunFile(f)
        } else {
            showRetryUpload(btnUploadRun, f, v)
        }
    }

    private fun showRetryUpload(b: Button, f: File, v: View) {
        updateUploadButton(b)
        val snackbar = q2.j_2.f(v, "ERROR while uploading the file.", 0)
        snackbar.g("TRY AGAIN") { startUpload(f) }
        snackbar.h(G.d_2.getColor(applicationContext, R.color.Snack_bk_color))
        snackbar.i(G.d_2.getColor(applicationContext, R.color.Snack_text_color))
        snackbar.j()
    }

    private fun onMetadata(now: Long, f: File, pb: TextView, o: Any?) {
        val meta = o as Map<String, *>
        if (!meta.isEmpty()) {
            btnGoToStart.visibility = View.VISIBLE
            btnGoToStart.setOnClickListener { openMaps() }
            // roadbook timestamp expressed in UTC
            val serverDate = meta["updated"].toString()
            val sdt: LocalDateTime =
                LocalDateTime.parse(serverDate.substringBefore("Z"))
            val etime = sdt.toEpochSecond(ZoneOffset.UTC)
            // now is in milliseconds and etime in seconds, so now is divided by 1000 before
            // subtracting to get elapsed seconds.
            showOfflineTimer(now / 1000 - etime)
            // The cached file counts as current only if it was written at or after the server's
            // update time, both in epoch seconds.
            val available = f.exists() && f.lastModified() / 1000 >= etime
            // Shows the buy button when the roadbook has a sku, the rental ended before the server
            // time, and the viewer is not the organizer. The method then returns without offering
            // open or download.
            if (rb.sku != "" && rb.rentalEndda < now && rb.organizerUid != Firebase.auth.currentUser?.uid) {
                Log.d("TP-RB_DETAIL", "showBuyRoadbook")
                // productDetails is set only after a successful product query, so without it no
                // price or billing flow can be shown.
                if (!this::productDetails.isInitialized) {
                    val snackbar = q2.j_2.f(rootView, "Roadbook currently not available.", 0)
                    snackbar.i(G.d_2.getColor(this, R.color.Snack_text_color))
                    snackbar.h(G.d_2.getColor(this, R.color.Snack_bk_color))
                    snackbar.j()
                    return
                }
                // Uses the store's formatted price when there is one, otherwise a local string
                // built from rb.price.
                val price: String = productDetails.a()?.a ?: "${rb.price}€ (+VAT)"
                // Durations of 48 hours or more are shown in whole days with integer division,
                // e.g. 50 hours shows "2 DAYS"; shorter ones are shown in hours.
                val m: String = if (rb.duration >= 48) "${rb.duration/24} DAYS" else "${rb.duration} HOURS"
                btnOpen = findViewById(R.id.btnOpenRB)
                btnOpen.text = "BUY ROADBOOK $price - FOR $m"
                btnOpen.visibility = View.VISIBLE
                btnOpen.setOnClickListener { launchBilling() }
                return
            }
            if (f.exists() && available) {
                if (now >= rb.opens) {
                    btnOpen.text = getString(R.string.btnOpenRB)
                    btnOpen.setOnClickListener { openMainActivity() }
                    btnOpen.visibility = View.VISIBLE
                } else {
                    showOpenTimer(btnOpen, now)
                }
            } else {
                val button = btnOpen
                val exists = f.exists()
                button.text =
                    if (exists) getString(R.string.btnReDownloadOpenRB) else getString(R.string.btnDownloadOpenRB)
                // When a stale file exists, stage data is cleared before offering a re-download,
                // so progress from the older version is not reused.
                if (exists) {
                    Log.d("TP-RB_DETAIL", "resetStageData upon update")
                    resetStageData()
                }
                button.setOnClickListener { download(button) }
                button.visibility = View.VISIBLE
            }
            // The rental end date is shown only while the rental is still active, for buyers who
            // are not the organizer.
            if (rb.sku != "" && rb.rentalEndda > now && rb.organizerUid != Firebase.auth.currentUser?.uid) {
                pb.text = "Available until " + Date(rb.rentalEndda)
            }
        } else {
            Log.d("TP-RB_DETAIL", "no metadata")
        }
    }

    private fun resetStageData() {
        runBlocking { deleteStageData() }
    }

    private suspend fun deleteStageData() {
    }

    private fun openMainActivity() {
        findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
        firstResume = true
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("theRbId", rb.id)
        intent.putExtra("userId", theUserId)
        G.d_2.startActivity(this, intent, null)
    }

    private fun openMaps() {
        val mapIntent = Intent(Intent.ACTION_VIEW)
        mapIntent.data = Uri.parse("geo:0,0?q=" + rb.startLat + "," + rb.startLon)
        if (mapIntent.resolveActivity(packageManager) != null) {
            firstResume = true
            startActivity(mapIntent)
        }
    }

    private fun updateRoadbookState(timestamp : Long?) {
        // A missing server time becomes 0, which is before any expiry or open time.
        now = timestamp ?: 0L
        // Paid roadbooks whose rental has lapsed need the billing client first, and billing setup
        // then calls updateRoadbook itself.
        if (rb.sku != "" && rb.rentalEndda < now && rb.organizerUid != Firebase.auth.currentUser?.uid) {
            initBillingClient(false)
            return
        }
        updateRoadbook(now, true)
    }

    private fun initBillingClient(force: Boolean) {
        // A new client is built only when none exists yet or a retry forces one, such as the
        // snackbar "Retry" action.
        if (!this::billingClient.isInitialized || force) {
            val builder = P0.a(this)
            builder.c = this
            builder.b = H1.B_2(11)
            if (builder.c == null) {
                throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
            }
            if (builder.b == null) {
                throw IllegalArgumentException("Pending purchases for one-time products must be supported.")
            }
            val pendingPurchases = builder.b as H1.B_2
            billingClient = if (builder.c != null) {
                val listener = builder.c as RoadbookDetail
                if (builder.a()) P0.u_2(pendingPurchases, this, listener) else P0.c_2(pendingPurchases, this, listener)
            } else {
                if (builder.a()) P0.u_2(pendingPurchases, this) else P0.c_2(pendingPurchases, this)
            }
        }
        // connection state: 1 = connecting, 2 = connected
        val client = billingClient as P0.c_2
        val state = synchronized(client.a_2) { client.b }
        // While already connecting, nothing else is started, so a second connection is not opened.
        if (state == 1)
            return
        val client2 = billingClient as P0.c_2
        val state2 = synchronized(client2.a_2) { client2.b }
        // Already connected: product details are fetched once and cached, then the roadbook state
        // is refreshed.
        if (state2 == 2) {
            if (this::productDetails.isInitialized) {
                updateRoadbook(now, true)
                return
            }
            runBlocking { getProductDetails() }
            updateRoadbook(now, true)
            return
        }
        // Otherwise the connection is started, and the listener loads products, purchases and
        // state once setup succeeds.
        billingClient.d(billingClintListener)
    }

    fun onPurchasesUpdated(billingResult: P0.f_2, purchases: List<Purchase>?) {
        if (billingResult.a_2 == 0 && purchases != null) {
            for (purchase in purchases) {
                if (!purchase.isAcknowledged) {
                    handlePurchase(purchase)
                }
            }
        }
    }

    fun handlePurchase(purchase: Purchase) {
        // Only completed, unacknowledged purchases are sent for server validation; pending ones
        // wait for a later update.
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
                .addOnFailureListener { findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE }
                .addOnCanceledListener { findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE }
        }
    }

    private fun updateRoadbook(timestamp: Long, isOnline: Boolean) {
        val pb = findViewById<TextView>(R.id.tvNoRbFound)
        updateUploadButton(btnUploadRun)
        pb.text = "Loading.."
        val f = File(cacheDir, rb.id + "_alpha")
        // Expiry applies only to free roadbooks (empty sku) with a non-zero expires value, and the
        // expired cached file is deleted.
        if (timestamp >= rb.expires && rb.expires != 0L && rb.sku == "") {
            if (f.exists()) f.delete()
            pb.text = "This Roadbook has expired."
            findViewById<LinearLayout>(R.id.llDummyTable).visibility = View.VISIBLE
            return
        }
        if (isOnline) {
            val data = hashMapOf(
                "geoStamp" to Firebase.auth.currentUser?.uid,
                "rbName" to t5.g_2.l0(rb.metadataUrl),
                "orgId" to rb.organizerUid
            )
            functions
                .getHttpsCallable("getRoadbookMetadata")
                .call(data)
                .continueWith { task ->
                    val result : HttpsCallableResult? = task.result
                    (((result?.data as HashMap<*, *>?)?.get("metadata") as HashMap<String, String>?))
                }.addOnSuccessListener { onMetadata(timestamp, f, pb, it) }
                .addOnFailureListener { Log.d("TP", "sro "+it) }
                .addOnCanceledListener { Log.d("TP", "caocancelclo") }
        } else {
            Log.d("TP-RB_DETAIL", "offline")
            if (f.exists()) {
                // Offline, the age in seconds comes from the location-derived time minus the
                // file's stored modified time.
                showOfflineTimer((timestamp - f.lastModified()) / 1000)
                if (timestamp >= rb.opens) {
                    updateUploadButton(btnUploadRun)
                    btnOpen.text = getString(R.string.btnOpenRB)
                    btnOpen.setOnClickListener { openMainActivity() }
                    btnOpen.visibility = View.VISIBLE
                } else {
                    showOpenTimer(btnOpen, timestamp)
                }
            } else {
                pb.text = "Activate internet to download roadbook data."
            }
            btnGoToStart.visibility = View.VISIBLE
            btnGoToStart.setOnClickListener { openMaps() }
        }
    }

    private fun showOfflineTimer(secondsDiff: Long) {
        val tvTimer = findViewById<TextView>(R.id.tvNoRbFound)
        val llMain = findViewById<LinearLayout>(R.id.llDummyTable)
        // Whole days by integer division, e.g. 90000 seconds gives 1 day. Zero or negative counts
        // show the less-than-a-day text.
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

    private fun showOpenTimer(button: Button, timestamp: Long) {
        // The button stays inert until the countdown finishes and installs the open action.
        button.setOnClickListener { }
        // Both rb.opens and timestamp are milliseconds, and CountDownTimer takes its duration in
        // milliseconds.
        val remaining = rb.opens - timestamp
        val timer = object : CountDownTimer(remaining, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // formatElapsedTime takes seconds, e.g. 3725000 ms shows 1:02:05.
                button.text = DateUtils.formatElapsedTime(millisUntilFinished / 1000)
            }

            override fun onFinish() {
                button.text = getString(R.string.btnOpenRB)
                button.setOnClickListener { openMainActivity() }
            }
        }
        timer.start()
        button.visibility = View.VISIBLE
    }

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
                    val snackbar = q2.j_2.f(v, "THANKS, RESULTS SAVED!", 0)
                    snackbar.h(G.d_2.getColor(applicationContext, R.color.white))
                    snackbar.i(G.d_2.getColor(applicationContext, R.color.green_muted))
                    snackbar.j()
                }
            }
    }

    private fun startUpload(f: File) {
            // No run file means there is nothing to upload.
            if (!f.exists())
                return
            val button = findViewById<Button>(R.id.btnUploadRun)
            button.setOnClickListener{}
            button.text = "CONNECTING.."
            val v = findViewById<View>(R.id.rootView)
            val snackbar = q2.j_2.f(v, "STARTING UPLOAD OF RESULTS", 0)
            snackbar.h(G.d_2.getColor(applicationContext, R.color.white))
            snackbar.i(G.d_2.getColor(applicationContext, R.color.green_muted))
            snackbar.j()
            var results: List<RoadbookResult> = emptyList()
            try {
                runBlocking { results = readRoadbookResults() }
            } catch (e: Exception) {
                Firebase.crashlytics.recordException(e)
            }
            val exitList = HashMap<Any?,Any?>()
            // Maps each result's exit to its end value, so a later result with the same exit
            // overwrites an earlier one.
            results.forEach { exitList[it._exit] = it.end }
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

    private suspend fun readRoadbookResults(): List<RoadbookResult> {
        return emptyList()
    }

    private fun drawItinerary(map: B0.c_2) {
        val tr = E1.e_2().apply {
            a = Double.POSITIVE_INFINITY
            b = Double.NEGATIVE_INFINITY
            c = Double.NaN
            d = Double.NaN
        }
        // With no itinerary only the bounds are fitted, and a loop with no itinerary adds no path.
        if (rb.eventItinerary == "") {
            if (!rb.loop) {
                tr.b(LatLng(rb.startLat.toDouble(), rb.startLon.toDouble()))
                tr.b(LatLng(rb.endLat.toDouble(), rb.endLon.toDouble()))
                map.l(v1.g_2.t(tr.a()))
            }
            return
        }
        // The path runs start, then each itinerary point, then the finish, or back to the start
        // for a loop.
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

            for (i in 0 until locations.size - 1) {
                // At the ends the missing neighbour is the endpoint itself, which keeps the
                // tangent finite at the first and last segment.
                val p0 = if (i > 0) locations[i - 1] else locations[i]
                val p1 = locations[i]
                val p2 = locations[i + 1]
                val p3 = if (i < locations.size - 2) locations[i + 2] else locations[i + 1]

                // Each segment gets N + 1 samples, so joints appear twice; e.g. 4 points make 3 ×
                // 31 = 93 samples.
                for (j in 0..N) {
                    val t = j.toDouble() / N

                    // Catmull-Rom tangents are half the difference of the neighbouring points.
                    val m1Lat = (p2.latitude - p0.latitude) / 2
                    val m1Lng = (p2.longitude - p0.longitude) / 2
                    val m2Lat = (p3.latitude - p1.latitude) / 2
                    val m2Lng = (p3.longitude - p1.longitude) / 2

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
        for (p : LatLng in points) tr.b(p)
        map.l(v1.g_2.t(tr.a()))
        var color = Color.argb(255, 254, 207, 79)
        // On this one device model a red, slightly translucent line is used instead of the yellow
        // one.
        if (Build.MODEL == "Y1000")
            color = Color.argb(240, 235, 34, 39)
        val p = E1.k_2()
        p.c = color
        p.b = 10f
        p.f = true
        val newPolyline: E1.j_2
        try {
            val delegate = map.b as D1.d_2
            val request = delegate.zza()
            zzc.zze(request, p)
            val reply = delegate.zzJ(9, request)
            val remote = zzaq.zzb(reply.readStrongBinder())
            reply.recycle()
            newPolyline = E1.j_2(remote)
        } catch (e: RemoteException) {
            throw A2.u_2(e)
        }
        polyline = newPolyline
        // The line grows from the first point to the full path over 3 seconds, each frame showing
        // points 0 through value.
        val anim = ValueAnimator.ofInt(0, locations.size - 1)
        anim.duration = 3000
        val animatedLocations = locations
        anim.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val shown = animatedLocations.subList(0, value + 1)
            if (this::polyline.isInitialized) {
                com.google.android.gms.common.internal.u_2.i(shown, "points must not be null")
                try {
                    polyline.a.zzw(shown)
                } catch (e: RemoteException) {
                    throw A2.u_2(e)
                }
            }
        }
        Handler(Looper.getMainLooper()).post { anim.start() }
    }

    private fun handlePurchaseSuccess(uid: String, it: HttpsCallableResult) {
        val map = it.data as Map<*, *>
        if (map["status"] == "ok") {
            val m2 = map["data"] as Map<*, *>
            // The rental end is the purchase time in milliseconds plus the duration in hours times
            // 3600000, e.g. 48 hours adds 172800000 ms.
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
    }

    private fun download(b: Button) {
        rb.encrypted
        val f = File(cacheDir, rb.id + "_alpha")
        b.text = getString(R.string.btnDownloading)
        b.setOnClickListener{}
        val data = hashMapOf(
            "geoStamp" to Firebase.auth.currentUser?.uid,
            "rbId" to rb.id,
            "orgId" to rb.organizerUid,
            "sku" to rb.sku,
            "rbName" to t5.g_2.l0(rb.metadataUrl)
        )
        functions
            .getHttpsCallable("getRoadbook")
            .call(data)
            .continueWith { task ->
                (task.result?.data as Map<*, *>?)?.get("url") as String?
            }.addOnSuccessListener { url ->
                val handler = object : Handler(Looper.getMainLooper()) {
                    override fun handleMessage(msg: Message) {
                        val (done, total) = msg.obj as Pair<*, *>
                        if (done is Long && total is Long && total > 0) {
                            // Download progress covers only the first half of the scale: done * 50
                            // / total, e.g. 400 of 1000 bytes shows 20%.
                            b.text = "${done * 50 / total}%"
                        }
                    }
                }
                downloadFromUrl(url, f, handler)
            }.addOnFailureListener { updateRoadbook(now, true) }
    }

    private fun downloadFromUrl(url: String?, f: File, handler: Handler) {
        thread {
            // Captures now before the transfer so the stored modified time does not depend on
            // later changes to the field.
            val timestamp = now
            // A null url from a failed "getRoadbook" lookup throws here on the worker thread
            // rather than on the main thread.
            val source = URL(url!!)
            val connection = source.openConnection()
            connection.connect()
            // contentLengthLong is -1 when the length is unknown, and the handler then shows no
            // percentage because it requires total > 0.
            val total = connection.contentLengthLong
            val buffer = ByteArrayOutputStream()
            // The stream is opened a second time from the URL, separate from the connection above
            // that was used only to read the length.
            source.openStream().use { input ->
                buffer.use { output ->
                    val chunk = ByteArray(81920)
                    var read = input.read(chunk)
                    var done = 0L
                    while (read >= 0) {
                        output.write(chunk, 0, read)
                        done += read.toLong()
                        handler.sendMessage(handler.obtainMessage(0, Pair(done, total)))
                        read = input.read(chunk)
                    }
                    // Sends done * 2 so the handler's done * 50 / total reads 100%, e.g. 1000 of
                    // 1000 bytes gives 2000 * 50 / 1000 = 100.
                    handler.sendMessage(handler.obtainMessage(0, Pair(done * 2, total)))
                    // The file's modified time is set to the time captured when the download
                    // started. onMetadata compares lastModified / 1000 with the server's "updated"
                    // seconds to decide whether the cached copy is current.
                    f.setLastModified(timestamp)
                    FileOutputStream(f).use { fileOutput ->
                        val bytes = output.toByteArray()
                        try {
                            // Encryption errors are swallowed, which can leave an empty or partial
                            // file whose existence the offline path later treats as a usable
                            // roadbook.
                            ByteArrayInputStream(bytes).use { EncryptionEngine.encrypt(it, fileOutput) }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            // After the file is stored, refreshServerTime runs so updateRoadbook re-evaluates the
            // open and download state from the new file.
            runBlocking { storeDownload() }
            refreshServerTime()
        }
    }

    private suspend fun storeDownload() {
    }

    private fun updateUploadButton(b: Button) {
        // A "<id>_run" file in the cache marks a recorded run, which enables the upload button.
        val f = File(this.applicationContext.cacheDir, rb.id + "_run")
        if (f.exists()) {
            b.visibility = View.VISIBLE
            b.text = getString(R.string.btnResumeRun)
            b.setOnClickListener{ startUpload(f) }
        } else
            b.visibility = View.GONE
        if (!f.exists()) {
        }
    }
}
