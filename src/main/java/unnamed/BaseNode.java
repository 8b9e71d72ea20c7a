/*
 * Abstract base that joins BaseNodeParent with the NodeListener contract without adding members.
 */
package unnamed;

public abstract class BaseNode extends BaseNodeParent
        implements NodeListener {

}
