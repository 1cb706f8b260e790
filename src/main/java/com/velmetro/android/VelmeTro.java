package com.velmetro.android;


import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.velmetro.allocation.Allocation;
import com.velmetro.allocation.Allocator;
import com.velmetro.allocation.DenominationSet;
import com.velmetro.android.config.ItemGroup;
import com.velmetro.android.config.OrderInfo;
import com.velmetro.android.config.PaymentAmounts;
import com.velmetro.android.config.PriceType;
import com.velmetro.android.dialogs.DialogButton;
import com.velmetro.android.dialogs.DialogManager;
import com.velmetro.android.orm.DaoSession;
import com.velmetro.android.orm.PaymentRequest;
import com.velmetro.android.orm.PaymentRequestDao;
import com.velmetro.android.orm.PaymentRequestStatus;
import com.velmetro.android.orm.Sms;
import com.velmetro.android.resources.Translations;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Entry point of the pay-by-SMS library. Basic usage:
 *
 * - Create instance and provide required parameters <br>
 *   VelmeTro velmeTro = new VelmeTro(context, projectId);
 * - Generate payment instance <br>
 *   PaymentRequest paymentRequest = velmeTro.createPaymentRequestBuilder(context)
 *   .setAmount(amount)
 *   .setCurrency(currency)
 *   .setName(name)
 *   .build();
 * - Request payment <br>
 *   velmeTro.requestPayment(context, paymentRequest);
 */
public class VelmeTro {
    /**
     * Passed to every builder this instance creates.
     */
    private long projectId;

    /**
     * Constructor.
     *
     * It will process received confirmation SMS messages. Then it will notify user about paid payment
     * requests. At the end, if Internet is available, it will refresh the services configuration.
     *
     * @param context   Android application context. Required by library.
     * @param projectId Project ID.
     * @throws SimCardNotPresentException SIM card is required for success payment.
     */
    public VelmeTro(Context context, long projectId) throws SimCardNotPresentException {
        // Order matters. The SIM check comes first, then inbox confirmations, then paid
        // notifications (so they include those confirmations), then the service refresh.
        this.projectId = projectId;

        Utilities utilities = new Utilities(context);

        if (!utilities.isSimCardPresent()) {
            throw new SimCardNotPresentException("Sim card is not present");
        }

        this.processInboxConfirmations(context);
        this.notifyPaidRequests(context);

        try {
            if (utilities.isInternetAvailable()) {
                ServicesXmlParser xml = new ServicesXmlParser(context);
                xml.refreshServices(context);
            }
        } catch (IOException e) {
            // Refresh failures are only logged, so construction still succeeds offline.
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Verifies confirmation SMS messages found in the inbox and deletes the verified conversations.
     *
     * @param context Application context.
     */
    private void processInboxConfirmations(Context context) {
        // The projection is null: the body is found by its column name, while the thread id is
        // read by its position (1) in the provider's column order.
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);

        if (cursor != null) {
            int body = cursor.getColumnIndex("body");
            while (cursor.moveToNext()) {
                if (!cursor.isNull(body) && cursor.getString(body).startsWith("WTP ")) {
                    String[] message = cursor.getString(body).split(" ", 3);
                    // A message not of the form "WTP <number> <signature>" is skipped.
                    if (message.length != 3) {
                        continue;
                    }
                    long smsId;
                    try {
                        smsId = Long.parseLong(message[1]);
                    } catch (NumberFormatException e) {
                        continue;
                    }

                    SmsSignatureVerifier verifier = new SmsSignatureVerifier(context);
                    if (verifier.verifySignature(smsId, message[2], true)) {
                        // Deletes the whole conversation holding the verified message, not just
                        // that message.
                        context.getContentResolver().delete(Uri.parse(String.format("content://sms/conversations/%s", cursor.getString(1))), null, null);
                    }
                }
            }

            cursor.close();
        }
    }

    /**
     * Generates SMSs entries for PaymentRequest specified.
     *
     * @param context        Application context.
     * @param paymentRequest For which to generate SMSs.
     * @param country        ISO country code.
     * @throws PaymentConfigException  Country is not supported by the service configuration.
     * @throws PaymentServiceException Service configuration is unavailable or its base currency differs.
     */
    private void createSmsForRequest(Context context, PaymentRequest paymentRequest, String country) throws PaymentConfigException, PaymentServiceException {
        ServicesXmlParser parser;

        try {
            parser = new ServicesXmlParser(context);
        } catch (Exception e) {
            throw new PaymentServiceException("Service file is unavailable", e);
        }

        OrderInfo config = parser.getConfig();

        // The request must use the configuration's base currency.
        if (!config.getBaseCurrency().equals(paymentRequest.getCurrency())) {
            throw new PaymentServiceException("Provided currency is not same as service configuration base currency");
        }

        ItemGroup itemGroup;
        // A missing country or one with no items gives PaymentConfigException.
        if ((itemGroup = config.getParameters().get(country)) != null && itemGroup.getItems().size() > 0) {
            // forming item list for allocation

            DenominationSet denominations = new DenominationSet();

            Map payables = new HashMap(); // for easier price access PaymentAmounts will be put to Map

            Utilities utilities = new Utilities(context);
            String userSimOperator = utilities.getUserSimOperator();
            // Strips as many leading characters as the mobile country code has digits. For example, code 246
            // and operator "24601" leave "01".
            userSimOperator = userSimOperator.substring(String.valueOf(itemGroup.getMobileCountryCode()).length());

            // putting only operator related items into process
            for (Object o : itemGroup.getItems()) {
                PaymentAmounts item = (PaymentAmounts) o;

                // if operator item contains ALL or operator number we put it in process
                if (item.getMobileNetworkCodes().contains("ALL") || item.getMobileNetworkCodes().contains(userSimOperator)) {
                    // Amounts are keyed in hundredths, e.g. 1.50 becomes 150. Two items with the
                    // same charge keep only the later one.
                    payables.put((int) Math.round(item.getChargeAmount() * 100), item);

                    // With END_OWNER_PRICE the value reached is the paid amount. Otherwise it is
                    // the charge itself.
                    if (config.getPriceType() == PriceType.END_OWNER_PRICE) {
                        denominations.addAmount((int) Math.round(item.getChargeAmount() * 100), (int) Math.round(item.getPaidAmount() * 100));
                    } else {
                        denominations.addAmount((int) Math.round(item.getChargeAmount() * 100), (int) Math.round(item.getChargeAmount() * 100));
                    }
                }
            }

            if (denominations.getAmounts().size() == 0) {
                throw new PaymentConfigException("Country not found");
            }

            Allocator allocator = new Allocator(denominations);
            // The requested amount is also in hundredths, e.g. 5.00 becomes 500, so it is
            // comparable with the values.
            Allocation allocation = allocator.allocate((int) Math.round(paymentRequest.getRequestedAmount() * 100));

            // creating SMS entries
            synchronized (SessionManager.lock) {
                DaoSession daoSession = SessionManager.getSession(context);
                double chargeAmount = 0;
                // One Sms row is created per part. A part may repeat, giving several identical
                // SMSes.
                for (Object partObj : allocation.getParts()) {
                    Integer part = (Integer) partObj;

                    PaymentAmounts amount = (PaymentAmounts) payables.get(part);

                    // The request's charge amount is the sum of each part's tax value.
                    chargeAmount += amount.getTax();

                    daoSession.getSmsDao().insert(Sms.createNewSms(
                            amount.getPaidAmount(),
                            config.getBaseCurrency(),
                            amount.getTax(),
                            itemGroup.getChargeCurrency(),
                            amount.getKeyword(),
                            amount.getNumber(),
                            paymentRequest
                    ));
                }

                paymentRequest.setChargeAmount(chargeAmount);
                // The charge currency is the country group's.
                paymentRequest.setChargeCurrency(itemGroup.getChargeCurrency());

                daoSession.getPaymentRequestDao().update(paymentRequest);
                daoSession.getDatabase().close();
            }
        } else {
            throw new PaymentConfigException("Country not found");
        }
    }

    /**
     * Gives notification to user for payment events in the past:
     * - partial paid
     * - finished paid
     *
     * @param context Application context.
     */
    private void notifyPaidRequests(Context context) {
        // No notification while a payment request holds the lock.
        if (!PaymentRequestController.isLocked()) {
            synchronized (SessionManager.lock) {
                DialogManager.getInstance().setContext(context);
                DaoSession daoSession = SessionManager.getSession(context);
                QueryBuilder<PaymentRequest> paymentRequestQueryBuilder = daoSession.getPaymentRequestDao().queryBuilder();
                paymentRequestQueryBuilder.where(
                        paymentRequestQueryBuilder.or(
                                PaymentRequestDao.Properties.Status.eq(PaymentRequestStatus.PARTIAL_PAID.toString()),
                                paymentRequestQueryBuilder.and(
                                        PaymentRequestDao.Properties.Status.eq(PaymentRequestStatus.PAID.toString()),
                                        PaymentRequestDao.Properties.ProcessedAt.isNull()
                                )
                        )
                );
                List paymentRequestList = paymentRequestQueryBuilder.list();
                // Closed before any dialog is shown; the list was already loaded.
                daoSession.getDatabase().close();

                if (paymentRequestList.size() > 0) {
                    DialogManager.getInstance().toggleOrientation();
                    DialogManager.getInstance().showListDialog(paymentRequestList);
                }
            }
        }
    }

    public PaymentRequestBuilder createPaymentRequestBuilder(Context context) {
        return new PaymentRequestBuilder(context, this.projectId);
    }

    public Utilities getUtilities(Context context) {
        return new Utilities(context);
    }


    /**
     * @param countryCode ISO country code.
     * @return Returns is country supported.
     */
    public boolean isCountrySupported(Context context, String countryCode) {
        try {
            ServicesXmlParser parser = new ServicesXmlParser(context);
            // A country with no items counts as unsupported. Parse failures give false.
            return parser.getConfig().getParameters().get(countryCode) != null &&  parser.getConfig().getParameters().get(countryCode).getItems().size() > 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Requests payment for the given PaymentRequest. If it has no SMS entries yet, they are created
     * from the service configuration, then the payment dialog is shown to the user.
     *
     * @param context        Context used for dialogs.
     * @param paymentRequest Instance created with PaymentRequestBuilder class.
     */
    public void requestPayment(Context context, final PaymentRequest paymentRequest) {
        // setting context that's always the same (applicationContext)
        final Context applicationContext = context.getApplicationContext();

        // Dialogs use the caller's context, while the listeners get the application context.
        DialogManager.getInstance().setContext(context);

        // only one payment request may run at a time

        if (!PaymentRequestController.isLocked()) {
            PaymentRequestController.acquireLock();
        } else {
            return;
        }

        // checking if all needed conditions are met for sending message

        Utilities utils = new Utilities(context);

        if (utils.isRoaming()) {
            DialogManager.getInstance().showAlert(
                    Translations.getInstance(context).roamingNotSupported,
                    new DialogButton("OK", null)
            );
            PaymentRequestController.releaseLock();
        } else if (!utils.isMobileConnectionReady()) {
            DialogManager.getInstance().showAlert(
                    Translations.getInstance(context).noMobileConnection,
                    new DialogButton("OK", null)
            );
            PaymentRequestController.releaseLock();
        } else {
            // creating SMS entries for payment request that has none

            synchronized (SessionManager.lock) {
                DaoSession daoSession = SessionManager.getSession(context);

                // Reloaded by id so the SMS list reflects the database.
                final PaymentRequest reloadedRequest = daoSession.getPaymentRequestDao().load(paymentRequest.getId());

                // SMSes are created once. Later calls for the same request reuse them.
                if (reloadedRequest.getSmses().size() == 0) {
                    try {
                        // creating sms from payment request.
                        createSmsForRequest(context, reloadedRequest, utils.getUserCountry());
                    } catch (PaymentConfigException e) {
                        DialogManager.getInstance().showAlert(
                                Translations.getInstance(context).countryNotSupported,
                                new DialogButton("OK", null)
                        );
                        PaymentRequestController.releaseLock();

                        return;
                    } catch (PaymentServiceException e) {
                        DialogManager.getInstance().showAlert(
                                Translations.getInstance(context).internalError,
                                new DialogButton("OK", null)
                        );
                        PaymentRequestController.releaseLock();

                        return;
                    } finally {
                        daoSession.getDatabase().close();
                    }
                }

                reloadedRequest.resetSmses();

                // If no dialog permit is free, a waiter thread takes over. The Handler binds to
                // this thread's looper so the waiter can post back to it.
                if (DialogManager.getInstance().dialogLock.availablePermits() == 0) {
                    // another dialog holds the dialog lock, so the request is handed over to a background waiter

                    final Handler handler = new Handler();
                    Thread t = new Thread(new PaymentRequestWaiter(this, handler, this, paymentRequest));
                    t.start();

                    daoSession.getDatabase().close();

                    return;
                }

                DialogManager.getInstance().toggleOrientation();

                // The dialog shows the charge amount and currency, not the requested amount.
                DialogManager.getInstance().showPaymentDialog(
                        reloadedRequest.getChargeAmount(),
                        reloadedRequest.getChargeCurrency(),
                        reloadedRequest.getName(),
                        new PaymentStartListener(this, applicationContext, reloadedRequest),
                        new PaymentCancelListener(this, reloadedRequest, applicationContext)
                );

                daoSession.getDatabase().close();
            }
        }
    }
}
