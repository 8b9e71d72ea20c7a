/*
 * Single-method callback that receives one result value of type T.
 */
package unnamed;

public interface ResultCallback<T> {
  void onResult(T result);
}
