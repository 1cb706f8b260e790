// Stand-in for greenDAO 1.3's Query under its obfuscated name. It runs its where clause through the
// DAO's own queryRaw: greenDAO's Query.list() would read SmsDao's rows with SmsDao's join reader
// from a cursor that holds no joined columns.
package a.a.a;

import java.util.List;

public class y<T> {
    private final a_2<T, ?> dao;
    private final String where;
    private final String[] parameters;

    y(a_2<T, ?> dao, String where, List<Object> values) {
        this.dao = dao;
        this.where = where;
        parameters = new String[values.size()];
        for (int i = 0; i < parameters.length; i++) {
            a(i, values.get(i));
        }
    }

    /** setParameter */
    public void a(int index, Object value) {
        parameters[index] = value != null ? value.toString() : null;
    }

    /** list */
    public List<T> a() {
        return dao.queryRaw(where, parameters);
    }
}
