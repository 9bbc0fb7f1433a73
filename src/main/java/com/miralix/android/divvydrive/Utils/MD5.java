package com.miralix.android.divvydrive.Utils;

import java.security.MessageDigest;

public class MD5 {

    /**
     * Hex MD5 digest of the bytes, as the server computes it.
     */
    public static String byteToMd5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception ex) {
            return "";
        }
    }
}
