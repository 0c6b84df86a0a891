package ir.tapsell.sdk;

import android.app.Activity;

/**
 * Stand-in for a Tapsell ad. The ad stand-in never hands one out.
 */
public class TapsellAd {

    public boolean isValid() {
        return false;
    }

    public boolean isFileRemoved() {
        return true;
    }

    public String getId() {
        return null;
    }

    /**
     * Does nothing here, whereas the Tapsell SDK shows the ad.
     */
    public void show(Activity activity, TapsellShowOptions options) {
    }
}
