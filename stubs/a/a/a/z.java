// Stand-in for greenDAO 1.3's QueryBuilder under its obfuscated name: combines conditions through
// de.greenrobot.dao's QueryBuilder and builds a y (Query stand-in) from them.
package a.a.a;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class z<T> extends QueryBuilder<T> {
    private final a_2<T, ?> dao;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> values = new ArrayList<Object>();

    z(a_2<T, ?> dao) {
        super(dao);
        this.dao = dao;
    }

    /** where */
    public z<T> a(WhereCondition condition) {
        where.append(where.length() == 0 ? " WHERE " : " AND ");
        condition.appendTo(where, "T");
        condition.appendValuesTo(values);
        return this;
    }

    /** or */
    public WhereCondition b(WhereCondition first, WhereCondition second) {
        return or(first, second);
    }

    /** and */
    public WhereCondition c(WhereCondition first, WhereCondition second) {
        return and(first, second);
    }

    /** build */
    public y<T> a() {
        return new y<T>(dao, where.toString(), values);
    }

    /** list */
    public List<T> d() {
        return a().a();
    }
}
