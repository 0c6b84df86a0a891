package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Cafe Bazaar market's in-app billing service, which can't be had here. Setup
 * always succeeds and every purchase answers unpaid; only a test's own call to
 * setAnswerPaidForTest makes purchases answer paid.
 */
public class MarketBillingService {
    private static boolean answerPaid = false;

    public interface SetupCallback {
        void onSetupFinished(boolean success);
    }

    public interface PurchaseCallback {
        void onPurchaseFinished(String sku, boolean paid);
    }

    public MarketBillingService(Context context) {
    }

    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public void startSetup(SetupCallback callback) {
        callback.onSetupFinished(true);
    }

    /**
     * No market screen is opened, so the answer comes at once and no activity result follows.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseCallback callback) {
        callback.onPurchaseFinished(sku, answerPaid);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
