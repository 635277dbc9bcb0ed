/*
 * Binds the notes of an OpenRallyTagDatasource into RecyclerView rows, one row per note followed
 * by six blank rows. onCreateViewHolder loads the configuration and picks one of two layouts;
 * onBindViewHolder then reads that configuration and the datasource to size each row, colour it by
 * closeness and danger, choose the waypoint icon and frame bars from the note type, and decode the
 * tulip and note images. Long presses on the odometer, tulip box, note image and GPS label go
 * through the static companion functions, which answer through the RoadbookCallback, the lexicon
 * action or a map intent. The caller keeps the blinking row, marked notes and waypoint list
 * current through setBlink, setMarkedNotes and setWpList, and these only take effect on the next
 * bind.
 */
package com.evvavel.rds.ort

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.ContextCompat.getString
import androidx.core.content.ContextCompat.startActivity
import androidx.recyclerview.widget.RecyclerView

import com.evvavel.rds.ConfigurationManager
import com.evvavel.rds.MainActivityAction
import com.evvavel.rds.R
import com.evvavel.rds.RoadbookCallback
import com.evvavel.rds.RoadbookWaypoint
import com.evvavel.rds.TPConfiguration
import com.evvavel.rds.util.PaintView

private const val TAG = "TP-ORT-ADAPTER"

/**
 * closeDistance is turned into the tooClose threshold at construction; dataset, adjustOdo and the
 * waypoint list are kept and read again on every bind or long press.
 */
class OpenRallyTagAdapter(private val dataset: OpenRallyTagDatasource, closeDistance: Int, private var wpList: MutableList<RoadbookWaypoint>, private val adjustOdo: RoadbookCallback) : RecyclerView.Adapter<OpenRallyTagAdapter.ItemViewHolder>() {
    /**
     * Created on the first bind of the blinking row and reused afterwards; isAnimInitialized
     * guards that first access.
     */
    lateinit var anim: AlphaAnimation
    private lateinit var config : TPConfiguration
    /**
     * Divides by 1000 so the threshold can be compared with the datasource distances, e.g. a
     * closeDistance of 150 becomes 0.15.
     */
    private var tooClose = closeDistance.toDouble() / 1000.0
    /**
     * Position of the row whose danger-3 box blinks, or -1 when none does; only setBlink writes
     * it.
     */
    var blinkD3: Int = -1
        private set
    /**
     * Holds one-based note numbers, which is why the bind looks up position + 1.
     */
    private var markedNotes= mutableListOf<Int>()
    /**
     * Stays null until setShowLexicon is called, and invokeLexicon does nothing while it is null.
     */
    private var showLexicon : (() -> Unit)?=null
    /**
     * Looks each child view up once, when the holder is built, so a bind only touches cached
     * references. marked, wp_details_box and userHighlights are nullable, and the bind reaches
     * them only through null checks or safe calls, so a layout without those ids still binds.
     */
    class ItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val box : LinearLayout = view.findViewById(R.id.box)
        private val tulip_box : ConstraintLayout = view.findViewById(R.id.tulip_box)
        private val notes_box : LinearLayout = view.findViewById(R.id.notes_box)
        private val odometer : TextView = view.findViewById(R.id.odometer)
        private val dangerBar : LinearLayout = view.findViewById(R.id.danger_bar)
        private val distanceToNext : TextView = view.findViewById(R.id.distance_to_next)
        private val number : TextView = view.findViewById(R.id.number)
        private val arrowDown : ImageView = view.findViewById(R.id.arrow_down)
        private val wpIcon : ImageView = view.findViewById(R.id.wp_icon)
        private val cap : TextView = view.findViewById(R.id.cap)
        private val gps : TextView = view.findViewById(R.id.gps)
        private val tulip : ImageView = view.findViewById(R.id.tulip)
        private val symbols : LinearLayout = view.findViewById(R.id.symbols)
        private val notes : ImageView = view.findViewById(R.id.notes)
        private val notes_1 : ImageView = view.findViewById(R.id.notes_1)
        private val notes_2 : ImageView = view.findViewById(R.id.notes_2)
        private val notes_3 : ImageView = view.findViewById(R.id.notes_3)
        private val notes_4 : ImageView = view.findViewById(R.id.notes_4)
        private val notes_text : TextView = view.findViewById(R.id.notes_text)
        private val danger3_box : LinearLayout = view.findViewById(R.id.danger3_box)
        private var bar_top: LinearLayout = view.findViewById(R.id.bar_top)
        private var bar_left: LinearLayout = view.findViewById(R.id.bar_left)
        private var bar_bottom: LinearLayout = view.findViewById(R.id.bar_bottom)
        private var bar_right: LinearLayout = view.findViewById(R.id.bar_right)
        private var white: LinearLayout = view.findViewById(R.id.white)
        private var note: LinearLayout = view.findViewById(R.id.note)
        private var root: LinearLayout = view.findViewById(R.id.root)
        private var reset: TextView = view.findViewById(R.id.reset)
        private val wp_details : TextView = view.findViewById(R.id.wp_details)
        private val wp_details_box : LinearLayout? =try { view.findViewById(R.id.wp_details_box)}catch (e:Exception) { null }
        private val wp_number : TextView = view.findViewById(R.id.wp_number)
        private val marked : ImageView? = try { view.findViewById(R.id.marked) } catch (e: Exception) { null }
        private val userHighlights : PaintView? = try { view.findViewById(R.id.userHighlights)} catch (e:Exception) {null}
        private var neu_top: LinearLayout = view.findViewById(R.id.neu_top)
        private var neu_bottom: LinearLayout = view.findViewById(R.id.neu_bottom)
        private var neu_left: LinearLayout = view.findViewById(R.id.neu_left)
        private var neu_right: LinearLayout = view.findViewById(R.id.neu_right)

        /**
         * These getters only hand out the cached views; onBindViewHolder and the companion
         * functions reach the row through them.
         */
        fun getArrowDown() : ImageView {
            return arrowDown
        }
        fun getBarBottom() : LinearLayout {
            return bar_bottom
        }
        fun getBarLeft() : LinearLayout {
            return bar_left
        }

        fun getBarRight() : LinearLayout {
            return bar_right
        }

        fun getBarTop() : LinearLayout {
            return bar_top
        }
        fun getBox(): LinearLayout {
            return box
        }
        fun getCap() : TextView {
            return cap
        }
        fun getDanger3Box() : LinearLayout {
            return danger3_box
        }
        fun getDangerBar(): LinearLayout {
            return dangerBar
        }
        fun getDistanceToNext() : TextView {
            return distanceToNext
        }

        fun getGps() : TextView {
            return gps
        }
        fun getMarked() : ImageView? {
            return marked
        }
        fun getNeuBottom() : LinearLayout {
            return neu_bottom
        }
        fun getNeuLeft() : LinearLayout {
            return neu_left
        }
        fun getNeuRight() : LinearLayout {
            return neu_right
        }
        fun getNeuTop() : LinearLayout {
            return neu_top
        }
        fun getNote() : LinearLayout {
            return note
        }
        fun getNotes() : ImageView {
            return notes
        }
        fun getNotes1() : ImageView {
            return notes_1
        }
        fun getNotes2() : ImageView {
            return notes_2
        }
        fun getNotes3() : ImageView {
            return notes_3
        }
        fun getNotes4() : ImageView {
            return notes_4
        }
        fun getNotesBox() : LinearLayout {
            return notes_box
        }
        fun getNotesText() : TextView {
            return notes_text
        }
        fun getNumber() : TextView {
            return number
        }
        fun getOdometer() : TextView {
            return odometer
        }
        fun getReset() : TextView {
            return reset
        }
        fun getRoot() : LinearLayout {
            return root
        }
        fun getSymbols() : LinearLayout {
            return symbols
        }
        fun getTulip() : ImageView {
            return tulip
        }
        fun getTulipBox() : ConstraintLayout {
            return tulip_box
        }
        fun getUserHighlights() : PaintView? {
            return userHighlights
        }
        fun getWhite() : LinearLayout {
            return white
        }
        fun getWpIcon() : ImageView {
            return wpIcon
        }
        fun getWpDetails(): TextView {
            return wp_details
        }
        fun getWpDetailsBox(): LinearLayout? {
            return wp_details_box
        }
        fun getWpNumber() : TextView {
            return wp_number
        }
    }

    /**
     * Appends six blank padding rows after the last note; onBindViewHolder draws every position at
     * or past getNoteCount() as a white row. With 10 notes the count is 16 and positions 10 to 15
     * are blank.
     */
    override fun getItemCount(): Int {
        return dataset.getNoteCount() + 6
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Highlights are bound for padding positions too, since this test does not exclude them;
        // when the feature is off or the view is missing the view is hidden, and the safe call
        // does nothing if it is absent.
        if (config.isUserHasRDS() && holder.getUserHighlights() != null && position > -1) {
            holder.getUserHighlights()?.bindNote(position, dataset)
        } else {
            holder.getUserHighlights()?.visibility = View.GONE
        }

            // Padding row: only the white filler shows. Because holders are recycled, the note
            // branch below has to set every one of these visibilities back.
            if (position > dataset.getNoteCount() - 1) {
            holder.getWhite().visibility = View.VISIBLE
            holder.getNote().visibility = View.INVISIBLE
            holder.getDangerBar().visibility = View.INVISIBLE
            holder.getDanger3Box().visibility = View.INVISIBLE
            holder.getBarLeft().visibility = View.INVISIBLE
            holder.getBarRight().visibility = View.INVISIBLE
            holder.getBarTop().visibility = View.INVISIBLE
            holder.getBarBottom().visibility = View.INVISIBLE
        } else {
            holder.getWhite().visibility = View.INVISIBLE
            holder.getNote().visibility = View.VISIBLE
            // Hidden by default; only the waypoint-type branches below show the number again.
            holder.getWpNumber().visibility = View.GONE
            //Notes Height Management
            val scale = holder.itemView.context.resources.displayMetrics.density
            val dps = 120 + config.getNoteHeightAdjustment()*5
            val height = if(config.isY1000()) (dps*scale).toInt() else ((config.getNoteHeight() + 150)*scale + 0.5f).toInt()
            val newParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            // Fresh params are set on every bind, so a recycled row never keeps the height of a
            // note from another configuration.
            holder.getRoot().layoutParams = newParams

            // Column weights for roadbooks not created by Rally Navigator
            if (dataset.getCreator() != "Rally Navigator") {
                // With zero base width, the weights 0.72, 1.2 and 0.703 split the row between the
                // box, tulip box and notes box. The creator is matched as an exact string, and a
                // match keeps the layout's own weights.
                holder.getBox().layoutParams = LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 0.72f
                )
                holder.getTulipBox().layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1.2f
                ).apply {
                    setMargins(1,0,1,0)
                }
                holder.getNotesBox().layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0.703f
                )
            }
            holder.getOdometer().text = dataset.formatNoteDistance(position)

            // Both listeners are set again on each bind so they capture the current position;
            // returning true from the companion functions consumes the long press.
            holder.getOdometer().setOnLongClickListener { displayOdometer(this, position) }
            holder.getTulipBox().setOnLongClickListener { adjustOdometer(this, position) }
            // For example, markedNotes containing 3 shows the marker on position 2.
            if (holder.getMarked() != null) holder.getMarked()?.visibility =
                if (markedNotes.contains(position + 1)) View.VISIBLE else View.GONE
            // Danger 2 shows the plain bar and danger 3 the boxed warning; any other value hides
            // both.
            holder.getDangerBar().visibility = if (dataset.getNoteDanger(position) == 2) View.VISIBLE else View.INVISIBLE
            holder.getDanger3Box().visibility = if (dataset.getNoteDanger(position) == 3) View.VISIBLE else View.INVISIBLE
            
            // Alpha runs from 0 to 1 in 250 ms and reverses without end, so one blink takes 500
            // ms. The animation is attached to the danger-3 box of the holder bound when it is
            // first created, and later binds of the blinking row only restart it.
            if (position == blinkD3) {
                if(!isAnimInitialized()) {
                    anim = AlphaAnimation( 0f, 1f )
                    anim.repeatMode = Animation.REVERSE
                    anim.repeatCount = Animation.INFINITE
                    anim.duration = 250
                    holder.getDanger3Box().animation = anim
                }
                anim.start()
            } else {
                // A recycled holder may still carry the animation from an earlier blinking row, so
                // every other row clears it.
                holder.getDanger3Box().clearAnimation()
            }
            // Uses the default locale, so 1.234 shows as 1.23, or with a comma in locales that use
            // one.
            holder.getDistanceToNext().text = String.format("%.2f", dataset.getDistance(position))
            holder.getNumber().text = dataset.getNoteOrdinal(position).toString()
            var hasNoteImages = false
            // A note counts as near when its distance is at most tooClose, but never on the first
            // row. With tooClose 0.15, a distance of 0.10 at position 3 gets the alert background.
            var isNear = dataset.getDistance(position)<=tooClose && position > 0
            if(isNear) holder.getBox().setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.alert))
            else  holder.getBox().setBackgroundColor(Color.WHITE)
            // Hidden first, then shown only by one of the two checks below.
            holder.getArrowDown().visibility = View.INVISIBLE
            // A plain down arrow warns that the next note follows within tooClose; it is skipped
            // on the last note, which has no next note.
            if(dataset.getDistanceToNextNote(position)<=tooClose && (position < dataset.getNoteCount() - 1)) {
                holder.getArrowDown().visibility = View.VISIBLE
                holder.getArrowDown().setImageDrawable(
                    ContextCompat.getDrawable(
                        holder.itemView.context,
                        R.drawable.ort_down_arrow
                    )
                    )
                    // Clears any brown tint a recycled holder kept from the warning arrow below.
                    holder.getArrowDown().colorFilter = null
            }
            // Overrides the plain arrow when the close next note has danger 3. This check does not
            // repeat the last-note test, so for the last note it alone decides whether an arrow
            // shows.
            if(dataset.getNextNoteDanger(position)==3&&dataset.getDistanceToNextNote(position)<=tooClose){
                holder.getArrowDown().setImageDrawable(
                    ContextCompat.getDrawable(
                        holder.itemView.context,
                        R.drawable.ort_warning_arrow
                    )
                )
                holder.getArrowDown().setColorFilter(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.brown
                    )
                )
                holder.getArrowDown().visibility = View.VISIBLE
            }
            // Details are hidden unless the configuration asks for them, and an unflagged Wpp note
            // keeps them hidden even then, which matches the blank icon its branch below shows.
            holder.getWpDetails().visibility = View.INVISIBLE
            holder.getWpDetailsBox()?.visibility = View.INVISIBLE
            holder.getWpDetails().text = dataset.getDistanceLabel(position)
            val noteType = dataset.getNoteType(position)
            val hiddenWpp = noteType == config.getWpWpp() && !dataset.isNoteFlagged(position)
            if (config.isShowWpDetails() && !hiddenWpp){
                holder.getWpDetails().visibility = View.VISIBLE
                holder.getWpDetailsBox()?.visibility = View.VISIBLE
            }
            // Everything that a type branch may switch on is reset here first, because a recycled
            // holder keeps the state of the note it showed before; the branches below only turn
            // things on.
            holder.getBarLeft().visibility = View.INVISIBLE
            holder.getBarRight().visibility = View.INVISIBLE
            holder.getBarTop().visibility = View.INVISIBLE
            holder.getBarBottom().visibility = View.INVISIBLE
            holder.getNotes().visibility = View.GONE
            holder.getNotes1().visibility = View.GONE
            holder.getNotes2().visibility = View.GONE
            holder.getNotes3().visibility = View.GONE
            holder.getNotes4().visibility = View.GONE
            holder.getSymbols().visibility = View.GONE
            holder.getTulipBox().setBackgroundColor(Color.WHITE)
            holder.getNeuTop().visibility = View.INVISIBLE
            holder.getNeuBottom().visibility = View.INVISIBLE
            holder.getNeuLeft().visibility = View.INVISIBLE
            holder.getNeuRight().visibility = View.INVISIBLE
            // Side bars mark a note inside a zone, and neutralization side bars mark a note in
            // neutralization unless it is a check-type note.
            if(dataset.isNoteInZone(position)){
                holder.getBarLeft().visibility = View.VISIBLE
                holder.getBarRight().visibility = View.VISIBLE
            }
            if(dataset.isNoteInNeutralization(position)){
                if(noteType != config.getWpCheck()) {
                    holder.getNeuLeft().visibility = View.VISIBLE
                    holder.getNeuRight().visibility = View.VISIBLE
                }
            }
            // Made visible again here because the Wpp and fall-through branches below hide the
            // icon.
            holder.getWpIcon().visibility = View.VISIBLE
            if(dataset.isNoteReset(position)){
                holder.getReset().visibility = View.VISIBLE
            }
            else{
                holder.getReset().visibility = View.GONE
            }
            // Wpn notes get red text only when they are not near, so near rows keep black text on
            // the alert background.
            if (noteType == config.getWpWpn()&&!isNear){
                    holder.getOdometer().setTextColor(ContextCompat.getColor(holder.getOdometer().context, R.color.red))
                holder.getDistanceToNext().setTextColor(ContextCompat.getColor(holder.getOdometer().context, R.color.red))
                holder.getWpDetails().setTextColor(ContextCompat.getColor(holder.getOdometer().context, R.color.red))
            }else{
                holder.getOdometer().setTextColor(ContextCompat.getColor(holder.getOdometer().context, R.color.black))
                holder.getDistanceToNext().setTextColor(ContextCompat.getColor(holder.getOdometer().context, R.color.black))
                holder.getWpDetails().setTextColor(ContextCompat.getColor(holder.getOdometer().context, R.color.black))
            }
            // The note type is matched against configuration values in this order and the first
            // match wins, so if two getters return the same value the earlier branch decides. Each
            // matched branch sets its icon, shows the waypoint number and colours it through
            // markWaypointNumber; an unmatched type falls to the final else, which hides the icon
            // and number.
            if(noteType == config.getWpTypeNeutralization()){
                holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_fz))
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                holder.getWpDetails().setTextColor(ContextCompat.getColor(holder.getWpDetails().context, R.color.brown))
                holder.getNeuTop().visibility = View.VISIBLE
                markWaypointNumber(dataset, position, holder)
            }else if(noteType == config.getWpTypeNeutralizationWSpeedLimit()){
                // The top bar shows only when the datasource reports a valid position for this
                // note.
                holder.getBarTop().visibility = if(dataset.isPositionValid(position)) View.VISIBLE else View.INVISIBLE
                holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_sz))
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                holder.getWpDetails().setTextColor(ContextCompat.getColor(holder.getWpDetails().context, R.color.brown))
                holder.getNeuTop().visibility = View.VISIBLE
                markWaypointNumber(dataset, position, holder)
            }else if(noteType == config.getWpTypeNeutralizationEnd()) {
                holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_ffz))
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                holder.getNeuBottom().visibility = View.VISIBLE
                markWaypointNumber(dataset, position, holder)
            }else if(noteType == config.getWpTypeNeutralizationEndWSpeedZone()) {
                // The bottom bar shows only when the note itself is in a zone.
                if(dataset.isNoteInZone(position))
                    holder.getBarBottom().visibility = View.VISIBLE
                holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_ffz))
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                holder.getNeuBottom().visibility = View.VISIBLE
                markWaypointNumber(dataset, position, holder)
            } else if(noteType == config.getWpTypeTransfer()){
                holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_transfer))
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                holder.getNeuTop().visibility = View.VISIBLE
                // Details turn brown only when the note carries a neutralization time; otherwise
                // they keep the colour picked above.
                if(dataset.hasNeutralizationTime(position)) {
                    holder.getWpDetails()
                        .setTextColor(
                            ContextCompat.getColor(
                                holder.getWpDetails().context,
                                R.color.brown
                            )
                        )
                }
                markWaypointNumber(dataset, position, holder)
            } else if(noteType == config.getWpTypeTransferWSpeedLimit()){
                holder.getBarTop().visibility = if(dataset.isPositionValid(position)) View.VISIBLE else View.INVISIBLE
                holder.getWpIcon().setImageDrawable(
                    ContextCompat.getDrawable(
                        holder.itemView.context,
                        R.drawable.tulip_transfer_sz
                    )
                )
                    holder.getWpNumber().visibility = View.VISIBLE
                    holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                    holder.getNeuTop().visibility = View.VISIBLE
                if(dataset.hasNeutralizationTime(position)) {
                    holder.getWpDetails()
                        .setTextColor(
                            ContextCompat.getColor(
                                holder.getWpDetails().context,
                                R.color.brown
                            )
                        )
                }
                markWaypointNumber(dataset, position, holder)
            }else if(noteType == config.getWpTypeTransferEnd()) {
                holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_transfer_end))
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                holder.getNeuBottom().visibility = View.VISIBLE
                markWaypointNumber(dataset, position, holder)
            }else if(noteType == config.getWpTypeTransferEndWSpeedZone()) {
                if(dataset.isNoteInZone(position))
                    holder.getBarBottom().visibility = View.VISIBLE
                holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_transfer_end))
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                holder.getNeuBottom().visibility = View.VISIBLE
                markWaypointNumber(dataset, position, holder)
            } else if(noteType == config.getWpTypeSpecialStageStart()){
                holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_special_start))
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                markWaypointNumber(dataset, position, holder)
            }else if(noteType == config.getWpTypeSpecialStageEnd()){
                holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_special_end))
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                markWaypointNumber(dataset, position, holder)
            } else if(noteType == config.getWpWpe()){
                holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_wpe))
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                markWaypointNumber(dataset, position, holder)
            } else if (noteType == config.getWpWpm()){
                holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_wpm))
                // A near row keeps the alert colour; only otherwise does the Wpm colour replace
                // it.
                if(!isNear)
                    holder.getBox().setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.amaranth))
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                markWaypointNumber(dataset, position, holder)
            } else if (noteType == config.getWpWpv()){
                holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_wpv))
                if(!isNear)
                    holder.getBox().setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.amaranth))
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                markWaypointNumber(dataset, position, holder)
            } else if (noteType == config.getWpWpn()){
                    holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_wpn))
                if(!isNear)
                    holder.getBox().setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.dodger_blue))
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                markWaypointNumber(dataset, position, holder)
            }else if (noteType == config.getWpWpc()){
                holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_wpc))
                if(!isNear)
                    holder.getBox().setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.blue))
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                markWaypointNumber(dataset, position, holder)
            }else if (noteType == config.getWpWpp()){
                // Only a flagged Wpp note is drawn as a waypoint; an unflagged one looks like a
                // note without a type.
                if(dataset.isNoteFlagged(position)) {
                    holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_wpp))
                    if (!isNear)
                        holder.getBox().setBackgroundColor(ContextCompat.getColor(holder.itemView.context,R.color.red))
                    holder.getWpNumber().visibility = View.VISIBLE
                    holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                    markWaypointNumber(dataset, position, holder)
                }else{
                    holder.getWpIcon().setImageBitmap(null)
                    holder.getWpIcon().visibility = View.INVISIBLE
                    holder.getTulipBox().setBackgroundColor(Color.WHITE)
                    holder.getWpNumber().visibility = View.INVISIBLE
                }
            } else if(noteType == config.getWpSafety()){
                holder.getWpIcon().setImageDrawable(
                    ContextCompat.getDrawable(
                        holder.itemView.context,
                        R.drawable.tulip_safety_segment
                    )
                )
                // Unlike the other types, the safety background is set whether or not the note is
                // near, so it replaces the alert colour.
                holder.getBox().setBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.safetyBg
                    )
                )
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                markWaypointNumber(dataset, position, holder)
            }else if(noteType == config.getWpSz()) {
                holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_sz_start))
                holder.getBarTop().visibility = if(dataset.isPositionValid(position)) View.VISIBLE else View.INVISIBLE
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                markWaypointNumber(dataset, position, holder)
            } else if(noteType == config.getWpFz()){
                holder.getWpIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.tulip_fz_start))
                holder.getBarBottom().visibility = View.VISIBLE
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                markWaypointNumber(dataset, position, holder)
            } else if(noteType == config.getWpCheck()){
                holder.getWpIcon().setImageDrawable(
                    ContextCompat.getDrawable(
                        holder.itemView.context,
                        R.drawable.tulip_check
                    )
                )
                // The check type paints the tulip box rather than the box; the plain white set
                // above is what every other row falls back to.
                holder.getTulipBox().setBackgroundResource(R.drawable.ort_alert_gradient)
                holder.getWpNumber().visibility = View.VISIBLE
                holder.getWpNumber().text = dataset.getNoteWpNumber(position)
                markWaypointNumber(dataset, position, holder)
            }else{
                holder.getWpIcon().setImageBitmap(null)
                holder.getWpIcon().visibility = View.INVISIBLE
                holder.getTulipBox().setBackgroundColor(Color.WHITE)
                holder.getWpNumber().visibility = View.INVISIBLE
            }
            holder.getNumber().visibility = if(config.isOrdinalVisible()) View.VISIBLE else View.GONE
            // Runs after every type branch, so with the setting off the waypoint number stays
            // hidden whatever the branch chose.
            if(!config.isShowWpNumber())
                holder.getWpNumber().visibility = View.GONE

            // A cap of 0 or below is hidden; otherwise it is printed, with the extra character
            // appended when showDegreeSymbol is on.
            if(dataset.getNoteCap(position) > 0) {
                holder.getCap().text = if(config.isShowDegreeSymbol()) "${dataset.getNoteCap(position)}\u00ba" else "${dataset.getNoteCap(position)}"
                holder.getCap().visibility = View.VISIBLE
            }
            else {
                holder.getCap().visibility = View.INVISIBLE
            }
            // The label is a fixed string resource, not the coordinates; a long press on it hands
            // the note's position to shareLocation.
            if(dataset.getNoteGps(position) != "") {
                holder.getGps().visibility = View.VISIBLE
                holder.getGps().text = holder.itemView.context.getString(R.string.ort_save_gps_button)
                holder.getGps().setOnLongClickListener { shareLocation(holder, this, position); true }
            } else {
                holder.getGps().visibility = View.GONE
            }
            // RGB_565 is asked for only on API 26 and up and uses two bytes per pixel instead of
            // four. A failed decode yields null, which is logged and still set, so the row shows
            // no tulip rather than an old one.
            val tulipBytes = dataset.getTulipBytes(position)
            if (tulipBytes.isNotEmpty()) {
                val options = BitmapFactory.Options()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    options.inPreferredConfig = Bitmap.Config.RGB_565
                }
                val image: Bitmap? = BitmapFactory.decodeByteArray(tulipBytes, 0, tulipBytes.size,options)
                if (image == null) Log.d("TP-ORT-ADAPTER", " > Image could not be decoded.")
                holder.getTulip().setImageBitmap(image)
            } else {
                holder.getTulip().setImageBitmap(null)
            }
            // Slot 0 wins: when it has bytes, slots 1 to 4 are not looked at; otherwise each of
            // slots 1 to 4 is shown on its own when it has bytes.
            val noteBytes = dataset.getNoteBytesByType(position, 0)
            if (noteBytes.isNotEmpty()) {
                val options = BitmapFactory.Options()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    options.inPreferredConfig = Bitmap.Config.RGB_565
                }
                val image: Bitmap? = BitmapFactory.decodeByteArray(
                    noteBytes,
                    0,
                    noteBytes.size
                )
                holder.getNotes().setImageBitmap(image)
                holder.getNotes().visibility = View.VISIBLE
                hasNoteImages = true
            } else {
                // Each slot's bytes are fetched three times, once for the test and twice for the
                // decode.
                if (dataset.getNoteBytesByType(position,1).isNotEmpty()) {
                    holder.getNotes1().setImageBitmap(
                        BitmapFactory.decodeByteArray(
                            dataset.getNoteBytesByType(position,1),
                            0,
                            dataset.getNoteBytesByType(position,1).size
                        )
                    )
                    holder.getNotes1().visibility = View.VISIBLE
                    hasNoteImages = true
                }
                if (dataset.getNoteBytesByType(position,2).isNotEmpty()) {
                    holder.getNotes2().setImageBitmap(
                        BitmapFactory.decodeByteArray(
                            dataset.getNoteBytesByType(position,2),
                            0,
                            dataset.getNoteBytesByType(position,2).size
                        )
                    )
                    holder.getNotes2().visibility = View.VISIBLE
                    hasNoteImages = true
                }
                if (dataset.getNoteBytesByType(position,3).isNotEmpty()) {
                    holder.getNotes3().setImageBitmap(
                        BitmapFactory.decodeByteArray(
                            dataset.getNoteBytesByType(position,3),
                            0,
                            dataset.getNoteBytesByType(position,3).size
                        )
                    )
                    holder.getNotes3().visibility = View.VISIBLE
                    hasNoteImages = true
                }
                if (dataset.getNoteBytesByType(position,4).isNotEmpty()) {
                    holder.getNotes4().setImageBitmap(
                        BitmapFactory.decodeByteArray(
                            dataset.getNoteBytesByType(position,4),
                            0,
                            dataset.getNoteBytesByType(position,4).size
                        )
                    )
                    holder.getNotes4().visibility = View.VISIBLE
                    hasNoteImages = true
                }
            }
            // Only the slot 0 image opens the lexicon on long press, and the listener returns true
            // to consume it.
            if (holder.getNotes().visibility == View.VISIBLE)
                holder.getNotes().setOnLongClickListener { invokeLexicon(this); true }
            // The symbols row shows when at least one image slot was filled; otherwise it stays
            // gone from the reset above.
            if(hasNoteImages)
                holder.getSymbols().visibility = View.VISIBLE
            // An empty caption hides the text view, so a recycled row never shows a caption from
            // another note.
            if(dataset.getNoteCaption(position) != "") {
                holder.getNotesText().text = dataset.getNoteCaption(position)
                holder.getNotesText().visibility = View.VISIBLE
            }else{
                holder.getNotesText().visibility = View.GONE
            }
        }
    }
    /**
     * Loads the configuration here, so it is set before any bind reads it; the Y1000 choice must
     * agree with the height formula in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        config = ConfigurationManager.getConfiguration()
        val view = LayoutInflater.from(parent.context).inflate(if(config.isY1000()) R.layout.ort_note_ab2_widget else R.layout.ort_note_adapter, parent, false)
        return ItemViewHolder(view)
    }
    /**
     * Drops the tulip and slot 0 bitmaps when a row leaves the screen; slots 1 to 4 are replaced
     * or hidden on the next bind.
     */
    override fun onViewRecycled(holder: ItemViewHolder) {
        holder.getNotes().setImageBitmap(null)
        holder.getTulip().setImageBitmap(null)
    }

    // Marks the waypoint number box with the found/dismissed state of its waypoint
    private fun markWaypointNumber(dataset: OpenRallyTagDatasource, position: Int, holder: ItemViewHolder) {
        // The waypoint number text must parse as an Int, e.g. "12" gives 12; text that does not
        // parse leaves the background unchanged, so a recycled holder keeps the one it had.
        dataset.getNoteWpNumber(position).toIntOrNull()?.let { setWpNumberBackground(holder, it) }
    }

    /**
     * Only changes anything when the note at that position has danger 3. Turning blink off clears
     * blinkD3 whichever row held it: with blinkD3 at 5, setBlink(7, false) on a danger-3 note sets
     * it to -1. The caller has to rebind the rows for the change to show.
     */
    fun setBlink(position: Int, blink : Boolean){
        if(dataset.getNoteDanger(position) == 3)
            blinkD3 = if(!blink) -1 else position
    }

    /**
     * Scans the whole list, so when several entries share the number the last one decides; found
     * beats dismissed, and with no matching entry the background is left as it was.
     */
    fun setWpNumberBackground(holder: ItemViewHolder, WPNumber: Int) {
        wpList.forEach {
            if(it.number==WPNumber){
                if(it.found)
                    holder.getWpNumber().setBackgroundResource(R.drawable.round_corner_found)
                else if(it.dismissed)
                    holder.getWpNumber().setBackgroundResource(R.drawable.round_corner_dismissed)
                else
                    holder.getWpNumber().setBackgroundResource(R.drawable.round_corner)
            }
        }
    }

    /**
     * Reading a lateinit property before it is set throws UninitializedPropertyAccessException,
     * which is caught here and turned into false.
     */
    private fun isAnimInitialized() : Boolean {
        try {
            if(anim == null)
                return false
        }catch (e: UninitializedPropertyAccessException) {
            return false
        }
        return true
    }

    fun setShowLexicon(showLexicon: MainActivityAction){
        this.showLexicon=showLexicon
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list show on the
     * next bind; setWpList below does the same.
     */
    fun setMarkedNotes(newMarkedNotes: MutableList<Int>) {
        markedNotes=newMarkedNotes
    }
    fun getWpList(): MutableList<RoadbookWaypoint> {
        return wpList
    }
    fun setWpList(wp: MutableList<RoadbookWaypoint>){
        wpList = wp
    }

    // Static so the Java long-press listeners (ItemLongClickListener, OpenRallyTagLongClickListener,
    // MainActivityLongClickListener) reach them as well as the lambdas bound above.
    companion object {
        /**
         * A reset note reports "0.00" to the callback instead of its formatted distance; returning
         * true consumes the long press.
         */
        @JvmStatic fun displayOdometer(adapter: OpenRallyTagAdapter, position: Int) : Boolean {
            if(adapter.dataset.isNoteReset(position))
                adapter.adjustOdo.onMessage("0.00")
            else
                adapter.adjustOdo.onMessage(adapter.dataset.formatNoteDistance(position))
            return true
        }

        /**
         * Reports the row position, not the note ordinal, to the callback.
         */
        @JvmStatic fun adjustOdometer(adapter: OpenRallyTagAdapter, position: Int) : Boolean {
            adapter.adjustOdo.onIndexSelected(position)
            return true
        }

        /**
         * Does nothing until setShowLexicon has supplied an action.
         */
        @JvmStatic fun invokeLexicon(adapter: OpenRallyTagAdapter) {
            adapter.showLexicon?.invoke()
        }

        /**
         * The label joins the string resource title and the note ordinal with a space, e.g.
         * ordinal 12 gives "<title> 12", and it is sent both inside the URI and as the label
         * extra.
         */
        @JvmStatic fun shareLocation(holder: ItemViewHolder, adapter: OpenRallyTagAdapter, position: Int) {
            val title = getString(holder.getOdometer().context,R.string.ort_save_sample_wpt_name)
            val ss = "$title ${adapter.dataset.getNoteOrdinal(position)}"
            // The geo URI carries the note's latitude and longitude, with the
            // label in brackets. The intent starts only when some app can handle it, and the save
            // state is enabled first so that app can return to it.
            val gmmIntentUri = Uri.parse("geo:0,0?q=${adapter.dataset.getLatText(position)},${adapter.dataset.getLonText(position)}($ss)")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.putExtra("label", ss)
            if (mapIntent.resolveActivity(holder.itemView.context.packageManager) != null) {
                adapter.config.enableSaveState()
                startActivity(holder.itemView.context, mapIntent, null)
            }
        }
    }
}
