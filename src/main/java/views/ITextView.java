/*
 * A TextView that loads its typeface from an asset path when constructed. Constructors given XML
 * attributes read the path from index 0 of the PersianFontName styleable through AttributesHelper.
 * Every constructor passes the path to applyTypeface, which falls back to Settings.MAIN_FONT_NAME
 * when none is given.
 */
package views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cynebex.checkflw.R;

public class ITextView extends TextView {
    public ITextView(Context context) {
        super(context);
        applyTypeface(context, null);
    }

    public ITextView(Context context, String fontName) {
        super(context);
        applyTypeface(context, fontName);
    }

    public ITextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        String fontName = AttributesHelper.getStylableString
                (context, attrs, R.styleable.PersianFontName, 0);

        applyTypeface(context, fontName);
    }

    public ITextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        String fontName = AttributesHelper.getStylableString
                (context, attrs, R.styleable.PersianFontName, 0);

        applyTypeface(context, fontName);
    }

    public ITextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        String fontName = AttributesHelper.getStylableString
                (context, attrs, R.styleable.PersianFontName, 0);

        applyTypeface(context, fontName);
    }

    /**
     * fontName is a path under assets, such as the default fonts/ file; null means neither the XML
     * nor the caller supplied one.
     */
    private void applyTypeface(Context context, String fontName) {
        if (fontName == null) {
            fontName = Settings.MAIN_FONT_NAME;
        }

        // A new Typeface is created on each construction; nothing is cached.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontName);
        setTypeface(typeface);
    }
}
