/*
 * Drives StoreActivity and MainActivity under Robolectric. It counts the store's items and makes
 * purchases by clicking a row's tv_buy or btn_prem. It reads each outcome from the latest toast,
 * from UserData's levels and from which activity a MainActivity option opens. Whether a purchase
 * is paid comes from a static flag on MarketBillingService, so the flag is shared across tests,
 * and answerUnpaidAgain sets it back to unpaid after each one. Purchases made within one test add
 * up, so the order of buys inside a test matters.
 */
package com.cynebex.checkflw;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import billing.MarketBillingService;
import data.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class StoreTest extends AppTestBase {

    @After
    public void answerUnpaidAgain() {
        MarketBillingService.setAnswerPaidForTest(false);
    }

    private static RecyclerView list(StoreActivity store, int id) {
        return (RecyclerView) store.findViewById(id);
    }

    private static void buy(StoreActivity store, int listId, int position) {
        row(list(store, listId), position).findViewById(R.id.tv_buy).performClick();
    }

    /**
     * Starts a fresh MainActivity on each call and returns the class named by the component of the
     * intent that openOption gives back, so each check sees the levels saved so far.
     */
    private static String openedFromMain(int option) {
        return openOption(start(MainActivity.class, new Intent()), option).getComponent().getClassName();
    }

    @Test
    public void storeListsItsItemsAndAnUnpaidPurchaseGrantsNothing() {
        StoreActivity store = start(StoreActivity.class, new Intent());
        assertEquals(3, list(store, R.id.rv_follow_items).getAdapter().getItemCount());
        assertEquals(8, list(store, R.id.rv_like_items).getAdapter().getItemCount());
        assertEquals(1, list(store, R.id.rv_premium_package_items).getAdapter().getItemCount());

        // The flag is still unpaid, so both the like item and btn_prem fail: the failure toast is
        // the latest one, neither like level is granted, and the user stays at trial.
        buy(store, R.id.rv_like_items, 0);
        store.findViewById(R.id.btn_prem).performClick();
        assertEquals(store.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(UserData.getInstance().isUserHasLikeLevel(store, UserData.USER_LIKE_ALL));
        assertFalse(UserData.getInstance().isUserHasLikeLevel(store, UserData.USER_ALL));
        assertEquals(UserData.USER_TRIAL, UserData.getInstance().getUserLevel(store));
    }

    @Test
    public void lockedScreensOpenTheStoreUntilAPaidItemUnlocksThem() {
        // Nothing is bought yet, so both options send the user to the store.
        assertEquals(StoreActivity.class.getName(), openedFromMain(UsersActivity.ACTIVITY_BEST_LIKERS));
        assertEquals(StoreActivity.class.getName(), openedFromMain(11));

        MarketBillingService.setAnswerPaidForTest(true);
        StoreActivity store = start(StoreActivity.class, new Intent());
        // With like item 1 paid, best likers now opens UsersActivity while worst likers still
        // opens the store, so this item unlocks only part of the like screens.
        buy(store, R.id.rv_like_items, 1);
        assertEquals(store.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
        assertEquals(UsersActivity.class.getName(), openedFromMain(UsersActivity.ACTIVITY_BEST_LIKERS));
        assertEquals(StoreActivity.class.getName(), openedFromMain(UsersActivity.ACTIVITY_WORST_LIKERS));

        // With like item 0 bought as well, best followers opens UsersActivity, yet option 13 still
        // leads to the store until btn_prem is bought.
        buy(store, R.id.rv_like_items, 0);
        assertEquals(UsersActivity.class.getName(), openedFromMain(UsersActivity.ACTIVITY_BEST_FOLLOWERS));
        assertEquals(StoreActivity.class.getName(), openedFromMain(13));

        store.findViewById(R.id.btn_prem).performClick();
        assertEquals(PostsInfoActivity.class.getName(), openedFromMain(13));
    }

    @Test
    public void bronzeRaisesTheQuotaAndKeepsTheUsedCount() {
        MarketBillingService.setAnswerPaidForTest(true);
        StoreActivity store = start(StoreActivity.class, new Intent());
        SharedPreferences setting = store.getSharedPreferences("setting", 0);
        // Sixty trial uses remain before the purchase, with last_try set to now.
        setting.edit().putInt("remain_trial_key", 60).putLong("last_try", System.currentTimeMillis()).commit();
        buy(store, R.id.rv_follow_items, 0);
        assertEquals(UserData.USER_BRONZE, UserData.getInstance().getUserLevel(store));
        // Bronze turns 60 into 160, adding 100 to what was left rather than resetting it, and
        // getRemain_trial reads the same value back.
        assertEquals(160, setting.getInt("remain_trial_key", -1));
        assertEquals(160, UserData.getInstance().getRemain_trial(store, setting));
    }
}
