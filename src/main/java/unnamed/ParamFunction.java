/*
 * Kotlin Function type over R, with type parameters P1, P2, P3 and no methods of its own.
 */
package unnamed;

import kotlin.Function;

public interface ParamFunction<P1, P2, P3, R> extends Function<R> {
}
