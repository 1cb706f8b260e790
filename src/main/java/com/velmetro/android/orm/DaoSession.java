/*
 * Builds a session's two DAOs from per-session copies of the master's configurations, each copy
 * with its own identity scope of the requested type. Entities hold on to the session to resolve
 * their relations, and clearIdentityScopes empties both caches at once.
 */
package com.velmetro.android.orm;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAOs of one session.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig paymentRequestDaoConfig;
    private final DaoConfig smsDaoConfig;

    private final PaymentRequestDao paymentRequestDao;
    private final SmsDao smsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line private to this session, rather
        // than shared through the master's map.
        paymentRequestDaoConfig = daoConfigMap.get(PaymentRequestDao.class).clone();
        paymentRequestDaoConfig.initIdentityScope(type);

        smsDaoConfig = daoConfigMap.get(SmsDao.class).clone();
        smsDaoConfig.initIdentityScope(type);

        paymentRequestDao = new PaymentRequestDao(paymentRequestDaoConfig, this);
        smsDao = new SmsDao(smsDaoConfig, this);

        // Registering by entity class lets the inherited generic methods find the right DAO for a
        // given entity.
        registerDao(PaymentRequest.class, paymentRequestDao);
        registerDao(Sms.class, smsDao);
    }
    
    public void clearIdentityScopes() {
        paymentRequestDaoConfig.getIdentityScope().clear();
        smsDaoConfig.getIdentityScope().clear();
    }

    public PaymentRequestDao getPaymentRequestDao() {
        return paymentRequestDao;
    }

    public SmsDao getSmsDao() {
        return smsDao;
    }

}
