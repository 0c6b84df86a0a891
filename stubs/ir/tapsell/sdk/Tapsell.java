/*
 * requestAd calls onNoAdAvailable before it returns, whereas the Tapsell SDK answers the listener
 * after a network request.
 */
package ir.tapsell.sdk;

import android.content.Context;

/**
 * Stand-in for the Tapsell ad SDK, which is not rebuilt here: no ad is ever available.
 */
public class Tapsell {

    public static void requestAd(Context context, String zoneId, TapsellAdRequestOptions options,
                                 TapsellAdRequestListener listener) {
        listener.onNoAdAvailable();
    }
}
