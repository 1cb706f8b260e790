// Stand-in for greenDAO 1.3's DaoConfig under its obfuscated name: wraps de.greenrobot.dao's
// DaoConfig, which is final.
package a.a.a;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

public class j {
    final DaoConfig config;

    @SuppressWarnings("unchecked")
    public j(SQLiteDatabase db, Class daoClass) {
        this(new DaoConfig(db, daoClass));
    }

    private j(DaoConfig config) {
        this.config = config;
    }

    /** clone */
    public j a() {
        return new j(config.clone());
    }

    /** initIdentityScope */
    public void a(s type) {
        config.initIdentityScope(IdentityScopeType.valueOf(type.name()));
    }

    /** getIdentityScope */
    public o b() {
        return new o(config.getIdentityScope());
    }
}
