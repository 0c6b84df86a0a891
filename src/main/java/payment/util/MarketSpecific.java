/*
 * Returns a new BazaarPayment when BuildConfig.FLAVOR is "cafebazaar" and null for any other
 * flavor, so callers must handle null.
 */
package payment.util;

import com.cynebex.checkflw.BuildConfig;

import payment.BazaarPayment;
import payment.PaymentInterface;

/**
 * Picks the billing of the market this build is for, by its flavor.
 */
public class MarketSpecific {
    private static final String FLAVOR_BAZAAR = "cafebazaar";

    public static PaymentInterface GetPaymentInterface() {
        if (FLAVOR_BAZAAR.equals(BuildConfig.FLAVOR))
            return new BazaarPayment();
        return null;
    }
}
