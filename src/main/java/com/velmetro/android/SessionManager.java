/*
 * Builds a database session over the "wtp-db" database, and exposes the one monitor that session
 * users synchronize on.
 */
package com.velmetro.android;

import android.content.Context;

import com.velmetro.android.orm.DaoMaster;
import com.velmetro.android.orm.DaoSession;
import com.velmetro.android.orm.WtpOpenHelper;

/**
 * Opens database sessions. Every use of a session is guarded by one monitor, known under two names.
 */
public class SessionManager {
    public static final Object lock = new Object();
    /**
     * This is an alias of lock, not a second monitor, so synchronizing on either name excludes the
     * other.
     */
    public static final Object sessionLock = lock;

    /**
     * Each call opens its own connection, so sessions may nest; the caller closes getDatabase().
     */
    public static DaoSession getSession(Context context) {
        // Every call builds a new helper and DaoMaster, so nothing is cached between calls.
        return new DaoMaster(new WtpOpenHelper(context, "wtp-db", null).getWritableDatabase()).newSession();
    }
}
