/*
 * Binds an array of roadbooks to list rows: name, trip type and location, a marketplace price
 * badge, a banner and a creator logo. Banners of "user" roadbooks load from a local path. Other
 * banners are cached in bannerDir under the roadbook id and fetched from Firebase Storage when
 * missing or when refresh is set. A tap on a "user" roadbook opens MainActivity with id, name and
 * user id; any other roadbook opens RoadbookDetail with id and user id. Both first show the
 * activity's downloading progress bar.
 */
package com.evvavel.rds.adapter

import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import com.evvavel.rds.ConfigurationManager
import com.evvavel.rds.MainActivity
import com.evvavel.rds.R
import com.evvavel.rds.Roadbook
import com.evvavel.rds.RoadbookDetail
import java.io.File

/**
 * Log tag for the logo loading failures below.
 */
private const val TAG = "TP-RB_ITEM_ADAPTER"

/**
 * Provide views to RecyclerView with data from roadbookSet.
 */
class RbListAdapter(private val roadbookSet: Array<Roadbook>, private val bannerDir: File, private val refresh: Boolean) :
    RecyclerView.Adapter<RbListAdapter.ItemViewHolder>() {

    override fun getItemCount(): Int {
        return roadbookSet.size
    }

    /**
     * Looks up every child view once, when the holder is created, so each bind only sets values on
     * them.
     */
    class ItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val rb_name: TextView = itemView.findViewById(R.id.rb_name)
        val clickTarget = itemView.findViewById<FrameLayout>(R.id.click_target)
        val locationString = itemView.findViewById<TextView>(R.id.rb_location)
        val trackType = itemView.findViewById<TextView>(R.id.rb_track_type)
        val banner = itemView.findViewById<ImageView>(R.id.rb_banner)
        val creator_logo = itemView.findViewById<ImageView>(R.id.creator_logo)
        var marketplace = itemView.findViewById<FrameLayout>(R.id.marketplace)
        var marketplace_price = itemView.findViewById<TextView>(R.id.marketplace_price)
    }

    // Function to create new `ItemViewHolder`s and to simply inflate a new view
    // to display an item in the list.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are resolved.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.roadbook_listitem, parent, false)
        return ItemViewHolder(view)
    }

    // Function to bind each item in the ArrayList
    // to a view in the `ViewHolder`.
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Set the color of the background.
        holder.clickTarget.setBackgroundColor(
            ContextCompat.getColor(holder.itemView.context, R.color.hi_contrast_surface)
        )
        // Set the `RoadbookItem` name in the `name` TextView.
        holder.rb_name.text = roadbookSet[position].name
        // Visibility and text are set on every bind because a recycled row keeps whatever the
        // previous roadbook left on it.
        holder.trackType.visibility = View.VISIBLE
        // A loop shows only its start location; a point-to-point trip shows start and end location
        // joined by a separator.
        if( roadbookSet[position].loop ){
            holder.trackType.text = "\u21BB ${holder.itemView.context.getString(R.string.loop_trip)}"
            holder.locationString.text = roadbookSet[position].location
        } else {
            holder.trackType.text = "\u2192 ${holder.itemView.context.getString(R.string.point_to_point_trip)}"
            holder.locationString.text = "${roadbookSet[position].location} \u2014 ${roadbookSet[position].locationEnd}"
        }
        // The badge shows only for a "Marketplace" roadbook whose rentalEndda is 0, so a price of
        // 12 reads "12€". INVISIBLE rather than GONE keeps the row the same size either way.
        if( roadbookSet[position].status == "Marketplace" && roadbookSet[position].rentalEndda == 0L ){
            holder.marketplace.visibility = View.VISIBLE
            holder.marketplace_price.visibility = View.VISIBLE
            holder.marketplace_price.text = "${roadbookSet[position].price}€"
        } else {
            holder.marketplace.visibility = View.INVISIBLE
            holder.marketplace_price.visibility = View.INVISIBLE
        }
        // Set banners.
        try {
            // An empty bannerUrl falls through to the configured default banner.
            if (roadbookSet[position].bannerUrl != "") {
                if (roadbookSet[position].claim == "user") {
                    // For "user" roadbooks, bannerUrl holds a local path, so it is turned into a
                    // file URI.
                    val uri = Uri.parse("file://" + roadbookSet[position].bannerUrl)
                    try {
                        // The catch covers only exceptions thrown while starting the load. Picasso
                        // fetches asynchronously, so a later load failure does not reach it.
                        Picasso.get().load(uri).into(holder.banner)
                        holder.banner.visibility = View.VISIBLE
                    } catch (e: Exception) {
                        holder.banner.visibility = View.INVISIBLE
                    }
                } else {
                    // The cache file is named by roadbook id, so each roadbook has one cached
                    // banner.
                    val bannerFile = File(bannerDir, roadbookSet[position].id)
                    // Downloads when refresh is set or nothing is cached; otherwise the cached
                    // file is shown as it is.
                    if (refresh || !bannerFile.exists()) {
                        if (!bannerFile.exists()) {
                            bannerFile.createNewFile()
                        }
                        val fileRef = Firebase.storage.getReference(roadbookSet[position].bannerUrl)
                        // The download is asynchronous. On failure the file is deleted, so an
                        // empty or partial file is not taken as a cached banner on the next bind.
                        fileRef.getFile(bannerFile).addOnSuccessListener {
                            // A holder rebound to another roadbook meanwhile keeps that one's banner.
                            if (holder.bindingAdapterPosition != position) return@addOnSuccessListener
                            try {
                                Picasso.get().load(bannerFile).into(holder.banner)
                                holder.banner.visibility = View.VISIBLE
                            } catch (e: Exception) {
                                holder.banner.visibility = View.INVISIBLE
                            }
                        }.addOnFailureListener { bannerFile.delete() }
                    } else {
                        try {
                            Picasso.get().load(bannerFile).into(holder.banner)
                            holder.banner.visibility = View.VISIBLE
                        } catch (e: Exception) {
                            holder.banner.visibility = View.INVISIBLE
                        }
                    }
                }
            } else {
                try {
                    Picasso.get().load(ConfigurationManager.getConfiguration().getDefaultBanner())
                        .into(holder.banner)
                    holder.banner.visibility = View.VISIBLE
                } catch (e: Exception) {
                    holder.banner.visibility = View.INVISIBLE
                }
            }
        } catch (e: Exception) { holder.banner.visibility = View.INVISIBLE}
        //set logo
        if(roadbookSet[position].creatorLogo != ""){
            try {
                // creatorLogo is used as a local file path.
                Picasso.get().load(File(roadbookSet[position].creatorLogo)).into(
                    holder.creator_logo)
                holder.creator_logo.visibility = View.VISIBLE
            } catch (e: java.lang.Exception) {
                Log.d(TAG, e.toString())
                holder.creator_logo.visibility = View.INVISIBLE
            }
        } else {
            holder.creator_logo.visibility = View.INVISIBLE
        }

        // Open the roadbook when the item is clicked.
        holder.clickTarget.setOnClickListener(View.OnClickListener {
            // Both branches walk the ContextWrapper chain to find the hosting Activity, because
            // the row's context may only wrap it. If none is found, the progress bar is just not
            // shown.
            if (roadbookSet[position].claim == "user"){
                // check what is the activity of this wrapper context
                var context = holder.itemView.context
                var contextActivity : Activity? = null // else return null

                // An Activity context stops the loop at once. A wrapper steps to its baseContext.
                // A context that is not a wrapper ends the loop with contextActivity still null.
                while (context is ContextWrapper) {
                    if (context is Activity) {
                        contextActivity = context
                        break
                    }
                    context = context.baseContext
                }
                //start loading
                contextActivity?.findViewById<ProgressBar>(R.id.downloading_track_pb)?.visibility = View.VISIBLE
                // A "user" roadbook opens in MainActivity and carries its name as well as its id.
                val intent = Intent(
                    holder.itemView.context,
                    MainActivity::class.java
                )
                intent.putExtra("roadbookId", roadbookSet[position].id)
                intent.putExtra("roadbookName", roadbookSet[position].name)
                // the signed-in uid, as RoadbookDetail's open sends it
                intent.putExtra("userId", FirebaseAuth.getInstance().currentUser?.uid ?: "")
                // start your next activity
                holder.itemView.context.startActivity(intent, null)
            } else {
                // check what is the activity of this wrapper context
                var context = holder.itemView.context
                var contextActivity : Activity? = null // else return null

                while (context is ContextWrapper) {
                    if (context is Activity) {
                        contextActivity = context
                        break
                    }
                    context = context.baseContext
                }
                //start loading
                contextActivity?.findViewById<ProgressBar>(R.id.downloading_track_pb)?.visibility = View.VISIBLE

                // Any other roadbook opens in RoadbookDetail, which gets only the id and the user.
                val intent = Intent(
                    holder.itemView.context,
                    RoadbookDetail::class.java
                )
                intent.putExtra("roadbookId", roadbookSet[position].id)
                // start your next activity
                val user = FirebaseAuth.getInstance().currentUser
                // With no signed-in user, the extra is the empty string rather than null.
                val userId = user?.uid ?: ""
                intent.putExtra("userId", userId)

                holder.itemView.context.startActivity(intent, null)
            }
        })
    }
}
