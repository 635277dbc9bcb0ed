/*
 * Draws a note's saved highlight strokes over its row and records new strokes from touch, but only
 * in highlight mode while touch is not locked. bindNote loads the note's NoteHighlights from the
 * datasource and links this view to the PaintView of the row above in MainActivity's RecyclerView,
 * which links back to it. onTouchEvent uses these links to hand a drag that leaves the top or
 * bottom edge to the neighbouring row. Finished or handed-off strokes are saved through
 * dataset.addHighlight, and onDraw replays every stroke scaled to the current size.
 */
package com.evvavel.rds.util

import android.content.Context
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.evvavel.rds.ConfigurationManager
import com.evvavel.rds.MainActivity
import com.evvavel.rds.R
import com.evvavel.rds.TPConfiguration
import com.evvavel.rds.ort.OpenRallyTagDatasource
import kotlin.math.abs

private const val TAG = "TP-PAINTVIEW"

class PaintView(
        context: Context,
        attrs: AttributeSet?
) : View(context, attrs, 0) {

    /**
     * Last point added to the current stroke, compared against splineThreshold to skip tiny moves.
     */
    private var lastX: Float = 0f
    private var lastY: Float = 0f
    private var path: Path = Path()
    private lateinit var brush: Paint
    private lateinit var highlighterPen: Paint
    private lateinit var params: ViewGroup.LayoutParams
    /**
     * Layout position of the bound note, -1 until bindNote runs.
     */
    private var notePos: Int = -1
    private lateinit var dataset: OpenRallyTagDatasource
    /**
     * True while a stroke is open in this view; a stroke that crosses into a sibling ends here and
     * restarts there.
     */
    private var moving = false

    // Minimum pointer movement before a new point is added to the current spline.
    private val splineThreshold = .8f

    /**
     * The top link is found in bindNote; the bottom link is set by the row below when it binds.
     */
    private var topSibling: PaintView? = null
    private var bottomSibling: PaintView? = null

    /**
     * Empty until bindNote replaces it with the datasource's highlights for the note.
     */
    private var noteHighlights: NoteHighlights = NoteHighlights(arrayListOf(), arrayListOf(), arrayListOf(), 0, 0)
    lateinit var config : TPConfiguration

    init {
        setupPaints()
    }

    /**
     * Reads the configuration again and rebuilds both paints: the brush is a 5 px round-capped
     * line drawn over what is below, and the highlighter is a 20 px butt-capped line that darkens,
     * keeping the darker of each channel where strokes overlap.
     */
    fun setupPaints() {
        config = ConfigurationManager.getConfiguration()
        brush = Paint()
        brush.isAntiAlias = true
        brush.isDither = false
        brush.style = Paint.Style.STROKE
        brush.strokeJoin = Paint.Join.ROUND
        brush.strokeCap = Paint.Cap.ROUND
        brush.strokeWidth = 5f
        brush.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)

        highlighterPen = Paint()
        highlighterPen.isAntiAlias = true
        highlighterPen.isDither = false
        highlighterPen.style = Paint.Style.STROKE
        highlighterPen.strokeJoin = Paint.Join.BEVEL
        highlighterPen.strokeCap = Paint.Cap.BUTT
        highlighterPen.strokeWidth = 20f
        // BlendMode needs API 29, so older devices get the same darken effect through a PorterDuff
        // xfermode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            highlighterPen.blendMode = BlendMode.DARKEN
        } else {
            highlighterPen.xfermode = PorterDuffXfermode(PorterDuff.Mode.DARKEN)
        }

        params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )

        lastX = 0.0F
        lastY = 0.0F
    }

    fun bindNote(notePos: Int, dataset: OpenRallyTagDatasource) {
        // Rebound to another note, this view's links and its old neighbours' links to it belong
        // to the old note's rows, so they are dropped.
        if (notePos != this.notePos) {
            if (topSibling?.bottomSibling === this) topSibling?.bottomSibling = null
            if (bottomSibling?.topSibling === this) bottomSibling?.topSibling = null
            bottomSibling = null
        }
        this.notePos = notePos
        this.dataset = dataset
        noteHighlights = dataset.getHighlightsFor(notePos)

        // A top link is made only when the host is MainActivity, there is a row above and that row
        // is laid out; otherwise findViewHolderForLayoutPosition gives null.
        val topPaintView: PaintView? = if (context is MainActivity) {
            val recycler = (context as MainActivity).recyclerView
            if (this.notePos > 0 && recycler != null) {
                val viewHolder = recycler.findViewHolderForLayoutPosition(this.notePos - 1)
                if (viewHolder != null) {
                    val view = viewHolder.itemView
                    view.findViewById<PaintView>(R.id.userHighlights)
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
        topSibling = topPaintView
        // Back link so the row above can hand strokes that cross its bottom edge down to this
        // view.
        topSibling?.bottomSibling = this

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Strokes are stored in the coordinates of the size they were drawn at. For example,
        // strokes drawn at 1000x200 and now measured at 500x100 are scaled by 0.5 on both axes.
        if (noteHighlights.viewWidth > 0 && noteHighlights.viewHeight > 0) {
            canvas.scale(this.measuredWidth.toFloat() / noteHighlights.viewWidth, this.measuredHeight.toFloat() / noteHighlights.viewHeight)
        }

        // Index i picks the stroke, its color and its tool from the three parallel lists.
        for (i in noteHighlights.getSplines().indices) {
            path.reset()
            val spline = noteHighlights.getSplines()[i]
            for (j in spline.points.indices) {
                if (j == 0) {
                    path.moveTo(spline.points[j].getX(), spline.points[j].getY())
                    continue
                }

                val x = spline.points[j].getX()
                val y = spline.points[j].getY()

                val prevX = spline.points[j - 1].getX()
                val prevY = spline.points[j - 1].getY()
                // Each segment is a cubic with its control points at the previous point and the
                // midpoint, which smooths corners; from (0,0) to (10,4) the controls are (0,0) and
                // (5,2).
                path.cubicTo(prevX, prevY, (x + prevX) / 2, (y + prevY) / 2, x, y)
            }

            // Strokes with an unknown tool name stay stored but are not drawn.
            when (noteHighlights.getTools()[i]) {
                "brush" -> {
                    brush.color = noteHighlights.getColors()[i]
                    // Alpha is set after the color, because setting the color also sets its alpha.
                    brush.alpha = 230
                    canvas.drawPath(path, brush)
                }
                "highlighter" -> {
                    highlighterPen.color = noteHighlights.getColors()[i]
                    highlighterPen.alpha = 150
                    canvas.drawPath(path, highlighterPen)
                }
                else -> {
                    // Do nothing
                }
            }

        }
    }

    /**
     * Returns false outside highlight mode or while touch is locked, so the event passes on to
     * other views.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        if (config.isHighlightMode && !config.isTouchLocked) {

            val curX = event.x
            val curY = event.y

            // Tells whether the pointer left through the bottom (1) or the top (-1); x is not
            // checked.
            val overlap = when {
                event.y > this.measuredHeight -> 1
                event.y < 0 -> -1
                else -> 0
            }

            // A copy of the event is shifted by one view height into the neighbour's coordinates;
            // with a height of 300, y 320 becomes 20 for the row below and y -15 becomes 285 for
            // the row above.
            if (overlap != 0) {
                val splittedEvent = MotionEvent.obtain(event)
                // The first event to leave the view ends this stroke and saves it, then becomes a
                // DOWN so the neighbour starts a new stroke.
                if (moving) {
                    moving = false
                    splittedEvent.action = MotionEvent.ACTION_DOWN
                    dataset.addHighlight(notePos, noteHighlights)
                }
                splittedEvent.setLocation(splittedEvent.x, splittedEvent.y - if (overlap > 0) this.measuredHeight else -this.measuredHeight)
                if (overlap > 0) {
                    bottomSibling?.dispatchTouchEvent(splittedEvent)
                } else {
                    topSibling?.dispatchTouchEvent(splittedEvent)
                }
                // The copy from obtain goes back to the pool once dispatched.
                splittedEvent.recycle()
                // The event is consumed even when no sibling exists in that direction.
                return true
            }

            // A MOVE with no open stroke is handled as a DOWN, so the stroke gets its first point.
            if (!moving && event.action == MotionEvent.ACTION_MOVE) {
                event.action = MotionEvent.ACTION_DOWN
            }

            return when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    // Extend the current spline once the pointer has moved far enough.
                    if (abs(curX - lastX) >= splineThreshold || abs(curY - lastY) >= splineThreshold) {
                        // A point is added only when x or y has moved at least splineThreshold;
                        // from (10,10), a move to (10.5,10.5) is dropped and one to (10.9,10) is
                        // kept.
                        noteHighlights.getSplines().last().points.add(Point(curX, curY))
                        lastX = curX
                        lastY = curY
                        invalidate()
                    }
                    true
                }
                MotionEvent.ACTION_DOWN -> {
                    // A second DOWN while a stroke is open saves the open stroke before starting
                    // the next.
                    if (moving) dataset.addHighlight(notePos, noteHighlights)

                    moving = true
                    // One entry goes into each of the three lists together, keeping them the same
                    // length for onDraw.
                    noteHighlights.getSplines().add(Spline(arrayListOf(Point(curX, curY))))
                    noteHighlights.getColors().add(config.highlightColor)
                    noteHighlights.getTools().add(config.highlightTool)

                    lastX = curX
                    lastY = curY
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // An UP with no open stroke, as after the stroke moved on to a sibling, is
                    // consumed and nothing is saved.
                    if (!moving) return true
                    // The current size becomes the reference that onDraw scales from.
                    noteHighlights.viewWidth = this.measuredWidth
                    noteHighlights.viewHeight = this.measuredHeight
                    dataset.addHighlight(notePos, noteHighlights)
                    moving = false
                    invalidate()
                    true
                }
                else -> false
            }
        }
        return false
    }
}
