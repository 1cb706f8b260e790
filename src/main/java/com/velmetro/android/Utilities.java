package com.velmetro.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;

/**
 * Utility methods for getting device and parameter specific information.
 */
public class Utilities {
    /**
     * Held weakly. The methods dereference it without a null check, so the context must still be
     * alive.
     */
    private WeakReference<Context> contextRef;

    public Utilities(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    /**
     * Returns SIM country ISO.
     *
     * @return SIM country ISO
     */
    public String getUserCountry() {
        // Getting SIM card country ISO

        TelephonyManager tm = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);

        // Null when no TelephonyManager is available. Otherwise the ISO code is upper-cased, e.g.
        // "lt" becomes "LT".
        return tm != null ? tm.getSimCountryIso().toUpperCase() : null;
    }

    /**
     * Returns SIM card unique identifier ICCID.
     *
     * @return ICCID
     */
    public String getUserIdentifier() {
        // Getting SIM ID

        TelephonyManager tm = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);
        // Null when no TelephonyManager is available or the serial is unreadable. Reading it needs
        // READ_PHONE_STATE.
        return tm != null ? tm.getSimSerialNumber() : null;
    }

    /**
     * Returns SIM card operator ID.
     *
     * @return SIM card operator
     */
    public String getUserSimOperator() {
        // Getting SIM card operator

        TelephonyManager tm = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);

        // MCC followed by MNC, e.g. "24601" for MCC 246 and MNC 01.
        return tm.getSimOperator();

    }

    /**
     * Returns true if Internet connection available.
     *
     * @return Is internet connection available
     */
    public boolean isInternetAvailable() {
        // Checking if Internet is available

        ConnectivityManager connMgr = (ConnectivityManager) contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network counts as offline.
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

        return activeInfo != null && activeInfo.isConnected();
    }

    /**
     * Check if SIM card is valid. Required preconditions: SIM card ID, network operator and network country ISO are available.
     *
     * @return Boolean value telling is mobile connection is valid.
     */
    public boolean isMobileConnectionReady() {
        // Checking if mobile connection is ready

        TelephonyManager tm = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);

        // All four must hold: a manager, a SIM serial, and non-empty network operator and country.
        return tm != null && tm.getSimSerialNumber() != null && tm.getNetworkOperator().length() != 0 && tm.getNetworkCountryIso().length() != 0;
    }

    /**
     * Returns is user in roaming. In roaming paying via SMS is not allowed.
     *
     * @return Roaming
     */
    public boolean isRoaming() {
        // Checking if device is in roaming

        TelephonyManager tm = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);

        return tm != null && tm.isNetworkRoaming();
    }

    /**
     * Returns is SIM card present.
     *
     * @return SIM card state
     */
    public boolean isSimCardPresent() {
        TelephonyManager tm = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);

        // An empty serial counts as no SIM.
        return tm != null && tm.getSimSerialNumber() != null && !tm.getSimSerialNumber().equals("");
    }
}
