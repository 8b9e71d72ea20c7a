/*
 * OrderRequestBase subtype that adds no members of its own.
 */
package unnamed;

public final class DefaultOrderRequest extends OrderRequestBase {
}
