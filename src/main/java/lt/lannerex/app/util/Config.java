/*
 * Holds process-wide settings as mutable statics: the service base address and the endpoint
 * addresses built from it, interval and paid-mode values, the last known coordinates, and helpers
 * for logging to a file and converting dp to pixels. The endpoint strings are concatenated once,
 * when the class initialises. So they rely on mainURL being declared above them and on the
 * lannerex.mainURL system property being set before first use; reassigning mainURL later leaves
 * them unchanged. Other classes read and overwrite these fields directly, with no locking.
 */
package lt.lannerex.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Config
{
	//Base URL of the web service
	public static String mainURL = System.getProperty("lannerex.mainURL", "http://www.backend.example/backend/ws/");

	/**
	 * Each endpoint is the base plus a path, so the base must keep its trailing slash: a base
	 * ending in /ws/ gives .../ws/create_user.
	 */
	public static String URL_POST_REGISTRATION = mainURL + "create_user";
	public static String URL_POST_LOGIN = mainURL + "authorisation";
	public static String URL_GET_DRIVER_DETAILS = mainURL + "get_driver";
	public static String URL_PROFILE_UPDATE_DELETE = mainURL + "update_user";
	public static String URL_PROFILE_STATUS = mainURL + "set_status";
	public static String URL_APP_SHUTDOWN_STATUS = mainURL + "set_status_off";
	public static String URL_GET_DRIVERS = mainURL + "get_closest";
	public static String URL_UPDATE_DRIVER_LOCATION = mainURL + "update_location";
	public static String URL_POST_PING = mainURL + "ping";
	public static String URL_GET_SETTINGS = mainURL + "settings";
	public static String URL_GET_TRANSACTION_STATUS = mainURL + "get_transaction_status";
	public static String URL_GET_TRANSACTION_ID = mainURL + "request_contacts";
	public static String URL_RATE_DRIVER = mainURL + "rate_driver";
	public static String URL_GET_STATUS = mainURL + "get_status";
	public static String URL_POST_SMS_BOOK_DRIVER = mainURL + "sms_book_driver";
	public static String URL_POST_EMAIL_REMINDER = mainURL + "reminder";

	//IS PAID SETTINGS
	public static String SMS_PHONE = "1679";	
	public static String SMS_BODY = "";
	public static int OPENINGS_INTERVAL = 600;
	public static int OPENINGS_ALLOWED = 3;
	public static int LOCATION_UPDATE_INTERVAL = 30;
	public static int ACTIVE_DRIVER_PING = 30;
	public static int TRANSACTION_STATUS_INTERVAL = 5;
	public static String IS_PAID = "no";
	public static String SMS_DESCRIPTION = "";
	public static String PAYMENT_TEXT = "";
	public static String PAID_INFO = "p info";//paid info
	public static String FREE_INFO = "f info";//free info
	public static int MIESTAS = 0;
	public static int MIESTAS_SU_KRYPTIMI = 1;
	public static int TARPMIESTINIS = 2;
	
	/**
	 * Zero means no position yet: AsyncGetDriverDetails reuses these only when both are non-zero
	 * and otherwise asks for a fresh location.
	 */
	public static double longitude = 0;
	public static double latitude = 0;

	//Project Number
	public static String PROJECT_NUMBER = "YOUR_PROJECT_NUMBER";
	public static final String NUMBERS_LIMIT = "Per 10 min galite per\u017ei\u016br\u0117ti 3 telefono numerius. Sekan\u010dio vairuotojo numer\u012f gal\u0117site pa\u017ei\u016br\u0117ti po 10 minu\u010di\u0173";
	//Litas in use until 1 January 2015, 00:00 UTC
	public static final long LITHUANIA_LITAS_TILL = 1420070400000L;
	
	/**
	 * Appends text plus a line separator to sdcard/log.txt and creates the file first if it is
	 * absent. If creation fails the trace is printed and the append is still tried; any write
	 * error is printed and swallowed, so callers never see an exception.
	 */
	public static void appendLog(String text)
	{      
	   File logFile = new File ("sdcard/log.txt");
	   if (!logFile.exists())
	   {
	      try
	      {
	         logFile.createNewFile();
	      } 
	      catch (IOException e)
	      {
	         e.printStackTrace();
	      }
	   }
	   try
	   {
	      //BufferedWriter for performance, true to set append to file flag
	      BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
	      try
	      {
	         buf.append(text);
	         buf.newLine();
	      }
	      finally
	      {
	         // Closing in finally flushes the buffer and releases the file even when append
	         // throws.
	         buf.close();
	      }
	   }
	   catch (IOException e)
	   {
	      e.printStackTrace();
	   }
	}
	
	public static int convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Scales by densityDpi over the 160 dpi baseline and truncates toward zero: 480 dpi and 10
	    // dp give 30 px, while 240 dpi and 3.5 dp give 5.25, returned as 5.
	    return (int) (metrics.densityDpi/160f *dp);
	}
}
