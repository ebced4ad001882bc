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
    public static String hashString(String str, String algorithm) {
        MessageDigest instance;
        try {
            instance = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        instance.reset();
        try {
            instance.update(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : instance.digest()) {
            stringBuffer.append(Integer.toHexString((b >> 4) & 15));
            stringBuffer.append(Integer.toHexString((b >> 0) & 15));
        }
        return stringBuffer.toString();
    }

    public static String decryptAes(String cipherStr, String key, String iv) {
        if (CommonUtil.isBlank(cipherStr)) {
            return "";
        }
        byte[] hexToBytes = hexToBytes(cipherStr);
        byte[] padKey = padKey(hexToBytes(key));
        byte[] hexToBytes2 = hexToBytes(iv);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(hexToBytes2);
        SecretKeySpec secretKeySpec = new SecretKeySpec(padKey, 0, 16, "AES");
        byte[] doFinal;
        try {
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            instance.init(2, secretKeySpec, ivParameterSpec);
            doFinal = instance.doFinal(hexToBytes);
        } catch (Exception e2) {
            return null;
        }
        // the decrypted text is itself a hex string of the UTF-8 plain text
        try {
            return new String(hexToBytes(new String(doFinal, "UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    // pads the key with 0x20 bytes up to 16 bytes (32 hex digits)
    public static byte[] padKey(byte[] bArr) {
        String bytesToHex = bytesToHex(bArr);
        int length = bytesToHex.length();
        if (length < 32) {
            while (length < 32) {
                bytesToHex = bytesToHex + "20";
                length += 2;
            }
        }
        return hexToBytes(bytesToHex);
    }

    public static byte[] hexToBytes(String str) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        for (int i = 0; i < str.length(); i += 2) {
            byteArrayOutputStream.write(Integer.parseInt(str.substring(i, i + 2), 16));
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static String bytesToHex(byte[] bArr) {
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : bArr) {
            stringBuffer.append(Integer.toHexString((b >> 4) & 15));
            stringBuffer.append(Integer.toHexString((b >> 0) & 15));
        }
        return stringBuffer.toString();
    }
    
    public static void cryptFile(int mode, String filePath1, String filePath2, String keyStr) throws Exception {
        if (!CommonUtil.isBlank(filePath1)) {
            byte[] padKey = padKey(hexToBytes(keyStr));
            SecretKeySpec secretKeySpec = new SecretKeySpec(padKey, 0, 16, "AES");
            Cipher instance = Cipher.getInstance("AES");
            instance.init(mode, secretKeySpec);
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            CipherInputStream cipherInputStream = null;

            try {
                fileInputStream = new FileInputStream(filePath1);
                fileOutputStream = new FileOutputStream(filePath2);
                cipherInputStream = new CipherInputStream(fileInputStream, instance);
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = cipherInputStream.read(bArr);
                    if (read == -1) {
                        break;
                    } else {
                        fileOutputStream.write(bArr, 0, read);
                    }
                }
            } catch (Throwable th) {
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
                throw th;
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
