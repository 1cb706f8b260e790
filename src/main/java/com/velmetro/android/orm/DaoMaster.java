/*
 * Sets up the SQLite schema for the PaymentRequest and Sms tables and hands out sessions over one
 * open database. The constructor registers both DAO classes, which fills the inherited
 * daoConfigMap that every newSession call passes on, so sessions can only be made after
 * construction. OpenHelper creates both tables when Android first creates the database file.
 * DevOpenHelper handles a version change by dropping both tables and creating them again. Creating
 * and dropping walk the two DAOs in the same fixed order.
 */
package com.velmetro.android.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs.
*/ 
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it sends existing databases through onUpgrade, which in
     * DevOpenHelper deletes every row.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Called with false from OpenHelper.onCreate. Passing true lets it run against a database
        // that may already hold the tables without failing.
        PaymentRequestDao.createTable(db, ifNotExists);
        SmsDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        PaymentRequestDao.dropTable(db, ifExists);
        SmsDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(PaymentRequestDao.class);
        registerDaoClass(SmsDao.class);
    }

    /**
     * Same as newSession(IdentityScopeType.Session).
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Abstract because SQLiteOpenHelper leaves onUpgrade to subclasses; this class only fills in
     * onCreate.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, DaoMaster.SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + DaoMaster.SCHEMA_VERSION);
            DaoMaster.createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS lets the drop succeed even when a table is missing, so onCreate can then
            // rebuild both tables with plain CREATE TABLE.
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }

}
