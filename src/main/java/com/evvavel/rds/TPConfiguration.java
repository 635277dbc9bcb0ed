/*
 * Holds every user setting as a field with its default, alongside fixed tuning values, the
 * waypoint type tables and a lazily opened Room database. loadSettings overwrites each persisted
 * field from preferences, using the field's current value as the fallback, so a key that was never
 * saved keeps the declared default. saveSettings writes the same keys back through one editor.
 * Both methods must name the same keys with the same types, because a typed getter on a key stored
 * under another type throws ClassCastException. Screens read and change settings through the
 * getters, setters and toggles, and a change is stored only when saveSettings next runs.
 */
package com.evvavel.rds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.room.Room;

import com.evvavel.rds.storage.AppDatabase;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

/**
 * The app's settings and shared helpers, one instance held by ConfigurationManager. Settings are
 * kept in the "TPConfiguration" shared preferences by saveSettings and read back by loadSettings;
 * touch lock, scroll bypass and the save-state request live only as long as the instance.
 */
public class TPConfiguration {
    /**
     * Private-mode file that both loadSettings and saveSettings open; renaming it leaves earlier
     * saved settings behind in the old file, so every setting reads back as its default.
     */
    private static final String PREFS = "TPConfiguration";

    // Waypoint types as the parser stores them in Note.wp and RoadbookWaypoint.type.
    private static final String WP_SZ = "dz";
    private static final String WP_FZ = "fz";
    private static final String WP_CHECK = "checkpoint";
    private static final String WP_SAFETY = "wps";
    private static final String WP_WPC = "wpc";
    private static final String WP_WPE = "wpe";
    private static final String WP_WPM = "wpm";
    private static final String WP_WPN = "wpn";
    private static final String WP_WPP = "wpp";
    private static final String WP_WPV = "wpv";
    private static final String WP_TRANSFER = "dt";
    /**
     * Combined types joined by an underscore get their own icon entry and a slash-joined code,
     * e.g. dt_dz shows as DT/DZ in getWpTypeCode.
     */
    private static final String WP_TRANSFER_SL = "dt_dz";
    /**
     * ft and ft_fz share one icon in getWpTypeIconRes but keep separate codes, FT and FT/FZ.
     */
    private static final String WP_TRANSFER_END = "ft";
    private static final String WP_TRANSFER_END_SZ = "ft_fz";
    /**
     * The type text is the whole word while its code is DN; fn and fn_fz share one icon, as the
     * transfer ends do.
     */
    private static final String WP_NEUTRALIZATION = "neutralization";
    private static final String WP_NEUTRALIZATION_SL = "neutralization_dz";
    private static final String WP_NEUTRALIZATION_END = "fn";
    private static final String WP_NEUTRALIZATION_END_SZ = "fn_fz";
    private static final String WP_SS_START = "dss";
    private static final String WP_SS_END = "ass";

    /**
     * Null until getDatabase first runs; it is read and set only inside that synchronized method.
     */
    private AppDatabase database;
    /**
     * One Gson shared by every getGson caller, so callers need not build their own.
     */
    private final Gson gson = new Gson();

    /**
     * Final values kept out of loadSettings and saveSettings: they can't be set at run time, and
     * changing one means changing the code.
     */
    private final int modeRallyPro = 3;
    private final boolean RN2 = true;
    private final long minTimeMs = 1000L;
    private final int odoAdjustmentLock = 1;
    private final long odoAdjustmentSpeed = 250L;
    private final double wptValidationRadius = 90.0;
    /**
     * The choices offered for block size and scroll speed. The defaults keep each value and its
     * Pos index in step (scrollSpeed 150 is scrollSpeeds[2], scrollBlockSize 1 is
     * scrollBlockSizes[0]), but the setters change them separately, so a caller that changes a
     * value must also change its index.
     */
    private final List<Integer> scrollBlockSizes = Arrays.asList(1, 2, 3, 4, 5);
    private final List<Integer> scrollSpeeds = Arrays.asList(50, 100, 150, 200, 250);

    /**
     * Not persisted, so each new instance starts with these false.
     */
    private boolean touchLocked = false;
    private boolean bypassScroll = false;
    /**
     * Set only through enableSaveState; nothing in this class turns it back off.
     */
    private boolean saveState = false;

    /**
     * Persisted mode number; getModeRallyPro returns the fixed value 3 for comparison with it.
     */
    private int mode = 1;
    private boolean companionMode = false;
    private boolean y1000 = false;
    private String selectedCountry = "";
    private boolean userHasRDS = false;
    private boolean iScroll = false;
    private boolean highlightMode = false;
    /**
     * A packed ARGB int as android.graphics.Color defines it, stored with putInt like the other
     * ints.
     */
    private int highlightColor = Color.BLACK;
    private String highlightTool = "brush";
    private boolean useWheelSensor = false;
    private boolean useSensors = false;
    /**
     * Stored as raw long bits rather than a float or string; see loadSettings.
     */
    private double wheelCircumference = 2.2;
    private int minSpeed = 5;
    private int scrollBlockSize = 1;
    private int scrollBlockSizePos = 0;
    private int scrollSpeed = 150;
    private int scrollSpeedPos = 2;
    /**
     * Whole steps that getNoteHeight multiplies by 5, e.g. 3 gives 15 dp and -2 gives -10 dp.
     */
    private int noteHeightAdjustment = 0;
    private boolean autoAcceptSkip = false;
    private boolean autoAdjustOdoForWP = false;
    private boolean autoScrollSpeed = false;
    private boolean capVisible = true;
    private boolean chronoVisible = true;
    private boolean clockVisible = true;
    private boolean compensateForBadAccuracy = false;
    private boolean dtwVis = true;
    private boolean gpsAccuracyVisible = true;
    private boolean hideRBHundreds = false;
    private boolean hideRBHundredths = false;
    private boolean odoVisible = true;
    private boolean onScreenButtons = false;
    private boolean oneDecimalOdo = false;
    private boolean oneDecimalPartialOdo = false;
    private boolean ordinalVisible = true;
    private boolean revOdo = false;
    private boolean revScroll = false;
    private boolean showDegreeSymbol = true;
    private boolean showPartialOdo = true;
    private boolean showWpDetails = false;
    private boolean showWpNumber = true;
    private boolean speedVisible = true;
    private boolean useBuzzer = true;
    private boolean wpArrowVisible = true;
    private boolean wpBarVis = true;
    private boolean wpOrdVis = true;
    private boolean wpAutoTargeting = false;

    /**
     * Each fallback is the field's current value, so on a fresh instance a missing key keeps the
     * declared default, and calling the method again reads the same stored values. Keys are
     * matched by exact text, so they must stay identical to the ones saveSettings writes.
     */
    public void loadSettings(Context ctx) {
        SharedPreferences p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mode = p.getInt("mode", mode);
        companionMode = p.getBoolean("companionMode", companionMode);
        y1000 = p.getBoolean("y1000", y1000);
        selectedCountry = p.getString("selectedCountry", selectedCountry);
        userHasRDS = p.getBoolean("userHasRDS", userHasRDS);
        iScroll = p.getBoolean("iScroll", iScroll);
        highlightMode = p.getBoolean("highlightMode", highlightMode);
        highlightColor = p.getInt("highlightColor", highlightColor);
        highlightTool = p.getString("highlightTool", highlightTool);
        useWheelSensor = p.getBoolean("useWheelSensor", useWheelSensor);
        useSensors = p.getBoolean("useSensors", useSensors);
        // SharedPreferences has no double type, so the double is kept as its IEEE 754 bit pattern
        // in a long. The default goes through doubleToLongBits as well, so a missing key decodes
        // back to the current value exactly: 2.2 in, 2.2 out, with no rounding as a float would
        // bring.
        wheelCircumference = Double.longBitsToDouble(p.getLong("wheelCircumference", Double.doubleToLongBits(wheelCircumference)));
        minSpeed = p.getInt("minSpeed", minSpeed);
        scrollBlockSize = p.getInt("scrollBlockSize", scrollBlockSize);
        scrollBlockSizePos = p.getInt("scrollBlockSizePos", scrollBlockSizePos);
        scrollSpeed = p.getInt("scrollSpeed", scrollSpeed);
        scrollSpeedPos = p.getInt("scrollSpeedPos", scrollSpeedPos);
        noteHeightAdjustment = p.getInt("noteHeightAdjustment", noteHeightAdjustment);
        autoAcceptSkip = p.getBoolean("autoAcceptSkip", autoAcceptSkip);
        autoAdjustOdoForWP = p.getBoolean("autoAdjustOdoForWP", autoAdjustOdoForWP);
        autoScrollSpeed = p.getBoolean("autoScrollSpeed", autoScrollSpeed);
        capVisible = p.getBoolean("capVisible", capVisible);
        chronoVisible = p.getBoolean("chronoVisible", chronoVisible);
        clockVisible = p.getBoolean("clockVisible", clockVisible);
        compensateForBadAccuracy = p.getBoolean("compensateForBadAccuracy", compensateForBadAccuracy);
        dtwVis = p.getBoolean("dtwVis", dtwVis);
        gpsAccuracyVisible = p.getBoolean("gpsAccuracyVisible", gpsAccuracyVisible);
        hideRBHundreds = p.getBoolean("hideRBHundreds", hideRBHundreds);
        hideRBHundredths = p.getBoolean("hideRBHundredths", hideRBHundredths);
        odoVisible = p.getBoolean("odoVisible", odoVisible);
        onScreenButtons = p.getBoolean("onScreenButtons", onScreenButtons);
        oneDecimalOdo = p.getBoolean("oneDecimalOdo", oneDecimalOdo);
        oneDecimalPartialOdo = p.getBoolean("oneDecimalPartialOdo", oneDecimalPartialOdo);
        ordinalVisible = p.getBoolean("ordinalVisible", ordinalVisible);
        revOdo = p.getBoolean("revOdo", revOdo);
        revScroll = p.getBoolean("revScroll", revScroll);
        showDegreeSymbol = p.getBoolean("showDegreeSymbol", showDegreeSymbol);
        showPartialOdo = p.getBoolean("showPartialOdo", showPartialOdo);
        showWpDetails = p.getBoolean("showWpDetails", showWpDetails);
        showWpNumber = p.getBoolean("showWpNumber", showWpNumber);
        speedVisible = p.getBoolean("speedVisible", speedVisible);
        useBuzzer = p.getBoolean("useBuzzer", useBuzzer);
        wpArrowVisible = p.getBoolean("wpArrowVisible", wpArrowVisible);
        wpBarVis = p.getBoolean("wpBarVis", wpBarVis);
        wpOrdVis = p.getBoolean("wpOrdVis", wpOrdVis);
        wpAutoTargeting = p.getBoolean("wpAutoTargeting", wpAutoTargeting);
    }

    /**
     * Writes every persisted field in one editor. apply updates the in-memory preferences at once
     * and writes to disk in the background, so a later read in the same process sees the new
     * values, but the write is not guaranteed to reach disk before apply returns. Fields left out
     * here never survive a restart.
     */
    public void saveSettings(Context ctx) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("mode", mode)
                .putBoolean("companionMode", companionMode)
                .putBoolean("y1000", y1000)
                .putString("selectedCountry", selectedCountry)
                .putBoolean("userHasRDS", userHasRDS)
                .putBoolean("iScroll", iScroll)
                .putBoolean("highlightMode", highlightMode)
                .putInt("highlightColor", highlightColor)
                .putString("highlightTool", highlightTool)
                .putBoolean("useWheelSensor", useWheelSensor)
                .putBoolean("useSensors", useSensors)
                .putLong("wheelCircumference", Double.doubleToLongBits(wheelCircumference))
                .putInt("minSpeed", minSpeed)
                .putInt("scrollBlockSize", scrollBlockSize)
                .putInt("scrollBlockSizePos", scrollBlockSizePos)
                .putInt("scrollSpeed", scrollSpeed)
                .putInt("scrollSpeedPos", scrollSpeedPos)
                .putInt("noteHeightAdjustment", noteHeightAdjustment)
                .putBoolean("autoAcceptSkip", autoAcceptSkip)
                .putBoolean("autoAdjustOdoForWP", autoAdjustOdoForWP)
                .putBoolean("autoScrollSpeed", autoScrollSpeed)
                .putBoolean("capVisible", capVisible)
                .putBoolean("chronoVisible", chronoVisible)
                .putBoolean("clockVisible", clockVisible)
                .putBoolean("compensateForBadAccuracy", compensateForBadAccuracy)
                .putBoolean("dtwVis", dtwVis)
                .putBoolean("gpsAccuracyVisible", gpsAccuracyVisible)
                .putBoolean("hideRBHundreds", hideRBHundreds)
                .putBoolean("hideRBHundredths", hideRBHundredths)
                .putBoolean("odoVisible", odoVisible)
                .putBoolean("onScreenButtons", onScreenButtons)
                .putBoolean("oneDecimalOdo", oneDecimalOdo)
                .putBoolean("oneDecimalPartialOdo", oneDecimalPartialOdo)
                .putBoolean("ordinalVisible", ordinalVisible)
                .putBoolean("revOdo", revOdo)
                .putBoolean("revScroll", revScroll)
                .putBoolean("showDegreeSymbol", showDegreeSymbol)
                .putBoolean("showPartialOdo", showPartialOdo)
                .putBoolean("showWpDetails", showWpDetails)
                .putBoolean("showWpNumber", showWpNumber)
                .putBoolean("speedVisible", speedVisible)
                .putBoolean("useBuzzer", useBuzzer)
                .putBoolean("wpArrowVisible", wpArrowVisible)
                .putBoolean("wpBarVis", wpBarVis)
                .putBoolean("wpOrdVis", wpOrdVis)
                .putBoolean("wpAutoTargeting", wpAutoTargeting)
                .apply();
    }

    /**
     * The app's one Room database, opened on first use. Room refuses queries on the main thread,
     * so callers run them on a background dispatcher.
     */
    public synchronized AppDatabase getDatabase(Context ctx) {
        // The lock on the instance keeps two threads from both seeing null and building two
        // databases on the same file.
        if (database == null) {
            // Uses the application context so the database holds no reference to the activity that
            // first asked for it; the file name rds-database locates the stored data, so changing
            // it opens an empty database.
            database = Room.databaseBuilder(ctx.getApplicationContext(), AppDatabase.class, "rds-database").build();
        }
        return database;
    }

    /**
     * Another name for getDatabase, with the same locking and lazy build.
     */
    public AppDatabase database(Context ctx) {
        return getDatabase(ctx);
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Reads the system Resources, not an activity's, so the answer follows the device's display
     * rather than any one window; 600 dp smallest width is Android's common tablet boundary.
     */
    public boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public int getDefaultBanner() {
        return R.drawable.default_banner;
    }

    /** The icon drawn for a waypoint type; 0 (no image) for any other text. */
    public int getWpTypeIconRes(String type) {
        // String.valueOf turns a null type into the text null, which matches no case and reaches
        // default, whereas a switch directly on a null String throws NullPointerException.
        switch (String.valueOf(type)) {
            case WP_SZ: return R.drawable.tulip_sz_start;
            case WP_FZ: return R.drawable.tulip_fz_start;
            case WP_CHECK: return R.drawable.tulip_check;
            case WP_SAFETY: return R.drawable.tulip_safety_segment;
            case WP_WPC: return R.drawable.tulip_wpc;
            case WP_WPE: return R.drawable.tulip_wpe;
            case WP_WPM: return R.drawable.tulip_wpm;
            case WP_WPN: return R.drawable.tulip_wpn;
            case WP_WPP: return R.drawable.tulip_wpp;
            case WP_WPV: return R.drawable.tulip_wpv;
            case WP_TRANSFER: return R.drawable.tulip_transfer;
            case WP_TRANSFER_SL: return R.drawable.tulip_transfer_sz;
            // ft and ft_fz fall through to the same icon.
            case WP_TRANSFER_END:
            case WP_TRANSFER_END_SZ: return R.drawable.tulip_transfer_end;
            case WP_NEUTRALIZATION: return R.drawable.tulip_fz;
            case WP_NEUTRALIZATION_SL: return R.drawable.tulip_sz;
            // fn and fn_fz fall through to the same icon.
            case WP_NEUTRALIZATION_END:
            case WP_NEUTRALIZATION_END_SZ: return R.drawable.tulip_ffz;
            case WP_SS_START: return R.drawable.tulip_special_start;
            case WP_SS_END: return R.drawable.tulip_special_end;
            default: return 0;
        }
    }

    /** The short code shown with the waypoint number, e.g. "WPC" or "DSS"; "WP" for any other text. */
    public String getWpTypeCode(String type) {
        // As in getWpTypeIconRes, a null type reaches default here and gives WP rather than
        // throwing.
        switch (String.valueOf(type)) {
            case WP_SZ: return "DZ";
            case WP_FZ: return "FZ";
            case WP_CHECK: return "CP";
            case WP_SAFETY: return "WPS";
            case WP_WPC: return "WPC";
            case WP_WPE: return "WPE";
            case WP_WPM: return "WPM";
            case WP_WPN: return "WPN";
            case WP_WPP: return "WPP";
            case WP_WPV: return "WPV";
            case WP_TRANSFER: return "DT";
            case WP_TRANSFER_SL: return "DT/DZ";
            case WP_TRANSFER_END: return "FT";
            case WP_TRANSFER_END_SZ: return "FT/FZ";
            case WP_NEUTRALIZATION: return "DN";
            case WP_NEUTRALIZATION_SL: return "DN/DZ";
            case WP_NEUTRALIZATION_END: return "FN";
            case WP_NEUTRALIZATION_END_SZ: return "FN/FZ";
            case WP_SS_START: return "DSS";
            case WP_SS_END: return "ASS";
            default: return "WP";
        }
    }

    /**
     * Exposes the type texts so other classes compare against the same constants these two
     * switches match.
     */
    public String getWpSz() { return WP_SZ; }
    public String getWpFz() { return WP_FZ; }
    public String getWpCheck() { return WP_CHECK; }
    public String getWpSafety() { return WP_SAFETY; }
    public String getWpWpc() { return WP_WPC; }
    public String getWpWpe() { return WP_WPE; }
    public String getWpWpm() { return WP_WPM; }
    public String getWpWpn() { return WP_WPN; }
    public String getWpWpp() { return WP_WPP; }
    public String getWpWpv() { return WP_WPV; }
    public String getWpTypeTransfer() { return WP_TRANSFER; }
    public String getWpTypeTransferWSpeedLimit() { return WP_TRANSFER_SL; }
    public String getWpTypeTransferEnd() { return WP_TRANSFER_END; }
    public String getWpTypeTransferEndWSpeedZone() { return WP_TRANSFER_END_SZ; }
    public String getWpTypeNeutralization() { return WP_NEUTRALIZATION; }
    public String getWpTypeNeutralizationWSpeedLimit() { return WP_NEUTRALIZATION_SL; }
    public String getWpTypeNeutralizationEnd() { return WP_NEUTRALIZATION_END; }
    public String getWpTypeNeutralizationEndWSpeedZone() { return WP_NEUTRALIZATION_END_SZ; }
    public String getWpTypeSpecialStageStart() { return WP_SS_START; }
    public String getWpTypeSpecialStageEnd() { return WP_SS_END; }

    public int getModeRallyPro() { return modeRallyPro; }
    public boolean isRN2() { return RN2; }
    public long getMinTimeMs() { return minTimeMs; }
    /**
     * Same field as getMinTimeMs: both return 1000 ms.
     */
    public long getGpsMinTime() { return minTimeMs; }
    public int getOdoAdjustmentLock() { return odoAdjustmentLock; }
    public long getOdoAdjustmentSpeed() { return odoAdjustmentSpeed; }
    public double getWptValidationRadius() { return wptValidationRadius; }
    /**
     * Returns the fixed lists themselves; Arrays.asList lists have a fixed size, so add or remove
     * on them throws.
     */
    public List<Integer> getScrollBlockSizes() { return scrollBlockSizes; }
    public List<Integer> getScrollSpeeds() { return scrollSpeeds; }

    public boolean isTouchLocked() { return touchLocked; }
    public void setTouchLocked(boolean touchLocked) { this.touchLocked = touchLocked; }
    public boolean isBypassScroll() { return bypassScroll; }
    public void setBypassScroll(boolean bypassScroll) { this.bypassScroll = bypassScroll; }
    public boolean isSaveState() { return saveState; }
    /**
     * One-way: sets the flag and has no counterpart to clear it.
     */
    public void enableSaveState() { saveState = true; }

    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public boolean isCompanionMode() { return companionMode; }
    public void setCompanionMode(boolean companionMode) { this.companionMode = companionMode; }
    /**
     * Toggles flip the field in place; like the setters they change only memory until saveSettings
     * runs.
     */
    public void toggleCompanionMode() { companionMode = !companionMode; }
    public boolean isY1000() { return y1000; }
    public void setY1000(boolean y1000) { this.y1000 = y1000; }
    public String getSelectedCountry() { return selectedCountry; }
    public void setSelectedCountry(String selectedCountry) { this.selectedCountry = selectedCountry; }
    public boolean isUserHasRDS() { return userHasRDS; }
    public void setUserHasRDS(boolean userHasRDS) { this.userHasRDS = userHasRDS; }
    /**
     * This setting changes only through toggleIScroll here; loadSettings restores its saved value.
     */
    public boolean getIScroll() { return iScroll; }
    public void toggleIScroll() { iScroll = !iScroll; }
    public boolean isHighlightMode() { return highlightMode; }
    public void setHighlightMode(boolean highlightMode) { this.highlightMode = highlightMode; }
    public int getHighlightColor() { return highlightColor; }
    public void setHighlightColor(int highlightColor) { this.highlightColor = highlightColor; }
    public String getHighlightTool() { return highlightTool; }
    public void setHighlightTool(String highlightTool) { this.highlightTool = highlightTool; }
    public boolean isUseWheelSensor() { return useWheelSensor; }
    public void toggleUseWheelSensor() { useWheelSensor = !useWheelSensor; }
    public boolean isUseSensors() { return useSensors; }
    public void toggleUseSensors() { useSensors = !useSensors; }
    /**
     * Forces sensors off whatever the current state, where toggleUseSensors would turn them back
     * on if already off.
     */
    public void disableSensors() { useSensors = false; }

    /** Metres travelled per wheel turn. */
    public double getWheelCircumference() { return wheelCircumference; }
    /**
     * Accepts any value as given, including zero or negative; no range is checked here.
     */
    public void setWheelCircumference(double wheelCircumference) { this.wheelCircumference = wheelCircumference; }
    /** km/h. */
    public int getMinSpeed() { return minSpeed; }
    public void setMinSpeed(int minSpeed) { this.minSpeed = minSpeed; }
    public int getScrollBlockSize() { return scrollBlockSize; }
    /**
     * scrollBlockSizePos is set separately; keep it the index of this value in
     * getScrollBlockSizes.
     */
    public void setScrollBlockSize(int scrollBlockSize) { this.scrollBlockSize = scrollBlockSize; }
    public int getScrollBlockSizePos() { return scrollBlockSizePos; }
    public void setScrollBlockSizePos(int scrollBlockSizePos) { this.scrollBlockSizePos = scrollBlockSizePos; }
    public int getScrollSpeed() { return scrollSpeed; }
    /**
     * scrollSpeedPos is set separately; keep it the index of this value in getScrollSpeeds.
     */
    public void setScrollSpeed(int scrollSpeed) { this.scrollSpeed = scrollSpeed; }
    public int getScrollSpeedPos() { return scrollSpeedPos; }
    public void setScrollSpeedPos(int scrollSpeedPos) { this.scrollSpeedPos = scrollSpeedPos; }
    public int getNoteHeightAdjustment() { return noteHeightAdjustment; }
    /**
     * Any int is accepted; getNoteHeight scales it without bounds.
     */
    public void setNoteHeightAdjustment(int noteHeightAdjustment) { this.noteHeightAdjustment = noteHeightAdjustment; }
    /** Extra note height in dp: 5 dp per adjustment step. */
    public int getNoteHeight() { return noteHeightAdjustment * 5; }

    public boolean isAutoAcceptSkip() { return autoAcceptSkip; }
    public void toggleAutoAcceptSkip() { autoAcceptSkip = !autoAcceptSkip; }
    public boolean isAutoAdjustOdoForWP() { return autoAdjustOdoForWP; }
    public void toggleAutoAdjustOdoForWP() { autoAdjustOdoForWP = !autoAdjustOdoForWP; }
    public boolean isAutoScrollSpeed() { return autoScrollSpeed; }
    public void toggleAutoScrollSpeed() { autoScrollSpeed = !autoScrollSpeed; }
    public boolean isCapVisible() { return capVisible; }
    public void toggleCapVisible() { capVisible = !capVisible; }
    public boolean isChronoVisible() { return chronoVisible; }
    public void toggleChronoVisible() { chronoVisible = !chronoVisible; }
    public boolean isClockVisible() { return clockVisible; }
    public void toggleClockVisible() { clockVisible = !clockVisible; }
    public boolean isCompensateForBadAccuracy() { return compensateForBadAccuracy; }
    public void toggleCompensateForBadAccuracy() { compensateForBadAccuracy = !compensateForBadAccuracy; }
    public boolean isDtwVis() { return dtwVis; }
    public void toggleDtwVis() { dtwVis = !dtwVis; }
    public boolean isGPSAccuracyVisible() { return gpsAccuracyVisible; }
    public void toggleGPSAccuracyVisible() { gpsAccuracyVisible = !gpsAccuracyVisible; }
    public boolean isHideRBHundreds() { return hideRBHundreds; }
    public void toggleHideRBHundreds() { hideRBHundreds = !hideRBHundreds; }
    public boolean isHideRBHundredths() { return hideRBHundredths; }
    public void toggleHideRBHundredths() { hideRBHundredths = !hideRBHundredths; }
    public boolean isOdoVisible() { return odoVisible; }
    public void toggleOdoVisible() { odoVisible = !odoVisible; }
    public boolean isOnScreenButtons() { return onScreenButtons; }
    public void toggleOnScreenButtons() { onScreenButtons = !onScreenButtons; }
    public boolean isOneDecimalOdo() { return oneDecimalOdo; }
    public void toggleOneDecimalOdo() { oneDecimalOdo = !oneDecimalOdo; }
    public boolean isOneDecimalPartialOdo() { return oneDecimalPartialOdo; }
    public void toggleOneDecimalPartialOdo() { oneDecimalPartialOdo = !oneDecimalPartialOdo; }
    public boolean isOrdinalVisible() { return ordinalVisible; }
    public void toggleOrdinalVisible() { ordinalVisible = !ordinalVisible; }
    public boolean isRevOdo() { return revOdo; }
    public void toggleRevOdo() { revOdo = !revOdo; }
    public boolean isRevScroll() { return revScroll; }
    public void toggleRevScroll() { revScroll = !revScroll; }
    public boolean isShowDegreeSymbol() { return showDegreeSymbol; }
    public void toggleShowDegreeSymbol() { showDegreeSymbol = !showDegreeSymbol; }
    public boolean isShowPartialOdo() { return showPartialOdo; }
    public void toggleShowPartialOdo() { showPartialOdo = !showPartialOdo; }
    public boolean isShowWpDetails() { return showWpDetails; }
    public void toggleShowWpDetails() { showWpDetails = !showWpDetails; }
    public boolean isShowWpNumber() { return showWpNumber; }
    public boolean isSpeedVisible() { return speedVisible; }
    public void toggleSpeedVisible() { speedVisible = !speedVisible; }
    public boolean isUseBuzzer() { return useBuzzer; }
    public void toggleUseBuzzer() { useBuzzer = !useBuzzer; }
    public boolean isWPArrowVisible() { return wpArrowVisible; }
    public void toggleWPArrowVisible() { wpArrowVisible = !wpArrowVisible; }
    public boolean isWPBarVis() { return wpBarVis; }
    public void toggleWPBarVis() { wpBarVis = !wpBarVis; }
    public boolean isWPOrdVis() { return wpOrdVis; }
    public void toggleWPOrdVis() { wpOrdVis = !wpOrdVis; }
    /**
     * Last persisted flag: a new setting needs its field, a read in loadSettings and a write in
     * saveSettings under the same key and type.
     */
    public boolean isWpAutoTargeting() { return wpAutoTargeting; }
    public void toggleWpAutoTargeting() { wpAutoTargeting = !wpAutoTargeting; }
}
