package unnamed;

/**
 * Posted on the app's bus when a server call needs the user to sign in again; the screen in front
 * (ReaderActivity) asks the account manager for a token.
 */
public final class AuthRequiredEvent {
}
