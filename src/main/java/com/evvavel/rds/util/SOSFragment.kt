/*
 * Shows an SOS panel with the device position, lets the user pick an emergency type and mirrors
 * the progress of the SOS that MainActivity sends. newInstance packs latitude, longitude, altitude
 * and orgaPhone into the arguments, and onCreate reads them back. onCreateView inflates the
 * layout, labels the position and wires the buttons to SOSClickListener with codes 0 to 3. The
 * show methods and sendSos change the TextViews set in onCreateView, so they may only run after
 * it.
 */
package com.evvavel.rds.util

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evvavel.rds.MainActivity
import com.evvavel.rds.R
import kotlin.math.roundToInt

/**
 * newInstance stores the arguments under these keys and onCreate reads them back, so both must use
 * the same constants.
 */
private const val ARG_PARAM1 = "lat"
private const val ARG_PARAM2 = "lon"
private const val ARG_PARAM3 = "alt"
private const val ARG_PARAM4 = "orgaPhone"

/**
 * A simple [Fragment] subclass.
 * Use the [SOSFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SOSFragment : Fragment() {
    private var lat = 0.0
    private var lon = 0.0
    private var alt = 0.0
    /**
     * Stays empty when no orgaPhone was passed, and showSosSent then hides the call label.
     */
    private var orga = ""
    private lateinit var medical: TextView
    private lateinit var mechanical: TextView
    private lateinit var cancel: TextView
    private lateinit var response: TextView
    private lateinit var callOrga: TextView
    private lateinit var latitude: TextView
    private lateinit var longitude: TextView
    private lateinit var altitude: TextView
    private lateinit var close: TextView
    private var emergency = ""
    /** An SOS sent and not cancelled: the confirmation then cancels it. */
    var sent = false

    /**
     * Shows cancel, plus the ORGA label with the number when orga is not empty.
     */
    fun showSosSent() {
        sent = true
        cancel.visibility = View.VISIBLE
        response.text = "SOS Sent, Please Standby"
        if (orga != "") {
            callOrga.text = "ORGA $orga"
            callOrga.visibility = View.VISIBLE
        } else {
            callOrga.visibility = View.GONE
        }

    }

    /**
     * Clearing sent lets showChoices bring the choices back later.
     */
    fun showSosCancelled() {
        sent = false
        cancel.visibility = View.GONE
        response.text = "SOS Cancelled"
        close.visibility = View.VISIBLE
    }

    /** A confirmation dismissed before an SOS is sent: the choices again. */
    fun showChoices() {
        // Ignored while an SOS is active, so the choices never reappear over a sent SOS.
        if (sent) return
        medical.visibility = View.VISIBLE
        mechanical.visibility = View.VISIBLE
        response.text = "SOS: choose the emergency"
        close.visibility = View.VISIBLE
    }

    /**
     * Hides both choices and the close button until showChoices or showSosCancelled shows them
     * again, then passes the type to MainActivity.startSOS; the cast throws under any other
     * activity.
     */
    fun sendSos(em: String) {
        emergency = em
        medical.visibility = View.INVISIBLE
        mechanical.visibility = View.INVISIBLE
        response.text = "Sending SOS to Rally HQ.."
        close.visibility = View.INVISIBLE
        val parentActivity = activity as MainActivity
        parentActivity.startSOS(emergency)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            lat = it.getDouble(ARG_PARAM1)
            lon = it.getDouble(ARG_PARAM2)
            alt = it.getDouble(ARG_PARAM3)
            // A missing or null orgaPhone becomes empty.
            orga = it.getString(ARG_PARAM4)?:""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.least_important, container, false)

        medical = view.findViewById(R.id.sos_help)
        // The code given to each SOSClickListener tells the buttons apart: 0 medical, 1
        // mechanical, 2 cancel, 3 close.
        medical.setOnClickListener(SOSClickListener(this, 0))

        mechanical = view.findViewById(R.id.sos_mech)
        mechanical.setOnClickListener(SOSClickListener(this, 1))

        cancel = view.findViewById(R.id.sos_cancel)
        cancel.setOnClickListener(SOSClickListener(this, 2))

        response = view.findViewById(R.id.sos_response)

        latitude = view.findViewById(R.id.position_lat)
        // Rounds to five decimals by scaling, rounding and dividing; 45.1234567 becomes
        // 4512345.67, rounds to 4512346 and shows 45.12346.
        latitude.text = "Latitude: ${(lat * 100000).roundToInt() / 100000.0}"

        longitude = view.findViewById(R.id.position_lon)
        longitude.text = "Longitude: ${(lon * 100000).roundToInt() / 100000.0}"

        altitude = view.findViewById(R.id.position_alt)
        // Altitude is shown in whole metres.
        altitude.text = "Altitude: ${alt.roundToInt()} m"

        close = view.findViewById(R.id.sos_close)
        close.setOnClickListener(SOSClickListener(this, 3))

        callOrga = view.findViewById(R.id.sos_orga)

        return view
    }

    companion object {
        /**
         * The values go into arguments because the system restores arguments when it recreates the
         * fragment through the no-argument constructor.
         */
        fun newInstance(lat: Double, lon: Double, alt: Double, orgaPhone: String): SOSFragment {
            val fragment = SOSFragment()
            val args = Bundle().apply {
                putDouble(ARG_PARAM1, lat)
                putDouble(ARG_PARAM2, lon)
                putDouble(ARG_PARAM3, alt)
                putString(ARG_PARAM4, orgaPhone)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
