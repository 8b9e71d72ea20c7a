package unnamed;

import org.valrito.account.INoorAccount;

/**
 * The reader's sign-in as the older code asks about it, answered by the account (INoorAccount).
 */
public class AuthService {

    private static AuthService instance;

    public static synchronized AuthService getInstance() {
        if (instance == null)
            instance = new AuthService();
        return instance;
    }

    /** Signed in: the account holds a session, as INoorAccount.ensureLoggedIn takes it. */
    public boolean isLoggedIn() {
        return INoorAccount.getInstance().hasVisitorId();
    }
}
