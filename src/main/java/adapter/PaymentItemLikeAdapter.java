/*
 * Shows PaymentItem records as full-width rows from the item_payment_like layout, each with a
 * title and a buy button. Holders are built with fonts applied. Each bind sets the title and
 * attaches a click listener that carries the activity, the item's SKU and the shared
 * PaymentInterface.
 */
package adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynebex.checkflw.R;

import data.PaymentItem;

import java.util.ArrayList;

import payment.PaymentInterface;

import utility.PaymentItemOnClickedListener;
import utility.Utility;

public class PaymentItemLikeAdapter extends RecyclerView.Adapter<PaymentItemLikeAdapter.PaymentItemVH> {

    ArrayList<PaymentItem> paymentItems;
    Activity activity;
    PaymentInterface paymentInterface;

    public PaymentItemLikeAdapter(Activity activity, ArrayList<PaymentItem> paymentItems, PaymentInterface paymentInterface) {
        this.activity = activity;
        this.paymentItems = paymentItems;
        this.paymentInterface = paymentInterface;
    }


    @Override
    public PaymentItemVH onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.item_payment_like, null);
        // Fonts are applied once, when the view is created; later binds reuse the already styled
        // views.
        Utility.overrideFont(activity.getApplicationContext(),view);
        // The layout is inflated without a parent, so width and height are set here, and
        // MATCH_PARENT stretches the row across the list.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new PaymentItemVH(view);
    }

    @Override
    public void onBindViewHolder(PaymentItemVH holder, int position) {
        PaymentItem paymentItem = paymentItems.get(position);
        holder.tv_title.setText(paymentItem.getTitle());
        // Replaced on every bind, so the SKU always matches the item at the current position.
        holder.tv_buy.setOnClickListener(new PaymentItemOnClickedListener(activity, paymentItem.getSKU(), paymentInterface));
    }

    @Override
    public int getItemCount() {
        return paymentItems.size();
    }

    public class PaymentItemVH extends RecyclerView.ViewHolder {

        TextView tv_title;
        TextView tv_buy;

        public PaymentItemVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_buy = itemView.findViewById(R.id.tv_buy);

        }
    }
}
