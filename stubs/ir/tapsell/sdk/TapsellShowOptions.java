package ir.tapsell.sdk;

/**
 * Stand-in for the Tapsell ad show options.
 */
public class TapsellShowOptions {

    /**
     * These setters store nothing, so show options have no effect here; the Tapsell SDK applies
     * them when it shows the ad.
     */
    public void setBackDisabled(boolean backDisabled) {
    }

    public void setImmersiveMode(boolean immersiveMode) {
    }

    public void setRotationMode(int rotationMode) {
    }
}
