/*
 * Abstract base implementing Component, adding no fields or methods of its own.
 */
package unnamed;

public abstract class AbstractBase implements Component {


}
