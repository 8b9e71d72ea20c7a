/*
 * Items that expose a load priority, an error hint and a dispatcher factory over item lists.
 */
package unnamed;

import java.util.List;

public interface Dispatchable {
    int getLoadPriority();

    Dispatcher createDispatcher(List<? extends Dispatchable> list);

    String hintOnError();
}
