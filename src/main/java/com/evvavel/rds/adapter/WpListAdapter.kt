package com.evvavel.rds.adapter

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evvavel.rds.ConfigurationManager
import com.evvavel.rds.MainActivity
import com.evvavel.rds.R
import com.evvavel.rds.RoadbookWaypoint
import java.util.Calendar
import java.util.Locale

/**
 * RecyclerView adapter to show waypoints in list
 */
class WpListAdapter internal constructor(
  private val dataSet: Array<RoadbookWaypoint>,
  private val type: String,
  private val disableForceOpen: Boolean,
  private val ignoreWpts: Boolean
) :
  RecyclerView.Adapter<WpListAdapter.ItemViewHolder>() {

  //Used to get parameters from config file
  private val config = ConfigurationManager.getConfiguration()

  /**
   * ViewHolder holding the views of a waypoint row
   */
  class ItemViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The row layout must contain each of these ids with these widget types, or creating the
     * holder throws.
     */
    val ordinal: TextView = itemView.findViewById<View>(R.id.ordinal) as TextView
    val icon: ImageView = itemView.findViewById<View>(R.id.icon) as ImageView
    val status: TextView = itemView.findViewById<View>(R.id.status) as TextView
    val action: Button = itemView.findViewById<View>(R.id.action) as Button
    val actionTwo: Button = itemView.findViewById<View>(R.id.actiontwo) as Button
    val background: LinearLayout = itemView.findViewById<View>(R.id.background) as LinearLayout
  }

  /**
   * Create the ViewHolder with the row layout
   */
  override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
    // create a new view
      val view: View = LayoutInflater.from(viewGroup.context).inflate(
        R.layout.list_row_layout, viewGroup, false
      )
    // The layout is inflated with the parent for its layout params but is not attached, because
    // RecyclerView attaches rows itself.
    return ItemViewHolder(view)
  }


  /**
   * Return the size of dataset (invoked by the layout manager)
   */
  override fun getItemCount(): Int {
    return dataSet.size
  }

  /**
   * Invoked by the ViewHolder
   */
  override fun onBindViewHolder(viewHolder: ItemViewHolder, i: Int) {
    val holder = viewHolder

    //If it's an even waypoint, then it will be written on a defined background
    if (i % 2 == 0) {
      // Both branches set a color because holders are recycled. Positions 0, 2, 4 get the
      // text-background color and odd positions get the surface color.
      holder.background.setBackgroundColor(
        ContextCompat.getColor(
          holder.background.context,
          R.color.hi_contrast_text_background
        )
      )
    } else {
      holder.background.setBackgroundColor(
        ContextCompat.getColor(
          holder.background.context,
          R.color.hi_contrast_surface
        )
      )
    }

    //Action button is hidden for WPC waypoints, when force open is disabled or when waypoints are ignored
    val wpOpenInMaps: View.OnClickListener = View.OnClickListener { view ->
      openInMaps(
        this, i,
        view
      )
    }
    // Both listeners capture the position i of this bind, so they are replaced on every bind.
    val wpOpenDetail: View.OnClickListener = View.OnClickListener { view ->
      openDetails(
        this, i,
        view
      )
    }
    // Visibility is assigned in both branches so a recycled row never keeps an old state.
    // INVISIBLE keeps the button's space in the row.
    holder.action.visibility =
      if (dataSet[i].type != config.wpWpc && !disableForceOpen && !ignoreWpts) {
        View.VISIBLE
      } else {
        View.INVISIBLE
      }
    //if roadbook is public show the second button like the first one
    holder.actionTwo.visibility = if (type == "Public" && !ignoreWpts) {
      // This copies the first button's visibility, so it must run after action.visibility is
      // assigned above.
      holder.action.visibility
    } else {
      View.GONE
    }

    var ordinal = 0
    // The setting picks which field is shown: the waypoint number or its position ordinal.
    if (config.isShowWpNumber) {
      ordinal = dataSet[i].number
    } else {
      ordinal = dataSet[i].ordinal
    }

    // Pads to three digits, so 7 becomes "007". Longer values are not cut, so 1234 stays "1234".
    holder.ordinal.text = ordinal.toString().padStart(3, '0')

    //If wp is already visited show time and text
    if (dataSet[i].found) {
      //If it's validated emphasize the status
      //if it's a SS show SS time
      holder.status.visibility = View.VISIBLE
      // ssTime is in milliseconds. For example, 3723000 becomes 01:02:03. Hours wrap at 24, so 25
      // hours shows as 01.
      if (dataSet[i].type == config.wpTypeSpecialStageEnd && dataSet[i].ssTime > 0) {
        val diff = dataSet[i].ssTime
        var seconds = diff / 1000
        var minutes = seconds / 60
        val hours = minutes / 60 % 24
        seconds = seconds % 60
        minutes = minutes % 60
        holder.status.text = "SS TIME: " +
            (if (hours < 10) "0$hours" else hours.toString()) + ":" +
            (if (minutes < 10) "0$minutes" else minutes.toString()) + ":" +
            if (seconds < 10) "0$seconds" else seconds.toString()
      } else {
        //Otherwise display validation time
        val ts = dataSet[i].validationTs

        // A zero timestamp means no validation time was recorded.
        holder.status.text = if (ts == 0L) {
          holder.status.context.getString(R.string.rds_not_completed)
        } else {
          // Uses the device's local time zone, zero-padded as HH:mm:ss, so 9:05:03 shows as
          // "09:05:03".
          val date = Calendar.getInstance(Locale.getDefault())
          date.timeInMillis = ts
          (date.get(Calendar.HOUR_OF_DAY).toString().let { if (it.length == 1) "0$it" else it }
              + ":" + date.get(Calendar.MINUTE).toString().let { if (it.length == 1) "0$it" else it }) +
              ":" + date.get(Calendar.SECOND).toString().let { if (it.length == 1) "0$it" else it }
        }
      }
      holder.status.background =
        ContextCompat.getDrawable(holder.status.context, R.drawable.status_validated)
      holder.status.setTextColor(
        ContextCompat.getColor(
          holder.status.context,
          R.color.hi_contrast_surface
        )
      )
      //if dismissed then write Dismissed and use dismissed skin
    } else if (dataSet[i].dismissed) {
      holder.status.visibility = View.VISIBLE
      holder.status.text = holder.status.context.getString(R.string.rds_dismissed)
      holder.status.setTextColor(
        ContextCompat.getColor(
          holder.status.context,
          R.color.hi_contrast_surface
        )
      )
      holder.status.background =
        ContextCompat.getDrawable(holder.status.context, R.drawable.status_dismissed)
    } else {
      // Hides any status left over from a recycled row.
      holder.status.visibility = View.INVISIBLE
    }
    //Lastly get the right icon for the waypoint
    holder.icon.setImageResource(config.getWpTypeIconRes(dataSet[i].type))

    //First button opens the location in maps, second one opens the waypoint details
    holder.action.setOnClickListener(wpOpenInMaps)
    holder.actionTwo.setOnClickListener(wpOpenDetail)
  }

  /**
   * Both helpers receive the adapter to read its dataSet and config. openDetails requires the
   * row's context to be a MainActivity.
   */
  companion object {

    /**
     * Opens the waypoint location in the maps app
     */
    private fun openInMaps(context: WpListAdapter, i: Int, v: View) {
//Here the App compose a url used in maps to show to the user exact location
      val gmmIntentUri = Uri.parse("geo:0,0?q=" + context.dataSet[i].lat + "," +
          context.dataSet[i].lon + "(" + context.config.getWpTypeCode(context.dataSet[i].type) + " " +
          context.dataSet[i].number + ")")
      // In the geo query, the text in parentheses becomes the pin label: the type code followed by
      // the waypoint number.
      val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
      //In the end we send an intent using Android implicit mechanism
      ContextCompat.startActivity(v.context, mapIntent, null)

    }

    /**Open waypoint details when user hit details button
     */
    private fun openDetails(context: WpListAdapter, i: Int, v: View) {
      (v.context as MainActivity).openWaypointByNumber(context.dataSet[i].number)
    }
  }

}
