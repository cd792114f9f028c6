package selviria.ad.user;

/**
 * The host's user, whose id ad requests carry.
 */
public final class UserInfo {

    /** Set by the host once its user is known. */
    public static String userId = "";

    private UserInfo() {
    }

    public static String getUserId() {
        return userId;
    }
}
