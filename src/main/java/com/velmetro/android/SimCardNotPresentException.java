package com.velmetro.android;

/**
 * This exception will be raised if SIM card was not found in constructor of class VelmeTro.
 */
public class SimCardNotPresentException extends Exception {
    /**
     * Fixed serial version so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 8908185377811563013L;

    public SimCardNotPresentException(String message) {
        super(message);
    }

    public SimCardNotPresentException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
