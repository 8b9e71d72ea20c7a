/*
 * Holds a raw ArrayDeque with no methods; callers use the field directly.
 */
package unnamed;

import java.util.ArrayDeque;

public final class TaskQueue {
    public final ArrayDeque queue = new ArrayDeque<>();

}
