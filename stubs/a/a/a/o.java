// Stand-in for greenDAO 1.3's IdentityScope under an obfuscated name (the code names no letter for
// it: it is the type of a_2.c and of j.b()); wraps de.greenrobot.dao's IdentityScope.
package a.a.a;

import de.greenrobot.dao.identityscope.IdentityScope;

public class o {
    private final IdentityScope<?, ?> scope;

    o(IdentityScope<?, ?> scope) {
        this.scope = scope;
    }

    /** clear */
    public void a() {
        scope.clear();
    }

    /** lock */
    public void b() {
        scope.lock();
    }

    /** unlock */
    public void c() {
        scope.unlock();
    }

    /** reserveRoom */
    public void a(int count) {
        scope.reserveRoom(count);
    }
}
