/*
 * Shows the user's roadbook list after a start-up chain: permissions, then Firebase and App Check,
 * then sign-in, session registration and a server time request, and finally the data source load
 * that fills the list. The time lands in now and online; when it cannot be had, loading starts
 * with now 0 while a one-shot GPS reading is awaited, and that reading loads again with its own
 * time. The loaded roadbooks build a country menu whose choice filters the list. A Firestore
 * listener on the user's session document signs out when another sign-in stores a different
 * session id, and a Play update check offers an update on the next manual refresh.
 */
package com.evvavel.rds

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationListenerCompat
import androidx.recyclerview.widget.RecyclerView

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult
import com.google.android.gms.tasks.Task
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.MetadataChanges
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.functions.HttpsCallableResult
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import com.opencsv.CSVReader
import com.evvavel.rds.adapter.RbListAdapter
import com.evvavel.rds.data.DataSourceManager
import com.evvavel.rds.util.FuzzyMessage
import com.evvavel.rds.util.Verbose
import com.evvavel.rds.util.VerboseManager

import java.io.File
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

private const val TAG = "TP-ROADBOOK-LIBRARY"

/**
 * Kept at file level, so it outlives a recreated activity in the same process; onSaveInstanceState
 * also stores it in the saved state.
 */
private var sessionId: String=""

fun getSessionId(): String = sessionId

fun setSessionId(value: String) {
    sessionId = value
}

/**
 * Listens for location so a GPS reading can stand in for the server time.
 */
class RoadbookLibrary : AppCompatActivity(), LocationListenerCompat {
    /**
     * rbList holds everything loaded; curRbList is the part shown for the selected country.
     */
    private lateinit var curRbList: Array<Roadbook>
    private lateinit var rbList: Array<Roadbook>
    private lateinit var rv: RecyclerView
    /**
     * Manual refreshes are ignored until the first load has finished.
     */
    private var firstLoadComplete = false
    private val verbose: Verbose = VerboseManager.getInstance()

    // config values
    private lateinit var config: TPConfiguration

    // country menu and button
    private lateinit var countryMenu: PopupMenu
    /**
     * Used as a set of the ISO codes found in the loaded roadbooks; the value 1 carries no
     * meaning.
     */
    private val countryMap: HashMap<String, Int> = HashMap()
    private lateinit var selectedCountry: TextView

    private var now: Long = 0
    /**
     * online is true only when the server returned a non-zero time; both values go to the data
     * source.
     */
    private var online = false
    private lateinit var refreshAnim: RotateAnimation
    /**
     * False until the first manual refresh; it silences the GPS progress toasts and is passed to
     * the adapter and the data source.
     */
    private var refresh = false
    private var lastRefresh = 0L
    /**
     * Minimum spacing between manual refreshes: with the last one at 10 000 ms, a click at 12 500
     * is ignored and one at 13 000 runs.
     */
    private val refreshMinDelta = 3000L

    private lateinit var userEmail: TextView

    private val functions = Firebase.functions("europe-west1")

    private lateinit var logoutIcon: ImageView
    private lateinit var refreshIcon: ImageView
    private lateinit var loadingImg: ImageView

    private lateinit var pbProgress: ProgressBar
    private lateinit var loadingBar: TextView
    private lateinit var loadingCirclePb: ProgressBar

    private var rootView: View? = null
    /**
     * Android 12 and later use BLUETOOTH_CONNECT, older versions BLUETOOTH and BLUETOOTH_ADMIN;
     * the location and network entries are common to both lists.
     */
    private val newPermissions = arrayOf(
        Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE
    )
    private val oldPermissions =
        arrayOf(
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
        )

    private lateinit var updateActivityResult: ActivityResultLauncher<IntentSenderRequest>
    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * Version code of an update Play reports as available; 0 until handleInstallState records one.
     */
    private var appUpdate = 0

    private var isAlpha: Boolean = false
    /**
     * Registered in onCreate and cleared in onDestroy, so launchSignIn does nothing after
     * destruction.
     */
    private var signInLauncher: ActivityResultLauncher<Intent>? = null

    private val providers = arrayListOf(
        AuthUI.IdpConfig.GoogleBuilder().build(),
        AuthUI.IdpConfig.EmailBuilder().build()
    )

    private var integrityFailed: Boolean = false

    // Session handling
    private var sIdListener: ListenerRegistration? = null

    companion object {
        @JvmStatic
        fun handleSignInResult(library: RoadbookLibrary, res: FirebaseAuthUIAuthenticationResult) = with(library) {
            handleSignInResult(res)
        }

        /**
         * Runs a manual refresh only when no refresh spin is running, at least refreshMinDelta has
         * passed and the first load is done; once started, an update dialog appears when Play
         * reported a higher version code, and YES starts the immediate update.
         */
        @JvmStatic
        fun onRefreshClicked(library: RoadbookLibrary, it: View) = with(library) {
            if (it.animation == null) {
                val currentTime = Date()

                if (currentTime.time - lastRefresh >= refreshMinDelta) {
                    if (firstLoadComplete) {
                        refresh = true
                        refreshTime()
                        lastRefresh = currentTime.time

                        if (appUpdate > BuildConfig.VERSION_CODE && !isFinishing && !isDestroyed) {
                            val builder =
                                MaterialAlertDialogBuilder(this, R.style.MyAlertDialogTheme)

                            builder.setTitle("ROADRALLY UPDATE AVAILABLE")
                            builder.setMessage("There is a new App update available.\n\nDo you wish to install it now?\n\n")
                            builder.setPositiveButton("YES, INSTALL NOW") { _, _ -> startAppUpdate() }
                            builder.setNegativeButton("NO, THANKS") { dialog, _ -> dialog.dismiss() }
                            builder.show()
                        }
                    }
                }
            }
        }

        /**
         * countryMenu is a lateinit set by populateCountryMenu after the first load; calling this
         * earlier throws.
         */
        @JvmStatic
        fun showCountryMenu(library: RoadbookLibrary) = with(library) {
            countryMenu.show()
        }

        /**
         * Stores and persists the chosen code, then rebuilds the list; returning true marks the
         * menu click as handled.
         */
        @JvmStatic
        fun onCountrySelected(library: RoadbookLibrary, countryIso: String, item: MenuItem) = with(library) {
            config.selectedCountry = countryIso
            config.saveSettings(applicationContext)

            selectedCountry.text = config.selectedCountry
            updateRoadbookList()

            true
        }

        /**
         * Checks again after the update flow returns; AccountCallback receives the fresh update
         * info.
         */
        @JvmStatic
        fun checkForAppUpdateFromResult(library: RoadbookLibrary, result: ActivityResult) = with(library) {
            appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnSuccessListener(AccountCallback(library, 0))
        }

        /**
         * An available update that is not already downloading only records its version code for
         * the refresh dialog; a downloaded one is installed through completeUpdate.
         */
        @JvmStatic
        fun handleInstallState(library: RoadbookLibrary, appUpdateInfo: AppUpdateInfo) = with(library) {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.installStatus() != InstallStatus.DOWNLOADING
            ) {
                appUpdate = appUpdateInfo.availableVersionCode()
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager.completeUpdate()
            }
        }

        /** The update check after the update flow returns: the same handling as at start. */
        @JvmStatic
        fun handleUpdateInfo(library: RoadbookLibrary, appUpdateInfo: AppUpdateInfo) =
            handleInstallState(library, appUpdateInfo)

        @JvmStatic
        fun checkForAppUpdate(library: RoadbookLibrary) = library.checkForAppUpdate()

        /**
         * Accounts flagged by applyAdminFlag only get an information dialog. For others a
         * confirmed delete restarts the activity with a data source reset whether the delete
         * succeeded or not, since addOnCompleteListener fires on both; the catch covers only
         * exceptions while the dialog is built, not the later delete.
         */
        @JvmStatic
        fun showDeleteAccountDialog(library: RoadbookLibrary) = with(library) {
            if (config.isUserHasRDS) {
                val builder = MaterialAlertDialogBuilder(this, R.style.MyAlertDialogTheme)

                builder.setTitle("RDS ACCOUNT DETECTED")
                builder.setMessage("You have an RDS account linked to this email.\n\nPlease send en email to support@roadrally.example to request account deletion.")
                builder.setPositiveButton("I UNDERSTAND") { dialog, _ -> dialog.dismiss() }
                builder.show()
            } else {
                try {
                    confirmAccountDeletion(library, { _, _ ->
                        AuthUI.getInstance().delete(this).addOnCompleteListener { restartActivity(true) }
                    }, { dialog, _ -> dialog.dismiss() })
                } catch (e: Exception) {
                    Toast.makeText(
                        applicationContext,
                        "Account deletion failed. Please login and try again.",
                        Toast.LENGTH_LONG
                    ).show()
                    restartActivity(false)
                }
            }
        }

        /**
         * Same confirmation, with both buttons handled by DialogButtonListener modes 7 and 8.
         */
        @JvmStatic
        fun showDeleteAccountDialogLegacy(library: RoadbookLibrary) =
            confirmAccountDeletion(library, DialogButtonListener(library, 7), DialogButtonListener(library, 8))

        /** The account deletion's confirmation, with what its DELETE MY ACCOUNT and CANCEL do. */
        private fun confirmAccountDeletion(
            library: RoadbookLibrary,
            delete: DialogInterface.OnClickListener,
            cancel: DialogInterface.OnClickListener
        ) = with(library) {
            val builder = MaterialAlertDialogBuilder(this, R.style.MyAlertDialogTheme)

            builder.setTitle("ACCOUNT DELETION")
            builder.setMessage("Are you sure you want to delete your account?\nThis will DELETE ALL your Roadbooks and settings.\nTHIS ACTION IS IRREVERSIBLE!")
            builder.setIcon(ContextCompat.getDrawable(applicationContext, R.drawable.ic_warning))
            builder.setPositiveButton("DELETE MY ACCOUNT", delete)
            builder.setNeutralButton("CANCEL", cancel)
            builder.show()
        }

        /**
         * The server's Boolean reply, or one fixed account email, sets the flag, and saveSettings
         * persists it; a reply that is not a Boolean throws ClassCastException.
         */
        @JvmStatic
        fun applyAdminFlag(library: RoadbookLibrary, res: HttpsCallableResult) = with(library) {
            config.isUserHasRDS =
                (res.data as Boolean) || Firebase.auth.currentUser?.email == "dev.user@mail.example"
            config.saveSettings(applicationContext)
        }

        /**
         * A null time counts as 0 and 0 counts as offline; loading starts either way, and pending
         * crash reports are sent.
         */
        @JvmStatic
        fun onTimeReceived(library: RoadbookLibrary, timeEpoch: Long?) = with(library) {
            val lastEpoch = timeEpoch ?: 0

            now = lastEpoch
            online = lastEpoch != 0L

            startLoading()
            Firebase.crashlytics.sendUnsentReports()
        }

        /**
         * Without a server time, loading starts at once with now 0 and offline while a GPS request
         * runs; a real reading, if one arrives, loads again with the GPS time.
         */
        @JvmStatic
        fun onTimeFetchFailed(library: RoadbookLibrary, e: Exception) = with(library) {
            online = false
            now = 0

            requestGpsLocation()
            startLoading()
        }

        /**
         * Sleeps one second on the calling thread, then attaches at most one snapshot listener to
         * Sessions/<uid>. Errors, a missing document and metadata-only changes are ignored; a
         * stored session id that differs from this process's signs out while keeping the screen.
         */
        @JvmStatic
        fun listenForSessionChanges(library: RoadbookLibrary) = with(library) {
            TimeUnit.MILLISECONDS.sleep(1000)

            // watch this account's session so a sign-in on another device is noticed
            if (sIdListener == null) {
                val uid = Firebase.auth.currentUser?.uid
                if (uid != null) {
                    val sessionRef = Firebase.firestore.collection("Sessions").document(uid)
                    sIdListener = sessionRef.addSnapshotListener(MetadataChanges.EXCLUDE) { snapshot, e ->
                        if (e == null && snapshot != null && snapshot.exists() &&
                            snapshot.getString("sessionId") != getSessionId()
                        ) {
                            signOutUser(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Both result launchers are registered in onCreate because Android requires registration
     * before the activity starts. The rest restores the session id, loads settings, adapts the
     * mode for one device, wires the header icons and starts the loading messages.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        signInLauncher =
            registerForActivityResult(
                FirebaseAuthUIActivityResultContract(),
                RoadbookResultListener(this, 0)::onActivityResult
            )

        // The version name has no "alpha" in it, so this is false; when it is true, the
        // mock-location check uses the older isFromMockProvider path even on Android 12 and later.
        isAlpha = BuildConfig.VERSION_NAME.contains("alpha")

        if (savedInstanceState != null) {
            // A missing saved id becomes the empty string, which initFirebaseAndAuth treats as no
            // session yet.
            setSessionId(savedInstanceState.getString("sessionId") ?: "")
        }

        verbose.deactivate()

        setContentView(R.layout.activity_roadbook_library)
        config = ConfigurationManager.getConfiguration()
        config.loadSettings(applicationContext)

        // An empty selection means All, so the list starts unfiltered.
        if (config.selectedCountry == "") {
            config.selectedCountry = "All"
        }

        // Only the Y1000 model of brand F2R counts; on it a configured rally pro mode is switched
        // to mode 1 and saved.
        config.isY1000 = ((android.os.Build.MODEL == "Y1000") && (android.os.Build.BRAND == "F2R"))
        val currentMode = config.mode
        if (currentMode == config.modeRallyPro) {
            if (config.isY1000) {
                config.mode = 1
            }
        }

        config.saveSettings(this)

        findViewById<TextView>(R.id.tvTime).visibility = TextView.INVISIBLE
        findViewById<TextView>(R.id.tvVersion).setText("v${BuildConfig.VERSION_NAME} [${android.os.Build.BRAND} ${android.os.Build.MODEL}]")

        // UI components init
        rootView = findViewById(R.id.main)
        logoutIcon = findViewById<ImageView>(R.id.ivHardReset)
        selectedCountry = findViewById<TextView>(R.id.tvCountry)
        selectedCountry.text = config.selectedCountry
        rv = findViewById<RecyclerView>(R.id.rvRbList)
        userEmail = findViewById<TextView>(R.id.tvUserEmail)
        pbProgress = findViewById(R.id.pbProgress)
        refreshIcon = findViewById<ImageView>(R.id.ivRefresh)
        loadingImg = findViewById<ImageView>(R.id.ivLoadingImg)
        loadingCirclePb = findViewById<ProgressBar>(R.id.pbCircle)

        // refresh icon clicked
        refreshIcon.setOnClickListener(RoadbookLibraryClickListener(this, 0))

        // logout icon clicked
        // the account dialog: login, logout, password reset and account deletion
        logoutIcon.setOnClickListener(RoadbookLibraryClickListener(this, 2))

        var randomList = FuzzyMessage().shuffledMessages()

        // define loading bar animation
        loadingBar = findViewById<TextView>(R.id.tvLoadingBar)
        // Alpha from 1 to 1 changes nothing visible; the animation serves as a 1750 ms repeating
        // clock whose callbacks cycle the messages.
        val alphaAnimation = AlphaAnimation(1.0f, 1.0f)
        alphaAnimation.duration = 1750
        alphaAnimation.startOffset = 0
        alphaAnimation.repeatMode = Animation.RESTART
        alphaAnimation.repeatCount = Animation.INFINITE

        alphaAnimation.setAnimationListener(
            object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    loadingBar.text = "Ready to Rally!"
                }

                // Each repeat shows the next shuffled message and takes a freshly shuffled list
                // once the current one is used up.
                override fun onAnimationRepeat(animation: Animation) {
                    if (randomList.isEmpty()) {
                        randomList = FuzzyMessage().shuffledMessages()
                    }
                    loadingBar.text = randomList.removeAt(0)
                }

                override fun onAnimationStart(animation: Animation) {
                    if (randomList.isEmpty()) {
                        randomList = FuzzyMessage().shuffledMessages()
                    }
                    loadingBar.text = randomList.removeAt(0)
                }
            }
        )

        loadingBar.startAnimation(alphaAnimation)

        val locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Without a GPS provider the chain stops here: no permission request, so no sign-in and no
        // loading.
        if (locationManager.allProviders.contains(LocationManager.GPS_PROVIDER)) {
            requestPermissions(2)
        } else {
            userEmail.text = "This device isn't compatible: no GPS detected."
        }

        updateActivityResult =
            registerForActivityResult(
                ActivityResultContracts.StartIntentSenderForResult(),
                RoadbookResultListener(this, 1)::onActivityResult
            )
        checkForAppUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        signInLauncher = null
    }

    override fun onResume() {
        super.onResume()
        loadingCirclePb.visibility = ProgressBar.GONE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("sessionId", getSessionId())
        super.onSaveInstanceState(outState)
    }

    private fun checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener(AccountCallback(this, 4))
    }

    /**
     * Fetches fresh update info and, if an update is available and not downloading, starts an
     * immediate update whose result returns through updateActivityResult; a downloaded update is
     * installed instead.
     */
    private fun startAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.installStatus() != InstallStatus.DOWNLOADING
            ) {
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    updateActivityResult,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                )
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager.completeUpdate()
            }
        }
    }

    /**
     * RESULT_OK goes on only for verified users: an account whose only provider is email/password
     * and that is unverified gets a verification email and stops here. A null response, as when
     * the user backs out of sign-in, does nothing.
     */
    @SuppressLint("SetTextI18n")
    private fun handleSignInResult(result: FirebaseAuthUIAuthenticationResult) {
        val response = result.idpResponse

        if (result.resultCode == RESULT_OK) {
            // email/password accounts must be verified before they are used
            if (Firebase.auth.currentUser!!.providerData.any { it.providerId == "password" }) {
                // Accounts that also have another provider linked skip the verification check.
                if (Firebase.auth.currentUser!!.providerData.size == 1) {
                    if (!Firebase.auth.currentUser?.isEmailVerified!!) {
                        Firebase.auth.currentUser?.sendEmailVerification()

                        findViewById<TextView>(R.id.tvLoginError).text = "Please check your email to confirm your account."

                        if (!isFinishing && !isDestroyed) {
                            Toast.makeText(applicationContext, "Check your email!", Toast.LENGTH_SHORT).show()
                        }

                        pbProgress.visibility = View.GONE
                        stopRefreshAnimation()
                        hideLoadingBar()
                        loadingImg.visibility = View.INVISIBLE
                        return
                    }
                }
            }

            userEmail.text = Firebase.auth.currentUser?.email ?: "no account"

            // Every sign-in makes a new session id, so the session listener on another device
            // running this code sees the change and signs out there.
            setSessionId(UUID.randomUUID().toString())
            registerSession(getSessionId())

            val data = hashMapOf("geoStamp" to Firebase.auth.currentUser?.uid)

            // Asks userHasRDS about the account; a failure is ignored and the stored flag stays as
            // it was.
            functions
                .getHttpsCallable("userHasRDS")
                .call(data)
                .addOnSuccessListener(AccountCallback(this, 3))
                .addOnFailureListener { }

            refreshTime()
        } else if (response != null) {
            // A network error only resets the loading UI; any other error sends a verification
            // email when a signed-in user is unverified, or shows the error text.
            if (response.error?.errorCode == ErrorCodes.NO_NETWORK) {
                if (!isFinishing && !isDestroyed) {
                    Toast.makeText(
                        applicationContext,
                        "Can't sign in! No internet connection.",
                        Toast.LENGTH_LONG
                    ).show()
                }

                pbProgress.visibility = View.GONE
                stopRefreshAnimation()
                hideLoadingBar()
                loadingImg.visibility = View.INVISIBLE
            } else {
                val currentUser = Firebase.auth.currentUser

                if (currentUser != null && !currentUser.isEmailVerified) {
                    Firebase.auth.currentUser?.sendEmailVerification()

                    findViewById<TextView>(R.id.tvLoginError).text =
                        "Account ${Firebase.auth.currentUser!!.email} not verified.\nPlease check your email."

                    if (!isFinishing && !isDestroyed) {
                        Toast.makeText(applicationContext, "Check your email!", Toast.LENGTH_SHORT).show()
                    }

                    pbProgress.visibility = View.GONE
                    stopRefreshAnimation()
                    hideLoadingBar()
                    loadingImg.visibility = View.INVISIBLE
                } else {
                    findViewById<TextView>(R.id.tvLoginError).text =
                        "Something went wrong!\nError ${response.error?.message}"

                    pbProgress.visibility = View.GONE
                    stopRefreshAnimation()
                    hideLoadingBar()
                    loadingImg.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Rebuilds the menu on each load: the static menu first, then one item per CSV row whose
     * second column is an ISO code found among the roadbooks, in CSV order and labelled with the
     * first column.
     */
    private fun populateCountryMenu(roadbooks: Array<Roadbook>) {
        countryMenu = PopupMenu(this, selectedCountry)
        val menuInflater = countryMenu.menuInflater

        menuInflater.inflate(
            R.menu.country_menu,
            countryMenu.menu,
        )

        countryMap.clear()

        for (roadbook in roadbooks) {
            countryMap[roadbook.countryISO2] = 1
        }

        countryMap["All"] = 1 // always show all

        val countriesCsv = CSVReader(this.assets.open("countries.csv").bufferedReader())
        var line = countriesCsv.readNext()

        while (line != null) {
            if (countryMap[line[1]] != null) {
                val countryIso = line[1]
                countryMenu.menu.add(line[0]).setOnMenuItemClickListener(RoadbookMenuItemListener(this, countryIso))
            }
            line = countriesCsv.readNext()
        }

        // The label gets its click listener only once, however often the menu is rebuilt.
        if (!selectedCountry.hasOnClickListeners()) {
            selectedCountry.setOnClickListener(RoadbookLibraryClickListener(this, 1))
        }
    }

    /**
     * Filters rbList by the selected code, with All keeping everything, and attaches a new adapter
     * each time; rbList must already be set.
     */
    private fun updateRoadbookList() {
        val storageDir = File(applicationContext.cacheDir, "rbBanners")
        curRbList =
            rbList
                .filter { it.countryISO2 == config.selectedCountry || config.selectedCountry == "All" }
                .toTypedArray()

        val rvAdapter = RbListAdapter(curRbList, storageDir, refresh)
        rvAdapter.notifyDataSetChanged()

        rv.adapter = rvAdapter
    }

    /**
     * Requests only the permissions still missing, under the given code so
     * onRequestPermissionsResult can resume the right step; when none are missing it goes straight
     * to initFirebaseAndAuth, whatever the code.
     */
    fun requestPermissions(requestCode: Int) {
        val permissionsCoarse =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                newPermissions
            } else {
                oldPermissions
            }
        var missingPermissions: MutableList<String> = mutableListOf()

        for (permission in permissionsCoarse) {
            val result = ContextCompat.checkSelfPermission(this, permission)

            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission)
            }
        }

        if (missingPermissions.isNotEmpty()) {
            Snackbar
                .make(
                    findViewById<View>(R.id.main),
                    "Requesting permissions",
                    Snackbar.LENGTH_SHORT
                ).show()
            ActivityCompat.requestPermissions(
                this,
                missingPermissions.toTypedArray(),
                requestCode
            )
        } else {
            initFirebaseAndAuth()
        }
    }

    /**
     * An absent or unverified user goes to the sign-in UI; a verified one keeps any existing
     * session id or gets a new one, registers it and requests the time.
     */
    fun initFirebaseAndAuth() {
        FirebaseApp.initializeApp(this)

        val firebaseAppCheck = FirebaseAppCheck.getInstance()
        firebaseAppCheck.installAppCheckProviderFactory(
            PlayIntegrityAppCheckProviderFactory.getInstance()
        )
        if ((Firebase.auth.currentUser == null) || Firebase.auth.currentUser?.isEmailVerified != true) {
            launchSignIn()
        } else {
            userEmail.text = FirebaseAuth.getInstance().currentUser?.email ?: "no account"

            if (getSessionId() == "") {
                setSessionId(java.util.UUID.randomUUID().toString())
            }

            registerSession(getSessionId())
            refreshTime()
        }
    }

    private fun refreshTime() {
        // A running spin means a refresh is already going, so the spin is started only when none
        // is.
        if (refreshIcon.animation == null) {
            refreshAnim = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            refreshAnim.interpolator = LinearInterpolator()
            refreshAnim.duration = 500
            refreshAnim.repeatMode = Animation.RESTART
            refreshAnim.repeatCount = Animation.INFINITE

            refreshIcon.startAnimation(refreshAnim)
        }

        val task = fetchServerTime()
        // A reply without a numeric timestamp becomes 0, which counts as offline. In that case the 0
        // is passed on as now, without falling back to GPS.
        task.addOnSuccessListener(AccountCallback(this, 5)).addOnFailureListener(FailureListener(this, 1)).addOnCanceledListener {
            // A cancelled request is handled like a failed one: offline, now 0, a GPS request and
            // a load.
            online = false
            now = 0

            requestGpsLocation()
            startLoading()
        }
    }

    fun fetchAccountTask(): Task<Long> = fetchServerTime()

    /**
     * The as? casts turn a reply that is not a map, a missing field or a non-number into 0, so a
     * timestamp sent as the string 123 also gives 0; a failed call throws from task.result and
     * fails the returned task.
     */
    private fun fetchServerTime(): Task<Long> {
        return functions.getHttpsCallable("getTime").call().continueWith { task ->
            ((task.result?.data as? Map<*, *>)?.get("timestamp") as? Number)?.toLong() ?: 0L
        }
    }

    private fun stopRefreshAnimation() {
        // refreshTime and onRefreshClicked test refreshIcon.animation for null to see whether a
        // refresh is running, so clearing it is what ends that state.
        refreshIcon.animation = null
    }

    private var lm: LocationManager? = null

    /**
     * Does nothing when GPS is off. When any required permission is missing it requests them under
     * code 1 and returns, and the granted result calls this again; otherwise it asks for updates
     * that arrive at onLocationChanged.
     */
    private fun requestGpsLocation() {
        lm = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if ((lm!!.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                var allPermissionsGood = true

                for (permission in newPermissions) {
                    val result = ContextCompat.checkSelfPermission(applicationContext, permission)
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGood = false
                        break
                    }
                }

                if (!allPermissionsGood) {
                    requestPermissions(1) // request perms

                    return
                }
            } else {
                var allPermissionsGood = true

                for (permission in oldPermissions) {
                    val result = ContextCompat.checkSelfPermission(applicationContext, permission)
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGood = false
                        break
                    }
                }

                if (!allPermissionsGood) {
                    requestPermissions(1) // request perms

                    return
                }
            }

            // The toast shows only before the first manual refresh.
            if (!refresh && !isFinishing && !isDestroyed) {
                Toast.makeText(
                    applicationContext,
                    "No internet. Establishing GPS link..(please wait)",
                    Toast.LENGTH_LONG,
                ).show()
            }

            // Readings at least config.minTimeMs apart, with no minimum distance.
            lm!!.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                config.minTimeMs,
                0f,
                this,
            )
        }
    }

    /**
     * The first gps reading ends the updates. On Android 12 and later, unless isAlpha is set,
     * isMock is read; otherwise the deprecated isFromMockProvider. A real reading sets now and
     * loads again; a mock one only shows a toast.
     */
    override fun onLocationChanged(location: Location) {
        if (location.provider == LocationManager.GPS_PROVIDER) {
            if (!refresh && !isFinishing && !isDestroyed) {
                Toast.makeText(
                    applicationContext,
                    "GPS link complete",
                    Toast.LENGTH_SHORT
                ).show()
            }

            lm?.removeUpdates(this)

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && !isAlpha) {
                if (!location.isMock) {
                    now = location.time
                    startLoading()
                } else {
                    if (!isFinishing && !isDestroyed) {
                        Toast
                            .makeText(
                                applicationContext,
                                "Fake GPS detected",
                                Toast.LENGTH_SHORT,
                            ).show()
                    }
                }
            } else {
                if (!location.isFromMockProvider) {
                    now = location.time
                    startLoading()
                } else {
                    if (!isFinishing && !isDestroyed) {
                        Toast
                            .makeText(
                                applicationContext,
                                "Fake GPS detected",
                                Toast.LENGTH_SHORT,
                            ).show()
                    }
                }
            }
        }
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    /**
     * An interrupted request arrives with empty arrays and counts as denied; a single denial fails
     * the whole request. Code 1 resumes the GPS request and code 2 the Firebase and sign-in start;
     * a denial stops both with a message.
     */
    @SuppressLint("SetTextI18n")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissionsRes: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissionsRes, grantResults)

        var permissionCheck = permissionsRes.isNotEmpty() && grantResults.isNotEmpty()

        if (permissionCheck) {
            for ((index, i) in grantResults.withIndex()) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    permissionCheck = false

                    Log.d("TP-ROADBOOK-LIBRARY", "Permission denied: ${permissionsRes[index]}")
                }
            }
        }

        if (permissionCheck) {
            when (requestCode) {
                1 -> {
                    requestGpsLocation()
                }

                2 -> {
                    initFirebaseAndAuth()
                }
            }
        } else {
            Snackbar.make(
                findViewById<View>(R.id.main),
                "Permissions denied",
                Snackbar.LENGTH_SHORT
            ).show()

            findViewById<TextView>(R.id.tvLoginError).text = "Check app's Permissions and try again."
        }
    }

    /**
     * Blocks the calling thread for one second in total around the optional data source reset,
     * then finishes and restarts the same intent without a transition; assigning flags replaces
     * any flags the intent had.
     */
    fun restartActivity(recreateDatasource: Boolean) {
        TimeUnit.MILLISECONDS.sleep(500)

        if (recreateDatasource) {
            DataSourceManager.getDataSource(this.applicationContext).reset()
        }

        TimeUnit.MILLISECONDS.sleep(500)

        finish()
        overridePendingTransition(0, 0)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Clears the lists and stops the session listener before signing out. With bAtWelcome the
     * screen stays and shows the other-device message; otherwise the activity restarts with a data
     * source reset.
     */
    fun signOutUser(bAtWelcome: Boolean) {
        rbList = arrayOf()
        curRbList = arrayOf()
        countryMap.clear()

        if (sIdListener != null) {
            sIdListener?.remove()
        }

        AuthUI
            .getInstance()
            .signOut(this)
            .addOnCompleteListener {
                // Runs once sign-out completes, whether it succeeded or not.
                if (bAtWelcome) {
                    userEmail.text = "You've sign in from another device."
                    rv.adapter = null
                } else {
                    restartActivity(true)
                }
            }
    }

    /**
     * Without a signed-in user it goes to sign-in instead. Otherwise it passes uid, cache folder,
     * refresh, online and now to the data source, whose callback hides the loading UI, builds the
     * country menu, fills rbList and shows the filtered list.
     */
    private fun startLoading() {
        if (FirebaseAuth.getInstance().currentUser == null) {
            launchSignIn()
        } else {
            val source = DataSourceManager.getDataSource(applicationContext)
            source.getRoadbookSet(
                FirebaseAuth.getInstance().currentUser!!.uid,
                object : RoadbookCallback {
                    override fun onRoadbooksLoaded(value: Array<Roadbook>) {
                        val storageDir =
                            File(applicationContext.cacheDir, "rbBanners")
                        // The banner folder is created on the first load.
                        if (!storageDir.exists()) {
                            storageDir.mkdir()
                        }

                        loadingImg.visibility = ImageView.GONE
                        loadingCirclePb.visibility = ProgressBar.GONE

                        loadingBar.animation = null
                        loadingBar.visibility = TextView.GONE

                        findViewById<TextView>(R.id.tvStatus)?.visibility = TextView.GONE

                        populateCountryMenu(value)

                        // rbList has to be set before updateRoadbookList, which filters it.
                        rbList = value
                        updateRoadbookList()
                        rv.setHasFixedSize(true)

                        // From here on, manual refreshes are accepted.
                        firstLoadComplete = true
                        stopRefreshAnimation()
                    }

                    override fun onIndexSelected(index: Int) {
                        // Do nothing, but implement as abstract
                    }

                    override fun onMessage(message: String?) {
                        // Do nothing, but implement as abstract
                    }
                },
                applicationContext.cacheDir,
                refresh,
                online,
                now,
            )
        }
    }

    /**
     * Offers Google and email sign-in; the result returns through signInLauncher's listener, and
     * after onDestroy the null launcher skips the launch.
     */
    fun launchSignIn() {
        val signInIntent =
            AuthUI
                .getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setIsSmartLockEnabled(true)
                .setTosAndPrivacyPolicyUrls("https://roadrally.example/terms-conditions/", "https://roadrally.example/terms-conditions/") // URLs
                .setLogo(R.drawable.logo72)
                .setTheme(R.style.FirebaseAuthenticationTheme)
                .build()

        signInLauncher?.launch(signInIntent)
    }

    /**
     * Stops the message cycling and hides the bar while keeping its space.
     */
    private fun hideLoadingBar() {
        loadingBar.clearAnimation()
        loadingBar.visibility = TextView.INVISIBLE
    }

    /**
     * Stores the session id for the signed-in user through registerSession; success goes to
     * AccountCallback mode 6 and failures are ignored.
     */
    private fun registerSession(sessId: String) {
        val geoStamp = Firebase.auth.currentUser?.uid

        val data =
            hashMapOf(
                "geoStamp" to geoStamp,
                "sessionId" to sessId
            )

        functions
            .getHttpsCallable("registerSession")
            .call(data)
            .addOnSuccessListener(AccountCallback(this, 6))
            .addOnFailureListener { }
    }
}
