/*
 * Starts a purchase when a view is clicked: each click builds a fresh PaymentBuyFinishedListener
 * for the stored activity and passes it to PaymentInterface.Buy, with the SKU fixed at
 * construction, and the result comes back through that listener.
 */
package utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import payment.PaymentInterface;

public class PaymentItemOnClickedListener implements View.OnClickListener {
    private PaymentInterface paymentInterface;
    Activity activity;
    Context context;
    String SKU;

    public PaymentItemOnClickedListener(Activity activity, String SKU, PaymentInterface paymentInterface) {
        this.activity = activity;
        this.paymentInterface = paymentInterface;
        this.context = activity.getApplicationContext();
        this.SKU = SKU;
    }

    @Override
    public void onClick(View v) {
        PaymentBuyFinishedListener listener = new PaymentBuyFinishedListener(activity);

        MyLog.d(";Purchase2", SKU);

        paymentInterface.Buy(activity, SKU, listener);
    }
}
