/*
 * Supplies the current Clock. It is marked internal by the ApiStatus annotation.
 */
package unnamed;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface ClockProvider {
  Clock now();
}
