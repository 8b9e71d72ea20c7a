/*
 * Concatenates a string with any object, and supplies an iterator over one
 * AndroidExceptionPreHandler as a coroutine exception handler, turning any construction failure
 * into a ServiceConfigurationError.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ServiceIterators {
  public static String concat(String lhs, Object rhs) {
    return lhs + rhs;
  }

  public static Iterator loadExceptionHandlers() {
    try {
      return Arrays.asList(new CoroutineExceptionHandler[] {
        new AndroidExceptionPreHandler(), }).iterator();
    } catch (Throwable t) {
      throw new ServiceConfigurationError(t.getMessage(), t);
    }
  }
}
