package com.evvavel.rds

import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso

private const val TAG = "LEXICON"
class LexiconFragment : Fragment() {


  /**
   * Assigned only in onCreateView, so reading it before that throws
   * UninitializedPropertyAccessException.
   */
  lateinit var theView:View

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Inflate the layout for this fragment
    theView = inflater.inflate(R.layout.fragment_lexicon, container, false)

    // The method reference fits View.OnClickListener because manualListener takes a single
    // nullable View.
    theView.findViewById<TextView>(R.id.online_manual).setOnClickListener(this::manualListener)



    return theView
  }

  /**
   * The view argument is unused; every tap opens the same manual URL.
   */
  fun manualListener(view:View?) {
    startActivity(Intent(ACTION_VIEW, Uri.parse(getString(R.string.online_manual_url))))
  }

  /**
   * When the [View] of the view hierarchy of the fragment is complete and
   * attached to its parent.
   *
   * @param view The [View] returned by [.onCreateView].
   * @param savedInstanceState The last saved instance state of the Fragment,
   * or null if this is a freshly created Fragment.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val mBackgroundImage = view.findViewById<ImageView>(R.id.flag_thumb);
    // On API 28 and newer the cover comes from a bundled drawable; older versions fetch it over
    // the network with Picasso, which fills the ImageView asynchronously once the download
    // finishes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      mBackgroundImage.setImageDrawable(
        ContextCompat.getDrawable(requireContext(), R.drawable.lexicon_thumb_2023_web));
    } else {
      // lexicon cover 2023
      Picasso.get().load("https://publisher.example/wp-content/uploads/2023/06/lexicon_2023_web.png").into(mBackgroundImage);
    }
  }
}
