/*
 * Derives the key from the user id on every call. encrypt uses a fresh random IV and packs IV,
 * ciphertext and tag into one Base64 string, which decrypt splits apart again.
 */
package crypto

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The encoding of the user data stored in Firestore and Room (names, coordinates, battery level),
 * keyed by the owner's user id.
 *
 * Scheme: key = SHA-256 of the UTF-8 user id (AES-256); AES/GCM/NoPadding with a random 12-byte
 * IV and a 128-bit tag; the text is Base64 (NO_WRAP) of IV followed by ciphertext and tag.
 * decrypt(key, encrypt(key, x)) == x. decrypt throws on text that is not in this form or was
 * made with another key; callers catch it and fall back.
 */
object CipherHelper {
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_LENGTH = 12
    private const val TAG_BITS = 128
    private val random = SecureRandom()

    /**
     * The 32-byte digest is the AES-256 key, and the same id always yields the same key.
     */
    private fun keyFor(userId: String): SecretKeySpec =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(userId.toByteArray(Charsets.UTF_8)), "AES")

    @JvmStatic
    fun encrypt(userId: String, plain: String): String {
        // Because the IV is fresh on every call, the same text encrypts differently each time, so
        // encrypted values cannot be compared for equality.
        val iv = ByteArray(IV_LENGTH).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, keyFor(userId), GCMParameterSpec(TAG_BITS, iv))
        val sealed = cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
        // For example, a 2-byte text gives 2 + 16 tag bytes; adding the 12-byte IV makes 30 bytes,
        // which become 40 Base64 characters.
        return Base64.encodeToString(iv + sealed, Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(userId: String, encoded: String): String {
        val bytes = Base64.decode(encoded, Base64.NO_WRAP)
        // A value too short to hold an IV plus any data fails here with IllegalArgumentException.
        require(bytes.size > IV_LENGTH) { "Not an encrypted value" }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The first 12 bytes are the IV. doFinal checks the tag over the remaining bytes and
        // throws AEADBadTagException for a different key or altered text.
        cipher.init(Cipher.DECRYPT_MODE, keyFor(userId), GCMParameterSpec(TAG_BITS, bytes, 0, IV_LENGTH))
        return String(cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH), Charsets.UTF_8)
    }
}
