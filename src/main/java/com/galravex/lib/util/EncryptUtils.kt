package com.galravex.lib.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object EncryptUtils {

    /**
     * Decrypts Base64 text made with AES/ECB/PKCS5Padding. The key is its UTF-8 bytes, padded with
     * zeros to 16, 24 or 32 bytes. Gives null when the text does not decrypt with the key.
     */
    @JvmStatic
    fun decryptForAES(key: String, text: String?): String? {
        return try {
            val keyBytes = key.toByteArray(Charsets.UTF_8)
            val size = if (keyBytes.size <= 16) 16 else if (keyBytes.size <= 24) 24 else 32
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes.copyOf(size), "AES"))
            String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
