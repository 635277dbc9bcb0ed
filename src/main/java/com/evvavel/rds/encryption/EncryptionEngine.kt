/*
 * Encrypts bytes into a file and decrypts such a file back to text with one AES-GCM key. The key
 * is kept in the Android keystore under a fixed alias, and getSecretKey creates it on first use.
 * Data passes through the cipher in fixed-size chunks, and the file holds the IV followed by the
 * ciphertext. decrypt splits off the IV, runs decryptStream on the IO dispatcher and returns UTF-8
 * text. Caught exceptions end as false or an empty string.
 */
package com.evvavel.rds.encryption

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object EncryptionEngine {
    private const val KEY_ALIAS_GCM = "2Easy4Penguins"
    private const val BLOCK_MODE_GCM = "GCM"
    private const val PADDING_GCM = "NoPadding"
    private const val ALGORITHM_GCM = "AES"
    private const val TRANSFORMATION_GCM = "$ALGORITHM_GCM/$BLOCK_MODE_GCM/$PADDING_GCM"


    /**
     * Output layout is the IV first, then the ciphertext, with the GCM tag written by doFinal. Any
     * exception returns false, and the output may already hold part of the data.
     */
    fun encryptStream(input: ByteArrayInputStream, output: FileOutputStream): Boolean {
        try {
            val secretKey = getSecretKey()
            var cipher = Cipher.getInstance(TRANSFORMATION_GCM)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)

            val encryptionIv = cipher.iv
            // The cipher picks a random IV at init, and decryption cannot work without it, so it
            // is written ahead of the ciphertext.
            if (encryptionIv.isEmpty()) return false

            output.write(encryptionIv)

            // Chunks are 512 KiB on Android 11 and later and 10240 bytes before; the size changes
            // memory use, not the output.
            val byteSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) (512 * 1024) else 10240
            val buffer = ByteArray(byteSize)
            var bytesCount: Int

            while (input.read(buffer).also { bytesCount = it } != -1) {
                // update can return null or an empty array while the cipher buffers input, so only
                // non-empty results are written.
                var result = cipher.update(buffer, 0, bytesCount)
                if (result != null && result.isNotEmpty()) {
                    output.write(result)
                    output.flush()
                }
            }
            val result = cipher.doFinal()
            if (result != null && result.isNotEmpty())
                output.write(result)
            return true
        } catch (e: Exception) {
            // Encryption errors are reported as failure
        }
        return false
    }

    private fun decryptStream(input: FileInputStream, output: ByteArrayOutputStream, iv: ByteArray): Boolean {
        try {
            if (iv.isEmpty()) return false
            val secretKey = getSecretKey()
            var cipher = Cipher.getInstance(TRANSFORMATION_GCM)
            // The 128-bit tag length must match the tag length used when the file was encrypted.
            val spec = GCMParameterSpec(128, iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)

            val byteSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) (512 * 1024) else 10240
            val buffer = ByteArray(byteSize)
            var bytesCount: Int

            while (input.read(buffer).also { bytesCount = it } != -1) {
                // In decrypt mode, GCM may hold back plaintext until the tag is checked, so update
                // results can be empty and most output may come from doFinal.
                val result = cipher.update(buffer, 0, bytesCount)
                if (result != null && result.isNotEmpty()) {
                    output.write(result)
                    output.flush()
                }
            }
            // doFinal checks the tag and throws on a wrong key, a wrong IV or altered data; that
            // exception ends as false, though output may already hold bytes.
            var result = cipher.doFinal()
            if (result != null && result.isNotEmpty())
                output.write(result)

            return true
        } catch (e: Exception) {
            // Decryption errors are reported as failure
        }
        return false
    }

    private fun getSecretKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val secretKeyEntry = keyStore.getKey(KEY_ALIAS_GCM, null)

        return  if (secretKeyEntry is SecretKey) secretKeyEntry else {
            // An entry of another kind under the alias is removed so that a new secret key can be
            // stored there.
            if (secretKeyEntry != null) {
                keyStore.deleteEntry(KEY_ALIAS_GCM)
            }

            val keyGenerator = KeyGenerator.getInstance(ALGORITHM_GCM, "AndroidKeyStore")
            val parameterSpec = KeyGenParameterSpec.Builder(KEY_ALIAS_GCM,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(BLOCK_MODE_GCM)
                .setEncryptionPaddings(PADDING_GCM)
                .setKeySize(128)
                .build()

            keyGenerator.init(parameterSpec)
            // generateKey stores the key under the alias and also returns it, so later calls take
            // the first branch.
            keyGenerator.generateKey()
        }
    }

    suspend fun decrypt(inputFile: FileInputStream): String {
        try {
            return withContext(Dispatchers.IO) {
                // Twelve bytes is the GCM IV length the keystore cipher produces, so this
                // separates the IV from the ciphertext as encryptStream wrote them.
                val iv = ByteArray(12)
                // The file starts with the 12 byte IV
                if (inputFile.read(iv, 0, 12) < 12) return@withContext ""

                var outputStream = ByteArrayOutputStream()
                outputStream.use {
                    // Only a full success, tag check included, yields text; partly decrypted bytes
                    // are dropped.
                    if (decryptStream(inputFile, it, iv)) {
                        return@withContext String(it.toByteArray(), StandardCharsets.UTF_8)
                    }
                }
                ""
            }
        } catch(e: Exception) {
            // Decryption errors give an empty result
        }
        return ""
    }

}
