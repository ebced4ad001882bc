/*
 * Hex and AES helpers. hashString digests UTF-8 text into lowercase hex, decryptAes turns hex
 * cipher text back into plain text, and cryptFile encrypts or decrypts a whole file. Both AES
 * paths take the key as hex and turn it into bytes with hexToBytes. They then pad it with padKey
 * and use its first 16 bytes, so they share one key format. bytesToHex and hexToBytes undo each
 * other for even-length hex.
 */
package jp.co.talvozo.android.passbook.util;

import app.common.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HashUtil {
    /**
     * Returns null if the algorithm name is unknown. A null text throws when getBytes is called.
     */
    public static String hashString(String text, String algorithm) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        digest.reset();
        try {
            digest.update(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        // Each byte becomes two lowercase hex digits, high nibble first, and the & 15 strips sign
        // extension. For example, byte 0xA3 is -93, -93 >> 4 is -6, and -6 & 15 is 10, giving "a";
        // the low nibble gives "3".
        for (byte b : digest.digest()) {
            stringBuffer.append(Integer.toHexString((b >> 4) & 15));
            stringBuffer.append(Integer.toHexString((b >> 0) & 15));
        }
        return stringBuffer.toString();
    }

    /**
     * Blank input gives an empty string, and any cipher failure, such as a wrong key or bad
     * padding, gives null, so callers must handle both.
     */
    public static String decryptAes(String cipherStr, String key, String iv) {
        if (CommonUtil.isBlank(cipherStr)) {
            return "";
        }
        byte[] cipherBytes = hexToBytes(cipherStr);
        byte[] padKey = padKey(hexToBytes(key));
        byte[] ivBytes = hexToBytes(iv);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
        // Only the first 16 bytes of the padded key are used, so a longer key is cut to 16 bytes.
        SecretKeySpec secretKeySpec = new SecretKeySpec(padKey, 0, 16, "AES");
        byte[] decrypted;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            decrypted = cipher.doFinal(cipherBytes);
        } catch (Exception e) {
            return null;
        }
        // the decrypted text is itself a hex string of the UTF-8 plain text
        try {
            return new String(hexToBytes(new String(decrypted, "UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    // pads the key with 0x20 bytes up to 16 bytes (32 hex digits)
    public static byte[] padKey(byte[] keyBytes) {
        // For example, key bytes 01 02 give "0102", and seven "20" pairs are appended to reach 32
        // digits. A key of 16 bytes or more comes back unchanged.
        String keyHex = bytesToHex(keyBytes);
        int length = keyHex.length();
        if (length < 32) {
            while (length < 32) {
                keyHex = keyHex + "20";
                length += 2;
            }
        }
        return hexToBytes(keyHex);
    }

    public static byte[] hexToBytes(String hex) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads two characters per byte. An odd-length string throws at the last substring, and a
        // non-hex digit throws NumberFormatException.
        for (int i = 0; i < hex.length(); i += 2) {
            byteArrayOutputStream.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : bytes) {
            stringBuffer.append(Integer.toHexString((b >> 4) & 15));
            stringBuffer.append(Integer.toHexString((b >> 0) & 15));
        }
        return stringBuffer.toString();
    }
    
    /**
     * mode goes straight to Cipher.init, so callers pass Cipher.ENCRYPT_MODE or
     * Cipher.DECRYPT_MODE. A blank input path does nothing and creates no output file.
     */
    public static void cryptFile(int mode, String inputPath, String outputPath, String keyStr) throws Exception {
        if (!CommonUtil.isBlank(inputPath)) {
            byte[] padKey = padKey(hexToBytes(keyStr));
            SecretKeySpec secretKeySpec = new SecretKeySpec(padKey, 0, 16, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, secretKeySpec);
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            CipherInputStream cipherInputStream = null;

            try {
                fileInputStream = new FileInputStream(inputPath);
                fileOutputStream = new FileOutputStream(outputPath);
                cipherInputStream = new CipherInputStream(fileInputStream, cipher);
                byte[] buffer = new byte[1024];
                while (true) {
                    // The CipherInputStream transforms bytes as they are read, so the 1024-byte
                    // buffer copies finished output until read returns -1.
                    int read = cipherInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    } else {
                        fileOutputStream.write(buffer, 0, read);
                    }
                }
            } catch (Throwable ex) {
                // On any failure, the streams opened so far are closed, close errors are ignored,
                // and the original exception is rethrown.
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (cipherInputStream != null) {
                        cipherInputStream.close();
                    }
                } catch (Exception unused) {
                }
                throw ex;
            }
            try {
                fileInputStream.close();
                fileOutputStream.close();
                cipherInputStream.close();
            } catch (Exception unused) {
            }
        }
    }
}
