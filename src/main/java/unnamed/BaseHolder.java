/*
 * Empty subclass of BaseViewModel that adds no state or behavior.
 */
package unnamed;

public class BaseHolder extends BaseViewModel {}
