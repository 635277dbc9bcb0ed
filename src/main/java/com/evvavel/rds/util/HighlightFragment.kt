/*
 * Shows the highlight toolbar: two tool buttons, six colour swatches and clear, undo and exit
 * buttons, all inflated from one layout. onCreateView binds each button, sets the starting look
 * from the shared configuration's tool and colour, then attaches click listeners built with this
 * fragment. Each select handler updates the buttons' selected state and scale and then writes the
 * choice to the configuration, so the configuration is where the current tool and colour end up.
 * exitToMain turns highlight mode off, saves it and asks the host activity to refresh.
 */
package com.evvavel.rds.util

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.evvavel.rds.ConfigurationManager
import com.evvavel.rds.MainActivity
import com.evvavel.rds.R
import com.evvavel.rds.TPConfiguration

/**
 * Argument keys that onCreate reads for the starting tool name and colour int.
 */
private const val CURRENT_TOOL = "TOOL"
private const val CURRENT_COLOR = "COLOR"

class HighlightFragment : Fragment() {
    /**
     * Starts as "brush" and black; onCreate may override both from the arguments, and the select
     * handlers set these before writing the same values to the configuration.
     */
    private var tool: String = "brush"
    private var color: Int = Color.BLACK
    /**
     * Shared configuration fetched in onCreate; the select and exit handlers all write through it,
     * so none of them may run before onCreate.
     */
    private lateinit var config: TPConfiguration

    /**
     * Bound in onCreateView; the handlers touch these views, so calling one before the view exists
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var brush: ImageButton
    private lateinit var hPen: ImageButton
    private lateinit var undo: ImageButton
    private lateinit var clear: ImageButton
    private lateinit var exit: ImageButton
    private lateinit var color1: ImageButton
    private lateinit var color2: ImageButton
    private lateinit var color3: ImageButton
    private lateinit var color4: ImageButton
    private lateinit var color5: ImageButton
    private lateinit var color6: ImageButton

    /**
     * Marks the brush as the active tool by selecting it and enlarging it 20%, undoes both on
     * hPen, and stores "brush" in the configuration; selectHighlighter is its mirror, so after
     * either call exactly one of the two buttons is selected.
     */
    internal fun selectBrush() {
        this.tool = "brush"

        brush.isSelected = true
        brush.scaleX = 1.2f
        brush.scaleY = 1.2f
        hPen.isSelected = false
        hPen.scaleX = 1.0f
        hPen.scaleY = 1.0f

        config.setHighlightTool(this.tool)
    }

    internal fun selectHighlighter() {
        this.tool = "highlighter"

        brush.isSelected = false
        brush.scaleX = 1.0f
        brush.scaleY = 1.0f
        hPen.isSelected = true
        hPen.scaleX = 1.2f
        hPen.scaleY = 1.2f

        config.setHighlightTool(this.tool)
    }

    /**
     * Returns every swatch to normal size; each colour handler calls this and clearColorSelection
     * before enlarging and selecting its own swatch, so exactly one swatch is marked after any
     * handler runs.
     */
    fun resetColorScales() {
        color1.scaleX = 1.0f
        color1.scaleY = 1.0f
        color2.scaleX = 1.0f
        color2.scaleY = 1.0f
        color3.scaleX = 1.0f
        color3.scaleY = 1.0f
        color4.scaleX = 1.0f
        color4.scaleY = 1.0f
        color5.scaleX = 1.0f
        color5.scaleY = 1.0f
        color6.scaleX = 1.0f
        color6.scaleY = 1.0f
    }

    fun clearColorSelection() {
        color1.isSelected = false
        color2.isSelected = false
        color3.isSelected = false
        color4.isSelected = false
        color5.isSelected = false
        color6.isSelected = false
    }

    /**
     * Clears highlight mode and saves settings before the host refreshes its views; requireContext
     * throws if the fragment is detached, and the host must be a MainActivity for the cast to
     * succeed.
     */
    internal fun exitToMain() {
        config.setHighlightMode(false)

        // Persist highlight mode
        val ctx = requireContext()
        config.saveSettings(ctx)

        (activity as MainActivity).updateViewVisibility()
    }

    /**
     * The view is only a source of a Context to resolve the colour resource; the resolved ARGB int
     * is both kept in color and written to the configuration.
     */
    private fun onColor1Selected(view: View) {
        color = ContextCompat.getColor(view.context, R.color.red_generic)
        resetColorScales()
        clearColorSelection()
        color1.scaleX = 1.2f
        color1.scaleY = 1.2f
        color1.isSelected = true

        config.setHighlightColor(this.color)
    }

    private fun onColor2Selected(view: View) {
        color = ContextCompat.getColor(view.context, R.color.blue_generic)
        resetColorScales()
        clearColorSelection()
        color2.scaleX = 1.2f
        color2.scaleY = 1.2f
        color2.isSelected = true

        config.setHighlightColor(this.color)
    }

    private fun onColor3Selected(view: View) {
        color = ContextCompat.getColor(view.context, R.color.green_generic)
        resetColorScales()
        clearColorSelection()
        color3.scaleX = 1.2f
        color3.scaleY = 1.2f
        color3.isSelected = true

        config.setHighlightColor(this.color)
    }

    /**
     * Needs no Context because black is a constant, so unlike the other colour handlers it takes
     * no view and is not forwarded through the companion.
     */
    internal fun onColor4Selected() {
        color = Color.BLACK
        resetColorScales()
        clearColorSelection()
        color4.scaleX = 1.2f
        color4.scaleY = 1.2f
        color4.isSelected = true

        config.setHighlightColor(this.color)
    }

    private fun onColor5Selected(view: View) {
        color = ContextCompat.getColor(view.context, R.color.amber_generic)
        resetColorScales()
        clearColorSelection()
        color5.scaleX = 1.2f
        color5.scaleY = 1.2f
        color5.isSelected = true

        config.setHighlightColor(this.color)
    }

    private fun onColor6Selected(view: View) {
        color = ContextCompat.getColor(view.context, R.color.grey_generic)
        resetColorScales()
        clearColorSelection()
        color6.scaleX = 1.2f
        color6.scaleY = 1.2f
        color6.isSelected = true

        config.setHighlightColor(this.color)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            this.tool = it.getString(CURRENT_TOOL) ?: "brush"
            // Bundle.getInt returns 0 for a missing key, and 0 is also Color.TRANSPARENT, so both
            // fall back to black: a bundle without COLOR yields Color.BLACK.
            this.color = it.getInt(CURRENT_COLOR)
            if (this.color == 0) {
                this.color = Color.BLACK
            }
        }

        this.config = ConfigurationManager.getConfiguration()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView: View = inflater.inflate(R.layout.fragment_highlight, container, false)

        this.brush = rootView.findViewById(R.id.brush)
        this.hPen = rootView.findViewById(R.id.highlighter)
        this.undo = rootView.findViewById(R.id.undo)
        this.clear = rootView.findViewById(R.id.clear)
        this.exit = rootView.findViewById(R.id.exit)

        this.color1 = rootView.findViewById(R.id.color1)
        this.color2 = rootView.findViewById(R.id.color2)
        this.color3 = rootView.findViewById(R.id.color3)
        this.color4 = rootView.findViewById(R.id.color4)
        this.color5 = rootView.findViewById(R.id.color5)
        this.color6 = rootView.findViewById(R.id.color6)

        // The tool strokes are drawn with is shown selected; any tool string other than "brush"
        // or "highlighter" leaves both buttons unselected at their default scale.
        if (config.highlightTool == "brush") {
            brush.isSelected = true
            brush.scaleX = 1.2f
            brush.scaleY = 1.2f
            hPen.isSelected = false
            hPen.scaleX = 1.0f
            hPen.scaleY = 1.0f
        } else if (config.highlightTool == "highlighter") {
            hPen.isSelected = true
            hPen.scaleX = 1.2f
            hPen.scaleY = 1.2f
            brush.isSelected = false
            brush.scaleX = 1.0f
            brush.scaleY = 1.0f
        }

        // The swatch of the colour strokes are drawn in is marked selected, none for a colour
        // without a swatch; it is not scaled up the way the picked tools are.
        when (config.highlightColor) {
            // Branches are tried top to bottom, so if two resources resolve to the same int the
            // earlier swatch is the one selected.
            ContextCompat.getColor(rootView.context, R.color.red_generic) -> color1
            ContextCompat.getColor(rootView.context, R.color.blue_generic) -> color2
            ContextCompat.getColor(rootView.context, R.color.green_generic) -> color3
            Color.BLACK -> color4
            ContextCompat.getColor(rootView.context, R.color.amber_generic) -> color5
            ContextCompat.getColor(rootView.context, R.color.grey_generic) -> color6
            else -> null
        }?.isSelected = true

        // The tool, clear, exit and undo buttons and the black swatch each get a
        // HighlightClickListener with this fragment and a code, no two alike; the other swatches
        // get a HighlightColorClickListener carrying the root view and an index, also no two
        // alike.
        brush.setOnClickListener(HighlightClickListener(this, 0))
        hPen.setOnClickListener(HighlightClickListener(this, 4))
        color1.setOnClickListener(HighlightColorClickListener(this, rootView, 1))
        // Only color1 gets a long-click listener.
        color1.setOnLongClickListener(ConsumeLongClickListener())
        color2.setOnClickListener(HighlightColorClickListener(this, rootView, 2))
        color3.setOnClickListener(HighlightColorClickListener(this, rootView, 3))
        color4.setOnClickListener(HighlightClickListener(this, 5))
        color5.setOnClickListener(HighlightColorClickListener(this, rootView, 4))
        color6.setOnClickListener(HighlightColorClickListener(this, rootView, 0))
        clear.setOnClickListener(HighlightClickListener(this, 1))
        exit.setOnClickListener(HighlightClickListener(this, 2))
        undo.setOnClickListener(HighlightClickListener(this, 3))

        return rootView
    }

    /**
     * What HighlightColorClickListener calls by colour.
     * The root view is passed only so the handler has a context for resolving colour
     * resources; the clicked view is ignored.
     */
    companion object {
        @JvmStatic fun onColor1Selected(fragment: HighlightFragment, view: View) = fragment.onColor1Selected(view)
        @JvmStatic fun onColor2Selected(fragment: HighlightFragment, view: View) = fragment.onColor2Selected(view)
        @JvmStatic fun onColor3Selected(fragment: HighlightFragment, view: View) = fragment.onColor3Selected(view)
        @JvmStatic fun onColor5Selected(fragment: HighlightFragment, view: View) = fragment.onColor5Selected(view)
        @JvmStatic fun onColor6Selected(fragment: HighlightFragment, view: View) = fragment.onColor6Selected(view)
    }
}
