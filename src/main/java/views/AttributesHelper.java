/*
 * Reads one string attribute from a view's XML attributes through the theme, with no default
 * style, and returns null when it is unset.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class AttributesHelper {
    public static String getStylableString(Context context, AttributeSet attrs, int[] stylable, int attrId) {
        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, stylable, 0, 0);
        String fontName = null;
        try {
            fontName = a.getString(attrId);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading fails.
            a.recycle();
        }

        return fontName;
    }
}
