package com.evvavel.rds.ort

import com.evvavel.rds.ConfigurationManager
import com.evvavel.rds.TPConfiguration
import com.evvavel.rds.util.NoteHighlights
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

private const val TAG = "TP-ORT-DATASRC"

class OpenRallyTagDatasource(private val cacheDir: File) {
    private var roadbookHighlights = mutableMapOf<Int, NoteHighlights>()
    private var prevHighlightPos = mutableListOf<Int>()
    private var roadbook: List<Note> = arrayListOf()
    private var config: TPConfiguration = ConfigurationManager.getConfiguration()
    private var creator = ""

    /**
    * Loads the provided fileName and saves the note data on memory
    */
    fun loadFile(fileName: String) {
        val file = File(cacheDir, fileName)
        // Blocks the calling thread until the roadbook is parsed, so every accessor sees the
        // loaded notes afterwards.
        runBlocking {
            withContext(Dispatchers.IO) {
                roadbook = ParserManager.getRoadbook(file)
                creator = ParserManager.getCreator()
            }
        }
    }

    /**
     * Returns the note count
     */
    fun getNoteCount(): Int {
        return roadbook.size
    }

    fun getCreator(): String {
        return creator
    }

    /**
     * Returns the formatted distance of the given note.
     */
    fun formatNoteDistance(index: Int): String {
        // Hiding hundreds keeps only the remainder, e.g. 234.56 becomes "34.56"; exactly 100.0
        // shows "0.00" instead of "100.00".
        var distance = roadbook[index].distance

        // Hiding hundreds takes precedence over hiding hundredths; the hundredths branch truncates
        // rather than rounds, e.g. 12.38 gives "12.3".
        return when {
            (config.isHideRBHundreds && distance > 100.0) ->
                String.format("%.2f", distance % 100)
            (config.isHideRBHundreds && distance == 100.0) ->
                String.format("%.2f", 0.0)
            (config.isHideRBHundredths) ->
                String.format("%.1f", (distance * 10).toInt() / 10.0)
            else -> String.format("%.2f", distance)
        }

    }

    /**
     * Returns the distance of the given note from the previous note.
     */
    fun getDistance(index: Int): Double {
        // A stored 0.0 means "not computed yet", so the value is derived lazily and written back
        // into the shared note; the first note is never derived.
        if (roadbook[index].distanceFromPrevious == 0.0 && index > 0) {
            // After a reset note the odometer restarts, so the whole cumulative distance counts
            // from the previous note, e.g. 3.2 stays 3.2 instead of 3.2 minus 45.0.
            if (roadbook[index - 1].reset) {
                roadbook[index].distanceFromPrevious = roadbook[index].distance
            } else {
                roadbook[index].distanceFromPrevious =
                    roadbook[index].distance - roadbook[index - 1].distance
            }
        }
        return roadbook[index].distanceFromPrevious
    }


    /**
     * Returns the distance from the given note to the next note on the roadbook.
     */
    fun getDistanceToNextNote(index: Int): Double {
        // Also cached in the note on first call; the last note keeps 0.0 because it has no
        // successor, e.g. 12.5 followed by 14.0 stores 1.5.
        if (roadbook[index].distanceToNext == 0.0 && index < roadbook.size - 1) {
            roadbook[index].distanceToNext =
                roadbook[index + 1].distance - roadbook[index].distance
        }
        return roadbook[index].distanceToNext
    }

    /**
     * Returns the danger level of the next note, or 0 for the last note.
     */
    fun getNextNoteDanger(index: Int): Int =
        if (index < roadbook.size - 1)
            getNoteDanger(index + 1)
        else 0

    /**
     * Returns the distance label shown backing up the note. This
     * is f.e. 33m or 10-25m or <empty> in some cases.
     */
    fun getDistanceLabel(index: Int): String {
        var distanceString = ""
        // With only a validation radius the label is "33m"; an open radius greater than zero turns
        // it into "10-33m".
        if (roadbook[index].validationRadius > 0) {
            distanceString = roadbook[index].validationRadius.toString() + "m"

            if (roadbook[index].openRadius > 0) {
                distanceString = roadbook[index].openRadius
                    .toString() + "-" + roadbook[index].validationRadius + "m"
            }
        }
        // A neutralization time overrides any radius label; the value is divided by 60 with
        // integer division, so 150 shows "T:2".
        if (roadbook[index].neutralization > 0) {
            distanceString = "T:" + roadbook[index].neutralization / 60
        }
        return distanceString
    }

    /**
     * Returns the note's waypoint type.
     */
    fun getNoteType(index: Int): String {
        return roadbook[index].wp
    }

    /**
     * Returns the note's waypoint number as a string.
     */
    fun getNoteWpNumber(index: Int): String {
        return roadbook[index].wpNumber.toString()
    }

    fun getNoteGps(index: Int): String {
        return roadbook[index].gps
    }

    /**
     * Returns the note's cap (heading).
     */
    fun getNoteCap(index: Int): Int {
        return roadbook[index].cap
    }

    /**
     * Returns the note's danger level.
     */
    fun getNoteDanger(index: Int): Int {
        return roadbook[index].danger
    }

    /**
     * Returns if the note position is valid. A note is invalid when the
     * previous note is in a zone and is not one of the configured
     * zone end waypoint types.
     */
    fun isPositionValid(index: Int): Boolean {
        if (index == 0)
            return true

        val tc = arrayOf(config.wpFz,
            config.wpTypeNeutralizationEndWSpeedZone,
            config.wpTypeNeutralizationEnd,
            config.wpTypeTransferEnd,
            config.wpTypeTransferEndWSpeedZone)

        // A note is rejected only when the previous note is in a zone and its text matches none of
        // the configured zone-end waypoint types.
        val prevEndOfZone = roadbook[index - 1].inZone
        val prevEndOfTZ = tc.contains(roadbook[index - 1].wp)

        if (prevEndOfZone && prevEndOfTZ)
            return true
        else if (prevEndOfZone)
            return false

        return true
    }

    /**
     * Returns true if the note is flagged as in a zone.
     */
    fun isNoteInZone(index: Int): Boolean {
        return roadbook[index].inZone
    }

    /**
     * Returns true if the note is inside a neutralization sector.
     */
    fun isNoteInNeutralization(index: Int): Boolean {
        return roadbook[index].inNeu
    }


    /**
     * Returns true if the note has a neutralization time.
     */
    fun hasNeutralizationTime(index: Int): Boolean {
        return roadbook[index].neutralization > 0
    }

    /**
     * Returns the note's lat value as a string.
     */
    fun getLatText(index: Int): String {
        return roadbook[index].lat.toString()
    }

    /**
     * Returns true if the note resets the odometer.
     */
    fun isNoteReset(index: Int): Boolean {
        // The bounds check makes an index past the end return false instead of throwing, unlike
        // the other accessors.
        return when (roadbook.size > index) {
            true -> roadbook[index].reset
            else -> false
        }
    }

    /**
     * Returns the note's lon value as a string.
     */
    fun getLonText(index: Int): String {
        return roadbook[index].lon.toString()
    }

    /**
     * Returns the index'th note's tulip image bytes.
     */
    fun getTulipBytes(index: Int): ByteArray {
        return roadbook[index].tulip
    }

    /**
     * Returns the note's bytes for the requested type; unknown types yield an empty array.
     */
    fun getNoteBytesByType(index: Int, requestedDataType: Int): ByteArray {
        return when (requestedDataType) {
            0 -> roadbook[index].notes
            1 -> roadbook[index].notes1
            2 -> roadbook[index].notes2
            3 -> roadbook[index].notes3
            4 -> roadbook[index].notes4
            else -> ByteArray(0)
        }
    }

    /**
     * Returns the note's ordinal, if any.
     */
    fun getNoteOrdinal(index: Int): Int? {
        return roadbook[index].ordinal
    }

    fun getNoteCaption(index: Int): String {
        return roadbook[index].notesText
    }

    /**
     * Removes the last entry of each highlight list of the most recently highlighted note.
     */
    fun undoLastHighlight() {
        if (prevHighlightPos.isNotEmpty()) {
            // Highlights are undone last in, first out; each note index is pushed once per
            // addHighlight, so repeated highlights on one note pop separately.
            val deletionIndex = prevHighlightPos.removeAt(prevHighlightPos.lastIndex)

            // A missing entry gives size 0, so the last index is -1 and nothing is removed.
            val lastTool = (roadbookHighlights[deletionIndex]?.getTools()?.size ?: 0) - 1
            if (lastTool >= 0) roadbookHighlights[deletionIndex]?.getTools()?.removeAt(lastTool)
            val lastColor = (roadbookHighlights[deletionIndex]?.getColors()?.size ?: 0) - 1
            if (lastColor >= 0) roadbookHighlights[deletionIndex]?.getColors()?.removeAt(lastColor)
            val lastSpline = (roadbookHighlights[deletionIndex]?.getSplines()?.size ?: 0) - 1
            if (lastSpline >= 0) roadbookHighlights[deletionIndex]?.getSplines()?.removeAt(lastSpline)
        }
    }

    /**
     * Sets the corresponding highlight tool for the given
     * note index.
     */
    fun addHighlight(notePos: Int, hl: NoteHighlights) {
        // This replaces any earlier highlight object for the note, but the position is still
        // pushed, so a later pop trims the latest object.
        roadbookHighlights[notePos] = hl
        prevHighlightPos.add(notePos)
    }

    /**
     * Deletes all highlight info.
     */
    fun clearHighlights() {
        // Fresh collections are assigned rather than cleared, so maps handed out earlier by
        // getHighlights stay untouched.
        roadbookHighlights = mutableMapOf()
        prevHighlightPos = mutableListOf()
    }

    /**
     * Replaces the hightlight map with the provided one
     */
    fun setHighlights(newHighlights: MutableMap<Int, NoteHighlights>) {
        // The caller's map is kept by reference, not copied; undo history is dropped because it
        // refers to the old map.
        roadbookHighlights = newHighlights
        prevHighlightPos = mutableListOf()
    }

    /**
     * Returns the roadbook highlight map.
     */
    fun getHighlights(): Map<Int, NoteHighlights> {
        // The live mutable map is exposed behind a read-only type, so later highlight changes show
        // up in what callers hold.
        return roadbookHighlights
    }

    /**
     * Returns the highlights for the provided note idx
     */
    fun getHighlightsFor(noteIdx: Int): NoteHighlights {
        // A note without highlights gets a new empty object that is not stored, so changes to it
        // are lost.
        return roadbookHighlights.getOrDefault(
            noteIdx,
            NoteHighlights(ArrayList(), ArrayList(), ArrayList(), 0, 0)
        )
    }

    /**
     * Returns whether the note at the provided idx is flagged to be shown
     */
    fun isNoteFlagged(noteIdx: Int): Boolean {
        return roadbook[noteIdx].show
    }

    /**
     * A shallow copy: the list is new but the Note objects are shared, so the lazily cached
     * distances still show in it.
     */
    fun getRoadbookCopy() = roadbook.toList()
}
