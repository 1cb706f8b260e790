package com.velmetro.android.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velmetro.android.SessionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Manages the upgrade logic for the SQL database.
 */
public class WtpOpenHelper extends DaoMaster.OpenHelper {

    public WtpOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Invoked reflectively from onUpgrade.
     */
    @SuppressWarnings("unused")
    private void migrateToVersion2(SQLiteDatabase database) {
        synchronized (SessionManager.lock) {
            database.execSQL("ALTER TABLE PAYMENT_REQUEST ADD 'CHARGE_AMOUNT' REAL");
            database.execSQL("ALTER TABLE PAYMENT_REQUEST ADD 'PAID_CHARGE_AMOUNT' REAL");
            database.execSQL("ALTER TABLE PAYMENT_REQUEST ADD 'CHARGE_CURRENCY' TEXT");
            database.execSQL("ALTER TABLE SMS ADD 'CHARGE_AMOUNT' REAL");
            database.execSQL("ALTER TABLE SMS ADD 'CHARGE_CURRENCY' TEXT");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        int nextVersion;
        // Runs one step per version in ascending order. For example, going from 1 to 3 calls
        // migrateToVersion2 and then migrateToVersion3. A missing step is logged and the loop
        // continues. A failing step throws, so the upgrade is rolled back and the version stays.
        for (nextVersion = oldVersion; nextVersion < newVersion; nextVersion += 1) {
            try {
                final Method m = WtpOpenHelper.class.getDeclaredMethod(
                        "migrateToVersion" + (nextVersion + 1), SQLiteDatabase.class);
                m.invoke(WtpOpenHelper.this, database);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }
}
