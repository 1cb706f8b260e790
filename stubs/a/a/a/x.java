// Stand-in for greenDAO 1.3's Property under its obfuscated name: hands on to de.greenrobot.dao.Property.
package a.a.a;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

public class x extends Property {
    public x(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        super(ordinal, type, name, primaryKey, columnName);
    }

    /** eq */
    public WhereCondition a(Object value) {
        return eq(value);
    }

    /** isNull */
    public WhereCondition a() {
        return isNull();
    }
}
