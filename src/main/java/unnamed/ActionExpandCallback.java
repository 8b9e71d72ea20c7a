/*
 * ActionExpandListener calls stop on expand and start on collapse.
 */
package unnamed;

@Deprecated
public interface ActionExpandCallback {

    void start();

    void stop();
}
