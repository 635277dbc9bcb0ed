/*
 * Checks EncryptionEngine. An encrypted file in cacheDir decrypts back to the original text, a
 * file with one byte changed decrypts to an empty string, and encryptStream returns false when the
 * output cannot be written.
 */
package com.evvavel.rds.encryption

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EncryptionEngineTest {
    private val text = "<gpx><wpt lat=\"42.1\" lon=\"1.5\"/></gpx>"

    private fun encrypted(): File {
        val cache = RuntimeEnvironment.getApplication().cacheDir
        val file = File(cache, "rb1_alpha")
        FileOutputStream(file).use { EncryptionEngine.encryptStream(ByteArrayInputStream(text.toByteArray()), it) }
        return file
    }

    @Test
    fun encryptedFileDecryptsToTheSameText() {
        val file = encrypted()
        assertEquals(text, runBlocking { EncryptionEngine.decrypt(FileInputStream(file)) })
    }

    @Test
    fun fileChangedByOneByteDecryptsToEmpty() {
        val file = encrypted()
        val bytes = file.readBytes()
        // The fifth byte from the end is raised by one. Decrypt then returns an empty string
        // instead of throwing.
        bytes[bytes.size - 5] = (bytes[bytes.size - 5] + 1).toByte()
        file.writeBytes(bytes)
        assertEquals("", runBlocking { EncryptionEngine.decrypt(FileInputStream(file)) })
    }

    @Test
    fun aWriteThatFailsIsReported() {
        // The stream is closed before it is used, so writing to it fails.
        val output = FileOutputStream(File(RuntimeEnvironment.getApplication().cacheDir, "rb2_alpha")).apply { close() }
        assertFalse(EncryptionEngine.encryptStream(ByteArrayInputStream(text.toByteArray()), output))
    }
}
