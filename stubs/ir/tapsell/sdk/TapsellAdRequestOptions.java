package ir.tapsell.sdk;

/**
 * Stand-in for the Tapsell ad request options.
 */
public class TapsellAdRequestOptions {

    /**
     * cacheType is ignored here, whereas the Tapsell SDK uses it to choose how the ad is cached.
     */
    public TapsellAdRequestOptions(int cacheType) {
    }
}
