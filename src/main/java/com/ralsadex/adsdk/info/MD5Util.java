package com.ralsadex.adsdk.info;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 values of a material, in lower-case hex.
 */
public class MD5Util {

    /**
     * The MD5 of the four values, joined in the order given.
     */
    public static String md5(String materialId, int md5Type, String materialUrl, String materialKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // No separator: id "12" with type 3 and id "1" with type 23 both start "123", so they
            // hash alike when URL and key match.
            return toHex(digest.digest((materialId + md5Type + materialUrl + materialKey).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The MD5 of the file's bytes, or "" when it can't be read.
     */
    public static String getFileMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            // A missing or unreadable file gives "" instead of throwing.
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xff drops the sign, so byte -1 prints "ff"; 16 bytes give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
