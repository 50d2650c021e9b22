package com.seltavik.ld.lang.activity;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that draws its text in the given typeface (a font loaded from the assets), keeping the
 * bold and italic of the text where the font lacks them.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(Paint paint, Typeface typeface) {
        Typeface old = paint.getTypeface();
        // A paint with no typeface counts as plain style, so nothing is faked.
        int oldStyle = old == null ? 0 : old.getStyle();
        // These are styles the text asked for that the font lacks. For example, BOLD_ITALIC (3)
        // text on a BOLD (1) font leaves ITALIC (2) missing.
        int missing = oldStyle & ~typeface.getStyle();
        if ((missing & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((missing & Typeface.ITALIC) != 0) {
            // A negative skew slants the glyphs to the right to fake italic.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
