/*
 * Applies the outcome of a purchase flow. On success it maps the purchased SKU to a subscription
 * level or a feature flag in the UserData singleton, shows a success toast and, when the level
 * changed, adds the quota left before the purchase. On failure it only shows a failure toast.
 * PaymentItemOnClickedListener creates one of these per click and passes it to
 * PaymentInterface.Buy, which calls back Success or Failed.
 */
package utility;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.cynebex.checkflw.R;

import data.UserData;

import payment.PaymentInterface;

public class PaymentBuyFinishedListener implements PaymentInterface.BuyListener {

    Activity activity;
    Context context;

    public PaymentBuyFinishedListener(Activity activity) {
        this.activity = activity;
        // The application context, not the activity, backs every toast and UserData call, so
        // nothing here depends on the activity still being alive when the purchase result arrives.
        this.context = activity.getApplicationContext();
    }

    @Override
    public void Success(String SKU) {
        UserData userData = UserData.getInstance();
        // Both values are read before the switch so the check after it can tell whether this SKU
        // changed the level, and how much quota existed before the purchase.
        int pre_user_level = userData.getUserLevel(context);
        int pre_user_total_remain = userData.getTotalRemain(context);

        MyLog.d(";Purchase", SKU);

        // An SKU that matches no case changes nothing, yet the success toast still shows. "all"
        // and "gold" both set level 4, and the remaining SKUs only set a feature flag through
        // setUserLikeLevelTrue.
        switch (SKU) {

            case "all": {
                userData.setUserLevel(context, 4);
                userData.setUserLikeLevelTrue(context, "USER_ALL");
                MyLog.d(";Purchase", SKU);
                break;
            }

            case "bronze": {
                userData.setUserLevel(context, 2);
                MyLog.d(";Purchase", SKU);

                break;
            }

            case "silver": {
                userData.setUserLevel(context, 3);
                MyLog.d(";Purchase", SKU);
                break;
            }

            case "gold": {
                userData.setUserLevel(context, 4);
                MyLog.d(";Purchase", SKU);
                break;
            }

            case "best_liker": {
                userData.setUserLikeLevelTrue(context, "USER_LIKE_BEST_ONLY");
                MyLog.d(";Purchase", SKU);
                break;
            }

            case "worst_likers": {
                userData.setUserLikeLevelTrue(context, "USER_LIKE_WORST_ONLY");
                MyLog.d(";Purchase", SKU);
                break;
            }

            case "liked_but_not_follower": {
                userData.setUserLikeLevelTrue(context, "USER_LIKE_LIKED_NON_FOLLOWERS_ONLY");
                MyLog.d(";Purchase", SKU);
                break;
            }

            case "liker_list": {
                userData.setUserLikeLevelTrue(context, "USER_LIKE_ALL");
                MyLog.d(";Purchase", SKU);
                break;
            }

            case "ghost_follower": {
                userData.setUserLikeLevelTrue(context, "USER_LIKE_GHOST_FOLLOWERS");
                MyLog.d(";Purchase", SKU);
                break;
            }

            case "best_follower": {
                userData.setUserLikeLevelTrue(context, "USER_LIKE_BEST_FOLLOWERS");
                MyLog.d(";Purchase", SKU);
                break;
            }

            case "most_liked_post": {
                userData.setUserLikeLevelTrue(context, "USER_POST_BEST_LIKE");
                MyLog.d(";Purchase", SKU);
                break;
            }

            case "most_commented_post": {
                userData.setUserLikeLevelTrue(context, "USER_POST_BEST_COMMENT");
                MyLog.d(";Purchase", SKU);
                break;
            }

        }

        Toast.makeText(context, R.string.purchase_success, Toast.LENGTH_LONG).show();

        // a level upgrade carries the previous remaining quota over
        int current_user_level = userData.getUserLevel(context);
        // Any change counts, not only a rise. A level-4 user buying "bronze" goes from 4 to 2 and
        // still gets the old quota added, while a level-4 user buying "gold" again gets nothing
        // added.
        if (current_user_level != pre_user_level) {
            userData.addPurchaseRemain(context, pre_user_total_remain);
        }


    }

    @Override
    public void Failed() {
        Toast.makeText(context, R.string.purchase_failed, Toast.LENGTH_LONG).show();
    }
}
