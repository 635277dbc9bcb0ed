/*
 * Turns an OpenRally GPX document into an ordered list of Note objects. Each wpt element that has
 * an extensions child yields one note. The note's type, number, radii, images and text come from
 * the openrally tags inside extensions. Zone and neutralization state, plus the waypoint counters,
 * live in parser fields and carry from one wpt to the next, so the order of waypoints decides the
 * flags each note gets. parse resets that state, opens the pull parser and hands control to
 * parseGpx. skipElement steps over anything parseGpx does not handle.
 */
package com.evvavel.rds.ort

import android.text.TextUtils
import android.util.Base64
import android.util.Xml
import com.evvavel.rds.ConfigurationManager
import com.evvavel.rds.TPConfiguration
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.LinkedHashMap
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

private const val TAG = "TP-ORT-PARSER"

// Namespace processing is disabled on the pull parser, so no namespace is used.
private val ns: String? = null

/**
 * Returns the same null namespace the parser passes to its require and getAttributeValue calls, so
 * callers can match names the same way.
 */
fun getNamespace(): String? {
    return ns
}

/**
 * Parses OpenRally GPX files (RN1 and RN2) and returns a list of [Note] objects.
 *
 * @property entries List of notes parsed from the GPX file.
 * @property ordinal Auxiliary counter for note positions in the list.
 * @property wpNumber Counter for waypoint numbers, incremented on each numbered waypoint.
 * @property zone Flag indicating whether waypoints are inside a speed zone.
 * @property neu Flag indicating whether waypoints are inside a neutralization sector.
 * @property config Application configuration object.
 * @property lat Latitude parsed from the GPX file.
 * @property lon Longitude parsed from the GPX file.
 * @property creator Software that generated the GPX file.
 */
class OpenRallyTagParser {
    private val entries: MutableList<Note> = ArrayList()
    private var ordinal = 1
    private var wpNumber = 1
    /**
     * Set by dz and cleared after a note that ends a speed zone. Every note built while it is true
     * starts with the zone flag passed into its constructor.
     */
    private var zone = false
    /**
     * Set by dt or neutralization and cleared after a note that ends a transfer or neutralization.
     * It is read the same way as zone when each note is built.
     */
    private var neu = false
    private lateinit var config: TPConfiguration
    /**
     * Overwritten on each wpt before its children are read, so the extensions handlers always see
     * the enclosing waypoint's coordinates.
     */
    private var lat = 0.0
    private var lon = 0.0
    var creator: String = ""
        private set

    /**
     * Parses the GPX file from the given input stream and returns a list of [Note].
     *
     * @param stream Input stream of the file being opened.
     * @return List of notes.
     */
    fun parse(stream: ByteArrayInputStream): List<Note> {
        // Resets all per-document state. This lets the same instance parse a new file, as
        // ParserManager does, and restart ordinal and wpNumber at 1 with both flags off.
        config = ConfigurationManager.getConfiguration()
        entries.clear()
        ordinal = 1
        wpNumber = 1
        zone = false
        neu = false
        // use closes the byte stream whether parseGpx returns normally or throws.
        stream.use {
            val parser = Xml.newPullParser()
            // With namespace processing off, element names keep their prefix. That is why the
            // handlers below match literal strings such as "openrally:dt".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            // A null encoding lets the pull parser work out the encoding from the document itself.
            parser.setInput(stream, null)
            // Moves past the prolog and whitespace to the root start tag, which parseGpx requires
            // to be gpx.
            parser.nextTag()
            return parseGpx(parser)
        }
    }

    /**
     * Discretizes a GPX file to obtain each waypoint (wpt) and their data.
     * @param parser : Pull parser.
     */
    fun parseGpx(parser: XmlPullParser): List<Note> {
        // Throws XmlPullParserException if the root element is anything other than gpx.
        parser.require(XmlPullParser.START_TAG, ns, "gpx")
        // A missing creator attribute is stored as an empty string rather than null.
        creator = parser.getAttributeValue(null, "creator") ?: ""
        // Every child is either handled fully or skipped fully, so the first END_TAG seen at this
        // level is the closing gpx tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG)
                continue

            when (parser.name) {
                "wpt" -> {
                    parser.require(XmlPullParser.START_TAG, ns, "wpt")
                    // A wpt without a numeric lat or lon makes the conversion throw, which aborts
                    // the whole parse.
                    lat = (parser.getAttributeValue(null, "lat")).toDouble()
                    lon = (parser.getAttributeValue(null, "lon")).toDouble()
                    // The note only exists once an extensions child has been read; a wpt without
                    // one adds no note.
                    var note : Note? = null
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.eventType != XmlPullParser.START_TAG)
                            continue
                        // Only an extensions child builds a note. If a wpt has more than one, each
                        // replaces the previous note, and only the last one is added.
                        if (parser.name == "extensions") {
                            parser.require(XmlPullParser.START_TAG, ns, "extensions")
                            // The zone and neu values passed here are the ones left by earlier
                            // waypoints. Handlers for this note's own tags may then change both
                            // the note and the flags.
                            note = Note(
                                ordinal,
                                ByteArray(0),
                                ByteArray(0),
                                ByteArray(0),
                                ByteArray(0),
                                ByteArray(0),
                                ByteArray(0),
                                zone,
                                neu
                            )
                            while (parser.next() != XmlPullParser.END_TAG) {
                                if (parser.eventType != XmlPullParser.START_TAG)
                                    continue
                                // Branches for attribute-only tags call parser.next() once to
                                // reach their END_TAG; branches for text tags call next() to reach
                                // the text and nextTag() to reach the END_TAG (an empty element's
                                // next() already reaches it). Without this the
                                // loop's next() would stop at the element's own end tag and leave
                                // extensions early.
                                when (parser.name) {
                                    "openrally:dt" -> {
                                        // Also turns on neutralization for later notes until a
                                        // transfer or neutralization end closes it.
                                        neu = true
                                        note.enterNeutralization()
                                        // wp only equals wpSz when dz came earlier in the same
                                        // extensions. Example: dz then dt gives
                                        // wpTypeTransferWSpeedLimit, and no second number is used
                                        // because dz already took one.
                                        if (note.wp == config.wpSz) {
                                            note.wp = config.wpTypeTransferWSpeedLimit
                                        } else {
                                            note.wp = config.wpTypeTransfer
                                            note.wpNumber = wpNumber
                                            wpNumber++
                                            if (config.isRN2) {
                                                try {
                                                    // Integer.parseInt throws for a missing attribute as
                                                    // well as a malformed one, so each catch below also
                                                    // covers the absent case.
                                                    note.openRadius = Integer.parseInt(
                                                        parser.getAttributeValue(
                                                            ns,
                                                            "open"
                                                        )
                                                    )
                                                } catch (e: Exception) {
                                                    note.openRadius = 1000
                                                }
                                                try {
                                                    note.validationRadius = Integer.parseInt(
                                                        parser.getAttributeValue(
                                                            ns,
                                                            "clear"
                                                        )
                                                    )
                                                } catch (e: Exception) {
                                                    note.validationRadius = 90
                                                }
                                                try {
                                                    // The time attribute becomes the note's
                                                    // neutralization. In the datasource, a value above 0
                                                    // makes hasNeutralizationTime true, and
                                                    // getDistanceLabel shows it divided by 60.
                                                    note.neutralization = Integer.parseInt(
                                                        parser.getAttributeValue(
                                                            ns,
                                                            "time"
                                                        )
                                                    )
                                                } catch (e: Exception) {
                                                    // No time attribute means no neutralization time, so
                                                    // the datasource shows no "T:" label for this note.
                                                    note.neutralization = 0
                                                }
                                            }
                                        }
                                        parser.next()
                                    }
                                    "openrally:dz" -> {
                                        // Si contaba con nota de corrimiento o de transferencia, la nota deberá seguir siendo del mismo tipo.
                                        if (note.wp == config.wpTypeNeutralization) {
                                            // Keeps an earlier neutralization or transfer type in
                                            // this extensions and adds the speed-limit variant. In
                                            // that case no new waypoint number is used.
                                            note.wp = config.wpTypeNeutralizationWSpeedLimit
                                        } else if (note.wp == config.wpTypeTransfer) {
                                            note.wp = config.wpTypeTransferWSpeedLimit
                                        } else {
                                            note.wp = config.wpSz
                                            note.wpNumber = wpNumber
                                            wpNumber++
                                        }
                                        // The zone flag is set whichever branch above ran, so
                                        // later waypoints are marked in zone until a zone-ending
                                        // type appears.
                                        zone = true
                                        note.enterZone()
                                        // Outside RN2 mode the radii are left as Note built them.
                                        if (config.isRN2) {
                                            try {
                                                note.openRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "open"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.openRadius = 1000
                                            }
                                            try {
                                                note.validationRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "clear"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.validationRadius = 90
                                            }
                                        }
                                        parser.next()
                                    }
                                    "openrally:fz" -> {
                                        // De haber contado con nota de fin de corrimiento o fin de transferencia, la nota deberá seguir siendo de tipo fin de.
                                        if (note.wp == config.wpTypeNeutralizationEnd) {
                                            // Example: fn then fz in one extensions gives
                                            // wpTypeNeutralizationEndWSpeedZone. That single type
                                            // later clears both zone and neu.
                                            note.wp = config.wpTypeNeutralizationEndWSpeedZone
                                        } else if (note.wp == config.wpTypeTransferEnd) {
                                            note.wp = config.wpTypeTransferEndWSpeedZone
                                        } else {
                                            note.wp = config.wpFz
                                            note.wpNumber = wpNumber
                                            wpNumber++
                                        }
                                        // Zone-end defaults are open 1000 and clear 90, the same
                                        // as dz.
                                        if (config.isRN2) {
                                            try {
                                                note.openRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "open"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.openRadius = 1000
                                            }
                                            try {
                                                note.validationRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "clear"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.validationRadius = 90
                                            }
                                        }
                                        parser.next()
                                    }
                                    "openrally:ft" -> {
                                        // De haber contado con nota de fin de zona de velocidad, la nota deberá seguir siendo de tipo fin de.
                                        if (note.wp == config.wpFz) {
                                            // Example: fz then ft gives
                                            // wpTypeTransferEndWSpeedZone with the number already
                                            // given by fz. The reverse order, ft then fz, reaches
                                            // the same type through the fz branch.
                                            note.wp =
                                                config.wpTypeTransferEndWSpeedZone
                                        } else {
                                            note.wp = config.wpTypeTransferEnd
                                            note.wpNumber = wpNumber
                                            wpNumber++
                                        }
                                        if (config.isRN2) {
                                            try {
                                                note.openRadius =
                                                    Integer.parseInt(
                                                        parser.getAttributeValue(
                                                            ns,
                                                            "open"
                                                        )
                                                    )
                                            } catch (e: Exception) {
                                                // Transfer-end defaults differ from zone ones. Open
                                                // falls back to 200, and clear falls back to the
                                                // configured wptValidationRadius truncated to an
                                                // Int.
                                                note.openRadius = 200
                                            }
                                            try {
                                                note.validationRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "clear"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.validationRadius =
                                                    config.wptValidationRadius.toInt()
                                            }
                                        }
                                        parser.next()
                                    }
                                    "openrally:fn" -> {
                                        // De haber contado con nota de fin de zona de velocidad, la nota deberá seguir siendo de tipo fin de.
                                        if (note.wp == config.wpFz) {
                                            // Mirrors the ft branch: an fz earlier in the same
                                            // extensions turns this into the
                                            // neutralization-end-with-speed-zone type without a
                                            // new number.
                                            note.wp =
                                                config.wpTypeNeutralizationEndWSpeedZone
                                        } else {
                                            note.wp = config.wpTypeNeutralizationEnd
                                            note.wpNumber = wpNumber
                                            wpNumber++
                                        }
                                        if (config.isRN2) {
                                            try {
                                                note.openRadius =
                                                    Integer.parseInt(
                                                        parser.getAttributeValue(
                                                            ns,
                                                            "open"
                                                        )
                                                    )
                                            } catch (e: Exception) {
                                                note.openRadius = 200
                                            }
                                            try {
                                                note.validationRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "clear"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                // As for ft, a missing clear uses the configured
                                                // waypoint validation radius, truncated by toInt.
                                                note.validationRadius =
                                                    config.wptValidationRadius.toInt()
                                            }
                                        }
                                        parser.next()
                                    }
                                    "openrally:neutralization" -> {
                                        // Works like dt but with the neutralization types. Unlike
                                        // dt, the time comes from the element's text rather than
                                        // from an attribute.
                                        neu = true
                                        note.enterNeutralization()
                                        if (note.wp == config.wpSz) {
                                            note.wp =
                                                config.wpTypeNeutralizationWSpeedLimit
                                        } else {
                                            note.wp = config.wpTypeNeutralization
                                            note.wpNumber = wpNumber
                                            wpNumber++
                                            if (config.isRN2) {
                                                try {
                                                    note.openRadius =
                                                        Integer.parseInt(
                                                            parser.getAttributeValue(
                                                                ns,
                                                                "open"
                                                            )
                                                        )
                                                } catch (e: Exception) {
                                                    note.openRadius = 200
                                                }
                                                try {
                                                    note.validationRadius = Integer.parseInt(
                                                        parser.getAttributeValue(
                                                            ns,
                                                            "clear"
                                                        )
                                                    )
                                                } catch (e: Exception) {
                                                    note.validationRadius = 90
                                                }
                                            } else {
                                                // Outside RN2 mode, neutralization still sets a
                                                // validation radius of 90, while dt leaves the
                                                // radius untouched.
                                                note.validationRadius = 90
                                            }
                                        }
                                        parser.next()
                                        // The text must be an integer. An empty element or
                                        // non-numeric text throws out of parse. Example: 300 gives
                                        // neutralization 300, which the datasource labels "T:5".
                                        note.neutralization =
                                            parser.text.toInt()
                                        parser.nextTag()
                                    }
                                    "openrally:notes" -> {
                                        // Moves to the element's text, which holds markup for one
                                        // or more embedded PNG images. For an empty element it
                                        // lands on the END_TAG and text is null.
                                        parser.next()
                                        val text = parser.text
                                        if (text != null) {
                                            // The markup comes in two layouts: several images
                                            // placed by use references into a defs section, or a
                                            // single inline image.
                                            if (text.contains("<use")) {
                                                // Only the part before the defs section holds the
                                                // use references. Cutting it here keeps image
                                                // definitions out of the split below.
                                                val useSection = text.substringBefore("/><defs>")
                                                // Dropping everything up to the first "<use" and
                                                // splitting on the rest gives one fragment per use
                                                // reference.
                                                val images = useSection.substringAfter("<use").split("<use")
                                                val refs = LinkedHashMap<Int, Int>()
                                                for (image in images) {
                                                    val ref = image.substringAfter("xlink:href='#").substringBefore("' x=")
                                                    // Maps image id to the x offset. Example: a use with
                                                    // xlink:href='#3' and x='100' stores refs[3] = 100.
                                                    // A missing or non-numeric id or offset throws.
                                                    refs.put(ref.toInt(), image.substringAfter("x='").substringBefore("'").toInt())
                                                }
                                                // The text before the first "<image" is an empty or
                                                // leading fragment. Empty fragments are skipped
                                                // below.
                                                val imageDefs = text.substringAfter("<defs>").split("<image")
                                                for (image in imageDefs) {
                                                    if (image == "")
                                                        continue
                                                    val idRef = image.substringAfter("id='").substringBefore("'").toInt()
                                                    // Both calls return an empty string when a delimiter
                                                    // is missing, so a definition without inline PNG
                                                    // data is ignored instead of decoded.
                                                    val id = image.substringAfter("data:image/png;base64,", "").substringBefore("'/>", "")
                                                    if (id != "") {
                                                        val raw = Base64.decode(id, Base64.DEFAULT)
                                                        // The x offset picks the slot. 0, 50, 100 and 150
                                                        // fill notes1 to notes4, which getNoteBytesByType
                                                        // returns for types 1 to 4. Any other offset drops
                                                        // the image. An id with no matching use makes the
                                                        // non-null assertion throw.
                                                        when (refs[idRef]!!) {
                                                            0 -> note.notes1 = raw
                                                            50 -> note.notes2 = raw
                                                            100 -> note.notes3 = raw
                                                            150 -> note.notes4 = raw
                                                        }
                                                    }
                                                }
                                            } else {
                                                // The single-image layout goes into notes, returned
                                                // for data type 0. If the data-URI prefix is
                                                // missing, substringAfter keeps the whole text and
                                                // decodes that.
                                                note.notes = Base64.decode(text.substringAfter("data:image/png;base64,"), Base64.DEFAULT)
                                            }
                                            if (parser.text.contains("<text")) {
                                                // Example: "<text y='12'>Left turn</text>" becomes
                                                // "12'>Left turn" after the first two cuts, then
                                                // "Left turn" after "'>". This becomes the caption
                                                // returned by getNoteCaption.
                                                note.notesText = parser.text.substringAfter("<text y='").
                                                    substringBefore("</text>").
                                                    substringAfter("'>")
                                            }
                                        }
                                        // Moves from the text to the END_TAG of the notes element, unless it was empty.
                                        if (parser.eventType != XmlPullParser.END_TAG) parser.nextTag()
                                    }
                                    "openrally:reset" -> {
                                        // Content is ignored, so the tag only needs to be present.
                                        // In the datasource, a reset note makes the next note's
                                        // distanceFromPrevious equal its own distance.
                                        parser.next()
                                        note.triggerReset()
                                        if (parser.eventType != XmlPullParser.END_TAG) parser.nextTag()
                                    }
                                    "openrally:speed" -> {
                                        parser.next()
                                        // The speed must be integer text. An empty element throws
                                        // because there is no text to convert.
                                        note.speed =
                                            parser.text.toInt()
                                        parser.nextTag()
                                    }
                                    "openrally:tulip" -> {
                                        parser.next()
                                        val text = parser.text
                                        if (text != null) {
                                            // The prefix is optional: when
                                            // "data:image/png;base64," is absent, substringAfter
                                            // returns the full text, which is decoded as Base64.
                                            note.tulip = Base64.decode(text.substringAfter("data:image/png;base64,"), Base64.DEFAULT)
                                        }
                                        if (parser.eventType != XmlPullParser.END_TAG) parser.nextTag()
                                    }
                                    "openrally:danger" -> {
                                        parser.next()
                                        // Several danger tags in one note keep the highest.
                                        // Example: 3 then 1 leaves danger at 3, because 1 is lower
                                        // than the value already stored.
                                        var temp = parser.text.toInt()
                                        if (temp < note.danger) {
                                            temp = note.danger
                                        }
                                        note.danger = temp
                                        parser.nextTag()
                                    }
                                    "openrally:ass" -> {
                                        // Sets the type outright, replacing any type an earlier
                                        // tag in the same extensions gave. It always takes a new
                                        // waypoint number.
                                        note.wp = config.wpTypeSpecialStageEnd
                                        note.wpNumber = wpNumber
                                        wpNumber++
                                        if (config.isRN2) {
                                            try {
                                                note.openRadius =
                                                    Integer.parseInt(
                                                        parser.getAttributeValue(
                                                            ns,
                                                            "open"
                                                        )
                                                    )
                                            } catch (e: Exception) {
                                                // Stage-end defaults are open 800 and clear 50.
                                                note.openRadius = 800
                                            }
                                            try {
                                                note.validationRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "clear"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.validationRadius = 50
                                            }
                                        }
                                        parser.next()
                                    }
                                    "openrally:dss" -> {
                                        // Same pattern as the stage end but with the start type. A
                                        // missing clear falls back to 30.
                                        note.wp = config.wpTypeSpecialStageStart
                                        note.wpNumber = wpNumber
                                        wpNumber++
                                        if (config.isRN2) {
                                            try {
                                                note.openRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "open"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.openRadius = 800
                                            }
                                            try {
                                                note.validationRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "clear"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.validationRadius = 30
                                            }
                                        }
                                        parser.next()
                                    }
                                    "openrally:cap" -> {
                                        parser.next()
                                        // Text that is not all digits, such as "-5" or "12.5",
                                        // leaves cap unchanged. A cap of exactly 0 is stored as
                                        // 365, so 0 never reaches getNoteCap from this branch.
                                        if (TextUtils.isDigitsOnly(parser.text)) {
                                            note.cap = parser.text.toInt()
                                            if (note.cap == 0) {
                                                note.cap = 365
                                            }
                                        }
                                        parser.nextTag()
                                    }
                                    "openrally:wpc" -> {
                                        // Only the clear radius is read for this type. openRadius
                                        // keeps its value from Note or an earlier tag in the same
                                        // extensions.
                                        note.wp = config.wpWpc
                                        note.wpNumber = wpNumber
                                        wpNumber++
                                        if (config.isRN2) {
                                            try {
                                                note.validationRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "clear"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.validationRadius = 300
                                            }
                                        }
                                        parser.next()
                                    }
                                    "openrally:wpe" -> {
                                        // The wpe, wpm, wpn, wps and wpv branches differ only in
                                        // the type set and their fallback radii.
                                        note.wp = config.wpWpe
                                        note.wpNumber = wpNumber
                                        wpNumber++
                                        if (config.isRN2) {
                                            try {
                                                note.openRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "open"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.openRadius = 1000
                                            }
                                            try {
                                                note.validationRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "clear"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.validationRadius = 90
                                            }
                                        }
                                        parser.next()
                                    }
                                    "openrally:wpm" -> {
                                        // wpm falls back to open 800 and clear 90.
                                        note.wp = config.wpWpm
                                        note.wpNumber = wpNumber
                                        wpNumber++
                                        if (config.isRN2) {
                                            try {
                                                note.openRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "open"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.openRadius = 800
                                            }
                                            try {
                                                note.validationRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "clear"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.validationRadius = 90
                                            }
                                        }
                                        parser.next()
                                    }
                                    "openrally:wpn" -> {
                                        // wpn falls back to open 800 and clear 200.
                                        note.wp = config.wpWpn
                                        note.wpNumber = wpNumber
                                        wpNumber++
                                        if (config.isRN2) {
                                            try {
                                                note.openRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "open"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.openRadius = 800
                                            }
                                            try {
                                                note.validationRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "clear"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.validationRadius = 200
                                            }
                                        }
                                        parser.next()
                                    }
                                    "openrally:wpp" -> {
                                        // wpp has the smallest fallbacks, open 100 and clear 20.
                                        // It is the only type that reads a show attribute.
                                        note.wp = config.wpWpp
                                        note.wpNumber = wpNumber
                                        wpNumber++
                                        if (config.isRN2) {
                                            try {
                                                note.openRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "open"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.openRadius = 100
                                            }
                                            try {
                                                note.validationRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "clear"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.validationRadius = 20
                                            }
                                            try {
                                                // parseBoolean returns true only for "true" in any
                                                // letter case. A missing attribute gives false, and
                                                // getNoteFlagged-style checks in the datasource
                                                // (isNoteFlagged) read this flag. Outside RN2 mode,
                                                // show is not touched.
                                                note.show = java.lang.Boolean.parseBoolean(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "show"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.show = false
                                            }
                                        }
                                        parser.next()
                                    }
                                    "openrally:wps" -> {
                                        // wps falls back to open 1000 and clear 30.
                                        note.wp = config.wpSafety
                                        note.wpNumber = wpNumber
                                        wpNumber++
                                        if (config.isRN2) {
                                            try {
                                                note.openRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "open"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.openRadius = 1000
                                            }
                                            try {
                                                note.validationRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "clear"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.validationRadius = 30
                                            }
                                        }
                                        parser.next()
                                    }
                                    "openrally:wpv" -> {
                                        // wpv falls back to open 1000 and clear 200.
                                        note.wp = config.wpWpv
                                        note.wpNumber = wpNumber
                                        wpNumber++
                                        if (config.isRN2) {
                                            try {
                                                note.openRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "open"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.openRadius = 1000
                                            }
                                            try {
                                                note.validationRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "clear"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.validationRadius = 200
                                            }
                                        }
                                        parser.next()
                                    }
                                    "openrally:show_coordinates" -> {
                                        // Builds the display text from the enclosing wpt's
                                        // coordinates. Example: lat 41.5 and lon 2.25 give
                                        // "41.5\n2.25", returned by getNoteGps.
                                        note.gps = lat.toString() + "\n" + lon.toString()
                                        note.lat = lat
                                        note.lon = lon
                                        parser.next()
                                    }
                                    "openrally:fuel" -> {
                                        // An attribute-only tag: the single next() reaches its
                                        // END_TAG.
                                        note.refuel()
                                        parser.next()
                                    }
                                    "openrally:stop" -> {
                                        parser.next()
                                        // An empty stop element gives 0. Non-numeric text throws.
                                        note.stop =
                                            if (parser.text != null) parser.text.toInt() else 0
                                        if (parser.eventType != XmlPullParser.END_TAG) parser.nextTag()
                                    }
                                    "openrally:distance" -> {
                                        parser.next()
                                        // Stores the cumulative distance. The datasource subtracts
                                        // consecutive values to get distances from the previous
                                        // note and to the next one, and formats it for display.
                                        note.distance =  parser.text.toDouble()
                                        parser.nextTag()
                                    }
                                    "openrally:checkpoint" -> {
                                        // Checkpoint defaults match the zone and dz ones: open
                                        // 1000 and clear 90.
                                        note.wp = config.wpCheck
                                        note.wpNumber = wpNumber
                                        wpNumber++
                                        if (config.isRN2) {
                                            try {
                                                note.openRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "open"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.openRadius = 1000
                                            }
                                            try {
                                                note.validationRadius = Integer.parseInt(
                                                    parser.getAttributeValue(
                                                        ns,
                                                        "clear"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                note.validationRadius = 90
                                            }
                                        }
                                        parser.next()
                                    }
                                    else -> skipElement(parser)
                                }
                            }
                            // Runs after every tag of the note has been read, so this note keeps
                            // its zone flag and only later notes start outside the zone. Example:
                            // dz on one wpt and fz on a later one marks every note in between as
                            // in zone.
                            if (note.wp == config.wpFz || note.wp == config.wpTypeNeutralizationEndWSpeedZone || note.wp == config.wpTypeTransferEndWSpeedZone) zone = false
                            // The combined types appear in both checks, so one note can close the
                            // speed zone and the neutralization or transfer at the same time.
                            if (note.wp == config.wpTypeNeutralizationEnd || note.wp == config.wpTypeNeutralizationEndWSpeedZone || note.wp == config.wpTypeTransferEnd || note.wp == config.wpTypeTransferEndWSpeedZone) neu = false
                            // Every note gets the wpt coordinates. Only show_coordinates also
                            // fills the gps text.
                            note.lon = lon
                            note.lat = lat
                        } else {
                            // Non-extensions children of wpt, and their nested content, are
                            // stepped over.
                            skipElement(parser)
                        }
                    }
                    // One note is added per wpt with extensions; ordinal counts those notes, while
                    // wpNumber counts only numbered waypoint types.
                    if (note != null) {
                        entries.add(note)
                        // Example: three wpt elements where the second has no extensions give
                        // notes with ordinals 1 and 2.
                        ordinal++
                    }
                }
                else -> skipElement(parser)
            }
        }
        // This is the parser's own entries list. A later parse on the same instance clears and
        // refills it.
        return entries
    }

    // Skips the current start tag together with all of its nested elements.
    @Throws(IOException::class, XmlPullParserException::class)
    private fun skipElement(parser: XmlPullParser) {
        // Must be called on a START_TAG. Otherwise it throws IllegalStateException.
        if (parser.eventType != XmlPullParser.START_TAG) {
            throw IllegalStateException()
        }
        // Example: on <a><b/></a>, the start of b raises depth to 2, its end lowers it to 1, and
        // the end of a lowers it to 0. The parser stops on a's END_TAG, so the caller's next()
        // moves to the following sibling.
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
                else -> Unit
            }
        }
    }
}
