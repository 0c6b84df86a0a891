package ir.tapsell.sdk;

/**
 * Stand-in for the Tapsell ad request callbacks.
 */
public interface TapsellAdRequestListener {
    void onAdAvailable(TapsellAd ad);

    void onNoAdAvailable();

    void onNoNetwork();

    void onExpiring(TapsellAd ad);

    void onError(String message);
}
