/*
 * A text view that reads a font file name from its TextViewWithFont XML attribute while it is
 * being built, then applies the typeface that the shared Typefaces cache returns for that name.
 */
package com.evtania.traveltoolbox.nightmode.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.evtania.traveltoolbox.R;

public class TextViewWithFont extends AppCompatTextView {
    /**
     * Font file name inside the fonts asset folder. It is null when the attribute is absent, and
     * then Typefaces.get returns null.
     */
    String ttfName;

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = null;
        try {
           typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewWithFont);
           // Index 0 is the first entry of the TextViewWithFont styleable array.
           ttfName =   typedArray.getString(0);

        } finally {
            if (typedArray != null) {
                // Recycling in finally returns the TypedArray even if reading the attribute
                // throws.
                typedArray.recycle();
            }
        }
        // Runs only after ttfName has been read, because init looks the font up by that name.
        init();
    }

    private void init() {
        Typeface myTypeface = Typefaces.get(getContext(), ttfName);
        setTypeface(myTypeface);
    }
}
