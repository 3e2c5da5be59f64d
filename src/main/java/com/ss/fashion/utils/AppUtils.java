/*
 * Static helpers shared across the app: a day count between two dates, a lowercase hex SHA-256
 * digest, draining an InputStream into a byte array, building a filter picker's label array, and
 * creating directories. Each method is independent and keeps no state.
 */
package com.ss.fashion.utils;

import com.ss.fashion.model.response.store.FilterModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

public class AppUtils {

    /**
     * Whole days from start to end, truncated toward zero, e.g. 36 hours apart gives 1. Negative when
     * end is earlier, and 0 if either date is null.
     */
    public static long daysBetween(Date start, Date end) {
        return (start == null || end == null) ? 0 : ((end.getTime() - start.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Hashes the UTF-8 bytes of base and returns 64 lowercase hex characters; returns null if
     * SHA-256 or UTF-8 is unavailable, after passing the exception to Logger.
     */
    public static String sha256(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();

            for (byte aHash : hash) {
                String hex = Integer.toHexString(0xff & aHash);
                // toHexString drops leading zeros, so a byte of 0x0a gives "a"; the padding keeps
                // every byte at two characters, giving "0a".
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
            Logger.error(ex);
        }

        return null;
    }

    /**
     * Copies in 1024-byte chunks until read reports end of stream; the stream is left open for the
     * caller to close.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufLen = 1024;
        byte[] buf = new byte[bufLen];
        int readLen = 0;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        while ((readLen = inputStream.read(buf)) != -1)
            outputStream.write(buf, 0, readLen);

        return outputStream.toByteArray();
    }

    public static String[] toOptionNames(ArrayList<FilterModel.Option> options) {
        ArrayList<String> optionNames = new ArrayList<>();

        // Index 0 is always this fixed entry, so option i of the list ends up at index i + 1 of
        // the returned array.
        optionNames.add("Tất cả");

        for (FilterModel.Option option : options)
            optionNames.add(option.getName());

        return optionNames.toArray(new String[optionNames.size()]);
    }

    /**
     * Creates the directory and any missing parents unless it is already a directory; the result
     * of mkdirs is ignored.
     */
    public static void makeDirectories(String path) {
        File f = new File(path);
        if (path.length() >= 0) {
            if (!f.isDirectory()) {
                f.mkdirs();
            }
        }
    }
}
