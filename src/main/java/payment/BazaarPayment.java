/*
 * Adapts MarketBillingService callbacks to PaymentInterface listeners. Setup creates and starts
 * the service. Buy starts a purchase flow with a fixed request code. handleActivityResult passes
 * the activity's result on so the service can finish that flow. Buy uses the service that Setup
 * stored, so Setup has to run first.
 */
package payment;

import android.app.Activity;
import android.content.Intent;

import billing.MarketBillingService;

/**
 * Cafe Bazaar in-app billing. A purchase succeeds only when the market reports it paid.
 */
public class BazaarPayment implements PaymentInterface {
    /**
     * Every purchase flow is launched with this same request code.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;
    private MarketBillingService billingService;

    @Override
    public void Setup(Activity activity, final SetupListener listener) {
        billingService = new MarketBillingService(activity.getApplicationContext());
        billingService.startSetup(new MarketBillingService.SetupCallback() {
            @Override
            public void onSetupFinished(boolean success) {
                if (success)
                    listener.Success();
                else
                    listener.Failed();
            }
        });
    }

    @Override
    public void Buy(Activity activity, String SKU, final BuyListener listener) {
        billingService.launchPurchaseFlow(activity, SKU, PURCHASE_REQUEST_CODE, new MarketBillingService.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(String sku, boolean paid) {
                if (paid)
                    listener.Success(sku);
                else
                    listener.Failed();
            }
        });
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Before Setup there is no service, so every result is reported as not belonging to this
        // market.
        return billingService != null && billingService.handleActivityResult(requestCode, resultCode, data);
    }
}
