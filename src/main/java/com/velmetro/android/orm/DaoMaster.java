package com.velmetro.android.orm;

import a.a.a.b;
import a.a.a.c;
import a.a.a.s;

import android.database.sqlite.SQLiteDatabase;

/**
 * Master of DAO (schema version 4): knows all DAOs.
*/ 
public class DaoMaster extends b {
    /**
     * Passed to SQLiteOpenHelper; raising it sends existing databases through onUpgrade, which in
     * DaoMaster$DevOpenHelper deletes every row.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        PaymentRequestDao.createTable(db, ifNotExists);
        SmsDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        PaymentRequestDao.dropTable(db, ifExists);
        SmsDao.dropTable(db, ifExists);
    }

    /**
     * Every DAO class registered here needs matching lines in createAllTables, dropAllTables and
     * DaoSession, which fails on a missing entry.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        a(PaymentRequestDao.class);
        a(SmsDao.class);
    }

    /**
     * Same as newSession(s.Session).
     */
    public DaoSession newSession() {
        return new DaoSession(a_5, s.Session, c);
    }

    public DaoSession newSession(s type) {
        return new DaoSession(a_5, type, c);
    }

    @Override
    public c b() {
        return newSession();
    }

    @Override
    public c b(s type) {
        return newSession(type);
    }
    
}
