// Stand-in for greenDAO 1.3's AbstractDao under its obfuscated name: hands on to
// de.greenrobot.dao.AbstractDao; the letters are the obfuscated names the DAOs call and override.
package a.a.a;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;

@SuppressWarnings("unchecked")
public abstract class a_2<T, K> extends AbstractDao<T, K> {
    /** The database (greenDAO's db). */
    protected final SQLiteDatabase a_5;
    /** The identity scope (greenDAO's identityScope), null for IdentityScopeType None. */
    protected final o c;

    public a_2(j config) {
        this(config, null);
    }

    public a_2(j config, c session) {
        super(config.config, session);
        a_5 = db;
        c = identityScope != null ? new o(identityScope) : null;
    }

    /** isEntityUpdateable */
    protected abstract boolean a();

    /** getKey */
    public abstract Object a(Object entity);

    /** updateKeyAfterInsert */
    protected abstract Object a(Object entity, long rowId);

    /** readEntity into an existing entity */
    public abstract void a(Cursor cursor, Object entity, int offset);

    /** bindValues */
    protected abstract void a(SQLiteStatement stmt, Object entity);

    /** readKey */
    public abstract Object c(Cursor cursor, int offset);

    /** readEntity */
    public abstract Object d(Cursor cursor, int offset);

    /** attachEntity: nothing to attach at this level. */
    protected void b(Object entity) {
    }

    @Override
    protected T readEntity(Cursor cursor, int offset) {
        return (T) d(cursor, offset);
    }

    @Override
    protected K readKey(Cursor cursor, int offset) {
        return (K) c(cursor, offset);
    }

    @Override
    protected void readEntity(Cursor cursor, T entity, int offset) {
        a(cursor, entity, offset);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        a(stmt, entity);
    }

    @Override
    protected K updateKeyAfterInsert(T entity, long rowId) {
        return (K) a(entity, rowId);
    }

    @Override
    protected K getKey(T entity) {
        return (K) a(entity);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return a();
    }

    @Override
    protected void attachEntity(T entity) {
        b(entity);
    }

    /** assertSinglePk */
    protected void n() {
        assertSinglePk();
    }

    /** getAllColumns */
    public String[] h() {
        return getAllColumns();
    }

    /** getPkColumns */
    public String[] i() {
        return getPkColumns();
    }

    /** loadCurrent */
    protected Object a(Cursor cursor, int offset, boolean lock) {
        return loadCurrent(cursor, offset, lock);
    }

    /** loadCurrentOther */
    protected Object a(a_2 dao, Cursor cursor, int offset) {
        return loadCurrentOther(dao, cursor, offset);
    }

    /** load */
    public Object c(Object key) {
        return load((K) key);
    }

    /** delete */
    public void h(Object entity) {
        delete((T) entity);
    }

    /** refresh */
    public void j(Object entity) {
        refresh((T) entity);
    }

    /** update */
    public void k(Object entity) {
        update((T) entity);
    }

    /** queryBuilder */
    public z<T> m() {
        return queryBuilder();
    }

    @Override
    public z<T> queryBuilder() {
        return new z<T>(this);
    }
}
