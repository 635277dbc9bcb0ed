/*
 * Keeps one parsed roadbook per process. It reads the file, decrypts it with EncryptionEngine into
 * text, and parses that text with OpenRallyTagParser. The file and its lastModified time are
 * cached, and the file is parsed again only when either one changes. getCreator returns the
 * creator copied at the end of the last getRoadbook call that got past its existence checks.
 */
package com.evvavel.rds.ort

import android.util.Log
import com.evvavel.rds.encryption.EncryptionEngine
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ParserManager {
    private lateinit var parser: OpenRallyTagParser
    private var roadbook: List<Note> = ArrayList()
    private var currentFile: File? = null
    private var modified: Long = 0
    private var creator = ""

    suspend fun getRoadbook(file: File): List<Note> {
        // A new parser is created only here, so the first call or an empty cached roadbook must
        // take this branch before the lateinit parser can be used.
        if (roadbook.isEmpty() || currentFile == null) {
            // A missing file returns a fresh empty list and leaves the cache unchanged.
            if (!file.exists()) return ArrayList()
            parser = OpenRallyTagParser()
            val decryptedData = withContext(Dispatchers.IO) {
                FileInputStream(file).use { fis ->
                    Log.d("TP-ORT-PARSER", "fis has ${fis.available()} bytes")
                    EncryptionEngine.decrypt(fis)
                }
            }
            Log.d("TP-ORT-PARSER", " > ORT: parsing the file. Size: ${decryptedData.length}")
            val iStream = ByteArrayInputStream(
                decryptedData.toByteArray(Charsets.UTF_8)
            )
            roadbook = parser.parse(iStream)
            currentFile = file
            modified = file.lastModified()
        } else if (!(currentFile == file && modified == file.lastModified())) {
            if (!file.exists()) return ArrayList()
            val decryptedData = withContext(Dispatchers.IO) {
                FileInputStream(file).use { fis ->
                    Log.d("TP-ORT-PARSER", "fis has ${fis.available()} bytes")
                    EncryptionEngine.decrypt(fis)
                }
            }
            Log.d("TP-ORT-PARSER", " > ORT: parsing the file. Size: ${decryptedData.length}")
            val iStream = ByteArrayInputStream(
                decryptedData.toByteArray(Charsets.UTF_8)
            )
            roadbook = parser.parse(iStream)
            currentFile = file
            modified = file.lastModified()
        }
        // Also runs on a cache hit, so the creator stays in step with the parser that produced the
        // returned roadbook.
        creator = parser.creator

        return roadbook
    }

    fun getCreator(): String {
        return creator
    }
}
