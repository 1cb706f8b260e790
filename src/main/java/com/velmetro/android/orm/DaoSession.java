package com.velmetro.android.orm;

import a.a.a.c;
import a.a.a.j;
import a.a.a.s;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Holds the DAOs of one session.
*/
public class DaoSession extends c {

    private final j paymentRequestDaoConfig;
    private final j smsDaoConfig;

    private final PaymentRequestDao paymentRequestDao;
    private final SmsDao smsDao;

    public DaoSession(SQLiteDatabase db, s type, Map daoConfigMap) {
        super(db);

        // The map must hold an entry for this DAO class, registered in the DaoMaster constructor.
        // Without it this line throws NullPointerException.
        paymentRequestDaoConfig = ((j) daoConfigMap.get(PaymentRequestDao.class)).a();
        paymentRequestDaoConfig.a(type);

        smsDaoConfig = ((j) daoConfigMap.get(SmsDao.class)).a();
        smsDaoConfig.a(type);

        // Each DAO is built only after its config has been given the session type.
        paymentRequestDao = new PaymentRequestDao(paymentRequestDaoConfig, this);
        smsDao = new SmsDao(smsDaoConfig, this);

        a(PaymentRequest.class, paymentRequestDao);
        a(Sms.class, smsDao);
    }
    
    /**
     * Covers both entity types; a DAO added to the session needs its config cleared here too.
     */
    public void clearIdentityScopes() {
        paymentRequestDaoConfig.b().a();
        smsDaoConfig.b().a();
    }

    public PaymentRequestDao getPaymentRequestDao() {
        return paymentRequestDao;
    }

    public SmsDao getSmsDao() {
        return smsDao;
    }

}
