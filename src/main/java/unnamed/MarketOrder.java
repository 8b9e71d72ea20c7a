package unnamed;

import java.io.Serializable;

/**
 * A purchase through the device's app market, handed to PaymentActivity as "market_order".
 */
public final class MarketOrder implements Serializable {
}
