/*
 * Stand-in for the bank's relay server (not the bank's code): the server side of the value
 * encodings the app decrypts or sends (KEYACQUIRE parameters, ENCRYPTION_KEY, the session KEY,
 * the per-value encoding of account/statement/OTP data and the request HASH).
 */
package relay;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto helpers of the relay stand-in. Every key is hex text; a key shorter than 16 bytes is
 * padded with 0x20 bytes, a longer one is cut to its first 16 bytes, as the app does.
 */
final class RelayCrypto {

    private static final SecureRandom RANDOM = new SecureRandom();

    private RelayCrypto() {
    }

    /** 32 random lowercase hex digits. */
    static String randomHex32() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return toHex(bytes);
    }

    /** A random number of the given count of decimal digits (leading zeros kept). */
    static String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    /** Lowercase hex SHA-256 of the UTF-8 bytes of the text. */
    static String sha256Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Per-value encoding of server data: hex(AES/CBC/PKCS5(key, iv, ASCII(hex(UTF-8(value))))).
     * An empty value stays empty.
     */
    static String encryptValue(String value, String keyHex, String ivHex) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(keyHex), new IvParameterSpec(fromHex(ivHex)));
            return toHex(cipher.doFinal(hexText(value)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/ECB/PKCS5 of ASCII(hex(UTF-8(value))), as hex (ENCRYPTION_KEY). */
    static String encryptEcb(String value, String keyHex) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(keyHex));
            return toHex(cipher.doFinal(hexText(value)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverse of {@link #encryptEcb}; null when the text does not decrypt (KEYACQUIRE PARAM1). */
    static String decryptEcb(String cipherHex, String keyHex) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(keyHex));
            byte[] hexText = cipher.doFinal(fromHex(cipherHex));
            return new String(fromHex(new String(hexText, StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Lowercase hex of the bytes. */
    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 15, 16));
            sb.append(Character.forDigit(b & 15, 16));
        }
        return sb.toString();
    }

    /** Bytes of hex text (either case); throws IllegalArgumentException on odd length or a non-hex digit. */
    static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex");
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    /** ASCII bytes of the lowercase hex of the UTF-8 bytes of the value. */
    private static byte[] hexText(String value) {
        return toHex(value.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.US_ASCII);
    }

    /** AES key of hex text: padded with 0x20 up to 16 bytes, first 16 bytes used. */
    private static SecretKeySpec aesKey(String keyHex) {
        byte[] raw = fromHex(keyHex);
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = i < raw.length ? raw[i] : (byte) 0x20;
        }
        return new SecretKeySpec(key, "AES");
    }
}
