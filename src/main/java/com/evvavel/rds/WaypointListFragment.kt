/*
 * Shows the route's waypoints in a RecyclerView and wires the add, reset and abandon buttons to
 * WaypointClickListener instances with action codes. onCreateView inflates the layout and binds
 * the views, and onResume then loads the list from MainActivity's orta and roadbook.
 * refreshWaypoints is also called from outside, so it relies on the views being bound and the
 * fragment being attached to a MainActivity.
 */
package com.evvavel.rds

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvavel.rds.adapter.WpListAdapter
import com.evvavel.rds.ort.OpenRallyTagAdapter

private const val TAG = "TP-WPLIST"

@SuppressLint("NonConstantResourceId")
class WaypointListFragment : Fragment(){

        lateinit var theView: View
        lateinit var wpList: RecyclerView
        lateinit var button: Button
        lateinit var reset: Button
        lateinit var abandon: Button
        lateinit var orta: OpenRallyTagAdapter


        /**
         * Builds a new adapter on every call, so the list shows the current waypoints and roadbook
         * flags; calling it before onCreateView throws because wpList is still uninitialized.
         */
        fun refreshWaypoints() {
                // Read again from the activity on each refresh so that a replaced orta instance is
                // picked up.
                orta = (activity as MainActivity).orta
                val roadbook = (activity as MainActivity).roadbook
                val wpAdapter = WpListAdapter(
                        orta.getWpList().toTypedArray(),
                        roadbook.status,
                        roadbook.disableForceOpen,
                        roadbook.ignoreWpts)
                wpList.adapter = wpAdapter
                wpList.setHasFixedSize(true)
                wpList.layoutManager = LinearLayoutManager(activity as MainActivity)
        }

        override fun onCreateView(inflater: LayoutInflater, container:ViewGroup?, savedInstanceState: Bundle?): View {

                theView = inflater.inflate(R.layout.fragment_wplist, container, false);

                wpList = theView.findViewById(R.id.wpList);
                button = theView.findViewById(R.id.wpListAddWp);
                reset  = theView.findViewById(R.id.wpListResetRoute);
                abandon  = theView.findViewById(R.id.wpListAbandonRoute);

                button.setOnClickListener( WaypointClickListener(this, 0 ))
                // Only the roadbook owner gets a working abandon button; others have it removed
                // from the layout.
                if ((activity as MainActivity).isRoadbookOwner){
                        abandon.setOnClickListener( WaypointClickListener(this, 1))
                } else {
                        abandon.visibility = View.GONE
                }

                return theView
        }

        override fun onResume() {
                super.onResume()
                refreshWaypoints()
                // Attached once the view exists; from here on the add button carries action 3 in
                // place of the action 0 listener set in onCreateView.
                reset.setOnClickListener( WaypointClickListener(this, 2))
                button.setOnClickListener( WaypointClickListener(this, 3))
        }


}
