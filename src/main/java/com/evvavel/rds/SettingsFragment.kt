/*
 * Builds the settings screen, choosing one of two layouts by config.isY1000, and sets every
 * switch, radio button and seek bar from the shared TPConfiguration object. Each control gets a
 * listener that carries an integer code, and the companion object's functions forward to one
 * private handler each. A handler flips or sets a config value and calls saveSettings at once.
 * Most then ask MainActivity to update view visibility, rebuild its adapter or restart.
 * onCreateView must run before any handler, because it fills theView and the two hide switches
 * that the handlers read.
 */
package com.evvavel.rds

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

class SettingsFragment : Fragment() {
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val theView: View = inflater.inflate(if (config.isY1000) R.layout.fragment_settings_bignum else R.layout.fragment_settings, container, false)
        // Kept in a field so the mode handlers can reach centesimaliGroup through the root view
        // even though they get their own view argument.
        this.theView = theView

        if (config.isUserHasRDS) {
            // Safe-call lookups here mean a layout without syncText is passed over instead of
            // failing.
            theView.findViewById<Button>(R.id.syncText)?.visibility = View.VISIBLE
            // Code 1 makes ActivityActionListener call MainActivity.startSync(false).
            theView.findViewById<Button>(R.id.syncText)?.setOnClickListener(ActivityActionListener(this, 1))
        } else {
            theView.findViewById<Button>(R.id.syncText)?.visibility = View.GONE
        }
        // Tapping the title sends code 0, which calls MainActivity.toggleEasterEgg.
        theView.findViewById<TextView>(R.id.settingsTitle).setOnClickListener(ActivityActionListener(this, 0))

        val wheelSensorSwitch: SwitchCompat = theView.findViewById(R.id.orientationLock)
        wheelSensorSwitch.isEnabled = config.isUserHasRDS
        // The switch shows as on only when both flags are true; for example, isUseWheelSensor true
        // with isUserHasRDS false shows it off and disabled.
        wheelSensorSwitch.isChecked = config.isUseWheelSensor && config.isUserHasRDS
        // Code 12 sits at the same place as onUseWheelSensorClick in the companion object's order
        // of SettingsClickListener codes.
        wheelSensorSwitch.setOnClickListener(SettingsClickListener(this, theView, 12))

        // Visibility here follows isUseWheelSensor alone, whatever isUserHasRDS is;
        // onToggleUseWheelSensor keeps it updated later.
        theView.findViewById<Button>(R.id.wheelButton).visibility = if (config.isUseWheelSensor) View.VISIBLE else View.GONE
        // Code 3 opens MainActivity.promptWheelButton.
        theView.findViewById<Button>(R.id.wheelButton).setOnClickListener(ActivityActionListener(this, 3))

        // If allowClientLink cannot be found or set up, the catch calls config.disableSensors(),
        // so sensor use does not stay on without a visible control.
        try {
            val allowCompanionSwitch = theView.findViewById<SwitchCompat>(R.id.allowClientLink)
            allowCompanionSwitch.isChecked = config.isUseSensors
            allowCompanionSwitch.isEnabled = config.isUserHasRDS

            // Code 21 goes to onToggleUseSensors, which does nothing unless isUserHasRDS is set.
            allowCompanionSwitch.setOnClickListener(SettingsClickListener(this, theView, 21));
        }
        catch (e: Exception){
            config.disableSensors()
        }

        // The label is built from BuildConfig.VERSION_NAME, so it shows whatever version the build
        // defines.
        theView.findViewById<TextView>(R.id.versionNumber).text = "RallyRoadbooks v${BuildConfig.VERSION_NAME}";

        val autoConfirmSwitch: SwitchCompat = theView.findViewById(R.id.autoAccept)
        autoConfirmSwitch.isChecked = config.isAutoAcceptSkip
        autoConfirmSwitch.setOnClickListener(SettingsClickListener(this, theView, 22));

        val autoTargetingSwitch: SwitchCompat = theView.findViewById(R.id.autoTarget)
        autoTargetingSwitch.isChecked = config.isWpAutoTargeting
        autoTargetingSwitch.setOnClickListener(SettingsClickListener(this, theView, 23));

        val adjustForWPSwitch: SwitchCompat = theView.findViewById(R.id.autoAdj)
        adjustForWPSwitch.isChecked = config.isAutoAdjustOdoForWP
        adjustForWPSwitch.setOnClickListener(SettingsClickListener(this, theView, 24));

        val revOdoSwitch: SwitchCompat = theView.findViewById(R.id.revOdo)
        revOdoSwitch.isChecked = config.isRevOdo
        revOdoSwitch.setOnClickListener(SettingsClickListener(this, theView, 25));

        val revScrollSwitch: SwitchCompat = theView.findViewById(R.id.revScroll)
        revScrollSwitch.isChecked = config.isRevScroll
        revScrollSwitch.setOnClickListener(SettingsClickListener(this, theView, 26));

        val centesimalsSwitch: SwitchCompat = theView.findViewById(R.id.centesimali)
        centesimalsSwitch.isChecked = config.isShowDegreeSymbol
        centesimalsSwitch.setOnClickListener(SettingsClickListener(this, theView, 19));

        val ordinalSwitch: SwitchCompat = theView.findViewById(R.id.ordinal)
        ordinalSwitch.isChecked = config.isOrdinalVisible
        ordinalSwitch.setOnClickListener(SettingsClickListener(this, theView, 27));

        val onScreenButtonsSwitch: SwitchCompat = theView.findViewById(R.id.onScreenButtons)
        onScreenButtonsSwitch.isChecked = config.isOnScreenButtons
        onScreenButtonsSwitch.setOnClickListener(SettingsClickListener(this, theView, 28));

        val oneDecOdoSwitch: SwitchCompat = theView.findViewById(R.id.oneDecOdo)
        oneDecOdoSwitch.isChecked = config.isOneDecimalOdo
        oneDecOdoSwitch.setOnClickListener(SettingsClickListener(this, theView, 29));

        val oneDecPartialOdoSwitch: SwitchCompat = theView.findViewById(R.id.oneDecParOdo)
        oneDecPartialOdoSwitch.isChecked = config.isOneDecimalPartialOdo
        // From here on the other listener class is used, and its codes start again at 0: 0 is
        // one-decimal partial odo, 1 is the ordinal2 switch, 2 is the buzzer and 3 is the
        // companion radio.
        oneDecPartialOdoSwitch.setOnClickListener(SettingsOptionClickListener(this, theView, 0));

        val dtwSwitch: SwitchCompat = theView.findViewById(R.id.ordinal2)
        dtwSwitch.isChecked = config.isDtwVis
        dtwSwitch.setOnClickListener(SettingsOptionClickListener(this, theView, 1));

        val buzzSwitch : SwitchCompat = theView.findViewById(R.id.buzz)
        buzzSwitch.isChecked = config.isUseBuzzer
        buzzSwitch.setOnClickListener(SettingsOptionClickListener(this, theView, 2));

        try {
            val timeTripRadio = theView.findViewById<RadioButton>(R.id.modeC)
            // modeC is hidden on the big-number layout, but it stays in the layout; a saved mode 3
            // still checks it below.
            if (timeTripRadio != null) {
                if (config.isY1000){
                    timeTripRadio.visibility = View.GONE
                }
            }
        }
        catch (e: Exception){

        }
        try {
            val dakarRadio = theView.findViewById<RadioButton>(R.id.modeF)
            if (dakarRadio != null)
            {
                // Without isUserHasRDS the radio is disabled and its label says so; with it, the
                // short label is used.
                dakarRadio.isEnabled = config.isUserHasRDS
                if (!config.isUserHasRDS) dakarRadio.setText("Dakar (requires an RDS account)") else dakarRadio.setText("Dakar")
            }
        }
        catch (e: Exception){

        }

        try {
            val companionRadio: RadioButton = theView.findViewById(R.id.modeClient)
            companionRadio.isChecked = config.isCompanionMode
            // Unlike the other mode radios, this one uses option code 3, which goes to
            // onSelectModeSix.
            companionRadio.setOnClickListener(SettingsOptionClickListener(this, theView, 3));
        }
        catch (e: Exception){

        }

        try {
            var selectedMode = R.id.modeA
            // Values outside 1 to 6 keep the modeA default; for example, mode 0 checks modeA.
            when (config.mode) {
                1 -> selectedMode = R.id.modeA
                2 -> selectedMode = R.id.modeB
                3 -> selectedMode = R.id.modeC
                // Mode 4 is shown on modeE, and modeE's listener sends code 3, which goes to
                // onSelectModeFour and sets mode 4 again, so the mapping holds both ways.
                4 -> selectedMode = R.id.modeE
                5 -> selectedMode = R.id.modeF
                6 -> selectedMode = R.id.modeClient
            }
            theView.findViewById<RadioButton>(selectedMode).isChecked = true
        }
        catch (e: Exception){

        }

        try {
            // The centesimali options are shown only in mode 4; the mode handlers keep this up to
            // date when the mode changes.
            theView.findViewById<LinearLayout>(R.id.centesimaliGroup).visibility = if (config.mode == 4) View.VISIBLE else View.GONE
        }
        catch (e: Exception){

        }
        try {
            // Codes 0 to 4 go to onSelectModeOne through onSelectModeFive in order.
            theView.findViewById<RadioButton>(R.id.modeA).setOnClickListener(SettingsClickListener(this, theView, 0));
            theView.findViewById<RadioButton>(R.id.modeB).setOnClickListener(SettingsClickListener(this, theView, 1));
            theView.findViewById<RadioButton>(R.id.modeC).setOnClickListener(SettingsClickListener(this, theView, 2));
            theView.findViewById<RadioButton>(R.id.modeE).setOnClickListener(SettingsClickListener(this, theView, 3));
            theView.findViewById<RadioButton>(R.id.modeF).setOnClickListener(SettingsClickListener(this, theView, 4));
        }
        catch (e: Exception){
            // If any mode radio lookup fails, the setup falls back to mode 1 without companion
            // mode, saves, and restarts the activity so the screen is rebuilt in that mode.
            config.isCompanionMode = false
            config.mode = 1
            config.saveSettings(theView.context)
            (activity as MainActivity).restartActivity()
        }

        // Codes 5 to 15, skipping 12, run in the same order as the show-toggle functions in the
        // companion object.
        val odometerSwitch: SwitchCompat = theView.findViewById(R.id.show3)
        odometerSwitch.isChecked = config.isOdoVisible
        odometerSwitch.setOnClickListener(SettingsClickListener(this, theView, 5));

        val capSwitch: SwitchCompat = theView.findViewById(R.id.show1)
        capSwitch.isChecked = config.isCapVisible
        capSwitch.setOnClickListener(SettingsClickListener(this, theView, 6));

        val wpOrdinalSwitch: SwitchCompat = theView.findViewById(R.id.show8)
        wpOrdinalSwitch.isChecked = config.isWPOrdVis
        wpOrdinalSwitch.setOnClickListener(SettingsClickListener(this, theView, 7));

        val partialOdoSwitch: SwitchCompat = theView.findViewById(R.id.show2)
        partialOdoSwitch.isChecked = config.isShowPartialOdo
        partialOdoSwitch.setOnClickListener(SettingsClickListener(this, theView, 8));

        val clockSwitch: SwitchCompat = theView.findViewById(R.id.show4)
        clockSwitch.isChecked = config.isClockVisible
        clockSwitch.setOnClickListener(SettingsClickListener(this, theView, 9));

        val chronoSwitch: SwitchCompat = theView.findViewById(R.id.show5)
        chronoSwitch.isChecked = config.isChronoVisible
        chronoSwitch.setOnClickListener(SettingsClickListener(this, theView, 10));

        val gpsAccuracySwitch: SwitchCompat = theView.findViewById(R.id.show6)
        gpsAccuracySwitch.isChecked = config.isGPSAccuracyVisible
        gpsAccuracySwitch.setOnClickListener(SettingsClickListener(this, theView, 11));

        val speedSwitch: SwitchCompat = theView.findViewById(R.id.show7)
        speedSwitch.isChecked = config.isSpeedVisible
        speedSwitch.setOnClickListener(SettingsClickListener(this, theView, 13));

        val orientationSwitch: SwitchCompat = theView.findViewById(R.id.show9)
        orientationSwitch.isChecked = config.isWPArrowVisible
        orientationSwitch.setOnClickListener(SettingsClickListener(this, theView, 14));

        val progressSwitch: SwitchCompat = theView.findViewById(R.id.show10)
        progressSwitch.isChecked = config.isWPBarVis
        progressSwitch.setOnClickListener(SettingsClickListener(this, theView, 15));

        // Stored in fields so each hide handler can change the other switch's checked and enabled
        // state.
        hideCentesimas = theView.findViewById(R.id.hideCentesimas)
        hideCentenas = theView.findViewById(R.id.hideCentenas)

        hideCentenas.isChecked = config.isHideRBHundreds
        // Each hide switch is disabled while the other is on, so the user cannot turn both on from
        // here; for example, with hundreds hidden, the hundredths switch is greyed out.
        hideCentenas.isEnabled = !config.isHideRBHundredths
        hideCentenas.setOnClickListener(SettingsClickListener(this, theView, 16));

        hideCentesimas.isChecked = config.isHideRBHundredths
        hideCentesimas.isEnabled = !config.isHideRBHundreds
        hideCentesimas.setOnClickListener(SettingsClickListener(this, theView, 17));

        // The listener is attached before progress is set, so it is called for the initial value
        // whenever that value differs from the bar's current position.
        theView.findViewById<SeekBar>(R.id.scrollBlockSize).setOnSeekBarChangeListener(ScrollBlockListener(config))
        theView.findViewById<SeekBar>(R.id.scrollBlockSize).progress = config.scrollBlockSizePos

        theView.findViewById<SeekBar>(R.id.scrollSpeed).setOnSeekBarChangeListener(ScrollSpeedListener(config))
        theView.findViewById<SeekBar>(R.id.scrollSpeed).progress = config.scrollSpeedPos

        theView.findViewById<SeekBar>(R.id.noteMargin).setOnSeekBarChangeListener(NoteHeightListener(config, activity))
        theView.findViewById<SeekBar>(R.id.noteMargin).progress = config.noteHeightAdjustment

        // This visibility is set first and then overridden to GONE further down when iScroll is
        // on, so the order of these steps matters.
        theView.findViewById<LinearLayout>(R.id.scrollSpeedGroup).visibility = if (config.isAutoScrollSpeed) View.GONE else View.VISIBLE

        val autoCompensateSwitch: SwitchCompat = theView.findViewById(R.id.compensateForGpsAccuracy)
        autoCompensateSwitch.isChecked = config.isCompensateForBadAccuracy
        // An inline lambda is used here instead of a coded listener, so this setting has no
        // companion entry.
        autoCompensateSwitch.setOnClickListener { config.toggleCompensateForBadAccuracy(); config.saveSettings(theView.context) }

        val autoScrollSwitch: SwitchCompat = theView.findViewById(R.id.autoScrollSpeed)
        autoScrollSwitch.isChecked = config.isAutoScrollSpeed
        autoScrollSwitch.setOnClickListener(SettingsClickListener(this, theView, 18));

        theView.findViewById<SeekBar>(R.id.minSpeedSeekBar).setOnSeekBarChangeListener(MinSpeedListener(config, theView.context))
        // Bar positions start at 0 while minSpeed starts at 1; for example, minSpeed 5 puts the
        // bar at 4.
        theView.findViewById<SeekBar>(R.id.minSpeedSeekBar).progress = config.minSpeed - 1

        val showDetailsSwitch: SwitchCompat = theView.findViewById(R.id.details)
        showDetailsSwitch.isChecked = config.isShowWpDetails
        showDetailsSwitch.setOnClickListener(SettingsClickListener(this, theView, 20));

        val iScroll = theView.findViewById<SwitchCompat>(R.id.iScroll)
        // iScroll gets an inline listener and has no code.
        iScroll.isChecked = config.iScroll

        // With iScroll on, the manual scroll-speed and minimum-speed groups are hidden and the
        // auto-scroll switch is locked, which also stops onToggleAutoScrollSpeed from being
        // reached.
        if (config.iScroll)
        {
            theView.findViewById<LinearLayout>(R.id.scrollSpeedGroup).visibility = View.GONE
            theView.findViewById<SwitchCompat>(R.id.autoScrollSpeed).isEnabled = false
            theView.findViewById<LinearLayout>(R.id.minSpeedGroup).visibility = View.GONE
        }

        iScroll.setOnClickListener {
            // The config is toggled first. The switch has already flipped its own checked state
            // before onClick runs, so isChecked below gives the new value and must match the
            // config.
            config.toggleIScroll()
            if (iScroll.isChecked)
            {
                theView.findViewById<LinearLayout>(R.id.scrollSpeedGroup).visibility = View.GONE
                theView.findViewById<SwitchCompat>(R.id.autoScrollSpeed).isEnabled = false
                theView.findViewById<LinearLayout>(R.id.minSpeedGroup).visibility = View.GONE
            }
            else
            {
                // Turning iScroll off restores the minimum-speed group and the auto-scroll switch.
                // Manual speed returns only if auto speed is off, the same rule used at setup.
                theView.findViewById<LinearLayout>(R.id.minSpeedGroup).visibility = View.VISIBLE
                theView.findViewById<SwitchCompat>(R.id.autoScrollSpeed).isEnabled = true
                if (!config.isAutoScrollSpeed)
                {
                    theView.findViewById<LinearLayout>(R.id.scrollSpeedGroup).visibility = View.VISIBLE
                }
            }
            config.saveSettings(theView.context)
        }

        // Code 2 calls promptNoteMarginSuggestion(true) on MainActivity.
        theView.findViewById<TextView>(R.id.noteMarginSuggestion).setOnClickListener(ActivityActionListener(this, 2));

        return theView
    }

    /**
     * Fetched once when the fragment is built; every handler changes this same object and then
     * saves it.
     */
    private val config: TPConfiguration = ConfigurationManager.getConfiguration()
    /**
     * lateinit, so any handler that reads these before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var theView: View
    lateinit var hideCentenas: SwitchCompat
    lateinit var hideCentesimas: SwitchCompat

    private fun onSelectModeOne(view: View){
        config.isCompanionMode = false
        // The old mode is read before it is overwritten. Leaving mode 5 or 6 restarts the
        // activity, while a move among 1 to 4 only updates visibility; for example, 5 to 1
        // restarts and 3 to 1 does not.
        val oldMode = config.mode
        config.mode = 1
        config.saveSettings(view.context)
        theView.findViewById<LinearLayout>(R.id.centesimaliGroup).visibility = View.GONE
        // The cast assumes the host activity is MainActivity; any other host would throw
        // ClassCastException.
        if (oldMode >= 5) (activity as MainActivity).restartActivity() else (activity as MainActivity).updateViewVisibility()
    }

    /**
     * Same flow as onSelectModeOne, but for mode 2; centesimaliGroup is hidden because it belongs
     * only to mode 4.
     */
    private fun onSelectModeTwo(view: View){
        config.isCompanionMode = false
        val oldMode = config.mode
        config.mode = 2
        config.saveSettings(view.context)
        theView.findViewById<LinearLayout>(R.id.centesimaliGroup).visibility = View.GONE
        if (oldMode >= 5) (activity as MainActivity).restartActivity() else (activity as MainActivity).updateViewVisibility()
    }

    /**
     * Same flow as onSelectModeOne, but for mode 3.
     */
    private fun onSelectModeThree(view: View){
        config.isCompanionMode = false
        val oldMode = config.mode
        config.mode = 3
        config.saveSettings(view.context)
        theView.findViewById<LinearLayout>(R.id.centesimaliGroup).visibility = View.GONE
        if (oldMode >= 5) (activity as MainActivity).restartActivity() else (activity as MainActivity).updateViewVisibility()
    }

    /**
     * The only mode handler that shows centesimaliGroup, matching the mode == 4 rule in
     * onCreateView.
     */
    private fun onSelectModeFour(view: View){
        config.isCompanionMode = false
        val oldMode = config.mode
        config.mode = 4
        config.saveSettings(view.context)
        theView.findViewById<LinearLayout>(R.id.centesimaliGroup).visibility = View.VISIBLE
        if (oldMode >= 5) (activity as MainActivity).restartActivity() else (activity as MainActivity).updateViewVisibility()
    }

    /**
     * Mode 5 always restarts, whatever the old mode was, so no old value is kept.
     */
    private fun onSelectModeFive(view: View){
        config.isCompanionMode = false
        config.mode = 5
        config.saveSettings(view.context)
        (activity as MainActivity).restartActivity()
    }

    private fun onSelectModeSix(view: View){
        // Companion mode is toggled rather than set. When it ends up on, mode becomes 6; when it
        // ends up off, mode keeps its earlier value. Either way the activity restarts.
        config.toggleCompanionMode()
        if (config.isCompanionMode) config.mode = 6
        config.saveSettings(view.context)
        (activity as MainActivity).restartActivity()
    }

    /**
     * Toggles that only change behaviour save and do nothing else; nothing on screen depends on
     * them right away.
     */
    private fun onToggleWpAutoTargeting(view: View){
        config.toggleWpAutoTargeting()
        config.saveSettings(view.context)
    }

    /**
     * Display toggles like this one ask MainActivity.updateViewVisibility to show or hide the
     * matching element at once.
     */
    private fun onToggleOdoVisible(view: View) {
        config.toggleOdoVisible()
        config.saveSettings(view.context)
        (activity as MainActivity).updateViewVisibility()
    }

    private fun onToggleCapVisible(view: View){
        config.toggleCapVisible()
        config.saveSettings(view.context)
        (activity as MainActivity).updateViewVisibility()
    }

    private fun onToggleOneDecimalOdo(view: View) {
        config.toggleOneDecimalOdo()
        config.saveSettings(view.context)
        (activity as MainActivity).updateViewVisibility()
    }

    private fun onToggleOneDecimalPartialOdo(view: View) {
        config.toggleOneDecimalPartialOdo()
        config.saveSettings(view.context)
        (activity as MainActivity).updateViewVisibility()
    }

    private fun onToggleWPBarVis(view: View) {
        config.toggleWPBarVis()
        config.saveSettings(view.context)
        (activity as MainActivity).updateViewVisibility()
    }

    private fun onToggleChronoVisible(view: View) {
        config.toggleChronoVisible()
        config.saveSettings(view.context)
        (activity as MainActivity).updateViewVisibility()
    }

    private fun onToggleWPOrdVis(view: View) {
        config.toggleWPOrdVis()
        config.saveSettings(view.context)
        (activity as MainActivity).updateViewVisibility()
    }

    private fun onToggleGPSAccuracyVisible(view: View) {
        config.toggleGPSAccuracyVisible()
        config.saveSettings(view.context)
        (activity as MainActivity).updateViewVisibility()
    }

    private fun onToggleWPArrowVisible(view: View) {
        config.toggleWPArrowVisible()
        config.saveSettings(view.context)
        (activity as MainActivity).updateViewVisibility()
    }

    private fun onToggleShowPartialOdo(view: View) {
        config.toggleShowPartialOdo()
        config.saveSettings(view.context)
        (activity as MainActivity).updateViewVisibility()
    }

    private fun onToggleSpeedVisible(view: View) {
        config.toggleSpeedVisible()
        config.saveSettings(view.context)
        (activity as MainActivity).updateViewVisibility()
    }

    private fun onToggleClockVisible(view: View) {
        config.toggleClockVisible()
        config.saveSettings(view.context)
        (activity as MainActivity).updateViewVisibility()
    }

    private fun onToggleOnScreenButtons(view: View) {
        config.toggleOnScreenButtons()
        config.saveSettings(view.context)
        (activity as MainActivity).updateViewVisibility()
    }

    /**
     * Goes with the ordinal2 switch, option code 1.
     */
    private fun onToggleDtwVis(view: View) {
        config.toggleDtwVis()
        config.saveSettings(view.context)
        (activity as MainActivity).updateViewVisibility()
    }

    /**
     * Calls rebuildAdapter instead of updateViewVisibility, the same route used for the details
     * and hide-digit toggles.
     */
    private fun onToggleOrdinalVisible(view: View) {
        config.toggleOrdinalVisible()
        config.saveSettings(view.context)
        (activity as MainActivity).rebuildAdapter()
    }

    private fun onToggleShowWpDetails(view: View) {
        config.toggleShowWpDetails()
        config.saveSettings(view.context)
        (activity as MainActivity).rebuildAdapter()
    }

    private fun onToggleHideRBHundredths(view: View) {
        // If the toggle leaves both hide flags on, hundreds is turned back off and its switch is
        // synced, so some digits always stay visible. Then hundreds is enabled only while
        // hundredths is off.
        config.toggleHideRBHundredths()

        if (config.isHideRBHundreds && config.isHideRBHundredths) // avoid hiding everything
        {
            config.toggleHideRBHundreds()
            hideCentenas.isChecked = config.isHideRBHundreds
        }

        hideCentenas.isEnabled = !config.isHideRBHundredths
        config.saveSettings(view.context)
        (activity as MainActivity).rebuildAdapter()
    }

    private fun onToggleHideRBHundreds(view: View) {
        // Mirror of onToggleHideRBHundredths: it undoes hundredths if both end up hidden, then
        // locks the hundredths switch while hundreds is on.
        config.toggleHideRBHundreds()
        if (config.isHideRBHundreds && config.isHideRBHundredths) // avoid hiding everything
        {
            config.toggleHideRBHundredths()
            hideCentesimas.isChecked = config.isHideRBHundredths
        }

        hideCentesimas.isEnabled = !config.isHideRBHundreds
        config.saveSettings(view.context)
        (activity as MainActivity).rebuildAdapter()
    }

    private fun onToggleAutoAdjustOdoForWP(view: View){
        config.toggleAutoAdjustOdoForWP()
        config.saveSettings(view.context)
    }

    private fun onToggleAutoAcceptSkip(view: View){
        config.toggleAutoAcceptSkip()
        config.saveSettings(view.context)
    }

    private fun onToggleRevOdo(view: View){
        config.toggleRevOdo()
        config.saveSettings(view.context)
    }

    private fun onToggleRevScroll(view: View){
        config.toggleRevScroll()
        config.saveSettings(view.context)
    }

    private fun onToggleShowDegreeSymbol(view: View){
        config.toggleShowDegreeSymbol()
        config.saveSettings(view.context)
    }

    private fun onToggleAutoScrollSpeed(view: View){
        config.toggleAutoScrollSpeed()
        // view is the fragment root here, so scrollSpeedGroup is found from it; manual speed is
        // shown only while auto speed is off.
        view.findViewById<LinearLayout>(R.id.scrollSpeedGroup).visibility = if (config.isAutoScrollSpeed) View.GONE else View.VISIBLE
        config.saveSettings(view.context)
    }

    private fun onToggleUseBuzzer(view: View){
        config.toggleUseBuzzer()
        config.saveSettings(view.context)
        // Turning the buzzer off also stops any sound that is playing; turning it on starts
        // nothing.
        if (!config.isUseBuzzer) (activity as MainActivity).stopAllSounds()
    }

    private fun onToggleUseSensors(view: View){
        // Without isUserHasRDS the click leaves config unchanged and saves nothing.
        if (config.isUserHasRDS)
        {
            config.toggleUseSensors()
            config.saveSettings(view.context)
        }
    }

    private fun onToggleUseWheelSensor(view: View){
        config.toggleUseWheelSensor()
        // Keeps the wheel button's visibility in step with the new flag, the same rule as at
        // setup.
        view.findViewById<Button>(R.id.wheelButton).visibility = if (config.isUseWheelSensor) View.VISIBLE else View.GONE
        config.saveSettings(view.context)
    }

    /**
     * What the top-level SettingsClickListener and SettingsOptionClickListener call, by code.
     */
    companion object {
        /**
         * Codes 0 to 4 select the modes; the other codes toggle one setting each. The view passed in
         * is the fragment root, not the clicked view v.
         */
        // types 0-4 are the mode radio buttons
        @JvmStatic fun onSelectModeOne(fragment: SettingsFragment, view: View) = fragment.onSelectModeOne(view)
        /**
         * Each wrapper only forwards to the private handler on the given fragment, so all state
         * changes stay in the instance.
         */
        @JvmStatic fun onSelectModeTwo(fragment: SettingsFragment, view: View) = fragment.onSelectModeTwo(view)
        @JvmStatic fun onSelectModeThree(fragment: SettingsFragment, view: View) = fragment.onSelectModeThree(view)
        @JvmStatic fun onSelectModeFour(fragment: SettingsFragment, view: View) = fragment.onSelectModeFour(view)
        @JvmStatic fun onSelectModeFive(fragment: SettingsFragment, view: View) = fragment.onSelectModeFive(view)
        /**
         * From here to onOneDecimalOdoClick the order matches the SettingsClickListener codes 5 to
         * 29 that onCreateView hands out; for example, 12 is the wheel sensor switch and 16 and 17
         * are the two hide switches.
         */
        @JvmStatic fun onOdoVisibleClick(fragment: SettingsFragment, view: View) = fragment.onToggleOdoVisible(view)
        @JvmStatic fun onCapVisibleClick(fragment: SettingsFragment, view: View) = fragment.onToggleCapVisible(view)
        @JvmStatic fun onWPOrdVisClick(fragment: SettingsFragment, view: View) = fragment.onToggleWPOrdVis(view)
        @JvmStatic fun onShowPartialOdoClick(fragment: SettingsFragment, view: View) = fragment.onToggleShowPartialOdo(view)
        @JvmStatic fun onClockVisibleClick(fragment: SettingsFragment, view: View) = fragment.onToggleClockVisible(view)
        @JvmStatic fun onChronoVisibleClick(fragment: SettingsFragment, view: View) = fragment.onToggleChronoVisible(view)
        @JvmStatic fun onGPSAccuracyVisibleClick(fragment: SettingsFragment, view: View) = fragment.onToggleGPSAccuracyVisible(view)
        @JvmStatic fun onUseWheelSensorClick(fragment: SettingsFragment, view: View) = fragment.onToggleUseWheelSensor(view)
        @JvmStatic fun onSpeedVisibleClick(fragment: SettingsFragment, view: View) = fragment.onToggleSpeedVisible(view)
        @JvmStatic fun onWPArrowVisibleClick(fragment: SettingsFragment, view: View) = fragment.onToggleWPArrowVisible(view)
        @JvmStatic fun onWPBarVisClick(fragment: SettingsFragment, view: View) = fragment.onToggleWPBarVis(view)
        @JvmStatic fun onHideRBHundredsClick(fragment: SettingsFragment, view: View) = fragment.onToggleHideRBHundreds(view)
        @JvmStatic fun onHideRBHundredthsClick(fragment: SettingsFragment, view: View) = fragment.onToggleHideRBHundredths(view)
        @JvmStatic fun onAutoScrollSpeedClick(fragment: SettingsFragment, view: View) = fragment.onToggleAutoScrollSpeed(view)
        @JvmStatic fun onShowDegreeSymbolClick(fragment: SettingsFragment, view: View) = fragment.onToggleShowDegreeSymbol(view)
        @JvmStatic fun onShowWpDetailsClick(fragment: SettingsFragment, view: View) = fragment.onToggleShowWpDetails(view)
        @JvmStatic fun onUseSensorsClick(fragment: SettingsFragment, view: View) = fragment.onToggleUseSensors(view)
        @JvmStatic fun onAutoAcceptSkipClick(fragment: SettingsFragment, view: View) = fragment.onToggleAutoAcceptSkip(view)
        @JvmStatic fun onWpAutoTargetingClick(fragment: SettingsFragment, view: View) = fragment.onToggleWpAutoTargeting(view)
        @JvmStatic fun onAutoAdjustOdoForWPClick(fragment: SettingsFragment, view: View) = fragment.onToggleAutoAdjustOdoForWP(view)
        @JvmStatic fun onRevOdoClick(fragment: SettingsFragment, view: View) = fragment.onToggleRevOdo(view)
        @JvmStatic fun onRevScrollClick(fragment: SettingsFragment, view: View) = fragment.onToggleRevScroll(view)
        @JvmStatic fun onOrdinalVisibleClick(fragment: SettingsFragment, view: View) = fragment.onToggleOrdinalVisible(view)
        @JvmStatic fun onOnScreenButtonsClick(fragment: SettingsFragment, view: View) = fragment.onToggleOnScreenButtons(view)
        @JvmStatic fun onOneDecimalOdoClick(fragment: SettingsFragment, view: View) = fragment.onToggleOneDecimalOdo(view)

        /**
         * These four follow the order of the SettingsOptionClickListener codes 0 to 3 set in
         * onCreateView.
         */
        @JvmStatic fun onOneDecimalPartialOdoClick(fragment: SettingsFragment, view: View) = fragment.onToggleOneDecimalPartialOdo(view)
        @JvmStatic fun onDtwVisClick(fragment: SettingsFragment, view: View) = fragment.onToggleDtwVis(view)
        @JvmStatic fun onUseBuzzerClick(fragment: SettingsFragment, view: View) = fragment.onToggleUseBuzzer(view)
        /**
         * Mode six is grouped with the option handlers, not with the other mode selectors, because
         * its radio uses option code 3.
         */
        @JvmStatic fun onSelectModeSix(fragment: SettingsFragment, view: View) = fragment.onSelectModeSix(view)
    }

    /**
     * Handles buttons that call MainActivity directly and do not change config.
     */
    private class ActivityActionListener(fragment: SettingsFragment, type: Int) : View.OnClickListener {
        private val fragment = fragment
        private val callbackType = type

        override fun onClick(v: View) {
            when (callbackType) {
                // requireContext throws IllegalStateException when the fragment is not attached,
                // and the cast assumes a MainActivity host. Codes outside 0 to 3 do nothing.
                0 -> (fragment.requireContext() as MainActivity).toggleEasterEgg()
                1 -> (fragment.requireContext() as MainActivity).startSync(false)
                2 -> (fragment.requireContext() as MainActivity).promptNoteMarginSuggestion(true)
                3 -> (fragment.requireContext() as MainActivity).promptWheelButton()
            }
        }
    }
}
