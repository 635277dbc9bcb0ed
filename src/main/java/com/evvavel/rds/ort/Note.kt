/*
 * Holds one roadbook note: a fixed ordinal, six replaceable byte arrays (a tulip and five note
 * slots) and many mutable fields for distances, danger level, waypoint data, position, radii and
 * zone state. Four flags (fuel, inZone, reset, inNeu) have private setters, so outside code can
 * only switch them on through refuel, enterZone, triggerReset and enterNeutralization, and nothing
 * here switches them back off. hashCode, toString and equals are written out by hand over every
 * field, with byte arrays hashed and printed by their content.
 */
package com.evvavel.rds.ort

/**
 * inZone and inNeu are plain constructor parameters that only seed the private-set properties of
 * the same name, so the caller picks the starting state and any later change goes through
 * enterZone or enterNeutralization.
 */
class Note(
    val ordinal: Int,
    var tulip: ByteArray,
    var notes: ByteArray,
    var notes1: ByteArray,
    var notes2: ByteArray,
    var notes3: ByteArray,
    var notes4: ByteArray,
    inZone: Boolean,
    inNeu: Boolean
) {
    /**
     * Every field from here down starts at zero, false or the empty string, so a freshly built
     * note carries only its ordinal, arrays and the two zone flags until the caller fills the rest
     * in.
     */
    var distance: Double = 0.0
    var danger: Int = 0
    var wp: String = ""
    var wpNumber: Int = 0
    var distanceFromPrevious: Double = 0.0
    var distanceToNext: Double = 0.0
    var cap: Int = 0
    var notesText: String = ""
    var gps: String = ""
    var lat: Double = 0.0
    var lon: Double = 0.0
    var openRadius: Int = 0
    var validationRadius: Int = 0
    var speed: Int = 0
    /**
     * Only refuel changes this, and only from false to true.
     */
    var fuel: Boolean = false
        private set
    var inZone: Boolean = inZone
        private set
    /**
     * Only triggerReset changes this, and only from false to true.
     */
    var reset: Boolean = false
        private set
    var neutralization: Int = 0
    var stop: Int = 0
    var inNeu: Boolean = inNeu
        private set
    var show: Boolean = false

    fun refuel() {
        this.fuel = true
    }

    fun enterZone() {
        this.inZone = true
    }

    fun enterNeutralization() {
        this.inNeu = true
    }

    fun triggerReset() {
        this.reset = true
    }

    /**
     * Folds each field into the result with the usual multiply-by-31 step, letting Int overflow
     * wrap; arrays go through contentHashCode, so two distinct array instances with equal bytes
     * hash alike. For ordinal 1 and distance 0.0 the first two steps give 1, then 31 * 1 + 0 = 31.
     */
    override fun hashCode(): Int {
        var result = ordinal.hashCode()
        result = 31 * result + distance.hashCode()
        result = 31 * result + danger.hashCode()
        result = 31 * result + wp.hashCode()
        result = 31 * result + wpNumber.hashCode()
        result = 31 * result + distanceFromPrevious.hashCode()
        result = 31 * result + distanceToNext.hashCode()
        result = 31 * result + cap.hashCode()
        result = 31 * result + tulip.contentHashCode()
        result = 31 * result + notes.contentHashCode()
        result = 31 * result + notes1.contentHashCode()
        result = 31 * result + notes2.contentHashCode()
        result = 31 * result + notes3.contentHashCode()
        result = 31 * result + notes4.contentHashCode()
        result = 31 * result + notesText.hashCode()
        result = 31 * result + gps.hashCode()
        result = 31 * result + lat.hashCode()
        result = 31 * result + lon.hashCode()
        result = 31 * result + openRadius.hashCode()
        result = 31 * result + validationRadius.hashCode()
        result = 31 * result + speed.hashCode()
        result = 31 * result + fuel.hashCode()
        result = 31 * result + inZone.hashCode()
        result = 31 * result + reset.hashCode()
        result = 31 * result + neutralization.hashCode()
        result = 31 * result + stop.hashCode()
        result = 31 * result + inNeu.hashCode()
        result = 31 * result + show.hashCode()
        return result
    }

    /**
     * contentToString prints every byte of each array, so the output grows with the image sizes;
     * the note slots are labelled notes_1 to notes_4 and the caption notes_text.
     */
    override fun toString(): String {
        return "Note(ordinal=$ordinal, distance=$distance, danger=$danger, wp=$wp, wpNumber=$wpNumber" +
            ", distanceFromPrevious=$distanceFromPrevious, distanceToNext=$distanceToNext, cap=$cap" +
            ", tulip=${tulip.contentToString()}, notes=${notes.contentToString()}" +
            ", notes_1=${notes1.contentToString()}, notes_2=${notes2.contentToString()}" +
            ", notes_3=${notes3.contentToString()}, notes_4=${notes4.contentToString()}" +
            ", notes_text=$notesText, gps=$gps, lat=$lat, lon=$lon, openRadius=$openRadius" +
            ", validationRadius=$validationRadius, speed=$speed, fuel=$fuel, inZone=$inZone, reset=$reset" +
            ", neutralization=$neutralization, stop=$stop, inNeu=$inNeu, show=$show)"
    }

    // Byte arrays are compared by reference, the same as a data class does.
    override fun equals(other: Any?): Boolean {
        // Doubles below are compared with compareTo rather than ==, so NaN counts as equal to NaN
        // while 0.0 and -0.0 count as different.
        if (this === other) return true
        if (other !is Note) return false
        if (ordinal != other.ordinal) return false
        if (distance.compareTo(other.distance) != 0) return false
        if (danger != other.danger) return false
        if (wp != other.wp) return false
        if (wpNumber != other.wpNumber) return false
        if (distanceFromPrevious.compareTo(other.distanceFromPrevious) != 0) return false
        if (distanceToNext.compareTo(other.distanceToNext) != 0) return false
        if (cap != other.cap) return false
        if (tulip != other.tulip) return false
        if (notes != other.notes) return false
        if (notes1 != other.notes1) return false
        if (notes2 != other.notes2) return false
        if (notes3 != other.notes3) return false
        if (notes4 != other.notes4) return false
        if (notesText != other.notesText) return false
        if (gps != other.gps) return false
        if (lat.compareTo(other.lat) != 0) return false
        if (lon.compareTo(other.lon) != 0) return false
        if (openRadius != other.openRadius) return false
        if (validationRadius != other.validationRadius) return false
        if (speed != other.speed) return false
        if (fuel != other.fuel) return false
        if (inZone != other.inZone) return false
        if (reset != other.reset) return false
        if (neutralization != other.neutralization) return false
        if (stop != other.stop) return false
        if (inNeu != other.inNeu) return false
        return show == other.show
    }
}
