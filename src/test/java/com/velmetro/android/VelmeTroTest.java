/*
 * Robolectric tests that drive the SMS payment library through the calls a host app makes:
 * building VelmeTro, building and storing requests, requestPayment and its dialogs, PaymentService
 * sending the SMS, status polling, incoming confirmation SMS, and the list of pending requests. A
 * local HTTP gateway started once per class serves the services file, and a shadowed
 * TelephonyManager supplies the SIM and network state. Library singletons and the
 * PaymentRequestController lock outlive each test, so setUp resets them before each one. The
 * helpers load and store open a DaoSession and close its database afterwards; pay runs a whole
 * payment up to the sent SMS.
 */
package com.velmetro.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velmetro.android.dialogs.DialogManager;
import com.velmetro.android.dialogs.PaymentDialog;
import com.velmetro.android.orm.DaoSession;
import com.velmetro.android.orm.PaymentRequest;
import com.velmetro.android.orm.Sms;
import com.velmetro.android.ui.dialog.DialogLayout;
import com.velmetro.android.ui.payment.PaymentLayout;
import com.velmetro.android.ui.requests.RequestListView;

import gateway.ServicesGateway;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The library through its public calls, as a host app makes them. */
@RunWith(RobolectricTestRunner.class)
public class VelmeTroTest {
    /**
     * Shared by all tests. The library finds it through the velmetro.servicesUrl system property.
     */
    private static HttpServer gateway;
    private Application app;
    private Activity activity;
    /**
     * Each test changes the SIM state through this shadow, and setUp sets it back.
     */
    private ShadowTelephonyManager sim;

    @BeforeClass
    public static void startGateway() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for the URL.
        gateway = ServicesGateway.start(0);
        System.setProperty("velmetro.servicesUrl", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/mp-sdk/services-generate");
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        // The library's singletons outlive Robolectric's per-test application.
        for (Class<?> singleton : new Class<?>[] {DialogManager.class, PaymentTimerManager.class}) {
            // Writes null into each private static instance field, so the next getInstance builds
            // a fresh object for this test's application.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // A test that ends with the payment lock held would otherwise block requestPayment in the
        // next test.
        if (PaymentRequestController.isLocked()) {
            PaymentRequestController.releaseLock();
        }
        app = RuntimeEnvironment.getApplication();
        sim = shadowOf(app.getSystemService(TelephonyManager.class));
        // The default SIM is a Lithuanian one on operator 24601. Its 246 matches the LT mobile
        // country code and its 01 matches the network code in services.xml, so payments are
        // allowed unless a test changes these values.
        sim.setSimSerialNumber("89370012345");
        sim.setSimCountryIso("lt");
        sim.setSimOperator("24601");
        sim.setNetworkOperator("24601");
        sim.setNetworkCountryIso("lt");
        // setup() takes the activity through its lifecycle to resumed, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the payment timer that a test may have started, so it does not fire into the next
        // one.
        PaymentTimerManager.getInstance(app).stopTimer();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as dialog shows and broadcast deliveries,
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VelmeTro velmeTro() throws SimCardNotPresentException {
        // 7 is the project id; builderStoresNewRequest checks that it ends up on the stored
        // request. The constructor throws SimCardNotPresentException if the SIM serial is empty.
        return new VelmeTro(activity, 7);
    }

    private PaymentRequest request(VelmeTro velmeTro, double amount) {
        // build() stores the request straight away, so every request made here already has an id.
        return velmeTro.createPaymentRequestBuilder(activity).setAmount(amount).setCurrency("EUR").setName("Taxi").build();
    }

    /** The stored request with its SMS rows. */
    private PaymentRequest load(long id) {
        DaoSession session = SessionManager.getSession(app);
        PaymentRequest request = session.getPaymentRequestDao().load(id);
        // Reads the SMS relation while the database is still open, so the SMS rows stay usable
        // after the close below.
        request.getSmses();
        session.getDatabase().close();
        return request;
    }

    private void store(PaymentRequest request) {
        DaoSession session = SessionManager.getSession(app);
        session.getPaymentRequestDao().update(request);
        session.getDatabase().close();
    }

    private PaymentLayout paymentDialog() {
        // The library's latest dialog must be a PaymentDialog showing a PaymentLayout, or the
        // casts throw.
        return (PaymentLayout) ((PaymentDialog) ShadowDialog.getLatestDialog()).layout;
    }

    private static String text(AlertDialog alert, int button) {
        return alert.getButton(button).getText().toString();
    }

    /** requestPayment, then Pay, then PaymentService sending the SMS. */
    private PaymentRequest pay(double amount) throws Exception {
        VelmeTro velmeTro = velmeTro();
        PaymentRequest request = request(velmeTro, amount);
        velmeTro.requestPayment(activity, request);
        idle();
        // Presses Pay. The library then starts PaymentService through an intent, which the next
        // lines pick up.
        paymentDialog().buttonBar.primaryButton.performClick();
        idle();
        // getNextStartedService removes the intent from the shadow's queue, so later calls see
        // only newer starts.
        Intent intent = shadowOf(app).getNextStartedService();
        // The service is built and its onHandleIntent called directly on this thread, so the SMS
        // are sent before load reads the rows.
        Robolectric.buildService(PaymentService.class, intent).create().get().onHandleIntent(intent);
        idle();
        return load(request.getId());
    }

    private List<String> statuses(PaymentRequest request) {
        List<String> statuses = new ArrayList<String>();
        for (Sms sms : request.getSmses()) {
            statuses.add(sms.getStatus());
        }
        return statuses;
    }

    @Test
    public void constructorNeedsSimAndRefreshesServicesFromGateway() throws Exception {
        // An empty serial number counts as no SIM, so the constructor has to throw before doing
        // anything else.
        sim.setSimSerialNumber("");
        try {
            velmeTro();
            fail();
        } catch (SimCardNotPresentException expected) {
        }
        sim.setSimSerialNumber("89370012345");
        velmeTro();
        // The constructor writes the gateway's reply to services.xml in the app's files directory.
        // The date check shows that the file was fetched now and is not the copy shipped with the
        // app.
        String stored = new String(Files.readAllBytes(activity.getFileStreamPath("services.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(stored.contains("<upa>" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(stored.contains("<cd>LT</cd>"));
    }

    @Test
    public void emptyGatewayReplyKeepsStoredServices() throws Exception {
        velmeTro();
        byte[] stored = Files.readAllBytes(activity.getFileStreamPath("services.xml").toPath());
        // A server whose every reply is 200 with an empty body; -1 tells HttpServer that no body
        // follows.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        String url = System.getProperty("velmetro.servicesUrl");
        // Only this constructor call sees the empty server. The finally block puts the shared
        // gateway URL back even if the call throws.
        System.setProperty("velmetro.servicesUrl", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        try {
            velmeTro();
        } finally {
            System.setProperty("velmetro.servicesUrl", url);
            empty.stop(0);
        }
        // A byte-for-byte comparison: an empty reply must neither overwrite nor truncate the
        // stored file.
        assertArrayEquals(stored, Files.readAllBytes(activity.getFileStreamPath("services.xml").toPath()));
    }

    @Test
    public void failedSchemaUpgradeKeepsTheOldVersion() {
        SQLiteDatabase old = app.openOrCreateDatabase("wtp-db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE PAYMENT_REQUEST (_id INTEGER PRIMARY KEY)"); // no SMS table: step 2 fails
        old.setVersion(1);
        old.close();
        try {
            // Opening the session runs the upgrade from version 1, which throws on this table
            // layout.
            SessionManager.getSession(app);
            fail();
        } catch (RuntimeException expected) {
        }
        old = app.openOrCreateDatabase("wtp-db", Context.MODE_PRIVATE, null);
        // The failed upgrade leaves the stored version at 1, so the database is not marked as
        // upgraded.
        assertEquals(1, old.getVersion());
        old.close();
    }

    @Test
    public void builderStoresNewRequest() throws Exception {
        PaymentRequest built = request(velmeTro(), 2.5);
        PaymentRequest stored = load(built.getId());
        assertEquals("NEW", stored.getStatus());
        assertEquals(2.5, stored.getRequestedAmount(), 0);
        assertEquals("EUR", stored.getCurrency());
        assertEquals("Taxi", stored.getName());
        assertEquals(7, stored.getProjectId());
        // The user identifier is the SIM serial number set in setUp.
        assertEquals("89370012345", stored.getUserIdentifier());

        // parceled both stored and before it is stored
        for (PaymentRequest request : new PaymentRequest[] {built, PaymentRequest.createNewPaymentRequest("Taxi", 2.5, "EUR", 7, "89370012345", "1")}) {
            // The unsaved request made with createNewPaymentRequest has no stored id, so this
            // checks that writing and reading the parcel copes with that id as well as with a
            // stored one.
            Parcel parcel = Parcel.obtain();
            request.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            PaymentRequest copy = (PaymentRequest) PaymentRequest.CREATOR.createFromParcel(parcel);
            // assertEquals also accepts two nulls, which is the case for the unsaved request.
            assertEquals(request.getId(), copy.getId());
            assertEquals("Taxi", copy.getName());
            parcel.recycle();
        }
    }

    @Test
    public void requestPaymentShowsPaymentDialog() throws Exception {
        VelmeTro velmeTro = velmeTro();
        PaymentRequest request = request(velmeTro, 2);
        velmeTro.requestPayment(activity, request);
        idle();
        PaymentLayout dialog = paymentDialog();
        // The shown price is what the user is charged, not the requested 2: two SMS at 2.42 each
        // make 4.84.
        assertEquals("Pay 4.84 EUR for Taxi?", ((TextView) dialog.amountView.getChildAt(0)).getText().toString());
        assertEquals("Pay", dialog.buttonBar.primaryButton.getText().toString());
        assertEquals("Cancel", dialog.buttonBar.secondaryButton.getText().toString());
        // The lock stays held while the dialog is open; the other tests release it by cancelling,
        // by an alert, or by hand.
        assertTrue(PaymentRequestController.isLocked());
    }

    @Test
    public void smsRowsAndChargeFollowSimOperator() throws Exception {
        // 01 has its own 2.00 price, 02 the 3.00 one, any other operator only the 1.00 one for ALL.
        String[][] cases = {{"24601", "1338", "2", "4.84"}, {"24602", "1339", "1", "3.63"}, {"24609", "1337", "4", "4.84"}};
        for (String[] c : cases) {
            sim.setSimOperator(c[0]);
            VelmeTro velmeTro = velmeTro();
            PaymentRequest request = request(velmeTro, 2);
            velmeTro.requestPayment(activity, request);
            // requestPayment has already stored the SMS rows by the time it returns, without the
            // looper being idled.
            PaymentRequest stored = load(request.getId());
            assertEquals(Integer.parseInt(c[2]), stored.getSmses().size());
            for (Sms sms : stored.getSmses()) {
                assertEquals(c[1], sms.getNumber());
                assertEquals("VMT", sms.getKeyword());
                assertEquals("NEW", sms.getStatus());
            }
            assertEquals(Double.parseDouble(c[3]), stored.getChargeAmount(), 1e-9);
            assertEquals("EUR", stored.getChargeCurrency());
            // Each pass leaves the lock held by its own requestPayment; releasing it lets the next
            // pass request again.
            PaymentRequestController.releaseLock();
        }
    }

    @Test
    public void amountsAreAllocatedInRoundedHundredths() throws Exception {
        sim.setSimOperator("24602"); // 1339 pays the owner 2.00, 1337 pays 0.60: 2.01 takes both
        VelmeTro velmeTro = velmeTro();
        // 2.01 cannot be held exactly as a double. It has to count as 201 hundredths, so that
        // 1339's 2.00 alone falls short and a 1337 SMS is added.
        PaymentRequest request = request(velmeTro, 2.01);
        velmeTro.requestPayment(activity, request);
        List<String> numbers = new ArrayList<String>();
        for (Sms sms : load(request.getId()).getSmses()) {
            numbers.add(sms.getNumber());
        }
        // The rows are expected with the cheaper number first.
        assertEquals("[1337, 1339]", numbers.toString());
    }

    @Test
    public void alertsEndTheRequestAndReleaseTheLock() throws Exception {
        VelmeTro velmeTro = velmeTro();
        PaymentRequest request = request(velmeTro, 2);
        // Each alert below must end the request and release the lock, or the following
        // requestPayment call would be refused.
        sim.setIsNetworkRoaming(true);
        velmeTro.requestPayment(activity, request);
        assertEquals("Payments by SMS are not possible while roaming", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        sim.setIsNetworkRoaming(false);
        // An empty network operator counts as no mobile connection.
        sim.setNetworkOperator("");
        velmeTro.requestPayment(activity, request);
        assertEquals("No mobile connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Germany's SIM country has no entry in the services, so the country check fails even with
        // a network present.
        sim.setNetworkOperator("26201");
        sim.setSimCountryIso("de");
        velmeTro.requestPayment(activity, request);
        assertEquals("Payments by SMS are not supported in your country", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // There is no USD price for LT, so this request ends in the generic internal error.
        PaymentRequest usd = velmeTro.createPaymentRequestBuilder(activity).setAmount(2).setCurrency("USD").setName("Taxi").build();
        sim.setSimCountryIso("lt");
        velmeTro.requestPayment(activity, usd);
        assertEquals("Internal error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(PaymentRequestController.isLocked());
        // Once the lock is free, the first request still goes through and gets its two SMS rows.
        // So none of the alerts changed the request in a way that blocks a new attempt.
        velmeTro.requestPayment(activity, request);
        assertEquals(2, load(request.getId()).getSmses().size());
    }

    @Test
    public void paySendsEachSmsAndReportsZombie() throws Exception {
        PaymentRequest request = pay(2);
        assertEquals(2, request.getSmses().size());
        // Both SMS rows move to SENT after PaymentService has run.
        assertEquals("[SENT, SENT]", statuses(request).toString());
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        Sms last = request.getSmses().get(1);
        assertEquals("1338", sent.getDestinationAddress());
        // The message body is the keyword, MP, and a Base64 payload, separated by single spaces.
        String[] text = sent.getText().split(" ");
        assertEquals("VMT", text[0]);
        assertEquals("MP", text[1]);
        // The payload joins, with slashes, the project id, the id of this SMS, the SIM serial, the
        // requested amount, the currency, the request id and the request's random number. So every
        // SMS carries its own id.
        assertEquals("7/" + last.getId() + "/89370012345/2.0/EUR/" + request.getId() + "/" + request.getRandomNumber(),
                new String(Base64.decode(text[2], Base64.DEFAULT)));
        assertTrue(DialogManager.getInstance().isProgressShowing());

        // Each run() is one status poll. The request stays unpaid throughout, since nothing
        // confirms it.
        PaymentStatusPoller poller = new PaymentStatusPoller(app, request.getId());
        for (int i = 0; i < PaymentStatusPoller.ZOMBIE_POLLS; i++) {
            poller.run();
        }
        idle();
        // Up to ZOMBIE_POLLS polls, only the progress indicator is shown.
        assertTrue(DialogManager.getInstance().isProgressShowing());
        // One poll beyond ZOMBIE_POLLS swaps the progress for the zombie alert.
        poller.run();
        idle();
        AlertDialog zombie = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Paid 0.00 of 4.84 EUR. The payment takes longer than expected.", shadowOf(zombie).getMessage().toString());
        assertEquals("Wait", text(zombie, AlertDialog.BUTTON_POSITIVE));
        assertEquals("Cancel", text(zombie, AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Retry", text(zombie, AlertDialog.BUTTON_NEUTRAL));
        // Choosing Wait brings the progress back while DialogManager reports itself as not active.
        zombie.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(DialogManager.getInstance().isProgressShowing());
        assertFalse(DialogManager.getInstance().active);
    }

    @Test
    public void cancelFailsUnconfirmedSmsAndTellsTheApp() throws Exception {
        VelmeTro velmeTro = velmeTro();
        PaymentRequest request = request(velmeTro, 2);
        velmeTro.requestPayment(activity, request);
        idle();
        Sms confirmed = load(request.getId()).getSmses().get(0);
        // One SMS is confirmed before the user cancels, so the cancel has to treat confirmed and
        // unconfirmed rows differently.
        confirmed.markAsConfirmed();
        DaoSession session = SessionManager.getSession(app);
        session.getSmsDao().update(confirmed);
        session.getDatabase().close();

        paymentDialog().buttonBar.secondaryButton.performClick();
        idle();
        PaymentRequest stored = load(request.getId());
        assertEquals("CANCELED", stored.getStatus());
        // Only the unconfirmed SMS becomes FAILURE; the confirmed one keeps its status.
        assertEquals("[CONFIRMED, FAILURE]", statuses(stored).toString());
        assertFalse(PaymentRequestController.isLocked());
        // The last broadcast is the one that tells the host app about the cancel.
        Intent told = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.velmetro.android.PAYMENT_STATUS_CHANGED", told.getAction());
        assertEquals(ExternalBroadcastType.PAYMENT_REQUEST_CANCELED, told.getSerializableExtra("type"));
    }

    @Test
    public void failedSendOffersRetryOrCancel() throws Exception {
        PaymentRequest request = pay(2);
        // The number of dialogs before the send results, so that the count below finds exactly one
        // new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        String sent = "com.velmetro.android.SMS_SENT.";
        // The library matches sent reports by an action that ends in the SMS id. The ordered
        // broadcast's initial result code plays the part of the radio's send result.
        app.sendOrderedBroadcast(new Intent(sent + request.getSmses().get(0).getId()), null, null, null, Activity.RESULT_OK, null, null);
        // Only the second SMS fails. The first one's success must not add a dialog of its own.
        app.sendOrderedBroadcast(new Intent(sent + request.getSmses().get(1).getId()), null, null, null, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
        idle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // the failed SMS's own alert alone
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Paid 0.00 of 4.84 EUR. An SMS could not be sent.", shadowOf(failure).getMessage().toString());
        assertEquals("Retry", text(failure, AlertDialog.BUTTON_POSITIVE));
        assertEquals("Cancel", text(failure, AlertDialog.BUTTON_NEGATIVE));
        assertFalse(DialogManager.getInstance().isProgressShowing());

        // Retry starts PaymentService again and shows the progress instead of the alert.
        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // This call consumes Retry's start intent, so the assertNull at the end sees only what
        // Cancel might start.
        assertEquals(PaymentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(DialogManager.getInstance().isProgressShowing());
        // The alert object is still reachable after Retry, so its Cancel button can be pressed
        // afterwards.
        failure.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("CANCELED", load(request.getId()).getStatus());
        assertFalse(PaymentRequestController.isLocked());
        assertNull(shadowOf(app).getNextStartedService()); // nothing sends again for it
    }

    /** An SMS-DELIVER PDU from 1234 with a UCS-2 body. */
    private static byte[] pdu(String body) {
        // UTF_16BE gives the two-byte big-endian form that the header declares for the body.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // A fixed header, sender 1234 as the comment above says; its last byte is the body length
        // in bytes.
        byte[] head = {0, 0x04, 0x04, (byte) 0x91, 0x21, 0x43, 0, 0x08, 0x52, 0x10, 0x10, 0x12, 0, 0, 0, (byte) text.length};
        pdu.write(head, 0, head.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /** How often the confirmation check ran: it refuses, as the provider's key isn't shipped. */
    private static int checks(Callable<?> run) throws Exception {
        // System.err is swapped for a buffer just while run executes, and the finally block
        // restores it even if run throws.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            run.call();
        } finally {
            System.setErr(err);
        }
        // The -1 limit keeps trailing empty strings, so a message count that ends on the last
        // marker is still counted. For example, two markers give three pieces, which means 2.
        return printed.toString().split("No public key", -1).length - 1;
    }

    @Test
    public void forgedConfirmationIsRefused() throws Exception {
        PaymentRequest request = pay(2);
        Sms sms = request.getSmses().get(0);
        // A signature-shaped value of the right form that no key signed, so only the signature
        // check can reject it.
        String forged = Base64.encodeToString(new byte[128], Base64.NO_WRAP);
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        // malformed ones are skipped, the well-formed one reaches the check
        assertEquals(1, checks(() -> {
            // The three bodies are: the id with no signature, a non-numeric id, and a well-formed
            // body; only the last reaches the check.
            for (String body : new String[] {"WTP " + sms.getId(), "WTP x " + forged, "WTP " + sms.getId() + " " + forged}) {
                app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu(body)}), null);
                idle();
            }
            return null;
        }));
        PaymentRequest stored = load(request.getId());
        // Nothing moves on: the SMS stay SENT, the request stays NEW with nothing paid, the lock
        // stays held, and the progress stays shown.
        assertEquals("[SENT, SENT]", statuses(stored).toString());
        assertEquals("NEW", stored.getStatus());
        assertEquals(0.0, stored.getPaidAmount(), 0);
        // The only new broadcasts are the three received-SMS intents sent above, so the library
        // broadcast no status change.
        assertEquals(broadcasts + 3, shadowOf(app).getBroadcastIntents().size());
        assertTrue(PaymentRequestController.isLocked());
        assertTrue(DialogManager.getInstance().isProgressShowing());
        // only the library's own broadcasts reach its internal receiver
        assertFalse(app.getPackageManager().getReceiverInfo(new ComponentName(app, InternalBroadcastReceiver.class), 0).exported);
    }

    /** The SMS inbox in the column layout of current platforms: the body is column 12. */
    public static class Inbox extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query returns this same cursor.
         */
        static MatrixCursor rows;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return rows; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void inboxConfirmationsAreReadFromTheBody() throws Exception {
        VelmeTro velmeTro = velmeTro();
        PaymentRequest request = request(velmeTro, 2);
        velmeTro.requestPayment(activity, request);
        long id = load(request.getId()).getSmses().get(0).getId();
        // Thirteen columns, so body has index 12. The library has to find it in that place.
        Inbox.rows = new MatrixCursor(new String[] {"_id", "thread_id", "address", "person", "date", "date_sent", "protocol",
                "read", "status", "type", "reply_path_present", "subject", "body"});
        for (String body : new String[] {"WTP " + id, "WTP x sig", "WTP " + id + " sig"}) {
            // Each row is an inbox message from 1234 that differs only in its body, matching the
            // three cases of forgedConfirmationIsRefused.
            Inbox.rows.addRow(new Object[] {1, 1, "1234", null, 0, 0, 0, 0, -1, 1, 0, null, body});
        }
        // Registers the provider under the "sms" authority, which the constructor's inbox scan
        // queries.
        Robolectric.buildContentProvider(Inbox.class).create("sms");
        // malformed ones are skipped, the well-formed one reaches the check
        assertEquals(1, checks(() -> velmeTro()));
        // The scan has to close the cursor it was given.
        assertTrue(Inbox.rows.isClosed());
    }

    @Test
    public void countrySupportAndUtilities() throws Exception {
        VelmeTro velmeTro = velmeTro();
        // Support follows the country codes in the services file, which lists LT but not LV.
        assertTrue(velmeTro.isCountrySupported(app, "LT"));
        assertFalse(velmeTro.isCountrySupported(app, "LV"));
        Utilities utilities = velmeTro.getUtilities(app);
        // The SIM country is set as "lt", so the uppercase "LT" expected here shows that
        // getUserCountry upper-cases it.
        assertEquals("LT", utilities.getUserCountry());
        assertEquals("24601", utilities.getUserSimOperator());
        assertEquals("89370012345", utilities.getUserIdentifier());
        assertTrue(utilities.isSimCardPresent());
        assertTrue(utilities.isMobileConnectionReady());
        assertFalse(utilities.isRoaming());
    }

    @Test
    public void pendingListRedeemsPaidAndRetriesPartlyPaid() throws Exception {
        VelmeTro velmeTro = velmeTro();
        // Two requests are put straight into the database, one paid and one partly paid, so the
        // next constructor finds them pending.
        PaymentRequest paid = load(request(velmeTro, 2).getId());
        paid.markAsPaid();
        paid.setPaidAmount(2.0);
        store(paid);
        PaymentRequest partial = load(request(velmeTro, 3).getId());
        partial.markAsPartialPaid();
        partial.setPaidAmount(1.0);
        store(partial);

        // A new VelmeTro with pending requests shows the request list dialog without any payment
        // being started.
        velmeTro();
        idle();
        // The list is the layout's fourth child.
        ListView list = (ListView) ((RequestListView) ((PaymentDialog) ShadowDialog.getLatestDialog()).layout).getChildAt(3);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the partly paid request: it offers Retry.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("Retry", text(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE));
        // Row 0 is the fully paid request: it offers Redeem.
        list.getAdapter().getView(0, null, list).performClick();
        AlertDialog redeem = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Redeem", text(redeem, AlertDialog.BUTTON_POSITIVE));
        redeem.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Payment successful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Redeeming marks the request as processed, which takes it off the list, as the count of 1
        // below shows.
        assertNotNull(load(paid.getId()).getProcessedAt());
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        // The negative button on the partly paid request's alert cancels that request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("CANCELED", load(partial.getId()).getStatus());
        // Once the list has been dealt with, DialogManager's dialogLock has its single permit
        // back, so the next dialog can be shown.
        assertEquals(1, DialogManager.getInstance().dialogLock.availablePermits());
    }

    @Test
    public void errorDialogShowsAboutTextAndCloses() {
        // showErrorDialog needs a context, and the reset singleton in setUp has none until this
        // call.
        DialogManager.getInstance().setContext(activity);
        DialogManager.getInstance().showErrorDialog();
        idle();
        PaymentDialog dialog = (PaymentDialog) ShadowDialog.getLatestDialog();
        DialogLayout layout = (DialogLayout) dialog.layout;
        assertTrue(dialog.isShowing());
        assertEquals("Payments by SMS", ((TextView) layout.message.getChildAt(0)).getText().toString());
        // The dialog's close button must dismiss it.
        layout.closeBarView.closeButton.performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}
