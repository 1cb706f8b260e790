// Stand-in for greenDAO 1.3's DaoException under its obfuscated name.
package a.a.a;

import de.greenrobot.dao.DaoException;

public class k extends DaoException {
    private static final long serialVersionUID = 1L;

    public k(String message) {
        super(message);
    }
}
