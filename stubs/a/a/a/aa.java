// Stand-in for greenDAO 1.3's SqlUtils under its obfuscated name: hands on to de.greenrobot.dao's SqlUtils.
package a.a.a;

import de.greenrobot.dao.internal.SqlUtils;

public class aa {
    /** appendColumns */
    public static StringBuilder a(StringBuilder builder, String tableAlias, String[] columns) {
        return SqlUtils.appendColumns(builder, tableAlias, columns);
    }

    /** appendColumnsEqValue */
    public static StringBuilder b(StringBuilder builder, String tableAlias, String[] columns) {
        return SqlUtils.appendColumnsEqValue(builder, tableAlias, columns);
    }
}
