/*
 * Cancellable receiver that is handed item sources through accept.
 */
package unnamed;

public interface ItemSink extends Cancellable2 {
    void accept(ItemSource source);
}
