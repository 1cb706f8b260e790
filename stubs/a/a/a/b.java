// Stand-in for greenDAO 1.3's AbstractDaoMaster under its obfuscated name: keeps one DaoConfig
// stand-in (j) per registered DAO class.
package a.a.a;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public abstract class b {
    /** The database. */
    protected final SQLiteDatabase a_5;
    /** DAO class to its config. */
    protected final Map<Class<?>, j> c = new HashMap<Class<?>, j>();

    public b(SQLiteDatabase db, int schemaVersion) {
        a_5 = db;
    }

    /** registerDaoClass */
    protected void a(Class<?> daoClass) {
        c.put(daoClass, new j(a_5, daoClass));
    }

    /** newSession */
    public abstract c b();

    /** newSession(IdentityScopeType) */
    public abstract c b(s type);
}
