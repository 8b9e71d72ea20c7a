package unnamed;

/**
 * Handed to {@link Bindable#bind} by a list that marks something in the texts it shows (e.g. the
 * words searched for).
 */
public interface BindCallback {

    CharSequence decorate(CharSequence text);
}
