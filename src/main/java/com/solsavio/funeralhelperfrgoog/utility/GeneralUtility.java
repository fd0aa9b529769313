package com.solsavio.funeralhelperfrgoog.utility;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Small helpers shared by the data layer.
 */
public class GeneralUtility {

    /**
     * The "undefined" quantity or amount: addNewItem writes -1.999999E06f, and the schema's
     * default -1999999.0 is the same value.
     */
    private static final float UNDEFINED = -1.999999E06f;

    /** Not null and not blank. */
    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /** Anything but the undefined value. */
    public static boolean isValid(float value) {
        return value != UNDEFINED;
    }

    /** Epoch milliseconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /** The MD5 digest of the text's UTF-8 bytes, in lower-case hex. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The number in the text, or the undefined value for null, blank or not a number. */
    public static float getFloatValue(String value) {
        if (!isValid(value)) {
            return UNDEFINED;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return UNDEFINED;
        }
    }
}
