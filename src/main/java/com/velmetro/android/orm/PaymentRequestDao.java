/*
 * Maps PaymentRequest objects to rows of the PAYMENT_REQUEST table for the greenDAO base class.
 * Four pieces must agree column by column: the Properties ordinals, the CREATE TABLE column list,
 * the 1-based bind positions in bindValues and the cursor offsets in both readEntity methods. The
 * bind position is always the ordinal plus one. Inserts go through bindValues and then
 * updateKeyAfterInsert. Loads go through readKey and readEntity, and attachEntity then links each
 * entity to the session. Dates are kept as epoch milliseconds in INTEGER columns.
 */
package com.velmetro.android.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "PAYMENT_REQUEST".
*/
public class PaymentRequestDao extends AbstractDao<PaymentRequest, Long> {

    public static final String TABLENAME = "PAYMENT_REQUEST";

    /**
     * Properties of entity PaymentRequest, used for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property carries its ordinal, Java type, field name, primary-key flag and column
         * name. Queries use these to name columns, and the ordinal is the cursor offset the read
         * methods use; e.g. Status, ordinal 11, is bound at position 12 and read at offset plus
         * 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RequestedAmount = new Property(1, double.class, "requestedAmount", false, "REQUESTED_AMOUNT");
        public final static Property PaidAmount = new Property(2, Double.class, "paidAmount", false, "PAID_AMOUNT");
        public final static Property ChargeAmount = new Property(3, Double.class, "chargeAmount", false, "CHARGE_AMOUNT");
        public final static Property PaidChargeAmount = new Property(4, Double.class, "paidChargeAmount", false, "PAID_CHARGE_AMOUNT");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property ProjectId = new Property(6, long.class, "projectId", false, "PROJECT_ID");
        public final static Property UserIdentifier = new Property(7, String.class, "userIdentifier", false, "USER_IDENTIFIER");
        public final static Property Currency = new Property(8, String.class, "currency", false, "CURRENCY");
        public final static Property ChargeCurrency = new Property(9, String.class, "chargeCurrency", false, "CHARGE_CURRENCY");
        public final static Property RandomNumber = new Property(10, String.class, "randomNumber", false, "RANDOM_NUMBER");
        public final static Property Status = new Property(11, String.class, "status", false, "STATUS");
        public final static Property ProcessedAt = new Property(12, Date.class, "processedAt", false, "PROCESSED_AT");
        public final static Property CreatedAt = new Property(13, Date.class, "createdAt", false, "CREATED_AT");
    }

    /**
     * Kept only to hand to entities in attachEntity; null when the one-argument constructor is
     * used.
     */
    private DaoSession daoSession;

    /**
     * Entities read through a DAO built this way get a null session and so stay detached.
     */
    public PaymentRequestDao(DaoConfig config) {
        super(config);
    }
    
    public PaymentRequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS, and an existing
        // table is left as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PAYMENT_REQUEST' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'REQUESTED_AMOUNT' REAL NOT NULL ," + // 1: requestedAmount
                "'PAID_AMOUNT' REAL," + // 2: paidAmount
                "'CHARGE_AMOUNT' REAL," + // 3: chargeAmount
                "'PAID_CHARGE_AMOUNT' REAL," + // 4: paidChargeAmount
                "'NAME' TEXT," + // 5: name
                "'PROJECT_ID' INTEGER NOT NULL ," + // 6: projectId
                "'USER_IDENTIFIER' TEXT NOT NULL ," + // 7: userIdentifier
                "'CURRENCY' TEXT NOT NULL ," + // 8: currency
                "'CHARGE_CURRENCY' TEXT," + // 9: chargeCurrency
                "'RANDOM_NUMBER' TEXT NOT NULL ," + // 10: randomNumber
                "'STATUS' TEXT NOT NULL ," + // 11: status
                "'PROCESSED_AT' INTEGER," + // 12: processedAt
                "'CREATED_AT' INTEGER NOT NULL );"); // 13: createdAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a table that is not there raises no error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PAYMENT_REQUEST'";
        db.execSQL(sql);
    }

    /** Binds the entity's columns to the statement, skipping null values. */
    protected void bindValues(SQLiteStatement stmt, PaymentRequest entity) {
        // The compiled statement is reused between entities. Skipped null values rely on this
        // reset to leave their parameter NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With a null id nothing is bound, and SQLite picks a new row id because _id is an
            // INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getRequestedAmount());
 
        Double paidAmount = entity.getPaidAmount();
        if (paidAmount != null) {
            stmt.bindDouble(3, paidAmount);
        }
 
        Double chargeAmount = entity.getChargeAmount();
        if (chargeAmount != null) {
            stmt.bindDouble(4, chargeAmount);
        }
 
        Double paidChargeAmount = entity.getPaidChargeAmount();
        if (paidChargeAmount != null) {
            stmt.bindDouble(5, paidChargeAmount);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        // projectId, userIdentifier, currency, randomNumber, status and createdAt are bound
        // without null checks, matching their NOT NULL columns, so the entity must carry a value
        // for each.
        stmt.bindLong(7, entity.getProjectId());
        stmt.bindString(8, entity.getUserIdentifier());
        stmt.bindString(9, entity.getCurrency());
 
        String chargeCurrency = entity.getChargeCurrency();
        if (chargeCurrency != null) {
            stmt.bindString(10, chargeCurrency);
        }
        stmt.bindString(11, entity.getRandomNumber());
        stmt.bindString(12, entity.getStatus());
 
        java.util.Date processedAt = entity.getProcessedAt();
        if (processedAt != null) {
            // Stored as milliseconds since the epoch, taken from Date.getTime.
            stmt.bindLong(13, processedAt.getTime());
        }
        stmt.bindLong(14, entity.getCreatedAt().getTime());
    }

    protected void attachEntity(PaymentRequest entity) {
        super.attachEntity(entity);
        // Runs after the base attach so the entity gets this DAO's session and can resolve
        // getSmses and run its delete, update and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** Reads the primary key at the given column offset. */
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Creates an entity from the cursor's current row. */
    public PaymentRequest readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull so that a NULL comes back as null instead of a
        // number; NOT NULL columns are read directly.
        PaymentRequest entity = new PaymentRequest(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getDouble(offset + 1), // requestedAmount
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // paidAmount
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // chargeAmount
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // paidChargeAmount
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.getLong(offset + 6), // projectId
            cursor.getString(offset + 7), // userIdentifier
            cursor.getString(offset + 8), // currency
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // chargeCurrency
            cursor.getString(offset + 10), // randomNumber
            cursor.getString(offset + 11), // status
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // processedAt
            new java.util.Date(cursor.getLong(offset + 13)) // createdAt
        );
        return entity;
    }
     
    /** Fills an existing entity from the cursor's current row. */
    public void readEntity(Cursor cursor, PaymentRequest entity, int offset) {
        // Overwrites every field in place, including id, so a caller holding this object sees the
        // row's current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRequestedAmount(cursor.getDouble(offset + 1));
        entity.setPaidAmount(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setChargeAmount(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setPaidChargeAmount(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProjectId(cursor.getLong(offset + 6));
        entity.setUserIdentifier(cursor.getString(offset + 7));
        entity.setCurrency(cursor.getString(offset + 8));
        entity.setChargeCurrency(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRandomNumber(cursor.getString(offset + 10));
        entity.setStatus(cursor.getString(offset + 11));
        entity.setProcessedAt(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setCreatedAt(new java.util.Date(cursor.getLong(offset + 13)));
     }
    
    /** Stores the generated row id as the entity's id. */
    protected Long updateKeyAfterInsert(PaymentRequest entity, long rowId) {
        // rowId is the id SQLite assigned on insert; storing it lets later update, delete and
        // refresh calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(PaymentRequest entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
