package com.evvavel.rds;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.evvavel.rds.ort.Note;
import com.evvavel.rds.ort.OpenRallyTagAdapter;
import com.evvavel.rds.ort.OpenRallyTagDatasource;
import com.evvavel.rds.smartTrips.ChromoX;
import com.evvavel.rds.storage.RoadbookData;
import com.evvavel.rds.storage.TrackRecording;
import com.evvavel.rds.util.CalibrateFragment;
import com.evvavel.rds.util.HighlightFragment;
import com.evvavel.rds.util.NeutralisationCrono;
import com.evvavel.rds.util.NoteHighlights;
import com.evvavel.rds.util.SOSClickListener;
import com.evvavel.rds.util.SOSFragment;
import com.evvavel.rds.util.StopCrono;
import com.evvavel.rds.util.TargetingFragment;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

/**
 * The reader: the notes of the roadbook the detail screen (or the library list) opened, the total
 * and partial odometers fed by GPS, and the controls around them. Java, so Kotlin callers reach
 * members both as getters and as properties, and the Java listeners reach the static ones.
 */
public class MainActivity extends AppCompatActivity {
    /** Kilometres one press of + or − moves the odometer. */
    private static final double ODO_STEP = 0.01;

    /** Stable, hide-navigation, fullscreen and immersive-sticky: the flags SystemUiVisibilityListener restores. */
    @SuppressWarnings("deprecation")
    static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private TPConfiguration config;
    private String theUserId;
    private Roadbook roadbook;
    public OpenRallyTagDatasource ds_ort;
    private OpenRallyTagAdapter orta;
    private RecyclerView recyclerView;
    private final List<RoadbookWaypoint> waypoints = new ArrayList<>();
    /**
     * Note numbers, counted from 1.
     */
    private final List<Integer> markedNotes = new ArrayList<>();
    /** The waypoint the rider targets next. */
    public RoadbookWaypoint NextWP;
    private ChromoX chromoX;
    private final Chrono chrono = new Chrono();
    private int respectedStops;
    private final Map<Integer, MediaPlayer> mediaPlayers = new HashMap<>();

    /** Kilometres; the partial one is zeroed by the rider. */
    private double odo;
    private double partialOdo;
    /** km/h. */
    private double speed;
    private float heading;
    /** Hand adjustments of the odometer still showing; each falls back after twice odoAdjustmentSpeed. */
    private int lock;
    private Location lastLocation;
    /**
     * 0 until the first tick; the first tick then sets no speed.
     */
    private long lastWheelTick;
    /** The note the scroll buttons last scrolled to the top. */
    private int rvpage;

    private TextView tvOdo;
    private TextView tvPartialOdo;
    private TextView tvSpeed;
    private TextView tvHeading;
    private TextView tvBattery;
    private TextView odoKeypadDisplay;
    private boolean resetOdoDialogOpen;
    private BottomSheetBehavior<View> lexiconSheet;
    private TargetingFragment targetingFragment;
    private boolean targetingOpen;

    private LocationManager locationManager;
    /**
     * One listener object, so onDestroy can remove the same one it registered.
     */
    private final LocationListener locationListener = this::onLocationChanged;
    private KeypressReceiver keypressReceiver;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Whole percent: level 45 of scale 50 gives 90. Without a scale extra, the level is
            // read out of 100.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            boolean charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            tvBattery.setText(level + "%");
            // The listener is replaced on each broadcast so it holds the latest charging state and
            // voltage.
            tvBattery.setOnClickListener(new BatteryClickListener(charging, MainActivity.this, intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The reader comes back from its state saved in Room once the roadbook is open, and adds the sheets'
        // fragments then: fragments restored before that would find no roadbook.
        super.onCreate(null);
        // before the layout: the settings sheet's fragment reads them as it is inflated
        config = ConfigurationManager.INSTANCE.getConfiguration();
        config.loadSettings(this);
        setContentView(R.layout.activity_main);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user, the id comes from the intent.
        theUserId = user != null ? user.getUid() : getIntent().getStringExtra("userId");

        tvOdo = findViewById(R.id.tvOdo);
        tvPartialOdo = findViewById(R.id.tvPartialOdo);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvHeading = findViewById(R.id.tvHeading);
        tvBattery = findViewById(R.id.tvBattery);
        recyclerView = findViewById(R.id.rvOrt);
        lexiconSheet = BottomSheetBehavior.from(findViewById(R.id.lexiconSheet));
        lexiconSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        ds_ort = new OpenRallyTagDatasource(getCacheDir());
        chromoX = new ChromoX(this);
        chrono.bind(findViewById(R.id.tvChrono), chromoX);
        // This comes after the dashboard views and chromoX: it binds tvHeading and hands chromoX
        // to the neutralisation crono.
        setUpWaypointsAndTimers();
        recyclerView.setLayoutManager(new CustomLayoutManager(this));
        recyclerView.setOnTouchListener(new MainActivityTouchListener(this, 0));
        recyclerView.setOnScrollChangeListener(new MainActivityScrollListener(this));

        // the controls
        findViewById(R.id.btnOdoMinus).setOnClickListener(new MainActivityClickListener(this, 0));
        findViewById(R.id.btnOdoPlus).setOnClickListener(new MainActivityClickListener(this, 1));
        // The long press starts the repeat loop. Its true return keeps the release from also
        // counting as a click.
        findViewById(R.id.btnOdoMinus).setOnLongClickListener(v -> repeatWhilePressed(v, () -> adjustOdometerBackward(1)));
        findViewById(R.id.btnOdoPlus).setOnLongClickListener(v -> repeatWhilePressed(v, () -> adjustOdometerForward(1)));
        findViewById(R.id.btnScrollUp).setOnClickListener(new MainActivityClickListener(this, 2));
        findViewById(R.id.btnScrollDown).setOnClickListener(new MainActivityClickListener(this, 3));
        findViewById(R.id.btnResetPartial).setOnClickListener(new MainActivityClickListener(this, 4));
        findViewById(R.id.ivLock).setOnLongClickListener(new MainActivityLongClickListener(this, 0));
        tvOdo.setOnLongClickListener(new MainActivityLongClickListener(this, 3));
        bindTools();
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                new MaterialAlertDialogBuilder(MainActivity.this, R.style.MyAlertDialogTheme)
                        .setTitle("EXIT ROADBOOK?")
                        .setPositiveButton(R.string.rds_ok, new MainActivityDialogListener(MainActivity.this, 0))
                        .setNeutralButton("STOP RECORDING", new MainActivityDialogListener(MainActivity.this, 5))
                        .setNegativeButton(R.string.Cancel, null)
                        .show();
            }
        });
        enterImmersiveMode();

        // the roadbook's row from Room (off the main thread), then its notes from the cache
        launch((scope, continuation) -> LoadCurrentRoadbookOnIoKt.loadCurrentRoadbookOnIo(this, continuation))
                .invokeOnCompletion(cause -> {
                    // The roadbook opens only when the load completed. A failed or cancelled load
                    // leaves the reader empty.
                    if (cause == null) openRoadbook();
                    return Unit.INSTANCE;
                });

        keypressReceiver = new KeypressReceiver(this);
        IntentFilter keypresses = new IntentFilter("evvavel.broadcast.keypress");
        keypresses.addAction("com.carpe_iter.cicontrolapp.wheeltick");
        // the remote and the wheel sensor are other apps
        ContextCompat.registerReceiver(this, keypressReceiver, keypresses, ContextCompat.RECEIVER_EXPORTED);
        // ACTION_BATTERY_CHANGED is sticky, so the current level arrives as soon as the receiver
        // is registered.
        ContextCompat.registerReceiver(this, batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);
        startGps();
        refreshDashboard(false);
    }

    @Override
    protected void onDestroy() {
        // locationManager is null when the location permission was missing.
        if (locationManager != null) locationManager.removeUpdates(locationListener);
        unregisterReceiver(keypressReceiver);
        unregisterReceiver(batteryReceiver);
        stopAllSounds();
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void enterImmersiveMode() {
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(decorView));
        decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    private Job launch(Function2<CoroutineScope, Continuation<? super Unit>, Object> block) {
        // Jobs launched here are cancelled when the activity is destroyed.
        return BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
    }

    /** Without the roadbook's row (not in this user's library) there is nothing to read. */
    private void openRoadbook() {
        if (roadbook == null) {
            finish();
            return;
        }
        // The notes come from the cache file named after the roadbook id plus "_alpha".
        LoadRoadbookFileKt.loadRoadbookFile(this, new File(getCacheDir(), roadbook.getId() + "_alpha"));
        // The waypoints are built from the notes just loaded. The restored state then replaces
        // them when one was saved.
        buildWaypoints();
        // The saved state comes after the notes, which its highlights and page refer to.
        resumeSavedState();
        if (roadbook.getLiveTracking()) showLiveTrackingDialog();
        relayLivePosition();
    }

    public void rebuildAdapter() {
        if (roadbook == null) return;
        orta = new OpenRallyTagAdapter(ds_ort, roadbook.getNotes2close(), waypoints, new OnCreateRoadbookCallback(this));
        orta.setShowLexicon(new MainActivityAction(this, 0));
        orta.setMarkedNotes(markedNotes);
        // The adapter is set first so the restored page and offset have items to scroll to.
        recyclerView.setAdapter(orta);
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(rvpage, rvtop);
    }

    // --- odometer

    /** The location permission is asked on the library screen; without it the odometer moves by hand only. */
    @SuppressLint("MissingPermission")
    private void startGps() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Minimum distance 0: a fix arrives every gpsMinTime ms, moving or not.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, config.getGpsMinTime(), 0f, locationListener);
    }

    /** With the wheel sensor on, the wheel ticks measure the distance and the speed instead. */
    private void onLocationChanged(Location location) {
        // distanceTo is in metres: 250 m between fixes gives 0.25 km. The first fix gives 0.
        double km = lastLocation == null ? 0 : lastLocation.distanceTo(location) / 1000.0;
        if (!config.isUseWheelSensor()) {
            // The first fix adds no distance. With the wheel sensor on, GPS adds none at all.
            if (lastLocation != null) addDistance(km);
            // m/s to km/h: 10 m/s shows 36.
            speed = location.getSpeed() * 3.6;
        }
        // A fix without a bearing keeps the last heading.
        if (location.hasBearing()) heading = location.getBearing();
        // This must come before lastLocation moves on, because the trip stats take the time since
        // the previous fix.
        addTripStats(location, km);
        lastLocation = location;
        checkSpeed();
        checkWaypoints(location);
        tvGpsAccuracy.setText("\u00b1" + Math.round(location.getAccuracy()) + " m");
        recordTrackPoint(location);
        refreshDashboard(false);
    }

    /** A reversed odometer counts down, as when driving back to a missed turn. */
    private void addDistance(double km) {
        // With the reversed odometer, 0.05 km driven takes 0.05 off both odometers.
        double distance = config.isRevOdo() ? -km : km;
        odo += distance;
        partialOdo += distance;
        // The total goes out after every change.
        chromoX.sendDistance(odo, false);
        if (config.getIScroll()) followOdometer();
    }

    public void onWheelTick() {
        long now = System.currentTimeMillis();
        // Circumference in metres over seconds per turn: 2.0 m in 0.25 s is 8 m/s, 28.8 km/h.
        if (lastWheelTick > 0) speed = config.getWheelCircumference() / ((now - lastWheelTick) / 1000.0) * 3.6;
        lastWheelTick = now;
        // Each tick adds one turn in km: 2.0 m adds 0.002.
        addDistance(config.getWheelCircumference() / 1000.0);
        if (calibrateFragment != null) calibrateFragment.onTick();
        refreshDashboard(false);
        launch((scope, continuation) -> WheelTickBodyKt.wheelTickBody(this, continuation));
    }

    public long getLastWheelTick() {
        return lastWheelTick;
    }

    public void resetSpeed() {
        speed = 0;
    }

    /**
     * Shows the odometers as the settings say: hundreds hidden like the notes', one decimal
     * (truncated) when asked. The total is highlighted while a hand adjustment shows.
     */
    public void refreshDashboard(boolean adjusted) {
        // Called from GPS and coroutine callbacks, so the views are touched on the UI thread.
        runOnUiThread(() -> {
            tvOdo.setText(formatOdometer(odo, config.isOneDecimalOdo()));
            // Amber while a hand adjustment still shows (lock > 0) or when the caller says it was
            // adjusted.
            tvOdo.setTextColor(ContextCompat.getColor(this, adjusted || lock > 0 ? R.color.amber_generic : R.color.white));
            tvPartialOdo.setText(formatOdometer(partialOdo, config.isOneDecimalPartialOdo()));
            tvSpeed.setText(String.valueOf(Math.round(speed)));
            tvHeading.setText(Math.round(heading) + (config.isShowDegreeSymbol() ? "\u00ba" : ""));
        });
    }

    private String formatOdometer(double km, boolean oneDecimal) {
        // 123.45 shows as 23.45. Java's % keeps the sign, so −3.2 stays −3.2.
        double shown = config.isHideRBHundreds() ? km % 100 : km;
        // This truncates toward zero: 12.39 shows 12.3. format uses the default locale, so the
        // separator can be a comma.
        if (oneDecimal || config.isHideRBHundredths()) return String.format("%.1f", (int) (shown * 10) / 10.0);
        return String.format("%.2f", shown);
    }

    public void flashTrip() {
        AlphaAnimation flash = new AlphaAnimation(0f, 1f);
        flash.setDuration(250);
        // Repeat count 3 plays four times, 1 s in all.
        flash.setRepeatCount(3);
        tvOdo.startAnimation(flash);
    }

    public void adjustOdometerForward(int steps) {
        // 3 steps move the total 0.03 km.
        adjustOdometer(steps * ODO_STEP);
    }

    public void adjustOdometerBackward(int steps) {
        adjustOdometer(-steps * ODO_STEP);
    }

    private void adjustOdometer(double km) {
        // Only the total moves; the partial odometer is left alone.
        odo += km;
        // Every press adds odoAdjustmentLock, so quick presses pile up.
        lock += config.getOdoAdjustmentLock();
        chromoX.sendDistance(odo, false);
        refreshDashboard(true);
        launch((scope, continuation) -> OdometerAdjustKt.odometerAdjust(this, continuation));
    }

    /** Held down, + and − go on stepping every odoAdjustmentSpeed ms. */
    private boolean repeatWhilePressed(View button, Runnable step) {
        // The loop ends once the button is released.
        if (button.isPressed()) {
            step.run();
            button.postDelayed(() -> repeatWhilePressed(button, step), config.getOdoAdjustmentSpeed());
        }
        return true;
    }

    public static void resetPartialOdo(MainActivity act) {
        act.partialOdo = 0;
        act.refreshDashboard(true);
    }

    /** The remote's reset of the total asks first; a second press while asking opens no second dialog. */
    private void confirmResetOdo() {
        if (resetOdoDialogOpen) return;
        // The flag is set before showing, so a press during the dialog returns above.
        resetOdoDialogOpen = true;
        new MaterialAlertDialogBuilder(this, R.style.MyAlertDialogTheme)
                .setTitle("RESET ODOMETER?")
                .setPositiveButton(R.string.rds_ok, (dialog, which) -> {
                    // Only the total is zeroed. The dismiss listener clears the flag after OK,
                    // Cancel or dismissal.
                    setOdo(0);
                    refreshDashboard(true);
                })
                .setNegativeButton(R.string.Cancel, null)
                .setOnDismissListener(dialog -> clearResetOdoDialogOpen(this))
                .show();
    }

    public static void clearResetOdoDialogOpen(MainActivity act) {
        act.resetOdoDialogOpen = false;
    }

    /** Keys 0 to 11 as KeypadClickListener reads them: 0, decimal point, delete, then 1 to 9. */
    public static void showOdoKeypadDialog(MainActivity act) {
        View keypad = LayoutInflater.from(act).inflate(R.layout.dialog_odo_keypad, null);
        // Kept on the activity, where onOdoDialogDismissed reads it.
        act.odoKeypadDisplay = keypad.findViewById(R.id.tvKeypadDisplay);
        int[] keys = {R.id.keypad0, R.id.keypadDot, R.id.keypadDelete, R.id.keypad1, R.id.keypad2, R.id.keypad3,
                R.id.keypad4, R.id.keypad5, R.id.keypad6, R.id.keypad7, R.id.keypad8, R.id.keypad9};
        // A key's index is its place in the array.
        for (int key = 0; key < keys.length; key++) {
            keypad.findViewById(keys[key]).setOnClickListener(new KeypadClickListener(act.odoKeypadDisplay, key));
        }
        new MaterialAlertDialogBuilder(act, R.style.MyAlertDialogTheme)
                .setView(keypad)
                .setPositiveButton(R.string.rds_ok, new MainActivityDialogListener(act, 2))
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    /** The keypad's OK: the typed distance becomes the odometer; nothing typed (or only a point) leaves it. */
    public static void onOdoDialogDismissed(MainActivity act) {
        try {
            // "" and "." throw here, so the odometer is neither set nor sent.
            act.setOdo(Double.parseDouble(act.odoKeypadDisplay.getText().toString()));
        } catch (NumberFormatException e) {
            return;
        }
        act.chromoX.sendDistance(act.odo, false);
        act.refreshDashboard(true);
    }

    public double getOdo() {
        return odo;
    }

    public void setOdo(double odo) {
        this.odo = odo;
    }

    public double getPartialOdo() {
        return partialOdo;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    // --- the notes

    public void toggleMarkedNote(int note) {
        // The cast makes remove take the value, not the index. When it finds nothing to remove,
        // the note is marked instead.
        if (!markedNotes.remove((Integer) note)) markedNotes.add(note);
        // Adapter positions are one less than the note number.
        orta.notifyItemChanged(note - 1);
    }

    public static void handleScrollUp(MainActivity act) {
        act.scrollBy(-act.config.getScrollBlockSize());
    }

    public static void handleScrollDown(MainActivity act) {
        act.scrollBy(act.config.getScrollBlockSize());
    }

    /**
     * Brings the note a block away to the top (the other way with reverse scrolling); a press during
     * the scroll counts from where it is going.
     */
    private void scrollBy(int notes) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // While a smooth scroll runs, the first visible note is mid-way. Counting from rvpage
        // stacks quick presses.
        int from = layoutManager.isSmoothScrolling() ? rvpage : layoutManager.findFirstVisibleItemPosition();
        scrollTo(from + (config.isRevScroll() ? -notes : notes));
    }

    /** Brings the note to the top; the layout manager lets it through in highlight mode until the list scrolls. */
    private void scrollTo(int note) {
        // Clamped to the notes: −3 gives 0, and 57 of 40 notes gives 39. With no notes it gives 0.
        rvpage = Math.max(0, Math.min(note, ds_ort.getNoteCount() - 1));
        // resetConfigFlag clears this once the list has scrolled.
        config.setBypassScroll(true);
        LinearSmoothScroller scroller = new SmoothSnapScroller(this, LinearSmoothScroller.SNAP_TO_START);
        scroller.setTargetPosition(rvpage);
        recyclerView.getLayoutManager().startSmoothScroll(scroller);
    }

    /** iScroll: once the total odometer passes the next note's distance, that note comes to the top. */
    private void followOdometer() {
        List<Note> notes = ds_ort.getRoadbookCopy();
        // The follow only moves forward. With rvpage 4, notes 5 and 6 at 12.1 and 12.4 km and the
        // total at 12.3, note 5 goes to the top.
        int note = rvpage;
        while (note + 1 < notes.size() && notes.get(note + 1).getDistance() <= odo) note++;
        // No scroll is started when no note was passed.
        if (note != rvpage) scrollTo(note);
    }

    public static void resetConfigFlag(MainActivity act) {
        act.config.setBypassScroll(false);
    }

    /** While the touch lock is on the notes take no touch. */
    public static boolean isConfigBlocked(MainActivity act) {
        return act.config.isTouchLocked();
    }

    public void toggleLockState() {
        config.setTouchLocked(!config.isTouchLocked());
        findViewById(R.id.ivLock).setAlpha(config.isTouchLocked() ? 1f : 0.4f);
    }

    /** What the Bluetooth remote asks for (KeypressReceiver). */
    public void handleAction(String action) {
        // Unknown actions do nothing.
        switch (action) {
            case "scroll_up":
                handleScrollUp(this);
                break;
            case "scroll_down":
                handleScrollDown(this);
                break;
            case "odo_plus":
                adjustOdometerForward(1);
                break;
            case "odo_minus":
                adjustOdometerBackward(1);
                break;
            case "reset_odo":
                confirmResetOdo();
                break;
            case "reset_partial_odo":
                resetPartialOdo(this);
                break;
            case "lock_toggle":
                toggleLockState();
                break;
        }
    }

    // --- sheets and fragments

    public static void expandSheet(MainActivity act, BottomSheetBehavior behavior) {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public static void expandSheetIfEnabled(MainActivity act, BottomSheetBehavior behavior) {
        if (!act.config.isTouchLocked()) expandSheet(act, behavior);
    }

    /** Not while drawing on the notes. */
    public static void expandSheetOnConfigCheck(MainActivity act, BottomSheetBehavior behavior) {
        if (!act.config.isHighlightMode()) expandSheet(act, behavior);
    }

    public static void expandWaypointSheet(MainActivity act, BottomSheetBehavior behavior) {
        expandSheet(act, behavior);
    }

    /** The sheet's fragment refreshes itself from the settings before it shows. */
    public static void resumeAndExpandSheet(MainActivity act, Fragment fragment, BottomSheetBehavior behavior) {
        // onResume is called by hand so the fragment rereads the settings before it shows.
        fragment.onResume();
        expandSheet(act, behavior);
    }

    public static void expandLexiconSheet(MainActivity act) {
        expandSheet(act, act.lexiconSheet);
    }

    /** The targeting panel starts at the next waypoint; with no waypoints there is nothing to target. */
    public void openTargetingFragment() {
        if (waypoints.isEmpty()) return;
        targetingFragment = new TargetingFragment();
        // Without a target (all done), the panel gets no starting waypoint.
        if (NextWP != null) {
            Bundle args = new Bundle();
            args.putInt("currentTarget", NextWP.getNumber());
            targetingFragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.targetingContainer, targetingFragment).commit();
        targetingOpen = true;
    }

    /** Also called by the panel's own idle timer, which may run out while the reader is stopped. */
    public void closeTargetingFragment() {
        // This allows state loss because the idle timer can fire after the state was saved.
        getSupportFragmentManager().beginTransaction().remove(targetingFragment).commitAllowingStateLoss();
        targetingOpen = false;
    }

    public boolean isTargetingOpen() {
        return targetingOpen;
    }

    public TargetingFragment getTargetingFragment() {
        return targetingFragment;
    }

    public void setNextTarget(RoadbookWaypoint waypoint) {
        NextWP = waypoint;
        refreshWaypointIndicator();
    }

    // --- waypoints, speed zones and timers (SaveStatePersistentBody reads the public fields)

    /** Waypoints validated so far. */
    public int clearedWP;
    /** GPS fixes over the speed limit. */
    public int speedPenalties;
    public final List<SpecialStage> specialStages = new ArrayList<>();
    /** Waypoints of the rider's own, added where he stood (the waypoint list's ADD WAYPOINT). */
    public final List<RoadbookWaypoint> techWaypoints = new ArrayList<>();
    /** Between a speed zone's start and end waypoints; speedlimit is the zone's limit in km/h. */
    public boolean isInSpeedZone;
    public int speedlimit;
    /** The rider confirmed the zone's end before its end waypoint: its limit no longer applies. */
    public boolean dismiss_speedzone;
    /** Stops the rider drove off before their countdown ended, or never stopped at. */
    public int missedStop;
    /** Time (ms) and distance (km) between the GPS fixes since the roadbook opened, whatever the odometers show. */
    public long tripTime;
    public double tripDistance;

    private final NeutralisationCrono neutralisationCrono = new NeutralisationCrono();
    private final StopCrono stopCrono = new StopCrono();
    /** Seconds the rider has to stop for at the last validated stop waypoint, until he stops. */
    private int pendingStop;
    /** Metres to the next waypoint at the last fix. */
    private float nextWpDistance;
    private TextView tvSpeedLimit;
    private TextView tvCleared;
    private BottomSheetBehavior<View> waypointSheet;

    private void setUpWaypointsAndTimers() {
        tvSpeedLimit = findViewById(R.id.tvSpeedLimit);
        tvCleared = findViewById(R.id.tvCleared);
        waypointSheet = BottomSheetBehavior.from(findViewById(R.id.waypointSheet));
        waypointSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        findViewById(R.id.pt).setOnClickListener(new BottomSheetClickListener(this, waypointSheet, 1));
        findViewById(R.id.range_tv_2).setOnClickListener(new BottomSheetClickListener(this, waypointSheet, 1));
        tvSpeedLimit.setOnClickListener(new MainActivityClickListener(this, 5));
        tvSpeedLimit.setOnLongClickListener(new MainActivityLongClickListener(this, 2));
        // any other variant shows the GPS accuracy
        tvHeading.setOnClickListener(new MainActivityClickListener(this, 7));
        TextView tvChrono = findViewById(R.id.tvChrono);
        tvChrono.setOnClickListener(v -> toggleChrono(this));
        tvChrono.setOnLongClickListener(v -> {
            toggleChronoState(this);
            return true;
        });
        // a neutralisation counts down in the chrono's place, which was paused for it and goes on after it
        neutralisationCrono.initialize(tvChrono, chromoX);
        neutralisationCrono.setListener(new MainActivityAction(this, 4));
        stopCrono.bindViews(findViewById(R.id.tvStop), findViewById(R.id.clStop));
        stopCrono.setListener(new MainActivityAction(this, 1));
    }

    /** The roadbook's numbered notes are its waypoints; the first one is the first target. */
    private void buildWaypoints() {
        waypoints.clear();
        for (Note note : ds_ort.getRoadbookCopy()) {
            // Only notes with a waypoint number above 0 are waypoints.
            if (note.getWpNumber() > 0) waypoints.add(RoadbookWaypointKt.roadbookWaypoint(note, config));
        }
        // Null when the roadbook has no waypoints.
        NextWP = waypoints.isEmpty() ? null : waypoints.get(0);
        updateClearedCount();
        refreshWaypointIndicator();
    }

    private void addTripStats(Location location, double km) {
        if (lastLocation == null) return;
        // Time between fix timestamps, in ms.
        tripTime += location.getTime() - lastLocation.getTime();
        tripDistance += km;
    }

    /**
     * A waypoint opens within its open radius (or forced open from the list) and is validated within
     * its validation radius; one that opened and is left again unvalidated is missed. Only the target
     * counts, or every waypoint when the roadbook validates by proximity.
     */
    private void checkWaypoints(Location location) {
        if (roadbook == null || roadbook.getIgnoreWpts()) return;
        // NextWP can change inside this loop (a miss moves it on). A later waypoint can then
        // become the target and be checked on this same fix.
        for (RoadbookWaypoint wp : waypoints) {
            // Found and missed waypoints are settled. Without proximity validation, only the
            // target is checked.
            if (wp.getFound() || wp.getDismissed() || (wp != NextWP && !roadbook.getValidateByProximity())) continue;
            float[] metres = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), wp.getLat(), wp.getLon(), metres);
            // With compensation, the accuracy is taken off: 60 m at ±15 m counts as 45 m. The
            // result can go below zero.
            float distance = metres[0] - (config.isCompensateForBadAccuracy() ? location.getAccuracy() : 0);
            if (wp == NextWP) nextWpDistance = distance;
            // A forced-open waypoint stays open whatever the distance, so it is never missed by
            // leaving the radius.
            if (wp.getForceOpen() || distance <= wp.getOpenRadius()) wp.setOpen(true);
            else if (wp.isOpen()) missWaypoint(wp);
            // Only an open waypoint validates, so one fix can both open and validate it when both
            // radii hold.
            if (wp.isOpen() && distance <= wp.getValidationRadius()) validateWaypoint(wp, location.getTime());
        }
        refreshWaypointIndicator();
    }

    /** Found: the ones before it not reached are missed, then the zone, stage and timers it marks, the relay and the blink. */
    private void validateWaypoint(RoadbookWaypoint wp, long ts) {
        wp.setFound(true);
        wp.setValidationTs(ts);
        // Each earlier unreached waypoint is missed one by one, and each miss stores the results
        // again.
        for (RoadbookWaypoint earlier : waypoints) {
            if (earlier.getNumber() < wp.getNumber() && !earlier.getFound() && !earlier.getDismissed()) missWaypoint(earlier);
        }
        if (config.isAutoAdjustOdoForWP()) {
            // Ordinals count the notes from 1, so the note sits at ordinal − 1. The total jumps to
            // that note's distance.
            odo = ds_ort.getRoadbookCopy().get(wp.getOrdinal() - 1).getDistance();
            chromoX.sendDistance(odo, false);
            refreshDashboard(true);
        }
        if (wp.getZoneStart()) {
            isInSpeedZone = true;
            dismiss_speedzone = false;
            // A zone without its own limit takes the roadbook's global one. A fresh zone clears an
            // earlier dismissal.
            speedlimit = wp.getSpeedLimit() > 0 ? wp.getSpeedLimit() : roadbook.getGlobalSpeedLimit();
        }
        // This is checked after the start, so a waypoint marked as both leaves the rider outside a
        // zone.
        if (wp.getZoneEnd()) isInSpeedZone = false;
        // The shown limit follows the zone change.
        refreshSpeedLimit();
        startOrEndSpecialStage(wp, ts);
        if (wp.getNeutralization() > 0) {
            chrono.pause();
            // Neutralisation seconds to ms: 300 gives 300000.
            neutralisationCrono.start(wp.getNeutralization() * 1000L);
            // Neutralised seconds go only to a stage still open (end 0). They are taken off its
            // time at the end.
            if (!specialStages.isEmpty() && specialStages.get(specialStages.size() - 1).getEnd() == 0) {
                SpecialStage stage = specialStages.get(specialStages.size() - 1);
                stage.setNeu(stage.getNeu() + wp.getNeutralization());
            }
        }
        // A stop whose countdown never began by the next validation counts as missed. The new
        // stop's seconds replace it.
        if (pendingStop > 0) missedStop++;
        pendingStop = wp.getStop();
        waypointValidate(wp);

        TextView wpText = waypointText();
        wpText.setBackground(ContextCompat.getDrawable(this, R.drawable.round_corner_found));
        AlphaAnimation blink = new AlphaAnimation(0f, 1f);
        blink.setDuration(250);
        // Repeat count 5 plays six times, 1.5 s at 250 ms each.
        blink.setRepeatCount(5);
        blink.setAnimationListener(new WaypointBlinkListener(this, wp));
        wpText.startAnimation(blink);
    }

    /** Relays the validated waypoint (WaypointValidateBody). */
    private void waypointValidate(RoadbookWaypoint wp) {
        launch((scope, continuation) -> WaypointValidateBodyKt.waypointValidateBody(this, wp, continuation));
    }

    /** The chrono times a special stage from its start to its end waypoint, neutralisations left out. */
    private void startOrEndSpecialStage(RoadbookWaypoint wp, long ts) {
        if (config.getWpTypeSpecialStageStart().equals(wp.getType())) {
            // Stage ordinals count from 1. The stage is open until its end is set.
            specialStages.add(new SpecialStage(specialStages.size() + 1, 0, 0, ts, 0));
            chrono.start();
        } else if (config.getWpTypeSpecialStageEnd().equals(wp.getType()) && !specialStages.isEmpty()) {
            SpecialStage stage = specialStages.get(specialStages.size() - 1);
            stage.setEnd(ts);
            wp.setSsNumber(stage.getOrdinal());
            // Start 1000000, end 4600000 and 300 s neutralised give 3600000 − 300000 = 3300000 ms.
            wp.setSsTime(ts - stage.getStart() - stage.getNeu() * 1000L);
            // Stored in whole seconds: 3300000 ms gives 3300.
            stage.setRiderTime((int) (wp.getSsTime() / 1000));
            chrono.stop();
        }
    }

    /** Passed without entering its validation radius: recorded as missed for the results. */
    private void missWaypoint(RoadbookWaypoint wp) {
        wp.setDismissed(true);
        wp.setOpen(false);
        // The target moves on only when the missed waypoint was the target.
        if (wp == NextWP) advanceNextWaypoint(wp);
        // The results are stored after every miss, each store under resultsLock.
        storeResults();
        // orta is null until the restored state builds the adapter.
        if (orta != null) orta.notifyDataSetChanged();
    }

    /** Held by storeResults (InsertRoadbookResults.kt) while it stores. */
    final Mutex resultsLock = MutexKt.Mutex(false);

    private void storeResults() {
        launch((scope, continuation) -> InsertRoadbookResultsKt.storeResults(this, continuation));
    }

    /** The next target is the first waypoint after this one neither found nor missed. */
    public void advanceNextWaypoint(RoadbookWaypoint wp) {
        // NextWP stays null when nothing is left. The first match in list order is taken.
        NextWP = null;
        for (RoadbookWaypoint next : waypoints) {
            if (next.getNumber() > wp.getNumber() && !next.getFound() && !next.getDismissed()) {
                NextWP = next;
                break;
            }
        }
        refreshWaypointIndicator();
    }

    public void stopWaypointBlinking() {
        findViewById(R.id.pt).clearAnimation();
        findViewById(R.id.range_tv_2).clearAnimation();
    }

    public void closeWaypoint(RoadbookWaypoint wp) {
        wp.setOpen(false);
        orta.notifyDataSetChanged();
    }

    public void updateClearedCount() {
        clearedWP = 0;
        // This is counted again from the found flags, not kept as a running total.
        for (RoadbookWaypoint wp : waypoints) if (wp.getFound()) clearedWP++;
        // For example "3/12".
        tvCleared.setText(clearedWP + "/" + waypoints.size());
    }

    /** The target on the dashboard: its distance while it is open, else its type and number. */
    private void refreshWaypointIndicator() {
        TextView wpText = waypointText();
        if (NextWP == null) wpText.setText("");
        else if (NextWP.isOpen()) wpText.setText(Math.round(nextWpDistance) + "m");
        else wpText.setText(config.getWpTypeCode(NextWP.getType()) + " " + NextWP.getNumber());
    }

    /** The dashboard's waypoint indicator: pt in Rally-Pro mode, range_tv_2 in the others. */
    private TextView waypointText() {
        return findViewById(config.getMode() == config.getModeRallyPro() ? R.id.pt : R.id.range_tv_2);
    }

    /** Sends a validated waypoint to the organiser; with relayAll, an "OK" sends the ones not relayed yet. */
    public void relayWaypoint(RoadbookWaypoint waypoint, boolean relayAll) {
        relay(waypoint, relayAll);
    }

    public void relay(RoadbookWaypoint waypoint, boolean relayAll) {
        RelayRequestKt.relayRequest(LifecycleOwnerKt.getLifecycleScope(this), this, waypoint, relayAll);
    }

    public FirebaseFunctions getFunctions() {
        // The callables are looked up in this region; it has to match the region where the
        // functions run.
        return FirebaseFunctions.getInstance("europe-west1");
    }

    /** A speed zone's limit until the rider ends it; elsewhere the roadbook's global limit if it enforces one. */
    private int currentSpeedLimit() {
        if (isInSpeedZone && !dismiss_speedzone) return speedlimit;
        // 0 means no limit: refreshSpeedLimit hides it, and checkSpeed gives no penalty.
        return roadbook != null && roadbook.getEnforceSpeedLimit() ? roadbook.getGlobalSpeedLimit() : 0;
    }

    /** Each fix over the limit is a penalty; a stop counts down once the rider stands and is missed if he drives off. */
    private void checkSpeed() {
        int limit = currentSpeedLimit();
        // Strictly over the limit. Every fix over it adds a penalty, so ten fixes over it give
        // ten.
        if (limit > 0 && speed > limit) {
            speedPenalties++;
            // The results are stored on each penalty.
            storeResults();
        }
        // A rider moving above minSpeed during the countdown breaks the stop.
        if (stopCrono.isRunning() && speed > config.getMinSpeed()) {
            stopCrono.stopCountdown();
            missedStop++;
        } else if (!stopCrono.isRunning() && pendingStop > 0 && speed <= config.getMinSpeed()) {
            // Stop seconds to ms. The pending stop is cleared so the countdown starts once.
            stopCrono.startCountdown(pendingStop * 1000L);
            pendingStop = 0;
        }
        refreshSpeedLimit();
    }

    private void refreshSpeedLimit() {
        int limit = currentSpeedLimit();
        tvSpeedLimit.setVisibility(limit > 0 ? View.VISIBLE : View.GONE);
        tvSpeedLimit.setText(String.valueOf(limit));
    }

    public static void showSpeedLimit(MainActivity act) {
        Toast.makeText(act, "SPEED LIMIT " + act.currentSpeedLimit() + " km/h, " + act.speedPenalties + " penalties", Toast.LENGTH_SHORT).show();
    }

    /** Long press on the limit: the rider confirms the zone has ended. */
    public static void confirmSpeedZoneEnd(MainActivity act) {
        // Only inside a zone. The next zone start clears it again.
        if (act.isInSpeedZone) act.dismiss_speedzone = true;
        act.refreshSpeedLimit();
    }

    public static void showGpsAccuracy(MainActivity act) {
        String text = act.lastLocation == null ? "NO GPS FIX" : "GPS ACCURACY " + Math.round(act.lastLocation.getAccuracy()) + " m";
        Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
    }

    /** From the waypoint list: the waypoint forced open (counted, and relayed with it) and made the target. */
    public void openWaypointByNumber(int number) {
        for (RoadbookWaypoint wp : waypoints) {
            // Every waypoint with that number is forced open and made the target, even one already
            // found.
            if (wp.getNumber() != number) continue;
            wp.setForceOpen(true);
            wp.setForceOpenCounter(wp.getForceOpenCounter() + 1);
            setNextTarget(wp);
        }
        waypointSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /** The route from its start again: no waypoint validated, counts, zone and stages cleared, stored results deleted. */
    public void resetRoute() {
        // The odometers, trip stats, chrono and the rider's own waypoints are left as they are.
        for (RoadbookWaypoint wp : waypoints) {
            wp.setFound(false);
            wp.setDismissed(false);
            wp.setOpen(false);
            wp.setForceOpen(false);
            wp.setForceOpenCounter(0);
            wp.setRelayed(false);
            wp.setValidationTs(0);
            wp.setSsTime(0);
        }
        NextWP = waypoints.isEmpty() ? null : waypoints.get(0);
        speedPenalties = 0;
        missedStop = 0;
        pendingStop = 0;
        isInSpeedZone = false;
        dismiss_speedzone = false;
        speedlimit = 0;
        specialStages.clear();
        // The stored results are deleted so a later store starts from nothing.
        launch((scope, continuation) -> DeleteResultsKt.deleteResults(this, continuation));
        updateClearedCount();
        refreshWaypointIndicator();
        refreshSpeedLimit();
        orta.notifyDataSetChanged();
    }

    /** The owner gives the route up: the waypoints not reached are recorded as missed and the chrono stops. */
    public static void abandonRoute(MainActivity act) {
        // Every waypoint not found is marked missed before the store below, so the results list
        // them all.
        for (RoadbookWaypoint wp : act.waypoints) if (!wp.getFound()) wp.setDismissed(true);
        act.NextWP = null;
        if (act.chrono.getRunning()) act.chrono.stop();
        // Stored after the marking, so the results hold every missed waypoint.
        act.storeResults();
        act.refreshWaypointIndicator();
        act.orta.notifyDataSetChanged();
    }

    /** ADD WAYPOINT: one of the rider's own where the last fix put him (none before a fix). */
    public static void addWaypointHere(MainActivity act) {
        if (act.lastLocation == null) return;
        // Numbers count from 1 and go on after restored ones.
        int number = act.techWaypoints.size() + 1;
        String name = act.getString(R.string.ort_save_sample_wpt_name) + " " + number;
        act.techWaypoints.add(RoadbookWaypointKt.techWaypoint(number, act.lastLocation.getLatitude(),
                act.lastLocation.getLongitude(), name, act.lastLocation.getTime()));
        Toast.makeText(act, name + " " + act.lastLocation.getLatitude() + ", " + act.lastLocation.getLongitude(), Toast.LENGTH_SHORT).show();
    }

    public boolean isRoadbookOwner() {
        return roadbook.getOrganizerUid().equals(theUserId);
    }

    public OpenRallyTagAdapter getOrta() {
        return orta;
    }

    public Chrono getChrono() {
        return chrono;
    }

    // --- chrono and stops (MainActivityAction)

    public static void updateChronoColor(MainActivity act) {
        act.chrono.refreshDisplay();
    }

    public static void toggleChrono(MainActivity act) {
        if (act.chrono.getRunning()) act.chrono.stop();
        else act.chrono.start();
    }

    public static void toggleChronoState(MainActivity act) {
        if (act.chrono.getPaused()) act.chrono.resume();
        else act.chrono.pause();
    }

    public static void incrementRespectedStops(MainActivity act) {
        act.respectedStops++;
    }

    // --- sounds

    public static void releaseMediaPlayerById(MainActivity act, int id, MediaPlayer mediaPlayer) {
        mediaPlayer.release();
        act.mediaPlayers.remove(id);
    }

    public void stopAllSounds() {
        for (MediaPlayer mediaPlayer : mediaPlayers.values()) mediaPlayer.release();
        mediaPlayers.clear();
    }

    // --- what the other files read

    public TPConfiguration getConfig() {
        return config;
    }

    public String getTheUserId() {
        return theUserId;
    }

    public Roadbook getRoadbook() {
        return roadbook;
    }

    public void setRoadbook(Roadbook roadbook) {
        this.roadbook = roadbook;
    }

    public OpenRallyTagDatasource getDsOrt() {
        return ds_ort;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public List<RoadbookWaypoint> getWaypoints() {
        return waypoints;
    }

    public ChromoX getChromoX() {
        return chromoX;
    }

    // --- settings, tools, state, recording and uploads

    private CalibrateFragment calibrateFragment;
    private SOSFragment sosFragment;
    /** The kind of emergency (medical, mechanical) the SOS screen was asked for. */
    private String sosEmergency;
    /** Logs what the rider never sees; toggled by the user code behind the settings title. */
    private boolean isDev;
    /** The pixel offset of the note at rvpage, kept with it in the saved state. */
    private int rvtop;
    private TextView tvGpsAccuracy;

    private void bindTools() {
        tvGpsAccuracy = findViewById(R.id.tvGpsAccuracy);
        tvGpsAccuracy.setOnClickListener(new MainActivityClickListener(this, 7));
        BottomSheetBehavior<View> settingsSheet = BottomSheetBehavior.from(findViewById(R.id.settingsSheet));
        settingsSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        findViewById(R.id.btnSettings).setOnClickListener(new BottomSheetClickListener(this, settingsSheet, 0));
        // The settings sheet's fragment is the one the layout put in it.
        findViewById(R.id.btnSettings).setOnLongClickListener(new BottomSheetLongClickListener(this,
                getSupportFragmentManager().findFragmentById(R.id.settingsSheet), settingsSheet));
        findViewById(R.id.btnHighlight).setOnClickListener(v -> openHighlighter());
        findViewById(R.id.btnResults).setOnClickListener(new ToggleClickListener(this, false));
        findViewById(R.id.btnSos).setOnClickListener(new MainActivityClickListener(this, 6));
        // the highlighter stays open until its exit button, also across a restart
        if (config.isHighlightMode()) openHighlighter();
        updateViewVisibility();
    }

    /** Shows and hides the dashboard as the settings say. */
    public void updateViewVisibility() {
        boolean rallyPro = config.getMode() == config.getModeRallyPro();
        tvOdo.setVisibility(config.isOdoVisible() ? View.VISIBLE : View.GONE);
        tvPartialOdo.setVisibility(config.isShowPartialOdo() ? View.VISIBLE : View.GONE);
        tvSpeed.setVisibility(config.isSpeedVisible() ? View.VISIBLE : View.GONE);
        tvHeading.setVisibility(config.isCapVisible() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvChrono).setVisibility(config.isChronoVisible() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvClock).setVisibility(config.isClockVisible() ? View.VISIBLE : View.GONE);
        tvGpsAccuracy.setVisibility(config.isGPSAccuracyVisible() ? View.VISIBLE : View.GONE);
        // Only one of the two indicators shows, the same one waypointText writes to.
        findViewById(R.id.pt).setVisibility(config.isWPOrdVis() && rallyPro ? View.VISIBLE : View.GONE);
        findViewById(R.id.range_tv_2).setVisibility(config.isWPOrdVis() && !rallyPro ? View.VISIBLE : View.GONE);
        findViewById(R.id.llButtons).setVisibility(config.isOnScreenButtons() ? View.VISIBLE : View.GONE);
        findViewById(R.id.highlightContainer).setVisibility(config.isHighlightMode() ? View.VISIBLE : View.GONE);
        refreshDashboard(false);
    }

    /**
     * The modes that change more than the dashboard start the reader again, as a new one on the same
     * roadbook (its state is saved on the way).
     */
    public void restartActivity() {
        finish();
        // No transition. The same intent reopens the same roadbook, and onPause saves the state
        // first.
        overridePendingTransition(0, 0);
        startActivity(getIntent());
    }

    /** The settings title asks for the user code, which turns the developer log on and off. */
    public void toggleEasterEgg() {
        EditText code = new EditText(this);
        new MaterialAlertDialogBuilder(this, R.style.MyAlertDialogTheme)
                .setTitle("USER CODE")
                .setView(code)
                .setPositiveButton(R.string.rds_ok, new DialogActionListener(this, code, 0))
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    /** The user code is the signed-in account's id. */
    public static void checkUserCode(MainActivity act, EditText code) {
        if (!code.getText().toString().equals(act.theUserId)) return;
        act.isDev = !act.isDev;
        Toast.makeText(act, act.isDev ? "Developer log on" : "Developer log off", Toast.LENGTH_SHORT).show();
    }

    public boolean isDev() {
        return isDev;
    }

    /** Sends the run recorded so far to the organiser: at once, or after showing it when asked to. */
    public void startSync(boolean ask) {
        // When asked, it sends only after the dialog's UPLOAD.
        displayResultsFile(null, !ask);
    }

    /** Syncing is for RDS accounts only. */
    public static void updateIfAllowed(MainActivity act) {
        // updateIfAllowed always asks first.
        if (act.config.isUserHasRDS()) act.startSync(true);
    }

    /**
     * The note height (NoteHeightListener's steps of 5 dp) at which a whole number of notes fills
     * the list, asked first when prompt is set.
     */
    public void promptNoteMarginSuggestion(boolean prompt) {
        // Height in dp: 1800 px at density 2.5 gives 720.
        float listDp = recyclerView.getHeight() / getResources().getDisplayMetrics().density;
        int base = config.isY1000() ? 120 : 150;
        // Whole notes at the current height: 720 / (150 + 30) gives 4, and at least 1.
        int notes = Math.max(1, (int) (listDp / (base + config.getNoteHeight())));
        // 720 / 4 − 150 = 30 dp, in steps of 5 gives 6, kept within 0 to 20. Before layout the
        // height is 0, which gives 0.
        int suggestion = Math.max(0, Math.min(20, Math.round((listDp / notes - base) / 5)));
        if (!prompt) {
            applyNoteHeight(suggestion);
            return;
        }
        new MaterialAlertDialogBuilder(this, R.style.MyAlertDialogTheme)
                .setTitle("NOTE HEIGHT")
                .setMessage(notes + " notes fill the screen at height " + suggestion + ". Apply?")
                .setPositiveButton(R.string.rds_ok, (dialog, which) -> applyNoteHeight(suggestion))
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    private void applyNoteHeight(int adjustment) {
        config.setNoteHeightAdjustment(adjustment);
        config.saveSettings(this);
        // The adapter is rebuilt so the new height applies to every note.
        rebuildAdapter();
    }

    /** The wheel calibration over the reader. */
    public void promptWheelButton() {
        calibrateFragment = new CalibrateFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.calibrateContainer, calibrateFragment).commit();
    }

    public void closeCalibrateFragment() {
        getSupportFragmentManager().beginTransaction().remove(calibrateFragment).commit();
        // Cleared so onWheelTick stops passing ticks to it.
        calibrateFragment = null;
    }

    /** Drawing on the notes: the highlighter's tools over the reader, the list held still. */
    private void openHighlighter() {
        config.setHighlightMode(true);
        // Saved so the highlighter opens again after a restart (bindTools).
        config.saveSettings(this);
        // A second press does not add a second highlighter.
        if (getSupportFragmentManager().findFragmentById(R.id.highlightContainer) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.highlightContainer, new HighlightFragment()).commit();
        }
        updateViewVisibility();
    }

    // --- SOS

    /** The SOS screen with the last position. */
    public static void showSosFragment(MainActivity act) {
        Location at = act.lastLocation;
        // Without a fix, latitude, longitude and altitude go as 0.
        act.sosFragment = SOSFragment.Companion.newInstance(at == null ? 0 : at.getLatitude(), at == null ? 0 : at.getLongitude(),
                at == null ? 0 : at.getAltitude(), act.roadbook.getOrgaNumber());
        act.getSupportFragmentManager().beginTransaction().replace(R.id.sosContainer, act.sosFragment).commit();
    }

    /** An emergency chosen: nothing is sent before the shake-to-open confirmation (SOSClickListener's). */
    public void startSOS(String emergency) {
        sosEmergency = emergency;
        // The confirmation runs through the listener's variant 2.
        new SOSClickListener(sosFragment, 2).onClick(null);
    }

    /**
     * Confirmed: the SOS goes to the organiser's rally HQ (relayToRDS) with the position; after one
     * was sent (CANCEL SOS), its cancellation.
     */
    public static void triggerSOS(MainActivity act) {
        // Once an SOS was sent, the same trigger sends its cancellation.
        boolean cancel = act.sosFragment.getSent();
        Map<String, Object> data = positionRelay(act, "SOS", System.currentTimeMillis());
        data.put("wpType", cancel ? "cancel" : act.sosEmergency);
        // Tasks call this listener on the main thread, so the views can be touched.
        act.getFunctions().getHttpsCallable("relayToRDS").call(data).addOnCompleteListener(task -> {
            if (task.isSuccessful() && cancel) act.sosFragment.showSosCancelled();
            else if (task.isSuccessful()) act.sosFragment.showSosSent();
            else Snackbar.make(act.findViewById(R.id.main), "SOS NOT SENT: " + task.getException().getMessage(), Snackbar.LENGTH_LONG).show();
        });
    }

    /** What relayToRDS takes for the rider's position (the SOS, live tracking): who, the roadbook, wpId, when, the last fix. */
    private static Map<String, Object> positionRelay(MainActivity act, String wpId, long ts) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Map<String, Object> data = new HashMap<>();
        // Null for the id and email when no user is signed in.
        data.put("geoStamp", user != null ? user.getUid() : null);
        data.put("email", user != null ? user.getEmail() : null);
        data.put("orga", act.roadbook.getOrganizerUid());
        data.put("event", act.roadbook.getEvent());
        data.put("roadbook", act.roadbook.getId());
        data.put("wpId", wpId);
        data.put("wpTs", ts);
        // Without a fix, no position is sent.
        if (act.lastLocation != null) {
            data.put("lat", act.lastLocation.getLatitude());
            data.put("lon", act.lastLocation.getLongitude());
        }
        return data;
    }

    public void closeSOSFragment() {
        getSupportFragmentManager().beginTransaction().remove(sosFragment).commit();
        sosFragment = null;
    }

    // --- state

    /**
     * The roadbook's saved state read back (RestoreRoadbook), then the notes, the waypoint list and
     * the dashboard shown from there; saving starts then.
     */
    private void resumeSavedState() {
        String rbId = roadbook.getId();
        launch((scope, continuation) -> RestoreRoadbookKt.restoreStatePersistent(this, rbId, continuation))
                .invokeOnCompletion(cause -> {
                    // queued behind what loadRoadbookState handed to the main thread
                    new Handler(getMainLooper()).post(this::showRestoredState);
                    return Unit.INSTANCE;
                });
    }

    private void showRestoredState() {
        // This runs whatever the restore's outcome, and it can run after the reader has closed.
        if (isDestroyed()) return;
        // Saving starts only now. An onPause before the restore ends returns early on isSaveState,
        // so it cannot write the unrestored state over the saved one.
        config.enableSaveState();
        rebuildAdapter();
        getSupportFragmentManager().beginTransaction().replace(R.id.waypointSheet, new WaypointListFragment()).commitAllowingStateLoss();
        updateClearedCount();
        refreshWaypointIndicator();
        refreshSpeedLimit();
        refreshDashboard(false);
    }

    /** Leaving the reader keeps where it was, also when it is closed for good. */
    @Override
    protected void onPause() {
        super.onPause();
        config.saveSettings(this);
        if (roadbook == null || !config.isSaveState()) return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // findFirstVisibleItemPosition gives -1 (NO_POSITION) when no item is laid out, so it is
        // held at 0.
        rvpage = Math.max(0, layoutManager.findFirstVisibleItemPosition());
        View top = layoutManager.findViewByPosition(rvpage);
        // The top pixel edge of that note, negative when it is partly scrolled off. rebuildAdapter
        // scrolls back to this offset.
        rvtop = top == null ? 0 : top.getTop();
        // The save time lets loadRoadbookState work out how long the reader was closed.
        long now = System.currentTimeMillis();
        // ttl (kept in the neutralisationTime column): the running neutralisation's time left
        long ttl = neutralisationCrono.isRunning() ? neutralisationCrono.getNeutralizationETA() : 0L;
        // GlobalScope, not the lifecycle scope. The save has to outlive the reader, and
        // lifecycleScope is cancelled once the activity is destroyed.
        BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> SaveStatePersistentBodyKt.saveStatePersistentBody(this, now, ttl, continuation));
    }

    /**
     * Puts back what saveStatePersistentBody saved (nothing when no state was saved). Each value is
     * read from the column it was saved in: the chrono's isEnded() (its pause) in chronoPaused, the
     * neutralisation's time left in neutralisationTime, the highlights in highlights, the next
     * waypoint's number in currentTarget.
     */
    public void loadRoadbookState(RoadbookData ld, MainActivity act, String rbId) {
        if (ld == null) return;
        Gson gson = act.config.getGson();
        List<RoadbookWaypoint> savedWaypoints = gson.fromJson(ld.getWaypoints(), new ListOfWaypointsType().getType());
        List<SpecialStage> savedStages = gson.fromJson(ld.getSpecialStages(), new ListOfSpecialStagesType().getType());
        List<Integer> savedMarks = gson.fromJson(ld.getMarkedNotes(), new ArrayOfMarkedNotesType().getType());
        List<RoadbookWaypoint> savedTech = gson.fromJson(ld.getTech(), new ListOfWaypointsType().getType());
        Map<Integer, NoteHighlights> savedHighlights = gson.fromJson(ld.getHighlights(), new ListOfHighlightsType().getType());
        // The JSON is parsed on the calling thread. The fields are set on the UI thread, which
        // reads them.
        act.runOnUiThread(() -> {
            act.odo = ld.getOdo();
            act.partialOdo = ld.getPartialOdo();
            act.waypoints.clear();
            act.waypoints.addAll(savedWaypoints);
            // The target is found by number. It stays null when no restored waypoint has the saved
            // number.
            act.NextWP = null;
            for (RoadbookWaypoint waypoint : act.waypoints) {
                if (waypoint.getNumber() == ld.getCurrentTarget()) act.NextWP = waypoint;
            }
            act.markedNotes.clear();
            act.markedNotes.addAll(savedMarks);
            act.ds_ort.setHighlights(savedHighlights);
            act.rvpage = ld.getPage();
            act.rvtop = ld.getPageTop();
            // a running chrono, and a neutralisation, ran on while the reader was closed
            long closed = System.currentTimeMillis() - ld.getSysTime();
            boolean ticking = ld.getChronoRunning() && !ld.getChronoPaused();
            // Elapsed time 600000 ms saved and the reader closed 120000 ms gives 720000 ms while
            // ticking. A paused or stopped chrono keeps 600000.
            act.chrono.setElapsedTimeAndUpdate(ld.getElapsedTime() + (ticking ? closed : 0));
            act.chrono.setBeguz(ld.getChronoBeguz());
            // A paused chrono comes back paused. Only one that was ticking resumes.
            if (ld.getChronoRunning()) {
                act.chrono.setRunning(true);
                if (ld.getChronoPaused()) act.chrono.setPaused(true);
                else act.chrono.resume();
            }
            // Neutralisation time left 300000 ms, closed 120000 ms: it restarts at 180000 ms. It
            // is not restarted once the closed time reaches what was left.
            if (ld.getNeutralisationTime() - closed > 0) act.neutralisationCrono.start(ld.getNeutralisationTime() - closed);
            // showRestoredState's updateClearedCount recounts this from the found waypoints.
            act.clearedWP = ld.getCleared();
            act.speedPenalties = ld.getSpeedPenalties();
            act.specialStages.clear();
            act.specialStages.addAll(savedStages);
            act.isInSpeedZone = ld.getInSpeedZone();
            act.speedlimit = ld.getSpeedLimit();
            act.techWaypoints.clear();
            act.techWaypoints.addAll(savedTech);
            act.missedStop = ld.getMissedStops();
            act.dismiss_speedzone = ld.getDismissSpeedZone();
            act.tripTime = ld.getStatsTime();
            act.tripDistance = ld.getStatsDistance();
        });
    }

    public int getRvpage() {
        return rvpage;
    }

    public int getRvtop() {
        return rvtop;
    }

    public List<Integer> getMarkedNotes() {
        return markedNotes;
    }

    // --- track recording and uploads

    /** Every fix of the open roadbook goes into the track the run file is written from. */
    private void recordTrackPoint(Location location) {
        if (roadbook == null) return;
        // speedlimit is the field as it stands, which still holds the last zone's limit outside a
        // zone.
        TrackRecording point = new TrackRecording(0, roadbook.getId(), location.getLatitude(), location.getLongitude(),
                location.getTime(), location.getAltitude(), (int) Math.round(speed), location.getAccuracy(), speedlimit);
        // One row per fix.
        launch((scope, continuation) -> AddTrackRecordingPointsKt.addTrackRecordingPoints(this, Collections.singletonList(point), continuation));
    }

    /** The track recorded so far becomes the run file (which the detail screen also offers to upload); the reader closes. */
    public static void stopRecordingAndExit(MainActivity act) {
        act.launch((scope, continuation) -> RunFileKt.stopRecording(act, continuation))
                .invokeOnCompletion(cause -> {
                    // The reader closes whether the recording stopped cleanly or not.
                    act.finish();
                    return Unit.INSTANCE;
                });
    }

    /**
     * The recorded run offered for upload: the given file, or when null the run file written now
     * from the track. With send set it goes to the organiser at once.
     */
    @SuppressWarnings("unchecked")
    public void displayResultsFile(File file, boolean send) {
        if (file == null) {
            launch((scope, continuation) -> RunFileKt.writeRunFile(this, (Continuation) continuation))
                    .invokeOnCompletion(cause -> {
                        // Only after the file was written. It lies in the cache, named after the
                        // roadbook id plus "_run".
                        if (cause == null) displayResultsFile(new File(getCacheDir(), roadbook.getId() + "_run"), send);
                        return Unit.INSTANCE;
                    });
            return;
        }
        // With send set, nothing is asked.
        if (send) {
            uploadRunResults(file);
            return;
        }
        new MaterialAlertDialogBuilder(this, R.style.MyAlertDialogTheme)
                .setTitle("RUN RESULTS")
                .setMessage("Send the run recorded on " + roadbook.getName() + " to the organiser?")
                .setPositiveButton("UPLOAD", new DialogActionListener(this, file, 1))
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    /** uploadUserRun with the run's penalties; on "ok" UploadResultContinuation sends the file itself. */
    public void uploadRunResults(File file) {
        launch((scope, continuation) -> UploadRunResultsBodyKt.uploadRunResultsBody(this, file, continuation));
    }

    /** A signed upload URL (getSU4upload), which UploadResultContinuation PUTs the run file to. */
    @SuppressWarnings("unchecked")
    public void uploadGeoStampedRun(File file) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Map<String, Object> data = new HashMap<>();
        // A fresh id for every upload.
        data.put("geoStamp", UUID.randomUUID().toString());
        // Empty strings, not null, when no user is signed in.
        data.put("userId", user != null ? user.getUid() : "");
        data.put("userEmail", user != null ? user.getEmail() : "");
        data.put("rbId", roadbook.getId());
        data.put("orgId", roadbook.getOrganizerUid());
        data.put("eventId", roadbook.getEvent());
        Task task = getFunctions().getHttpsCallable("getSU4upload").call(data);
        task.continueWith(new UploadResultContinuation(this, file, findViewById(R.id.main), 1));
    }

    /**
     * While live tracking is on (and between its dates when they are set), the last fix goes to the
     * organiser every liveTrackingInterval seconds, as the SOS does; TURN OFF stops it.
     */
    private void relayLivePosition() {
        // The loop ends once the reader is destroyed or live tracking is off.
        if (isDestroyed() || !roadbook.getLiveTracking()) return;
        long now = System.currentTimeMillis();
        // A date of 0 leaves that side open. Both set means only between them.
        boolean dated = (roadbook.getLiveTrackingBegda() == 0 || now >= roadbook.getLiveTrackingBegda())
                && (roadbook.getLiveTrackingEndda() == 0 || now <= roadbook.getLiveTrackingEndda());
        // This is not awaited, and the timestamp is the fix's own, not now.
        if (lastLocation != null && dated) getFunctions().getHttpsCallable("relayToRDS").call(positionRelay(this, "LIVE", lastLocation.getTime()));
        // Interval in seconds: 30 gives 30000 ms. The loop goes on outside the dates, so it picks
        // up when they begin.
        recyclerView.postDelayed(this::relayLivePosition, roadbook.getLiveTrackingInterval() * 1000L);
    }

    /** A roadbook with live tracking says so as it opens, and lets the rider turn it off. */
    private void showLiveTrackingDialog() {
        new MaterialAlertDialogBuilder(this, R.style.MyAlertDialogTheme)
                .setTitle("LIVE TRACKING")
                .setMessage("The organiser follows your position on this roadbook.")
                .setPositiveButton(R.string.rds_ok, null)
                .setNegativeButton("TURN OFF", new MainActivityDialogListener(this, 1))
                .show();
    }
}
