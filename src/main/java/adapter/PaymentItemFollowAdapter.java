/*
 * Binds PaymentItem records into RecyclerView rows from the item_payment_follow layout, each with
 * a title, two subtitles and a buy view. onCreateViewHolder builds a holder that looks up the four
 * views once, and onBindViewHolder fills them for a position. The bind also picks a badge
 * background by comparing the title with the gold, silver and bronze title strings. The buy view's
 * click listener receives the activity, the item's SKU and the shared PaymentInterface, so the
 * purchase itself is handled outside this adapter.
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

public class PaymentItemFollowAdapter extends RecyclerView.Adapter<PaymentItemFollowAdapter.PaymentItemVH> {

    ArrayList<PaymentItem> paymentItems;
    Activity activity;
    PaymentInterface paymentInterface;

    public PaymentItemFollowAdapter(Activity activity, ArrayList<PaymentItem> paymentItems, PaymentInterface paymentInterface) {
        this.activity = activity;
        this.paymentItems = paymentItems;
        this.paymentInterface = paymentInterface;
    }


    @Override
    public PaymentItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout root's own size attributes, which is why
        // explicit WRAP_CONTENT params are set next.
        View view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.item_payment_follow, null);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new PaymentItemVH(view);
    }

    @Override
    public void onBindViewHolder(PaymentItemVH holder, int position) {
        PaymentItem paymentItem = paymentItems.get(position);
        holder.tv_title.setText(paymentItem.getTitle());
        holder.tv_sub_title.setText(paymentItem.getSub_title());
        holder.tv_sub_title1.setText(paymentItem.getSub_title1());
        // Titles are compared exactly with the localized strings; a title matching none of the
        // three makes no background call on the buy view.
        if (paymentItem.getTitle().equals(activity.getString(R.string.payment_item_gold_title)))
            holder.tv_buy.setBackgroundResource(R.drawable.circle_badge_golden);
        if (paymentItem.getTitle().equals(activity.getString(R.string.payment_item_silver_title)))
            holder.tv_buy.setBackgroundResource(R.drawable.circle_badge_silver);
        if (paymentItem.getTitle().equals(activity.getString(R.string.payment_item_bronze_title)))
            holder.tv_buy.setBackgroundResource(R.drawable.circle_badge_bronz);
        // A new listener is made on every bind so a recycled holder always carries the SKU of the
        // item now at this position.
        holder.tv_buy.setOnClickListener(new PaymentItemOnClickedListener(activity, paymentItem.getSKU(), paymentInterface));
    }

    @Override
    public int getItemCount() {
        return paymentItems.size();
    }

    public class PaymentItemVH extends RecyclerView.ViewHolder {

        TextView tv_title, tv_sub_title, tv_sub_title1;
        View tv_buy;

        public PaymentItemVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_sub_title = itemView.findViewById(R.id.tv_sub_title);
            tv_sub_title1 = itemView.findViewById(R.id.tv_sub_title1);
            tv_buy = itemView.findViewById(R.id.tv_buy);

        }
    }
}
