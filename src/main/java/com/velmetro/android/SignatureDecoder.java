/*
 * Converts between binary payloads and Base64 text through Android's Base64.
 */
package com.velmetro.android;

import android.util.Base64;

/**
 * The SMS protocol's encoding of binary fields: Base64, so they travel as SMS-safe text.
 */
public class SignatureDecoder {
    /**
     * Encodes the payment payload for the outgoing SMS; without line breaks it stays on one line.
     */
    public static String sign(byte[] payload, boolean lineBreaks) {
        // DEFAULT breaks the output into lines of 76 characters; NO_WRAP returns one unbroken
        // line.
        return Base64.encodeToString(payload, lineBreaks ? Base64.DEFAULT : Base64.NO_WRAP);
    }

    /**
     * Decodes the signature of a confirmation SMS.
     */
    public static byte[] decode(String signature) {
        return Base64.decode(signature, Base64.DEFAULT);
    }
}
