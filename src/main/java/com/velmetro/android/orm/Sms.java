/*
 * Holds one SMS row tied to a payment request through paymentRequestId: amounts and currencies, a
 * keyword and number, a status string and three timestamps. After attachDaoSession gives it a
 * session, getPaymentRequest loads the parent on demand and caches it against the id it was loaded
 * for. delete, update and refresh go through the session's SmsDao. A detached entity throws
 * DaoException from all four. New messages come from createNewSms, and the markAs methods change
 * only the in-memory status until update is called.
 */
package com.velmetro.android.orm;

import de.greenrobot.dao.DaoException;

import java.util.Date;

/**
 * Entity mapped to table "SMS".
 */
public class Sms {

    private Long id;
    private double amount;
    private Double chargeAmount;
    private String currency;
    private String chargeCurrency;
    private String keyword;
    private String number;
    private String status;
    private java.util.Date createdAt;
    private java.util.Date sentAt;
    private java.util.Date visitedAt;
    /**
     * Holds the parent PaymentRequest's id. As a primitive it can never be null, and createNewSms
     * copies it from the parent.
     */
    private long paymentRequestId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SmsDao smsDao;

    /**
     * Together these two fields form the to-one cache: paymentRequest is valid only while
     * paymentRequestIdCache equals paymentRequestId.
     */
    private PaymentRequest paymentRequest;
    private Long paymentRequestIdCache;

    public Sms() {
    }

    public Sms(Long id) {
        this.id = id;
    }

    /**
     * Sets every column field but leaves the relation cache empty, so the first getPaymentRequest
     * call runs a query.
     */
    public Sms(Long id, double amount, Double chargeAmount, String currency, String chargeCurrency, String keyword, String number, String status, java.util.Date createdAt, java.util.Date sentAt, java.util.Date visitedAt, long paymentRequestId) {
        this.id = id;
        this.amount = amount;
        this.chargeAmount = chargeAmount;
        this.currency = currency;
        this.chargeCurrency = chargeCurrency;
        this.keyword = keyword;
        this.number = number;
        this.status = status;
        this.createdAt = createdAt;
        this.sentAt = sentAt;
        this.visitedAt = visitedAt;
        this.paymentRequestId = paymentRequestId;
    }

    /** Attaches the session and the DAO used for relations and active entity operations. */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears smsDao too, which detaches the entity.
        smsDao = daoSession != null ? daoSession.getSmsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Double getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(Double chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getChargeCurrency() {
        return chargeCurrency;
    }

    public void setChargeCurrency(String chargeCurrency) {
        this.chargeCurrency = chargeCurrency;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

    public java.util.Date getSentAt() {
        return sentAt;
    }

    public void setSentAt(java.util.Date sentAt) {
        this.sentAt = sentAt;
    }

    public java.util.Date getVisitedAt() {
        return visitedAt;
    }

    public void setVisitedAt(java.util.Date visitedAt) {
        this.visitedAt = visitedAt;
    }

    public long getPaymentRequestId() {
        return paymentRequestId;
    }

    public void setPaymentRequestId(long paymentRequestId) {
        this.paymentRequestId = paymentRequestId;
    }

    /** To-one relationship, resolved on first access and again when the id changes. */
    public PaymentRequest getPaymentRequest() {
        long __key = this.paymentRequestId;
        // E.g. after loading request 5, setPaymentRequestId(7) makes the cached 5 differ from the
        // key 7, so the next call loads request 7 and caches 7. If no row has the key, null is
        // cached and returned without a further query.
        if (paymentRequestIdCache == null || !paymentRequestIdCache.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PaymentRequestDao targetDao = daoSession.getPaymentRequestDao();
            paymentRequest = targetDao.load(__key);
            paymentRequestIdCache = __key;
        }
        return paymentRequest;
    }

    public void setPaymentRequest(PaymentRequest paymentRequest) {
        // Rejects null because paymentRequestId is a primitive and cannot represent a missing
        // parent.
        if (paymentRequest == null) {
            throw new DaoException("To-one property 'paymentRequestId' has not-null constraint; cannot set to-one to null");
        }
        this.paymentRequest = paymentRequest;
        // Unboxes the parent's id, so the parent must already be inserted. Setting the cache here
        // means the next getPaymentRequest returns this object without a query, and no session is
        // needed.
        paymentRequestId = paymentRequest.getId();
        paymentRequestIdCache = paymentRequestId;
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        if (smsDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        smsDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        if (smsDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        smsDao.update(this);
    }

    /** Reloads this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (smsDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        smsDao.refresh(this);
    }

    /**
     * paymentRequest must already be inserted; a null id fails on unboxing. The Sms starts as NEW,
     * with createdAt now, a null id and null sentAt and visitedAt.
     */
    public static Sms createNewSms(double amount, String currency, double chargeAmount,
                                   String chargeCurrency, String keyword, String number,
                                   PaymentRequest paymentRequest) {
        return new Sms(null, amount, chargeAmount, currency, chargeCurrency, keyword, number, SmsStatus.NEW.toString(), new Date(), null, null, paymentRequest.getId());
    }

    /**
     * Like the other markAs methods, this only changes the status field; call update to persist
     * it.
     */
    public void markAsConfirmed() {
        this.setStatus(SmsStatus.CONFIRMED.toString());
    }

    public void markAsSent() {
        this.setStatus(SmsStatus.SENT.toString());
    }

    public void markAsNew() {
        this.setStatus(SmsStatus.NEW.toString());
    }

    public void markAsFailure() {
        this.setStatus(SmsStatus.FAILURE.toString());
    }

    public boolean isConfirmed() {
        // Compares the status text with SmsStatus.CONFIRMED's toString, so status must be
        // non-null. The answer reflects only the in-memory status.
        return this.getStatus().equals(SmsStatus.CONFIRMED.toString());
    }

}
