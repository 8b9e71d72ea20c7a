/*
 * Reports two boolean states: whether active and whether ready.
 */
package unnamed;

public interface StateQuery {

    boolean isActive();

    boolean isReady();
}
