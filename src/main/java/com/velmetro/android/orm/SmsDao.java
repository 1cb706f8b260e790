/*
 * Persists Sms entities in SQLite through greenDAO's AbstractDao. Static methods create and drop
 * the table, bindValues writes an entity into an insert or update statement, and the readEntity
 * methods turn a cursor row back into one. Loads use a cached SELECT that appends the payment
 * request columns after the SMS columns, and readCurrentEntity splits each row at that boundary.
 * Joined reads need daoSession, which only the two-argument constructor sets.
 * findByPaymentRequestId reuses one built query across calls, so it is synchronized.
 */
package com.velmetro.android.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for the SMS table. Reads join PAYMENT_REQUEST, so a loaded Sms can carry its payment
 * request. Column order 0–11 must stay the same in createTable, bindValues, both readEntity
 * methods and Properties.
 */
public class SmsDao extends AbstractDao<Sms, Long> {

    public static final String TABLENAME = "SMS";

    /**
     * Properties of entity Sms.<br/> Can be used for QueryBuilder and for referencesing column names.
     */
    public static class Properties {
        /**
         * Each index is the cursor offset used by the readEntity methods and is one less than the
         * bind position used in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * amount is a primitive double on a NOT NULL column, while chargeAmount is a Double, so a
         * missing charge reads back as null.
         */
        public final static Property Amount = new Property(1, double.class, "amount", false, "AMOUNT");
        public final static Property ChargeAmount = new Property(2, Double.class, "chargeAmount", false, "CHARGE_AMOUNT");
        public final static Property Currency = new Property(3, String.class, "currency", false, "CURRENCY");
        public final static Property ChargeCurrency = new Property(4, String.class, "chargeCurrency", false, "CHARGE_CURRENCY");
        public final static Property Keyword = new Property(5, String.class, "keyword", false, "KEYWORD");
        public final static Property Number = new Property(6, String.class, "number", false, "NUMBER");
        public final static Property Status = new Property(7, String.class, "status", false, "STATUS");
        public final static Property CreatedAt = new Property(8, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property SentAt = new Property(9, Date.class, "sentAt", false, "SENT_AT");
        public final static Property VisitedAt = new Property(10, Date.class, "visitedAt", false, "VISITED_AT");
        /**
         * paymentRequestId is a primitive long on a NOT NULL column, so every stored SMS row
         * carries one.
         */
        public final static Property PaymentRequestId = new Property(11, long.class, "paymentRequestId", false, "PAYMENT_REQUEST_ID");
    }

    /**
     * Stays null with the one-argument constructor, but getSelectSql and readCurrentEntity
     * dereference it, and attachEntity hands it to entities.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use. It ends with a space, so a WHERE clause can be appended directly.
     */
    private String selectSql;

    /**
     * Built on the first findByPaymentRequestId call. Later calls only swap its single parameter.
     */
    private Query<Sms> paymentRequestQuery;

    public SmsDao(DaoConfig config) {
        super(config);
    }

    public SmsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Dates are stored as INTEGER milliseconds from Date.getTime. CHARGE_AMOUNT,
        // CHARGE_CURRENCY, SENT_AT and VISITED_AT are the nullable data columns.
        db.execSQL("CREATE TABLE " + constraint + "'SMS' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'AMOUNT' REAL NOT NULL ," + // 1: amount
                "'CHARGE_AMOUNT' REAL," +
                "'CURRENCY' TEXT NOT NULL ," + // 3: currency
                "'CHARGE_CURRENCY' TEXT," +
                "'KEYWORD' TEXT NOT NULL ," + // 5: keyword
                "'NUMBER' TEXT NOT NULL ," + // 6: number
                "'STATUS' TEXT NOT NULL ," + // 7: status
                "'CREATED_AT' INTEGER NOT NULL ," + // 8: createdAt
                "'SENT_AT' INTEGER," + // 9: sentAt
                "'VISITED_AT' INTEGER," + // 10: visitedAt
                "'PAYMENT_REQUEST_ID' INTEGER NOT NULL );"); // 11: paymentRequestId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SMS'";
        db.execSQL(sql);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Loads by key through the joined SELECT, so the result carries its payment request. A null id
     * returns null without querying.
     */
    public Sms load(Long id) {
        assertSinglePk();
        if (id != null) {
            StringBuilder builder = new StringBuilder(getSelectSql());
            builder.append("WHERE ");
            // Appends the primary key comparison on alias T, and keyArray binds the id as a string
            // to it.
            SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
            String sql = builder.toString();
            String[] keyArray = new String[]{id.toString()};
            Cursor cursor = db.rawQuery(sql, keyArray);

            try {
                boolean available = cursor.moveToFirst();
                if (!available) {
                    return null;
                } else if (!cursor.isLast()) {
                    throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
                }
                return readCurrentEntity(cursor, true);
            } finally {
                cursor.close();
            }
        } else {
            return null;
        }
    }

    /**
     * Reads the Sms of the current row together with its joined payment request.
     */
    protected Sms readCurrentEntity(Cursor cursor, boolean lock) {

        // loadCurrent reads the SMS columns from offset 0. restOffset is the SMS column count, 12,
        // so the payment request columns start at cursor index 12.
        Sms entity = loadCurrent(cursor, 0, lock);
        int restOffset = getAllColumns().length;
        PaymentRequest paymentRequest = loadCurrentOther(daoSession.getPaymentRequestDao(), cursor, restOffset);
        // When loadCurrentOther yields null, as with a LEFT JOIN row that has no match, the
        // entity's payment request is left untouched.
        if (paymentRequest != null) {
            entity.setPaymentRequest(paymentRequest);
        }

        return entity;
    }

    /**
     * Fills an existing entity in place. Only the nullable columns are checked with isNull; the
     * NOT NULL columns are read directly.
     */
    public void readEntity(Cursor cursor, Sms entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAmount(cursor.getDouble(offset + 1));
        entity.setChargeAmount(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setCurrency(cursor.getString(offset + 3));
        entity.setChargeCurrency(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setKeyword(cursor.getString(offset + 5));
        entity.setNumber(cursor.getString(offset + 6));
        entity.setStatus(cursor.getString(offset + 7));
        entity.setCreatedAt(new Date(cursor.getLong(offset + 8)));
        entity.setSentAt(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setVisitedAt(cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)));
        entity.setPaymentRequestId(cursor.getLong(offset + 11));
    }

    /**
     * _id is INTEGER PRIMARY KEY, which makes it SQLite's rowid, so the new row id becomes the
     * entity id.
     */
    protected Long updateKeyAfterInsert(Sms entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Bind positions are column index plus one, so chargeAmount at column 2 binds to position 3.
     * clearBindings comes first so that optional fields left unbound store NULL instead of a
     * previous entity's value. A null id leaves SQLite to assign one.
     */
    protected void bindValues(SQLiteStatement stmt, Sms entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getAmount());

        Double chargeAmount = entity.getChargeAmount();
        if (chargeAmount != null) {
            stmt.bindDouble(3, chargeAmount);
        }
        // currency, keyword, number, status and createdAt are bound without null checks and must
        // be non-null, because a null string or a null Date here throws.
        stmt.bindString(4, entity.getCurrency());

        String chargeCurrency = entity.getChargeCurrency();
        if (chargeCurrency != null) {
            stmt.bindString(5, chargeCurrency);
        }
        stmt.bindString(6, entity.getKeyword());
        stmt.bindString(7, entity.getNumber());
        stmt.bindString(8, entity.getStatus());
        stmt.bindLong(9, entity.getCreatedAt().getTime());

        Date sentAt = entity.getSentAt();
        if (sentAt != null) {
            stmt.bindLong(10, sentAt.getTime());
        }

        Date visitedAt = entity.getVisitedAt();
        if (visitedAt != null) {
            stmt.bindLong(11, visitedAt.getTime());
        }
        stmt.bindLong(12, entity.getPaymentRequestId());
    }

    protected void attachEntity(Sms entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    /**
     * Builds a new entity. The constructor's argument order must follow column order 0 to 11.
     */
    public Sms readEntity(Cursor cursor, int offset) {
        Sms entity = new Sms( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getDouble(offset + 1), // amount
                cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // chargeAmount
                cursor.getString(offset + 3), // currency
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.getString(offset + 5), // keyword
                cursor.getString(offset + 6), // number
                cursor.getString(offset + 7), // status
                new Date(cursor.getLong(offset + 8)), // createdAt
                cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)), // sentAt
                cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)), // visitedAt
                cursor.getLong(offset + 11) // paymentRequestId
        );
        return entity;
    }

    public Long getKey(Sms entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Produces "SELECT T.cols,T0.cols FROM SMS T LEFT JOIN PAYMENT_REQUEST T0 ON
     * T.'PAYMENT_REQUEST_ID'=T0.'_id' ". The LEFT JOIN keeps SMS rows that have no matching
     * payment request.
     */
    protected String getSelectSql() {
        if (selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPaymentRequestDao().getAllColumns());
            builder.append(" FROM SMS T");
            builder.append(" LEFT JOIN PAYMENT_REQUEST T0 ON T.'PAYMENT_REQUEST_ID'=T0.'_id'");
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }

    /**
     * For example, id 5 returns every SMS with PAYMENT_REQUEST_ID 5. The first call bakes the
     * value into the built query, and later calls reset parameter 0. The method is synchronized
     * because all calls share and mutate that Query.
     */
    public synchronized List<Sms> findByPaymentRequestId(long paymentRequestId) {
        if (paymentRequestQuery == null) {
            QueryBuilder<Sms> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.PaymentRequestId.eq(paymentRequestId));
            paymentRequestQuery = queryBuilder.build();
        } else {
            paymentRequestQuery.setParameter(0, paymentRequestId);
        }
        return paymentRequestQuery.list();
    }

    /**
     * Properly closes the cursor.
     */
    protected List<Sms> loadDeepAllAndCloseCursor(Cursor cursor) {
        // The cursor is closed in finally, even when reading a row throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads from the cursor to the end, building an entity for each row with its joined payment
     * request.
     */
    public List<Sms> loadAllDeepFromCursor(Cursor cursor) {
        // count presizes the list and reserves identity scope room for every row.
        int count = cursor.getCount();
        List<Sms> list = new ArrayList<Sms>(count);
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole batch, which is why each readCurrentEntity
            // call passes lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }

            try {
                do {
                    list.add(readCurrentEntity(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // The unlock sits in finally, so it runs even if reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // An empty cursor skips the loop and returns an empty list.
        return list;
    }

    /**
     * Low-level query method for all entities in this DAO, with their payment requests
     */
    public List<Sms> queryDeep(String where, String... selectionArgs) {
        // where is appended right after the select's trailing space, so it must include the WHERE
        // keyword and use aliases T or T0, e.g. "WHERE T.'STATUS'=?".
        Cursor cursor = db.rawQuery(getSelectSql() + where, selectionArgs);
        return loadDeepAllAndCloseCursor(cursor);
    }
}
