/*
 * Lets the store run setup, purchases and result routing without knowing which market it is on;
 * each operation reports through Success or Failed.
 */
package payment;

import android.app.Activity;
import android.content.Intent;

/**
 * A market's in-app billing as the store uses it.
 */
public interface PaymentInterface {

    void Setup(Activity activity, SetupListener listener);

    /**
     * On success the listener gets the SKU as the market reported it.
     */
    void Buy(Activity activity, String SKU, BuyListener listener);

    /**
     * Returns true when the result belonged to a purchase of this market.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    interface SetupListener {
        void Success();

        void Failed();
    }

    interface BuyListener {
        void Success(String SKU);

        void Failed();
    }
}
