/*
 * Declares two custom permission name strings as constants in a nested permission class.
 */
package lt.lannerex.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "lt.lannerex.app.permission.C2D_MESSAGE";
        public static final String PAYMENT_BROADCAST_PERMISSION = "com.your.domain.PAYMENT_BROADCAST_PERMISSION";
    }
}
