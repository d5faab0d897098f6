/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS5 padding, carrying ciphertext as
 * Base64. Every call builds a fresh Cipher through createCipher from one of two fixed key byte
 * arrays, so no state is shared between calls. encrypt and decrypt use primaryKey, while
 * decryptWithSecondKey uses secondaryKey.
 */
package api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public AesCipher() {
    }

    /**
     * The UTF-8 bytes are Base64-decoded, decrypted and read back as UTF-8. Malformed Base64 makes
     * Base64.decode throw IllegalArgumentException, and a wrong key or damaged data usually
     * surfaces as BadPaddingException.
     */
    public static String decrypt(String value) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = createCipher(primaryKey(), Cipher.DECRYPT_MODE);
        return new String(cipher.doFinal(Base64.decode(bytes, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    public static String decryptWithSecondKey(String value) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = createCipher(secondaryKey(), Cipher.DECRYPT_MODE);
        return new String(cipher.doFinal(Base64.decode(bytes, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /**
     * Returns Base64 text as UTF-8 bytes, not raw ciphertext. For example, 5 input bytes pad to
     * one 16-byte block, which becomes 24 Base64 characters plus the newline that Base64.DEFAULT
     * appends. decrypt's DEFAULT decode accepts that newline.
     */
    public static byte[] encrypt(byte[] value) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] encrypted = createCipher(primaryKey(), Cipher.ENCRYPT_MODE).doFinal(value);
        byte[] result = Base64.encode(encrypted, Base64.DEFAULT);
        String returnResult = new String(result, StandardCharsets.UTF_8);
        return returnResult.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * ECB takes no IV, so the same input and key always give the same output. The key array must
     * be 16, 24 or 32 bytes, or init throws InvalidKeyException.
     */
    private static Cipher createCipher(byte[] password, int mode) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        SecretKeySpec secret = new SecretKeySpec(password, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, secret);
        return cipher;
    }

    private static byte[] primaryKey() {
        return "PRIMARY_KEY_HERE".getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] secondaryKey() {
        return "SECOND_KEY_HERE_".getBytes(StandardCharsets.UTF_8);
    }
}
