/*
 * Converts Firebase Timestamp values to and from a single string primitive, so any
 * kotlinx.serialization format can store them without a nested structure.
 */
package com.evvavel.rds

import androidx.annotation.Keep
import com.google.firebase.Timestamp
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Keep
object TimestampSerializer : KSerializer<Timestamp> {

    override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("Timestamp", PrimitiveKind.STRING)

    // encoded as "seconds#nanoseconds"
    override fun deserialize(decoder: Decoder): Timestamp {
        val encoded = decoder.decodeString()
        // "12#500" gives 12 seconds and 500 nanoseconds; text without '#' passes whole into both
        // parts, and non-numeric parts throw NumberFormatException.
        return Timestamp(
                encoded.substringBefore('#').toLong(),
                encoded.substringAfter('#').toInt())
    }

    override fun serialize(encoder: Encoder, value: Timestamp) {
        // Written in the same seconds-then-nanoseconds order that deserialize reads back.
        encoder.encodeString("${value.seconds}#${value.nanoseconds}")
    }
}
