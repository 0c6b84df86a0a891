/*
 * Store screen that lists items for sale in three lists and starts purchases through a market
 * specific PaymentInterface. onCreate shows a progress dialog the user cannot dismiss, gets the
 * interface from MarketSpecific and runs Setup. Only after Setup succeeds are the follow, like and
 * premium lists built and the dialog removed; on failure an alert closes the activity. Each list
 * adapter and the premium button receive the same paymentInterface. onActivityResult hands every
 * result to it first and passes on only the ones it does not handle.
 */
package com.cynebex.checkflw;

import adapter.PaymentItemFollowAdapter;
import adapter.PaymentItemLikeAdapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import data.PaymentItem;

import java.util.ArrayList;

import payment.PaymentInterface;
import payment.util.MarketSpecific;

import utility.MyLog;
import utility.PaymentItemOnClickedListener;
import utility.Utility;

public class StoreActivity extends AppCompatActivity {


    private ImageView iv_back;
    private View btn_prem;
    /**
     * Assigned once in onCreate, before any list or button uses it; shared by all item adapters,
     * the premium button and onActivityResult.
     */
    private PaymentInterface paymentInterface;
    /**
     * The one progress dialog; each displayProgressDialog call replaces it, and
     * cancelProgressDialog closes it.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store2);
        setFinishOnTouchOutside(false);
        iv_back = findViewById(R.id.iv_back);
        btn_prem = findViewById(R.id.btn_prem);
        //button listener
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreActivity.this.finish();
            }
        });

        // The user cannot dismiss this dialog, so it stays up until Setup reports success or the
        // failure alert is closed.
        displayProgressDialog(R.string.PLEASE_WAIT);
        paymentInterface = MarketSpecific.GetPaymentInterface();
        paymentInterface.Setup(this, new PaymentInterface.SetupListener() {
            @Override
            public void Success() {
                // The lists are built only after a successful setup, so every adapter receives an
                // interface whose Setup has finished.
                setupFollowRV();
                setupLikeRV();
                setupAll();
                cancelProgressDialog();
                MyLog.i("PAYMENT", "Setup Success");
            }

            @Override
            public void Failed() {
                displayFailAlertDialog();
                MyLog.d("PURCHASE:" , "FAILED");
            }
        });

        // The premium button uses the key "all", the same key as the single item built in
        // setupAll.
        btn_prem.setOnClickListener(new PaymentItemOnClickedListener(this , "all",paymentInterface));
    }

    /**
     * Both the close button and cancelling the alert remove the progress dialog and finish the
     * activity, so a failed setup always leaves the store.
     */
    private void displayFailAlertDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.store_setup_fail);
        dialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelProgressDialog();
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface v) {
                cancelProgressDialog();
                finish();
            }
        });
        dialog.show();
    }

    private void displayProgressDialog(int res) {
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(res));
        dialog.setCancelable(false);
        dialog.show();
    }

    private void cancelProgressDialog() {
        // Skips a dialog that was never created or is already hidden. Any exception from cancel is
        // printed instead of being thrown.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private PaymentInterface.BuyListener buyListener = new PaymentInterface.BuyListener() {
        @Override
        public void Success(String SKU) {

        }

        @Override
        public void Failed() {

        }
    };


    /**
     * Builds eight items in a fixed order. Each has an empty second value, no subtitle, its own
     * key, a price string passed through toPersianNumber and a final true flag, while the follow
     * and premium items pass false.
     */
    private void setupLikeRV(){

        ArrayList<PaymentItem> likePaymentItems = new ArrayList<>();
        //Items:

        PaymentItem paymentItemAllLikers = new PaymentItem(Utility.toPersianNumber(getString(R.string.payment_item_all_likers_title)),
                "", null, "liker_list",
                Utility.toPersianNumber("3500"), true);

        PaymentItem paymentItemBestLikers = new PaymentItem(getString(R.string.payment_item_best_likers_title),
                "",null, "best_liker",
                Utility.toPersianNumber("1500"), true);

        PaymentItem paymentItemWorstLikers = new PaymentItem(getString(R.string.payment_item_worst_likers_title),
                "", null, "worst_likers",
                Utility.toPersianNumber("1500"), true);

        PaymentItem paymentItemLikedNonFollowers = new PaymentItem(getString(R.string.payment_item_liked_non_followers_title),
                "", null, "liked_but_not_follower",
                Utility.toPersianNumber("1500"), true);

        PaymentItem paymentItemGhostFollowers = new PaymentItem(getString(R.string.ghost_followers),
                "" , null , "ghost_follower" ,
                Utility.toPersianNumber("1500"), true);

        PaymentItem paymentItemBestFollowers = new PaymentItem(getString(R.string.best_followers),
                "" , null , "best_follower" ,
                Utility.toPersianNumber("1500"), true);

        PaymentItem paymentItemLikedPost = new PaymentItem(getString(R.string.most_liked_post),
                "" , null , "most_liked_post" ,
                Utility.toPersianNumber("1500"), true);

        PaymentItem paymentItemCommentedPost = new PaymentItem(getString(R.string.most_commented_post),
                "" , null , "most_commented_post" ,
                Utility.toPersianNumber("1500"), true);

        likePaymentItems.add(paymentItemAllLikers);
        likePaymentItems.add(paymentItemBestLikers);
        likePaymentItems.add(paymentItemWorstLikers);
        likePaymentItems.add(paymentItemLikedNonFollowers);
        likePaymentItems.add(paymentItemGhostFollowers);
        likePaymentItems.add(paymentItemBestFollowers);
        likePaymentItems.add(paymentItemLikedPost);
        likePaymentItems.add(paymentItemCommentedPost);




        final RecyclerView recyclerView = findViewById(R.id.rv_like_items);
        // If the layout lacks this view the list is skipped; setupAll and setupFollowRV make the
        // same check.
        if (recyclerView != null) {
            PaymentItemLikeAdapter adapter = new PaymentItemLikeAdapter(this,likePaymentItems , paymentInterface);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Builds one premium item with the key "all", a subtitle, a price of "9000" and a false final
     * flag, shown with PaymentItemFollowAdapter in a vertical list.
     */
    private void setupAll(){

        ArrayList<PaymentItem> likePaymentItems = new ArrayList<>();
        //Items:

        PaymentItem paymentItemAll = new PaymentItem(getString(R.string.payment_item_all),
                "", Utility.toPersianNumber(getString(R.string.payment_item_all_sub_title)), "all",
                Utility.toPersianNumber("9000"), false);


        likePaymentItems.add(paymentItemAll);




        final RecyclerView recyclerView = findViewById(R.id.rv_premium_package_items);
        if (recyclerView != null) {
            PaymentItemFollowAdapter adapter = new PaymentItemFollowAdapter(this,likePaymentItems , paymentInterface);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        }

    }



    /**
     * Builds three follow tiers with the keys bronze, silver and gold and prices 2000, 3000 and
     * 4000, shown in that order in a horizontal list that is not reversed.
     */
    private void setupFollowRV(){


        ArrayList<PaymentItem> followPaymentItems = new ArrayList<>();

        //Items

        PaymentItem paymentItemBronze = new PaymentItem(Utility.toPersianNumber(getString(R.string.payment_item_bronze_title)),
                Utility.toPersianNumber("200"), Utility.toPersianNumber(getString(R.string.payment_item_bronze_sub_title)), "bronze" ,
                Utility.toPersianNumber("2000"), false);

        PaymentItem paymentItemSilver = new PaymentItem(Utility.toPersianNumber(getString(R.string.payment_item_silver_title)),
                Utility.toPersianNumber("300"), Utility.toPersianNumber(getString(R.string.payment_item_silver_sub_title)), "silver",
                Utility.toPersianNumber("3000"), false);

        PaymentItem paymentItemGold = new PaymentItem(Utility.toPersianNumber(getString(R.string.payment_item_gold_title)),
                Utility.toPersianNumber("بی نهایت"), Utility.toPersianNumber(getString(R.string.payment_item_gold_sub_title)), "gold",
                Utility.toPersianNumber("4000"), false);

        followPaymentItems.add(paymentItemBronze);
        followPaymentItems.add(paymentItemSilver);
        followPaymentItems.add(paymentItemGold);

        final RecyclerView recyclerView = findViewById(R.id.rv_follow_items);
        if (recyclerView != null) {
            PaymentItemFollowAdapter adapter = new PaymentItemFollowAdapter(this,followPaymentItems , paymentInterface);
            recyclerView.setLayoutManager(new LinearLayoutManager(this , LinearLayoutManager.HORIZONTAL , false));
            recyclerView.offsetChildrenHorizontal(3);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The payment interface gets the result first, and the default handling runs only when
        // handleActivityResult returns false.
        if (!paymentInterface.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
}
