/*
 * Holds one payment request row: the amount asked for, the amounts paid so far, currencies, a
 * status string and timestamps, plus a lazily loaded list of its Sms rows. PaymentRequestDao fills
 * instances through the fourteen-argument constructor and attaches a DaoSession. getSmses, delete,
 * update and refresh need that session and throw DaoException without it. New requests come from
 * createNewPaymentRequest, and the markAs and addTo methods change only the in-memory object until
 * update writes it back. A subset of the fields can also travel between Android components as a
 * Parcel.
 */
package com.velmetro.android.orm;

import android.os.Parcel;
import android.os.Parcelable;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "PAYMENT_REQUEST".
 */
public class PaymentRequest implements Parcelable {

    /**
     * Null until the row is inserted; the DAO then writes the generated row id back through setId.
     */
    private Long id;
    private double requestedAmount;
    /**
     * The boxed amounts may be null, matching their nullable columns, while requestedAmount and
     * projectId map to NOT NULL columns and so are primitives.
     */
    private Double paidAmount;
    private Double chargeAmount;
    private Double paidChargeAmount;
    private String name;
    private long projectId;
    private String userIdentifier;
    private String currency;
    private String chargeCurrency;
    private String randomNumber;
    private String status;
    private java.util.Date processedAt;
    private java.util.Date createdAt;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PaymentRequestDao myDao;

    /**
     * Cached result of getSmses; null means the list is not loaded yet or was reset.
     */
    private List<Sms> smses;


    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<PaymentRequest>() {

        public PaymentRequest createFromParcel(Parcel source) {
            return new PaymentRequest(source);
        }

        public PaymentRequest[] newArray(int size) {
            return new PaymentRequest[size];
        }

    };

    public PaymentRequest() {
    }

    public PaymentRequest(Parcel source) {
        readFromParcel(source);
    }

    public PaymentRequest(Long id) {
        this.id = id;
    }

    /**
     * Argument order follows the column order in PaymentRequestDao.readEntity, which builds
     * entities from cursor rows with this constructor.
     */
    public PaymentRequest(Long id, double requestedAmount, Double paidAmount, Double chargeAmount, Double paidChargeAmount, String name, long projectId, String userIdentifier, String currency, String chargeCurrency, String randomNumber, String status, java.util.Date processedAt, java.util.Date createdAt) {
        this.id = id;
        this.requestedAmount = requestedAmount;
        this.paidAmount = paidAmount;
        this.chargeAmount = chargeAmount;
        this.paidChargeAmount = paidChargeAmount;
        this.name = name;
        this.projectId = projectId;
        this.userIdentifier = userIdentifier;
        this.currency = currency;
        this.chargeCurrency = chargeCurrency;
        this.randomNumber = randomNumber;
        this.status = status;
        this.processedAt = processedAt;
        this.createdAt = createdAt;
    }

    /**
     * Leaves id, processedAt and chargeCurrency null and starts both charge amounts at 0.0, so the
     * addTo methods have numbers to add to.
     */
    private PaymentRequest(String name, double requestedAmount, double paidAmount, String currency, String status, Date createdAt, long projectId, String userIdentifier, String randomNumber) {
        this.name = name;
        this.requestedAmount = requestedAmount;
        this.paidAmount = paidAmount;
        this.currency = currency;
        this.status = status;
        this.createdAt = createdAt;
        this.projectId = projectId;
        this.userIdentifier = userIdentifier;
        this.randomNumber = randomNumber;

        this.chargeAmount = 0.00;
        this.paidChargeAmount = 0.00;
    }

    /** Attaches the session and the DAO used for relations and active entity operations. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao as well, which detaches the entity.
        myDao = daoSession != null ? daoSession.getPaymentRequestDao() : null;
    }

    /**
     * Reads the seven values writeToParcel writes, in the same order. chargeAmount,
     * paidChargeAmount, projectId, chargeCurrency, randomNumber, processedAt and createdAt stay at
     * their defaults, and no session is attached.
     */
    private void readFromParcel(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        currency = in.readString();
        status = in.readString();
        userIdentifier = in.readString();
        requestedAmount = in.readDouble();
        paidAmount = in.readDouble();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getRequestedAmount() {
        return requestedAmount;
    }

    public void setRequestedAmount(double requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    public Double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(Double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public Double getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(Double chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public Double getPaidChargeAmount() {
        return paidChargeAmount;
    }

    public void setPaidChargeAmount(Double paidChargeAmount) {
        this.paidChargeAmount = paidChargeAmount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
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

    public String getRandomNumber() {
        return randomNumber;
    }

    public void setRandomNumber(String randomNumber) {
        this.randomNumber = randomNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public java.util.Date getProcessedAt() {
        return processedAt;
    }

    public void setProcessedAt(java.util.Date processedAt) {
        this.processedAt = processedAt;
    }

    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public synchronized List<Sms> getSmses() {
        // The method is synchronized, so concurrent first calls run the query once and all receive
        // the same list.
        if (smses == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The result is kept, so Sms rows inserted later do not show up until resetSmses is
            // called.
            smses = daoSession.getSmsDao().findByPaymentRequestId(id);
        }
        return smses;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSmses() {
        smses = null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Reloads this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public static PaymentRequest createNewPaymentRequest(String name, double requestedAmount, String currency, long projectId, String userIdentifier, String randomNumber) {
        // Status is stored as the enum constant's text, e.g. NEW, and paidAmount starts at 0.0.
        // createdAt is taken from the clock at this call.
        return new PaymentRequest(name, requestedAmount, 0.00, currency, PaymentRequestStatus.NEW.toString(), new Date(), projectId, userIdentifier, randomNumber);
    }

    /**
     * Like the other markAs methods, this only changes the status field; update must be called to
     * write it to the table.
     */
    public void markAsPartialPaid() {
        this.setStatus(PaymentRequestStatus.PARTIAL_PAID.toString());
    }

    public void markAsPaid() {
        this.setStatus(PaymentRequestStatus.PAID.toString());
    }

    public void markAsCanceled() {
        this.setStatus(PaymentRequestStatus.CANCELED.toString());
    }

    /**
     * Unboxes paidAmount, so it must be non-null, as it is for requests from
     * createNewPaymentRequest; e.g. 0.0 plus 12.5 stores 12.5.
     */
    public void addToPaidAmount(double amount) {
        this.paidAmount += amount;
    }

    /**
     * The same rule holds for paidChargeAmount, which the factory also starts at 0.0.
     */
    public void addToPaidChargeAmount(double amount) {
        this.paidChargeAmount += amount;
    }

	@Override
	public int describeContents() {
		// Zero signals that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the wire format; readFromParcel must be changed with it.
		// The id is null until the request is inserted.
		dest.writeValue(id);
		dest.writeString(name);
		dest.writeString(currency);
		dest.writeString(status);
		dest.writeString(userIdentifier);
		dest.writeDouble(requestedAmount);
		// paidAmount is unboxed for writeDouble, so it must be non-null when parcelling.
		dest.writeDouble(paidAmount);
	}

}
