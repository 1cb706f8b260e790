/*
 * Loads the UI strings once from an XML resource, preferring a file named after the user's country
 * and falling back to translations.xml. The object is its own SAX handler: startElement sets one
 * expect flag for a recognised string name, and the next characters call copies the text into the
 * matching public field and clears that flag. Strings missing from the file, or lost to a parse
 * error that is only printed, stay null.
 */
package com.velmetro.android.resources;

import android.content.Context;

import com.velmetro.android.ResourceLoader;
import com.velmetro.android.Utilities;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Translations extends DefaultHandler {

    /**
     * Filled by the first getInstance call; later calls return it unchanged and ignore their
     * context.
     */
    static private Translations instance;

    /**
     * One flag per public field; startElement sets at most one per element, and characters clears
     * it after storing the text.
     */
    private boolean expectPaymentText = false;
    private boolean expectPaymentInProgress = false;
    private boolean expectZombieSms = false;
    private boolean expectSmsFailure = false;
    private boolean expectAboutText = false;
    private boolean expectPaymentSuccessful = false;
    private boolean expectCountryNotSupported = false;
    private boolean expectInternalError = false;
    private boolean expectWait = false;
    private boolean expectCancel = false;
    private boolean expectClose = false;
    private boolean expectRetry = false;
    private boolean expectNoMobileConnection = false;
    private boolean expectRoamingNotSupported = false;
    private boolean expectPay = false;
    private boolean expectPendingPaymentRequests = false;
    private boolean expectLogoPath = false;
    private boolean expectRedeem = false;


    /**
     * Each field receives the text of the string element whose name attribute matches it; for
     * example, name="logo_path" fills logoPath.
     */
    public String paymentText, paymentInProgress, zombieSmsFound, smsFailure, aboutText, paymentSuccessful,
    countryNotSupported, internalError, wait, cancel, close, retry, noMobileConnection, roamingNotSupported,
    pay, pendingPaymentRequests, logoPath, redeem;

    private Translations(Context context) {
        // The country is lowercased into the file name, so a country of "DE" looks up
        // translations-de.xml.
        InputStream inputStream = ResourceLoader.openResource("values", String.format("translations-%s.xml", new Utilities(context).getUserCountry().toLowerCase()));
        if(inputStream == null) { // no country-specific translations, fall back to the default file
            inputStream = ResourceLoader.openResource("values", "translations.xml");
        }

        try {

            // Parsing runs synchronously inside the constructor, with this object receiving the
            // SAX callbacks.
            SAXParserFactory.newInstance().newSAXParser().parse(inputStream, this);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether parsing succeeded or failed.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds on first use, so the first call also reads and parses the file on the calling thread.
     */
    public static Translations getInstance(Context context) {
        if (instance == null) {
            instance = new Translations(context);
        }
        return instance;
    }

    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
        // Text outside matched elements, such as whitespace between tags, arrives here with no
        // flag set and is dropped by falling through every branch.
        String str = new String(chars, start, length);

        // The flag is cleared after the first call, so if a parser splits one element's text
        // across several characters calls, only the first piece is kept.
        if(expectPaymentText) {
            paymentText = str;
            expectPaymentText = false;

        } else if(expectPaymentInProgress) {
            paymentInProgress = str;
            expectPaymentInProgress = false;

        } else if(expectZombieSms) {
            zombieSmsFound = str;
            expectZombieSms = false;

        } else if(expectSmsFailure) {
            smsFailure = str;
            expectSmsFailure = false;

        } else if(expectAboutText) {
            aboutText = str;
            expectAboutText = false;

        } else if(expectPaymentSuccessful) {
            paymentSuccessful = str;
            expectPaymentSuccessful = false;

        } else if(expectCountryNotSupported) {
            countryNotSupported = str;
            expectCountryNotSupported = false;

        } else if(expectInternalError) {
            internalError = str;
            expectInternalError = false;

        } else if(expectWait) {
            wait = str;
            expectWait = false;

        } else if(expectCancel) {
            cancel = str;
            expectCancel = false;

        } else if(expectRetry) {
            retry = str;
            expectRetry = false;

        } else if(expectNoMobileConnection) {
            noMobileConnection = str;
            expectNoMobileConnection = false;

        } else if(expectRoamingNotSupported) {
            roamingNotSupported = str;
            expectRoamingNotSupported = false;

        } else if(expectPay) {
            pay = str;
            expectPay = false;

        } else if(expectPendingPaymentRequests) {
            pendingPaymentRequests = str;
            expectPendingPaymentRequests = false;

        } else if(expectLogoPath) {
            logoPath = str;
            expectLogoPath = false;
        }else if(expectClose) {
            close = str;
            expectClose = false;
        }else if(expectRedeem) {
            redeem = str;
            expectRedeem = false;
        }
    }

    @Override
    public void startElement(String uri, String localName, String tag, Attributes attributes) throws SAXException {
        // Only string elements count; every other tag, and any unknown name, leaves all flags
        // untouched.
        if(tag.equals("string")) {
            // A string element without a name attribute makes getValue return null, and the equals
            // call then throws a NullPointerException out of the parse.
            if(attributes.getValue("name").equals("payment_text")) {
                expectPaymentText = true;

            } else if(attributes.getValue("name").equals("payment_in_progress")) {
                expectPaymentInProgress = true;

            } else if(attributes.getValue("name").equals("zombie_sms_found")) {
                expectZombieSms = true;

            } else if(attributes.getValue("name").equals("sms_failure")) {
                expectSmsFailure = true;

            } else if(attributes.getValue("name").equals("about_text")) {
                expectAboutText = true;

            } else if(attributes.getValue("name").equals("payment_successful")) {
                expectPaymentSuccessful = true;

            } else if(attributes.getValue("name").equals("country_not_supported")) {
                expectCountryNotSupported = true;

            } else if(attributes.getValue("name").equals("internal_error")) {
                expectInternalError = true;

            } else if(attributes.getValue("name").equals("wait")) {
                expectWait = true;

            } else if(attributes.getValue("name").equals("retry")) {
                expectRetry = true;

            } else if(attributes.getValue("name").equals("redeem")) {
                expectRedeem = true;

            } else if(attributes.getValue("name").equals("cancel")) {
                expectCancel = true;

            } else if(attributes.getValue("name").equals("close")) {
                expectClose = true;

            } else if(attributes.getValue("name").equals("no_mobile_connection")) {
                expectNoMobileConnection = true;

            } else if(attributes.getValue("name").equals("roaming_not_supported")) {
                expectRoamingNotSupported = true;

            } else if(attributes.getValue("name").equals("pay")) {
                expectPay = true;

            } else if(attributes.getValue("name").equals("pending_payment_requests")) {
                expectPendingPaymentRequests = true;

            } else if(attributes.getValue("name").equals("logo_path")) {
                // Matching is exact and case-sensitive, so "Logo_Path" or "logo-path" would be
                // ignored.
                expectLogoPath = true;
            }
        }
    }
}
