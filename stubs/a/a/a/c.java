// Stand-in for greenDAO 1.3's AbstractDaoSession under its obfuscated name: hands on to
// de.greenrobot.dao.AbstractDaoSession.
package a.a.a;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;

public class c extends AbstractDaoSession {
    public c(SQLiteDatabase db) {
        super(db);
    }

    /** registerDao */
    @SuppressWarnings("unchecked")
    protected void a(Class entityClass, a_2 dao) {
        registerDao(entityClass, dao);
    }
}
