/*
 * Command-line check that encrypts a fixed string with AES in ECB mode with PKCS5 padding, using a
 * key built from a string literal's bytes. It prints the result as Base64.
 */
package utils;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class MainTest {

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void main(String[] args) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String url = "https://example.com";

        byte[] urlBytes = url.getBytes(StandardCharsets.UTF_8);

        SecretKeySpec secretKeySpec = new SecretKeySpec("YourEncryptKey16".getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

        // PKCS5 padding rounds up to whole 16-byte blocks, so a 19-byte input yields 32 bytes,
        // which Base64 renders as 44 characters.
        byte[] encryptedBytes = cipher.doFinal(urlBytes);

        String encryptedUrl = Base64.getEncoder().encodeToString(encryptedBytes);

        System.out.println("Encrypted URL: " + encryptedUrl);
    }
}
