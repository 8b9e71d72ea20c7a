package unnamed;

import android.accounts.Account;
import android.graphics.Bitmap;

import org.valrito.account.INoorAccount;
import org.valrito.account.INoorService;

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

    /**
     * The signed-in user as the account keeps them (its "userInfo" data); an empty one when the
     * account holds none.
     */
    public UserInfo getUser() {
        INoorAccount account = INoorAccount.getInstance();
        UserInfo user = null;
        if (account.currentAccount != null) {
            try {
                user = INoorService.gson.fromJson(account.accountManager.getUserData(account.currentAccount, "userInfo"), UserInfo.class);
            } catch (Exception e) {
                user = null;
            }
        }
        return user != null ? user : UserInfo.fromResponse(null);
    }

    /** The signed-in user's avatar as the account loaded it; null when there is none yet. */
    public Bitmap getProfileImage() {
        INoorAccount account = INoorAccount.getInstance();
        Account current = account.currentAccount;
        return current != null ? account.avatarCache.get(current) : null;
    }
}
