/*
 * encrypt takes the UTF-8 bytes of the text, encrypts them and Base64-encodes them without line
 * breaks; decrypt reverses the same steps in the opposite order. Both go through run, which builds
 * a new cipher for each call.
 */
package jp.sydetor.apps.sydetor.models;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The API payload encoding: AES/CBC with PKCS5 padding, carried as Base64 text. The backend uses
 * the same key and IV.
 */
public class AesCipher {

    /**
     * Each of the two strings is 16 bytes in UTF-8, which gives a 128-bit AES key and an IV of one
     * AES block.
     */
    private static final byte[] KEY = "sydetor-api-key!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "sydetor-api-iv!!".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String plain) {
        byte[] bytes = run(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decrypt(String encoded) {
        byte[] bytes = run(Cipher.DECRYPT_MODE, Base64.decode(encoded, Base64.NO_WRAP));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] input) {
        try {
            // A new Cipher is made per call, so no cipher state is shared between concurrent
            // calls.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return cipher.doFinal(input);
        } catch (Exception e) {
            // Every checked failure, such as bad padding on decrypt, becomes an unchecked
            // IllegalStateException; a malformed Base64 string fails earlier, inside decrypt.
            throw new IllegalStateException(e);
        }
    }
}
